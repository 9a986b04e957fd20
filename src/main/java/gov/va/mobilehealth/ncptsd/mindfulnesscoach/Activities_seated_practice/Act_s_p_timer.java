/*
 * Runs a seated-practice countdown for a chosen number of minutes (intent extra "minutes", default
 * 5) while a looping video plays on a TextureView at 0.4 times normal speed. The play/pause button
 * drives both the MediaPlayer and a CountDownTimer in one click, and showVideoLayout builds a new
 * player when a surface texture appears, when playback completes, or when play is pressed before
 * preparation finishes. Shared flags (prepared, playing, doNotGoOn, countdownStarted) keep the
 * asynchronous player and timer callbacks in step with lifecycle calls: onPause saves the video
 * position and releases the player, and onResume rebuilds it on the existing texture. The
 * toolbar's next action closes the earlier practice screens and then either opens the tool log or
 * returns the duration to the caller.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import db.CloudFileDataSource;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.MediaPlayer;

import valrodor.Components.Activity_Tracking;
import valrodor.Components.FABTracking;

public class Act_s_p_timer extends Activity_Tracking  implements View.OnClickListener, TextureView.SurfaceTextureListener {

    // UI
    private LinearLayout layout;
    private Toolbar toolbar;
    private TextView txt_time_remained, txt_intro;
    private FABTracking fab_play_pause, fab_stop;
    private TextureView sview;

    // player
    private MediaPlayer mp;
    /**
     * Wraps the TextureView's SurfaceTexture for the player; attachSurface releases the previous
     * one before replacing it.
     */
    private Surface surface;
    /**
     * True only between onPrepared and a stop or release; the play button builds a new player when
     * this is false instead of calling start.
     */
    private boolean prepared = false;
    /**
     * Records whether the user wants the video running, so a player that finishes preparing later
     * starts itself.
     */
    private boolean playing = false;

    private CountDownTimer countDownTimer;
    /**
     * While false, onTick and onFinish ignore their calls, which is how a pause freezes millisLeft
     * even though the timer object keeps running.
     */
    private boolean countdownStarted = false;
    /**
     * Set by the countdown's accessibility delegate; onTick only speaks the remaining time while
     * TalkBack focus is on the countdown.
     */
    private boolean focusedOnCountdown = false;
    /**
     * Remembers that play was pressed at least once; setTaskDone then delays opening the log by
     * 300 ms.
     */
    private boolean clickedPlay = false;
    private boolean firstTime = true;
    /**
     * Video position in ms, saved in onPause and applied by seekTo in each onPrepared, including
     * after a loop, so it stays 0 until the first pause.
     */
    private int curTime = 0;
    /**
     * Allows the automatic first play click only for the first prepared player.
     */
    private boolean justEntered = true;

    // extras
    private int duration;
    private String tone;
    /**
     * Set by onPause and onDestroy so a player still preparing does not resize, seek or start once
     * the screen is leaving; onResume clears it.
     */
    private boolean doNotGoOn = false;
    /**
     * Cleared for 300 ms after each button click by timeCanClick to ignore rapid repeat taps.
     */
    private boolean canClick = true;

    // milliseconds
    private long startTime;
    /**
     * Remaining countdown in ms; each new CountDownTimer starts from it, so a paused value becomes
     * the resume point.
     */
    private long millisLeft;

    /**
     * Scales the texture about its centre to fit the video's aspect ratio, then sizes the view to
     * the display. Example: a 1920x1080 video on a 1080x1920 view reaches the dispH branch, giving
     * sX = (1920/1080)/(1080/1920) ≈ 1.778/0.5625 ≈ 3.16 and sY = 1.
     */
    private void updateTextureViewSize(int videoWidth, int videoHeight, int dispW, int dispH) {

        float sX, sY;
        if (videoWidth > dispW && videoHeight > dispH) {
            sX = (float) videoWidth / (float) dispW;
            sY = (float) videoHeight / (float) dispH;

        } else if (videoWidth < dispW && videoHeight < dispH){
            sY = (float) dispW / (float) videoWidth;
            sX = (float) dispH / (float) videoHeight;

        } else if (dispW > videoWidth){
            sY = (float) dispW / (float) videoWidth / ((float) dispH / (float) videoHeight);
            sX = 1;

        } else if (dispH > videoHeight){
            sX = ((float) dispH / (float) videoHeight)/ ((float) dispW / (float) videoWidth);
            sY = 1;

        } else {
            sX = 1;
            sY = 1;
        }

        int pivotPointX = dispW / 2;
        int pivotPointY = dispH / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(sX, sY, pivotPointX, pivotPointY);
        sview.setTransform(matrix);
        sview.setLayoutParams(new RelativeLayout.LayoutParams(dispW, dispH));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Called whenever a texture becomes available; each call creates a new player through
     * showVideoLayout bound to this surface.
     */
    public void attachSurface(SurfaceTexture st) {
        if (surface != null)
            surface.release();
        surface = new Surface(st);
        showVideoLayout();
    }

    @Override
    public void onBackPressed(){
        AnalyticsTracker.trackBackNavigation();
        finish();
    }

    @Override
    public void onClick(View v) {
        if(canClick) {
            // --- play-pause UI button ---------------------
            if (v.getId() == fab_play_pause.getId()) {
                if (mp != null) {
                    if (mp.isPlaying()) {
                        playing = false;
                        mp.pause();
                    } else {
                        playing = true;
                        // playing is set to true before showVideoLayout so that onPrepared takes
                        // its playing branch when the new player is ready.
                        // A player that is stopped or still preparing is released before
                        // showVideoLayout replaces it.
                        if (!prepared) {
                            if (mp != null)
                                mp.release();
                            showVideoLayout();
                        } else
                            if (mp != null && !mp.isPlaying()) {
                                try {
                                    mp.start();
                                } catch (Exception e) {

                                }
                            }
                    }
                    clickedPlay=true;
                    // Starting calls startCountdown, which cancels any paused timer and creates a
                    // new one from the frozen millisLeft; pausing only clears the flag so later
                    // ticks are ignored.
                    if (!countdownStarted) {
                        fab_play_pause.setTrackingId("21021");
                        fab_play_pause.setImageResource(R.drawable.pause);
                        fab_play_pause.setContentDescription(getString(R.string.pause_timer));
                        fab_play_pause.announceForAccessibility(getString(R.string.pause_timer));
                        countdownStarted = true;
                        startCountdown();
                    } else {
                        fab_play_pause.setTrackingId("21001");
                        fab_play_pause.setImageResource(R.drawable.play);
                        fab_play_pause.setContentDescription(getString(R.string.play_timer));
                        fab_play_pause.announceForAccessibility(getString(R.string.play_timer));
                        countdownStarted = false;
                    }
                    // After any play or pause click the stop button becomes white and enabled.
                    fab_stop.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), android.R.color.white)));
                    fab_stop.setEnabled(true);
                }
                // Blocks both buttons for 300 ms so a double tap does not toggle twice.
                timeCanClick();
            }

            // --- stop UI button -----------------------

            if (v.getId() == fab_stop.getId()) {
                if (mp != null) {
                    // Stop acts only once the player has been prepared. It resets millisLeft to
                    // the full duration, for example 5 minutes giving 300000 ms, also from a paused
                    // countdown, and leaves the stop button greyed and disabled until the next play
                    // click.
                    if(prepared) {
                        playing = false;
                        if (mp.isPlaying()) {
                            mp.stop();
                            prepared = false;
                        }
                        if (countDownTimer != null) {
                            countdownStarted = false;
                            countDownTimer.cancel();
                            millisLeft = TimeUnit.MINUTES.toMillis(duration);

                            fab_play_pause.setTrackingId("21001");
                            fab_play_pause.setImageResource(R.drawable.play);
                            fab_play_pause.setContentDescription(getString(R.string.play_timer));
                            txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
                            fab_stop.announceForAccessibility(getString(R.string.timer_stopped));
                            fab_stop.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.grey)));
                            fab_stop.setEnabled(false);
                        }
                    }
                }
                timeCanClick();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getting the duration
        if(getIntent().getExtras() == null)
            finish();
        // finish only schedules closing, so the setup below still runs; a missing "minutes" extra
        // falls back to 5 minutes.
        duration = getIntent().getIntExtra("minutes", 5);
        tone = getIntent().getStringExtra("tone");
        setContentView(R.layout.act_s_p_timer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        layout = findViewById(R.id.s_p_timer_layout);
        toolbar = findViewById(R.id.s_p_timer_toolbar);
        txt_time_remained = findViewById(R.id.s_p_timer_txt_time_passed);
        txt_intro = findViewById(R.id.s_p_timer_txt_intro);
        fab_play_pause = findViewById(R.id.s_p_timer_fab_play_pause);
        fab_stop = findViewById(R.id.s_p_timer_fab_stop);
        sview = findViewById(R.id.s_p_timer_video_sview);

        // Tracking accessibility focus on the countdown
        final View.AccessibilityDelegate dlgt = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Mirrors the view's enabled state into the node that TalkBack reads.
                info.setEnabled(host.isEnabled());
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                switch(eventType) {
                    case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                        String timeRemainedTalkback = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);
                        txt_time_remained.setContentDescription(timeRemainedTalkback);
                        focusedOnCountdown = true;
                        break;
                    case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                        focusedOnCountdown = false;
                        break;
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        };
        txt_time_remained.setAccessibilityDelegate(dlgt);

        fab_play_pause.setOnClickListener(this);
        fab_stop.setOnClickListener(this);
        // Example: 5 minutes gives 300000 ms for both the full duration and the starting
        // remainder.
        startTime = TimeUnit.MINUTES.toMillis(duration);
        millisLeft = TimeUnit.MINUTES.toMillis(duration);
        txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
        txt_time_remained.setContentDescription(CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft));

        fab_stop.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.grey)));
        // Stop starts greyed and disabled until the first play click.
        fab_stop.setEnabled(false);

        // Once the texture is ready, onSurfaceTextureAvailable builds the first player.
        sview.setSurfaceTextureListener(this);

        // initial UI state
        updateUI();

        // setting the toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tool, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onTick and onFinish from touching views after the activity is gone.
        if(countDownTimer != null)
            countDownTimer.cancel();
        if(mp != null) {
            // Set before releasing so a pending onPrepared does nothing.
            doNotGoOn = true;
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
            sview.destroyDrawingCache();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                finish();
                return true;
            case R.id.action_tool_next:
                // The next action ends the practice through setTaskDone.
                AnalyticsTracker.trackEvent(getApplicationContext(), "21325");
                setTaskDone();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        if(mp != null) {
            doNotGoOn = true;
            // Saves the position before release so the rebuilt player can seek back to it on
            // resume.
            curTime = mp.getCurrentPosition();
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
            prepared = false;
            // Detaching the listener and hiding the view keeps a texture callback from building a
            // player while paused.
            sview.setSurfaceTextureListener(null);
            sview.setVisibility(View.GONE);
        }
        super.onPause();
    }

    public void onResume() {
        doNotGoOn = false;
        sview.setVisibility(View.VISIBLE);
        sview.setSurfaceTextureListener(this);
        // When the view already holds a texture, the callback is invoked directly so a player is
        // built on it.
        if(sview.getSurfaceTexture() != null){
            onSurfaceTextureAvailable(sview.getSurfaceTexture(), sview.getWidth(), sview.getHeight());
        }
        super.onResume();
    }

    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // Both branches attach the surface the same way, so firstTime has no effect on the result.
        if(firstTime) {
            attachSurface(st);
        } else {
            attachSurface(st);
        }
        firstTime = false;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Closes the instruction and settings screens through their static references, marking the
     * instructions RESULT_OK, then leaves this screen by one of three paths chosen by the intent
     * extras.
     */
    public void setTaskDone()  {

        if(Act_s_p_instructions.act != null) {
            Act_s_p_instructions.act.setResult(Activity.RESULT_OK);
            Act_s_p_instructions.act.finish();
        }
        if(Act_s_p_settings.act != null) {
            Act_s_p_settings.act.finish();
        }
        if(getIntent().getExtras() != null){
            // From training, the seated practice is marked done only if play was pressed, then the
            // tool log opens with the duration.
            if(getIntent().getBooleanExtra("fromTraining", false)){
                if(clickedPlay) {
                    MindfulHelpers.setDoneThing(getApplicationContext(), Constants.TOOL_SEATED_PRACTICE);
                    // Opening the log waits 300 ms after marking the practice done.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent act_log = new Intent(getApplicationContext(), Act_tool_log.class);
                            act_log.putExtra("tool", ContentRepository.getTool(getApplicationContext(), Constants.TOOL_SEATED_PRACTICE));
                            act_log.putExtra("duration", duration);
                            startActivity(act_log);
                            finish();
                        }
                    }, 300);
                } else {
                    Intent act_log = new Intent(getApplicationContext(), Act_tool_log.class);
                    act_log.putExtra("tool", ContentRepository.getTool(getApplicationContext(), Constants.TOOL_SEATED_PRACTICE));
                    act_log.putExtra("duration", duration);
                    startActivity(act_log);
                    finish();
                }
            } else {
                // Outside training, the duration in minutes goes back to the caller as a RESULT_OK
                // extra.
                Intent backIntent = new Intent();
                backIntent.putExtra("duration", duration);
                setResult(Activity.RESULT_OK, backIntent);
                finish();
            }
        } else {
            Intent backIntent = new Intent();
            backIntent.putExtra("duration", duration);
            setResult(Activity.RESULT_OK, backIntent);
            finish();
        }
    }

    /**
     * Each call creates a new player and assigns it to mp. Callers are attachSurface, the play button
     * when not prepared, and onCompletion.
     */
    public void showVideoLayout() {
            mp = new MediaPlayer();

        // The video comes from a bundled asset file wrapped for the player.
        CloudFileDataSource mediaSource = new CloudFileDataSource(MindfulHelpers.getCloudFileFromAssets(getApplicationContext()));
        try {
            mp.setDataSource(mediaSource);
            mp.setPlaybackSpeed(0.4f);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The parameter shadows the field, so this checks the player that finished
                    // preparing; doNotGoOn skips work once the screen is pausing or closing.
                    if (mp != null && !doNotGoOn) {
                        int videoWidth = mp.getVideoWidth();
                        int videoHeight = mp.getVideoHeight();
                        updateTextureViewSize(videoWidth, videoHeight, sview.getWidth(), sview.getHeight());
                        mp.seekTo(curTime);
                        // Plays only when the user has asked for it; otherwise the first prepared
                        // player may press play automatically.
                        if(playing){
                            mp.start();
                        } else if(!CommonUtils.isTalkbackActive(getApplicationContext()) && justEntered) {
                            // starts playback automatically on first entry when TalkBack is off
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fab_play_pause.callOnClick();
                                }
                            }, 200);
                        }
                        justEntered = false;
                        // Set after the seek and start decision, so a play click before this point
                        // builds another player.
                        prepared = true;
                    }
                }
            });

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Loops the video by releasing the finished player and building a fresh one on
                    // the same surface.
                    mp.stop();
                    mp.release();

                    showVideoLayout();
                }
            });

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves error handling to the player's default behaviour.
                    return false;
                }
            });

            mp.setScreenOnWhilePlaying(true);
            mp.setSurface(surface);
            // Preparation is asynchronous; onPrepared finishes the setup.
            mp.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any previous timer so only one runs, then ticks every 1000 ms from the current
     * millisLeft.
     */
    public void startCountdown() {
        if(countDownTimer != null)
            countDownTimer.cancel();
        countdownStarted = true;
        countDownTimer = new CountDownTimer(millisLeft, 1000) {

            public void onTick(long millisUntilFinished) {
                if(countdownStarted) {
                    millisLeft = millisUntilFinished;
                    long passed = startTime - millisLeft;
                    // Example: with 300000 ms total and 289000 ms left, 11 s have passed, so the
                    // intro text is hidden.
                    if (TimeUnit.MILLISECONDS.toSeconds(passed) >= 10) {
                        txt_intro.setVisibility(View.GONE);
                    }

                    String timeRemaining = CommonUtils.getTimeRemainingString(millisLeft);
                    txt_time_remained.setText(timeRemaining);

                    timeRemaining = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);

                    // Announces only while TalkBack focus is on the countdown and the check on
                    // millisLeft allows it, instead of on every tick.
                    if(focusedOnCountdown && CommonUtils.millisLeftIsDividibleByTen(millisLeft)){
                        txt_time_remained.setContentDescription(timeRemaining);
                        txt_time_remained.announceForAccessibility(timeRemaining);
                    }

                }
            }

            public void onFinish() {
                // A finish that arrives after a pause is ignored.
                if(countdownStarted) {
                    // The tone is skipped when the extra holds the text "null".
                    if (!tone.equals("null")) {
                        MindfulHelpers.soundTone(Act_s_p_timer.this, tone);
                    }
                    // Resets to the full duration and the play icon so the next play starts a
                    // complete new countdown.
                    millisLeft = TimeUnit.MINUTES.toMillis(duration);
                    fab_play_pause.setTrackingId("21001");
                    fab_play_pause.setImageResource(R.drawable.play);
                    fab_play_pause.setContentDescription(getString(R.string.play_timer));
                    txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
                    String timeRemained = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);
                    txt_time_remained.setContentDescription(timeRemained);
                    countdownStarted = false;
                }
            }

        }.start();
        // Repeats the pause-icon setup, so startCountdown leaves the same button state whoever
        // calls it.
        fab_play_pause.setTrackingId("21021");
        fab_play_pause.setImageResource(R.drawable.pause);
        fab_play_pause.setContentDescription(getString(R.string.pause_timer));
        fab_play_pause.announceForAccessibility(getString(R.string.pause_timer));
        countdownStarted = true;
    }

    /**
     * Click debounce: onClick does nothing until the 300 ms runnable sets canClick back.
     */
    public void timeCanClick(){
        canClick = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canClick = true;
            }
        }, 300);
    }

    /**
     * Puts the screen in its idle state: full duration shown and spoken, any timer cancelled, and
     * the play icon set.
     */
    public void updateUI()  {
        millisLeft = TimeUnit.MINUTES.toMillis(duration);
        txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
        String timeRemained = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);
        txt_time_remained.setContentDescription(timeRemained);
        if(countDownTimer != null)
            countDownTimer.cancel();
        fab_play_pause.setTrackingId("21001");
        fab_play_pause.setContentDescription(getString(R.string.play_timer));
        fab_play_pause.setImageResource(R.drawable.play);
    }
}
