/*
 * Plays the seated-practice instruction audio with subtitles, a play/pause button and a seek bar,
 * then hands off to the timer screen. onResume calls initialize whenever the player is not
 * prepared. initialize builds a MediaPlayer from an asset and prepares it asynchronously.
 * onPrepared then sizes the seek bar in seconds, attaches the subtitles and starts a
 * once-per-second refresh loop. The prepared flag gates clicks, seeking and the loop, and the
 * error listener clears it. goOn pauses playback and passes the fromTraining, minutes and tone
 * extras on to Act_s_p_timer_exomedia.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.SubtitleView;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.File;
import java.io.IOException;

import contextwrap.LocaleContextWrapper;
import valrodor.Components.Activity_Tracking;

public class Act_s_p_instructions extends Activity_Tracking implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Static handle to the most recently created instance; onDestroy clears it only while it still
	 * points to this instance, so a newer instance's reference survives.
	 */
	public static Activity act;
	private Toolbar toolbar;
	private ImageView img;
	private FloatingActionButton fab_play_pause;
	private AppCompatSeekBar seekbar_time;
	private SubtitleView subtitleView;
	private RelativeLayout layout_top;
	private TextView txt_passed, txt_remaining;

	// Audio
	private MediaPlayer mPlayer;

	// Seekbar
	private boolean prepared = false;
	/**
	 * Kept so a later preparation or onDestroy can remove the pending one-second callback.
	 */
	private Handler handlerSeekbar;
	private Runnable runnableSeekbar;

	/**
	 * Both come from the starting intent and are only forwarded to the timer screen in goOn.
	 */
	private int minutes;
	private String tone;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}

	/**
	 * Goes ahead
	 */
	public void goOn() {

		// Pauses only a prepared, playing player so the audio does not keep running behind the
		// timer screen; the button is reset to play for when the user comes back.
		if ((mPlayer != null) && (prepared) && (mPlayer.isPlaying())) {

			fab_play_pause.setImageResource(R.drawable.play);
			fab_play_pause.setContentDescription(getString(R.string.play_audio));
			fab_play_pause.announceForAccessibility(getString(R.string.play_audio));
			mPlayer.pause();

		}

		// Defaults to false when the extra is absent.
		boolean fromTraining = getIntent().getBooleanExtra("fromTraining", false);

		Intent intent = new Intent(getApplicationContext(), Act_s_p_timer_exomedia.class);
		intent.putExtra("fromTraining", fromTraining);
		intent.putExtra("minutes", minutes);
		intent.putExtra("tone", tone);
		startActivity(intent);
	}

	/**
	 * Initializes the media player and the subtitles.
	 */
	public void initialize() {

		try {

			// Image
			img.setImageResource(R.drawable.seated_practice);

			// Media player
			if (mPlayer != null) {
				// Releases a player left from an earlier call so only one player holds the audio.
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					Toast.makeText(Act_s_p_instructions.this, R.string.this_file_cant_be_played,
							Toast.LENGTH_LONG).show();
					// Clearing prepared disables the controls and makes the next onResume build a
					// new player; returning false also makes MediaPlayer call the completion
					// listener.
					prepared = false;
					return false;
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					fab_play_pause.setImageResource(R.drawable.play);
					fab_play_pause.setContentDescription(getString(R.string.play_audio));

					// With TalkBack on, the screen stays and selects the play button; otherwise
					// the end of the audio opens the timer screen.
					if (CommonUtils.isTalkbackActive(getApplicationContext())) {
						fab_play_pause.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
					} else {
						goOn();
					}

				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					// The seek bar works in whole seconds: a 185,400 ms track gives a maximum of
					// 185.
					seekbar_time.setMax(mPlayer.getDuration() / 1000);
					subtitleView.setPlayer(mp);
					subtitleView.setSubSource(
							AppUtils.getResourceRawFromName(Act_s_p_instructions.this,
									"seated_practice_instructions_srt"),
							"application/x-subrip");
					// Subtitles stay hidden until the first play/pause click.
					subtitleView.setUserVisible(false);
					initializeHandler();
					// Set last, so the loop and the click handlers act only after the seek bar and
					// subtitles are ready.
					prepared = true;

				}
			});
			AssetFileDescriptor afd = CommonUtils.getAudioFromAssets(this,
					Constants.DIR_AUDIO_TOOLS + File.separator + "seated_practice_instructions.mp3");
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// Returns at once; the controls stay inactive until onPrepared sets prepared.
			mPlayer.prepareAsync();

		} catch (IOException e) {
			// A failed asset load is only logged, which leaves prepared false and the controls
			// inactive.
			e.printStackTrace();
		}

	}

	/**
	 * Initializes the handler for the seekbar
	 */
	public void initializeHandler() {

		// Ends the loop of an earlier preparation, so only one loop runs.
		if (handlerSeekbar != null) {
			handlerSeekbar.removeCallbacks(runnableSeekbar);
		}
		handlerSeekbar = new Handler();
		// The first tick runs at once when called on the UI thread. Each tick then reposts itself
		// one second later, and it keeps posting even while the player is unprepared.
		runOnUiThread(runnableSeekbar = new Runnable() {

			@Override
			public void run() {

				if ((mPlayer != null) && (prepared)) {

					try {

						txt_remaining.setText(CommonUtils.getTimeRemainingString(
								mPlayer.getDuration(), mPlayer.getCurrentPosition()));
						txt_passed.setText(CommonUtils.getTimeString(mPlayer.getCurrentPosition()));
						seekbar_time.setContentDescription(getString(R.string.time_seekbar));

						// Integer division truncates, so a position of 65,900 ms shows as second
						// 65.
						int progress = mPlayer.getCurrentPosition() / 1000;
						seekbar_time.setProgress(progress);

					} catch (Exception e) {
					}

				}

				// Repeating it
				handlerSeekbar.postDelayed(this, 1000);

			}

		});

	}

	@Override
	public void onBackPressed() {

		// Analytics
		AnalyticsTracker.trackBackNavigation();

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		// Clicks that arrive before preparation finishes are ignored.
		if ((v.getId() == fab_play_pause.getId()) && (prepared)) {

			if (mPlayer.isPlaying()) {

				mPlayer.pause();
				fab_play_pause.setImageResource(R.drawable.play);
				fab_play_pause.setContentDescription(getString(R.string.play_audio));
				fab_play_pause.announceForAccessibility(getString(R.string.play_audio));

			} else {

				mPlayer.start();
				fab_play_pause.setImageResource(R.drawable.pause);
				fab_play_pause.setContentDescription(getString(R.string.pause_audio));
				fab_play_pause.announceForAccessibility(getString(R.string.pause_audio));

			}

			// The first click of either kind shows the subtitles.
			subtitleView.setUserVisible(true);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Receiving the parameters
		if (getIntent().getExtras() == null) {
			// finish() only schedules closing, so setup continues with the defaults: tone null and
			// minutes 5.
			finish();
		}
		tone = getIntent().getStringExtra("tone");
		minutes = getIntent().getIntExtra("minutes", 5);

		setContentView(R.layout.act_audio_tool);
		// Keeps the screen awake while the audio plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Views
		toolbar = findViewById(R.id.audio_tool_toolbar);
		img = findViewById(R.id.audio_tool_img);
		fab_play_pause = findViewById(R.id.audio_tool_fab_play_pause);
		seekbar_time = findViewById(R.id.audio_tool_seekbar);
		txt_passed = findViewById(R.id.audio_tool_txt_time_passed);
		txt_remaining = findViewById(R.id.audio_tool_txt_time_remaining);
		subtitleView = findViewById(R.id.audio_tool_subtitle_view);
		layout_top = findViewById(R.id.audio_tool_layout_top);

		TextView txt_next = findViewById(R.id.audio_tool_txt_next);
		txt_next.setVisibility(View.VISIBLE);
		txt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Analytics
				AnalyticsTracker.trackEvent(getApplicationContext(), "18758");
				goOn();
			}
		});
		fab_play_pause.setOnClickListener(this);
		seekbar_time.setOnSeekBarChangeListener(this);

		// Overwriting the size of the layout top
		LayoutParams params = layout_top.getLayoutParams();
		// Makes the top area as tall as the screen is wide plus the toolbar height.
		params.height = AppUtils.getScreenWidth(this) + AppUtils.getToolbarHeight(this);

		// Toolbar
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		CommonUtils.setActivityTitle(this, getString(R.string.seated_practice));
		getSupportActionBar().setTitle(R.string.seated_practice);
		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

		// Both delegates set the spoken description only when the view gains accessibility focus,
		// using the player's time at that moment.
		txt_remaining.setAccessibilityDelegate(new View.AccessibilityDelegate() {

			@Override
			public void onInitializeAccessibilityNodeInfo(View host,
				AccessibilityNodeInfo info) {

				super.onInitializeAccessibilityNodeInfo(host, info);

				// Copies the view's enabled state into the node info.
				info.setEnabled(host.isEnabled());

			}

			@Override
			public void sendAccessibilityEvent(View host, int eventType) {

				switch (eventType) {

					case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:

						if (mPlayer != null) {

							txt_remaining.setContentDescription(CommonUtils
								.getTimeRemainedTalkback(getApplicationContext(),
									mPlayer.getDuration(), mPlayer.getCurrentPosition()));
						}

						break;

					default:
						break;
				}

				super.sendAccessibilityEvent(host, eventType);

			}

		});

		txt_passed.setAccessibilityDelegate(new View.AccessibilityDelegate() {

			@Override
			public void onInitializeAccessibilityNodeInfo(View host,
				AccessibilityNodeInfo info) {

				super.onInitializeAccessibilityNodeInfo(host, info);

				info.setEnabled(host.isEnabled());

			}

			@Override
			public void sendAccessibilityEvent(View host, int eventType) {

				switch (eventType) {

					case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:

						if (mPlayer != null) {
							txt_passed.setContentDescription(CommonUtils.getTimeTalkback(
								getApplicationContext(), mPlayer.getCurrentPosition()));
						}

						break;

					default:
						break;
				}

				super.sendAccessibilityEvent(host, eventType);

			}

		});

		act = this;

		setAuxiliarTitle(getString(R.string.seated_practice) + " " + getString(R.string.instructions));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflating the menu and the resource
		getMenuInflater().inflate(R.menu.menu_tool, menu);
		// Hides the menu's next item; the visible next text view calls goOn instead.
		menu.findItem(R.id.action_tool_next).setVisible(false);

		return true;
	}

	@Override
	public void onDestroy() {

		if (mPlayer != null) {

			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();

		}
		// Stops the refresh loop, which would otherwise keep reposting after the activity is gone.
		if ((handlerSeekbar != null) && (runnableSeekbar != null)) {
			handlerSeekbar.removeCallbacks(runnableSeekbar);
		}
		if (act == this) {
			act = null;
		}

		super.onDestroy();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only drags by the user seek. The loop's own setProgress also lands here with fromUser
		// false, and seeking then would jump back to the truncated second on every tick.
		if ((mPlayer != null) && (prepared) && (fromUser)) {
			mPlayer.seekTo(progress * 1000);
		}

	}

	@Override
	protected void onResume() {

		// prepared stays true across pause and resume, so the position is kept; after an error or
		// a failed load a new player is built.
		if (!prepared) {
			initialize();
		}

		super.onResume();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
