/*
 * Plays a guided audio track from the app's assets for one tool item passed in the launching
 * intent, showing the item's image, a time seekbar, elapsed and remaining labels, and subtitles.
 * onResume calls initialize while the shared prepared flag is false. initialize builds a fresh
 * MediaPlayer and prepares it asynchronously. The prepared callback sizes the seekbar, records the
 * length in whole minutes, attaches subtitles and starts a one-second UI refresh loop. The play
 * button and seekbar act only once prepared is true, and the next or home menu items call
 * setTaskDone, which hands the minute count back as a result or passes it to a log screen.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.SubtitleView;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;

import model.Module;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import valrodor.Components.Activity_Tracking;
import valrodor.Components.FABTracking;

public class Act_audio_tool extends Activity_Tracking implements View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {
    private AppCompatSeekBar seekbar_time;
    private TextView txt_passed, txt_remaining;
    private ImageView img;
    private FABTracking fab_play_pause;
    private Toolbar toolbar;
    private RelativeLayout layout_top;
    private SubtitleView subtitleView;

    private Module content;

    private MediaPlayer mPlayer;

    private Handler handlerSeekbar;
    private Runnable runnableSeekbar;

    /**
     * Set true only in onPrepared and false in onError; it gates onClick, onProgressChanged, the
     * refresh loop's updates and re-initialization in onResume.
     */
    private boolean prepared = false;
    /**
     * Set on any tap of the play button, even before the player is prepared; setTaskDone uses it
     * to pick the delayed path.
     */
    private boolean clickedPlay = false;
    /**
     * Stays -1 until onPrepared, then holds whole minutes truncated, e.g. 330000 ms gives 5;
     * leaving before preparation sends -1 in the "duration" extra.
     */
    private int duration = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public void initialize() {
        try {
            // Looks up the drawable named "img_" plus the image name first; an id of 0 means none
            // was found, so the bare image name is used instead.
            int img_id = AppUtils.getResourceDrawableFromName(Act_audio_tool.this, "img_"+content.getImage());
            if(img_id != 0)
                img.setImageResource(img_id);
            else
                img.setImageResource(AppUtils.getResourceDrawableFromName(Act_audio_tool.this, content.getImage()));
            // Releases the player from an earlier call so repeated onResume calls after a failure
            // do not leave old players holding resources.
            if (mPlayer != null) mPlayer.release();
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Clearing prepared makes the controls inert and lets the next onResume rebuild the
            // player; returning false tells MediaPlayer the error was not handled, so it also
            // calls the completion listener.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mp, int what, int extra) {
                    Toast.makeText(Act_audio_tool.this, R.string.this_file_cant_be_played, Toast.LENGTH_LONG).show();
                    prepared = false;
                    return false;
                }
            });
            // Only resets the button to its play state and leaves prepared true, so a later tap
            // calls start, which MediaPlayer treats as a restart from the beginning.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    fab_play_pause.setTrackingId("18377");
                    fab_play_pause.setImageResource(R.drawable.play);
                    fab_play_pause.setContentDescription(getString(R.string.play_audio));
                    fab_play_pause.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // The seekbar works in whole seconds, e.g. 125400 ms gives a max of 125;
                    // onProgressChanged multiplies back by 1000.
                    seekbar_time.setMax(mPlayer.getDuration() / 1000);

                    duration = (int) TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration());
                    subtitleView.setPlayer(mp);
                    // Subtitles come from a raw resource named by the item, parsed as SubRip, and
                    // stay hidden until the first play tap.
                    subtitleView.setSubSource(AppUtils.getResourceRawFromName(Act_audio_tool.this, content.getSubtitle()), "application/x-subrip");
                    subtitleView.setUserVisible(false);
                    // prepared is set only after this call, so if the runnable's first pass runs
                    // at once it skips the update and the labels fill in a second later.
                    initializeHandler();
                    prepared = true;
                }
            });
            // Asset path is the audio tools directory, a separator, then the item's guided audio
            // file name.
            AssetFileDescriptor afd = CommonUtils.getAudioFromAssets(this, Constants.DIR_AUDIO_TOOLS + File.separator + content.getAudio_guided_file());
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            // The descriptor may be closed once setDataSource returns, as MediaPlayer does not
            // depend on the caller keeping it open.
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Returns at once; onPrepared or onError is called later.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initializeHandler() {
        // Removes the previous loop's runnable so only one refresh loop runs.
        if ((handlerSeekbar != null) && (runnableSeekbar != null)) { handlerSeekbar.removeCallbacks(runnableSeekbar); }
        handlerSeekbar = new Handler();
        // Reposts itself every 1000 ms whether or not the player is ready. Only onDestroy, or the
        // next call here, removes it.
        runOnUiThread(runnableSeekbar = new Runnable() {
            @Override
            public void run() {
                if ((mPlayer != null) && (prepared)) {
                    try {
                        // Any exception here is swallowed so the loop still reaches its repost
                        // below.
                        txt_remaining.setText(CommonUtils.getTimeRemainingString(mPlayer.getDuration(), mPlayer.getCurrentPosition()));
                        txt_passed.setText(CommonUtils.getTimeString(mPlayer.getCurrentPosition()));
                        seekbar_time.setContentDescription(getString(R.string.time_seekbar));
                        // Converted to seconds to match the seekbar max set in onPrepared.
                        int mCurrentPosition = mPlayer.getCurrentPosition() / 1000; // In seconds
                        seekbar_time.setProgress(mCurrentPosition);
                    } catch (Exception e) {
                    }
                }
                handlerSeekbar.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // Only the play button is handled here.
        if (view.getId() == fab_play_pause.getId()) {
            // Recorded before the prepared check, so a tap on a player that is not ready still
            // counts.
            clickedPlay = true;
            if (prepared) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    fab_play_pause.setTrackingId("18377");
                    fab_play_pause.setImageResource(R.drawable.play);
                    fab_play_pause.setContentDescription(getString(R.string.play_audio));
                    fab_play_pause.announceForAccessibility(getString(R.string.play_audio));
                } else {
                    mPlayer.start();
                    fab_play_pause.setTrackingId("18696");
                    fab_play_pause.setImageResource(R.drawable.pause);
                    fab_play_pause.setContentDescription(getString(R.string.pause_audio));
                    fab_play_pause.announceForAccessibility(getString(R.string.pause_audio));
                }
                // Subtitles appear after the first tap once prepared and stay visible through
                // later pauses.
                subtitleView.setUserVisible(true);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the activity ends before content is read, since later steps dereference
        // it.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        content = (Module) getIntent().getSerializableExtra("tool_content");

        setContentView(R.layout.act_audio_tool);

        toolbar = findViewById(R.id.audio_tool_toolbar);
        img = findViewById(R.id.audio_tool_img);
        fab_play_pause = findViewById(R.id.audio_tool_fab_play_pause);
        seekbar_time = findViewById(R.id.audio_tool_seekbar);
        txt_passed = findViewById(R.id.audio_tool_txt_time_passed);
        txt_remaining = findViewById(R.id.audio_tool_txt_time_remaining);
        subtitleView = findViewById(R.id.audio_tool_subtitle_view);

        layout_top = findViewById(R.id.audio_tool_layout_top);

        fab_play_pause.setOnClickListener(this);
        seekbar_time.setOnSeekBarChangeListener(this);
        // Top area height is screen width plus toolbar height, e.g. 1080 + 168 = 1248 px.
        layout_top.getLayoutParams().height = AppUtils.getScreenWidth(this) + AppUtils.getToolbarHeight(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        CommonUtils.setActivityTitle(this, content.getTitle());
        getSupportActionBar().setTitle(content.getTitle());
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // On accessibility focus, the spoken description is rebuilt from the live position, so
        // TalkBack reads the current remaining time rather than a stale label; enabled state
        // mirrors the view.
        txt_remaining.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(final View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setEnabled(host.isEnabled());
            }

            public void sendAccessibilityEvent(final View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && (mPlayer != null)) {
                    txt_remaining.setContentDescription(CommonUtils.getTimeRemainedTalkback(getApplicationContext(), mPlayer.getDuration(), mPlayer.getCurrentPosition()));
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });
        // Same approach as above for elapsed time, using the current position only.
        txt_passed.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public void onInitializeAccessibilityNodeInfo(final View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setEnabled(host.isEnabled());
            }

            public void sendAccessibilityEvent(final View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && (mPlayer != null)) {
                    txt_passed.setContentDescription(CommonUtils.getTimeTalkback(getApplicationContext(), mPlayer.getCurrentPosition()));
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });

        // Screen view is tracked under the item's title.
        AnalyticsTracker.trackScreen(getApplicationContext(), content.getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tool, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops playback before releasing so audio does not outlive the activity.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        // Without this, the refresh loop would keep reposting every second after the activity is
        // gone.
        if ((handlerSeekbar != null) && (runnableSeekbar != null)) { handlerSeekbar.removeCallbacks(runnableSeekbar); }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // After setTaskDone this case breaks and falls through to the superclass, while the
            // home case returns true directly.
            case R.id.action_tool_next:
                AnalyticsTracker.trackEvent(getApplicationContext(), "18758");
                setTaskDone();
                break;
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                setTaskDone();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags seek, because the refresh loop's setProgress also fires this callback
        // with fromUser false; seconds times 1000 gives milliseconds.
        if ((mPlayer != null) && prepared && (fromUser)) {
            mPlayer.seekTo(progress * 1000);
        }
    }

    @Override
    protected void onResume() {
        // A prepared player is kept across pause and resume, so position is preserved; only a
        // player that is not prepared is rebuilt.
        if (!prepared) {
            initialize();
        }

        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    /**
     * Ends the activity in one of three ways, always carrying the duration value in minutes, which
     * is -1 if the player was never prepared.
     */
    public void setTaskDone() {
        if (getIntent().getExtras() != null) {
            // When opened from training, the generic tool activity is finished if still
            // referenced, then the log screen is opened for this tool.
            if (getIntent().getBooleanExtra("fromTraining", false)) {
                if (Act_generic_tool.act != null) {
                    Act_generic_tool.act.finish();
                }
                // After a play tap the item is marked done, and the log screen opens 250 ms later.
                if (clickedPlay) {
                    MindfulHelpers.setDoneThing(getApplicationContext(), content.getId());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), Act_tool_log.class);
                            intent.putExtra("tool", ContentRepository.getTool(getApplicationContext(), content.getId()));
                            intent.putExtra("duration", duration);
                            startActivity(intent);
                            finish();
                        }
                    }, 250);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Act_tool_log.class);
                    intent.putExtra("tool", ContentRepository.getTool(getApplicationContext(), content.getId()));
                    intent.putExtra("duration", duration);
                    startActivity(intent);
                    finish();
                }
            } else {
                // When not opened from training, the duration goes back to the caller as a
                // RESULT_OK result.
                Intent intent = new Intent();
                intent.putExtra("duration", duration);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("duration", duration);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
