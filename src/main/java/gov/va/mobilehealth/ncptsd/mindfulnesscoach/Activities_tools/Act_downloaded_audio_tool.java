/*
 * Plays an audio track that has already been downloaded for a tool, with its image, subtitles,
 * elapsed and remaining time, and a seekbar. The AudioTrack and tool id come from the Intent in
 * onCreate. onResume calls initialize whenever the player is not prepared; initialize builds a
 * MediaPlayer that prepares asynchronously. Its prepared callback sizes the seekbar in seconds,
 * stores the length in minutes, hands the player to the subtitle view and starts a once-per-second
 * UI refresh loop. The shared prepared flag gates play/pause, seeking and that loop, and the error
 * listener clears it. Leaving through the toolbar home or next action returns the length in
 * minutes as the activity result.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.SubtitleView;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;

import model.AudioTrack;

import valrodor.Components.Activity_Tracking;
import valrodor.Components.FABTracking;

public class Act_downloaded_audio_tool extends Activity_Tracking implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The runnable and its handler are replaced together by initializeHandler and cancelled
     * together in onDestroy.
     */
    private Runnable runnableSeekbar;
    private Handler handlerSeekbar;

    private Toolbar toolbar;
    private ImageView img;
    private FABTracking fab_play_pause;
    private AppCompatSeekBar seekbar_time;
    private TextView txt_remaining, txt_passed;
    private SubtitleView subtitleView;
    private RelativeLayout layout_top;

    private AudioTrack content;
    private MediaPlayer mPlayer;
    /**
     * True from onPrepared until an error is reported; while false, taps and seeks are ignored and
     * the next onResume builds a new player.
     */
    private boolean prepared = false;
    private boolean clickedPlay = false;

    /**
     * duration is whole minutes, truncated, and stays -1 until preparation completes; for example,
     * 150000 ms gives 2.
     */
    private int tool_id, duration = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Builds a new MediaPlayer each time it is called, releasing the one before. onResume calls it
     * whenever the player is not prepared.
     */
    public void initialize() {
        try {
            // A locally stored image found by name takes precedence, and Glide falls back to the
            // remote URL only when none is found.
            Uri image = ToolSettings.getImage(getApplicationContext(), content.getAudio_image().getName());
            if(image!=null) Glide.with(this).load(image).into(img);
            else Glide.with(this).load(content.getAudio_image().getUrl()).into(img);
            // Both the audio and the subtitle paths are resolved inside the directory for tool_id.
            final String path = ToolSettings.getFileFromDir(getApplicationContext(), tool_id, content.getAudio_file_url());
            final String fileSub = ToolSettings.getFileFromDir(getApplicationContext(), tool_id, content.getSubtitle_file_url());

            // The old player is released before it is replaced, so re-entering after an error does
            // not keep a second native player alive.
            if (mPlayer != null) mPlayer.release();
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(Act_downloaded_audio_tool.this, R.string.this_file_cant_be_played, Toast.LENGTH_LONG).show();
                    prepared = false;
                    // When onError returns false, MediaPlayer then calls the completion listener,
                    // so the button also goes back to its play state.
                    return false;
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    fab_play_pause.setImageResource(R.drawable.play);
                    fab_play_pause.setContentDescription(getString(R.string.play_audio));
                    fab_play_pause.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // The seekbar works in whole seconds to match the refresh loop; for example,
                    // 185400 ms gives a maximum of 185.
                    seekbar_time.setMax(player.getDuration() / 1000);
                    duration = (int) TimeUnit.MILLISECONDS.toMinutes(player.getDuration());
                    subtitleView.setPlayer(player);
                    subtitleView.setSubSource(fileSub);
                    // Subtitles stay hidden until the first tap on play/pause makes them visible.
                    subtitleView.setUserVisible(false);
                    initializeHandler();
                    prepared = true;
                }
            });
            if (mPlayer.isPlaying()) mPlayer.stop();
            mPlayer.setDataSource(path);
            // prepareAsync returns at once, and prepared only becomes true later in onPrepared, so
            // taps made in between have no effect.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(Act_downloaded_audio_tool.this, R.string.this_file_cant_be_played, Toast.LENGTH_LONG).show();
        }
    }

    public void initializeHandler() { //initializes handler for seekbar
        // Cancelling the previous runnable keeps two refresh loops from running and posting at the
        // same time.
        if(handlerSeekbar!=null && runnableSeekbar!=null) handlerSeekbar.removeCallbacks(runnableSeekbar);
        handlerSeekbar = new Handler();
        runnableSeekbar = new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null && prepared) {
                    try {
                        // If a player call throws while its state is changing, the rest of this
                        // tick is skipped and the next tick tries again.
                        txt_remaining.setText(CommonUtils.getTimeRemainingString(mPlayer.getDuration(), mPlayer.getCurrentPosition()));
                        txt_passed.setText(CommonUtils.getTimeString(mPlayer.getCurrentPosition()));
                        seekbar_time.setContentDescription(getString(R.string.time_seekbar));
                        // Dividing milliseconds by 1000 matches the seekbar's seconds scale; for
                        // example, 61500 ms gives progress 61.
                        int mCurrentPosition = mPlayer.getCurrentPosition() / 1000;
                        seekbar_time.setProgress(mCurrentPosition);
                    } catch (Exception e) {
                    }
                }
                // Reposts even while unprepared. The loop ends only through removeCallbacks in
                // onDestroy or in the next initializeHandler.
                handlerSeekbar.postDelayed(this, 1000);
            }
        };
        // The first tick runs on the UI thread right away, and every later tick reposts itself one
        // second after the last.
        runOnUiThread(runnableSeekbar);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==fab_play_pause.getId()) {
            clickedPlay = true;
            // Before preparation completes, a tap only sets clickedPlay.
            if(prepared) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    fab_play_pause.setTrackingId("18377");
                    fab_play_pause.setImageResource(R.drawable.play);
                    fab_play_pause.setContentDescription(getString(R.string.play_audio));
                    // The content description and the announcement name the action the next tap
                    // will perform, not the current state.
                    fab_play_pause.announceForAccessibility(getString(R.string.play_audio));
                } else {
                    mPlayer.start();
                    fab_play_pause.setTrackingId("18696");
                    fab_play_pause.setImageResource(R.drawable.pause);
                    fab_play_pause.setContentDescription(getString(R.string.pause_audio));
                    fab_play_pause.announceForAccessibility(getString(R.string.pause_audio));
                }
                subtitleView.setUserVisible(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no content to play, and the return stops the rest of onCreate
        // from reading a null AudioTrack.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        content = (AudioTrack) getIntent().getSerializableExtra("tool_content");
        // tool_id is -1 when the extra is missing.
        tool_id = getIntent().getIntExtra("tool_id", -1);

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

        // square image for top section
        LayoutParams layoutParams = layout_top.getLayoutParams();
        // Adding the toolbar height to the screen width leaves a square image area below the
        // toolbar.
        layoutParams.height = AppUtils.getScreenWidth(this) + AppUtils.getToolbarHeight(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        CommonUtils.setActivityTitle(this, content.getShort_name());
        getSupportActionBar().setTitle(content.getShort_name());

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // The spoken description is computed again when TalkBack focuses the view, so it matches
        // the current position instead of the text from the last tick.
        txt_remaining.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setEnabled(host.isEnabled());
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if(eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED){
                    if(mPlayer != null) {
                        txt_remaining.setContentDescription(CommonUtils.getTimeRemainedTalkback(getApplicationContext(), mPlayer.getDuration(), mPlayer.getCurrentPosition()));
                    }
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });

        txt_passed.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setEnabled(host.isEnabled());
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if(eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED){
                    if(mPlayer != null) {
                        txt_passed.setContentDescription(CommonUtils.getTimeTalkback(getApplicationContext(), mPlayer.getCurrentPosition()));
                    }
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });
        AnalyticsTracker.trackScreen(getApplicationContext(), content.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tool, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released, and the refresh loop is cancelled, so no later tick
        // reaches a released player.
        if(mPlayer!=null) {
            if (mPlayer.isPlaying()) mPlayer.stop();
            mPlayer.release();
        }
        if(handlerSeekbar!=null && runnableSeekbar!=null) handlerSeekbar.removeCallbacks(runnableSeekbar);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // deal with options for ActionBar
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                Intent resultBack = new Intent();
                // The caller receives duration in minutes, or -1 if the audio never finished
                // preparing.
                resultBack.putExtra("duration", duration);
                setResult(RESULT_OK, resultBack);
                finish();
                return true;
            case R.id.action_tool_next:
                // The next action returns the same duration result as home and also logs an
                // analytics event.
                AnalyticsTracker.trackEvent(getApplicationContext(), "18758");
                Intent result = new Intent();
                result.putExtra("duration", duration);
                setResult(RESULT_OK, result);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check keeps the refresh loop's own setProgress calls from seeking the
        // player back to where it already is.
        if (mPlayer != null && prepared && fromUser) {
            // Progress in seconds becomes milliseconds; for example, 90 becomes 90000.
            mPlayer.seekTo(progress * 1000);
        }
    }

    @Override
    protected void onResume() {
        // Because the player is only rebuilt while it is unprepared, returning from the background
        // keeps the current playback position.
        if(!prepared) initialize();
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
