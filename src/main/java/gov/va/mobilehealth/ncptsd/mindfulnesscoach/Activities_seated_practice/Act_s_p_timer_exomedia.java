/*
 * Runs a seated-practice timer: a countdown of the chosen minutes runs over a looping, slowed
 * background video, with play/pause and stop buttons, TalkBack announcements and a menu action
 * that finishes the task. onCreate reads the extras, resets the display through updateUI and calls
 * showVideoLayout, whose prepared listener seeks to the saved position and either starts the video
 * or, on first entry without TalkBack, clicks play itself to start the countdown. onPause saves
 * the video position and stops it, and onResume sets the media again after the first preparation.
 * The flags playing, prepared, countdownStarted, justEntered and doNotGoOn are shared between the
 * click handler, the prepared listener and the lifecycle methods.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.media3.common.Player;

import analytics.AnalyticsTracker;

import callbacks.PreparedListener;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.concurrent.TimeUnit;

import contextwrap.LocaleContextWrapper;

import valrodor.Components.Activity_Tracking;
import valrodor.Components.FABTracking;

/**
 * Showing timer
 */
public class Act_s_p_timer_exomedia extends Activity_Tracking implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView txt_time_remained, txt_intro;
    private FABTracking fab_play_pause;
    private FABTracking fab_stop;
    private CountDownTimer countDownTimer;
    /**
     * Remaining countdown time in milliseconds, starting at the full length (5 minutes gives
     * 300000); pausing keeps it, so the next timer resumes from here.
     */
    private long millisLeft;
    /**
     * Full length in milliseconds, used by onTick to work out elapsed time for hiding the intro
     * text.
     */
    private long startTime;
    /**
     * Set only in the prepared listener; cleared by stop and onPause, and while false a play click
     * sets the media again instead of starting the video.
     */
    private boolean prepared = false;
    /**
     * Whether the user wants the video running; the prepared listener starts playback only when
     * this is true.
     */
    private boolean playing = false;
    private LinearLayout layout;
    /**
     * Practice length in minutes, taken from the "minutes" extra with 5 as the default.
     */
    private int duration;
    /**
     * Drives the play/pause toggle and gates the timer callbacks: ticks and the finish are ignored
     * while it is false, which is how pause freezes millisLeft without cancelling the timer.
     */
    private boolean countdownStarted = false;
    /**
     * True while TalkBack focus is on the countdown text; onTick announces the time only then.
     */
    private boolean focusedOnCountdown = false;
    /**
     * Set by any handled play/pause click, including the automatic one; setTaskDone marks the task
     * done only if it is true.
     */
    private boolean clickedPlay = false;
    private boolean fTime = true;
    /** Pause and re-try logic for the background video */
    private long curTime = 0;
    // curTime of video that is saved to seek to upon next onPrepared() call

    /** Tone played when the countdown finishes */
    private String tone;
    /**
     * True until the first successful preparation; it allows the automatic start once and keeps
     * onResume from setting the media a second time on first launch.
     */
    private boolean justEntered = true;
    /** If user leaves page and then returns before prepared and decides to leave again, this can be used because video objects won't be null*/
    private boolean doNotGoOn = false;
    /**
     * Debounce flag: timeCanClick clears it for 300 ms after each handled click.
     */
    private boolean canClick = true;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /*** Analytics ***/
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive within 300 ms of the last handled one are dropped.
        if(canClick) {
            if (view.getId() == fab_play_pause.getId()) {
                if (videoView != null) {
                    // Flip booleans
                    if (videoView.isPlaying()) {
                        // Pause
                        playing = false;
                        videoView.pause();
                    } else {
                        // play
                        playing = true;
                        // Media was stopped by onPause or stop, so it is set again; with playing
                        // now true the prepared listener starts it.
                        if (!prepared) {
                            showVideoLayout();
                        } else {
                            if(videoView != null && !videoView.isPlaying()) {
                                try {
                                    videoView.start();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    clickedPlay = true;
                    // The button icon and countdown toggle on countdownStarted, not on the video
                    // state, so the countdown pauses or resumes even if the video is still
                    // preparing.
                    if (countdownStarted) {
                        // If pause clicked
                        fab_play_pause.setTrackingId("21001");
                        fab_play_pause.setImageResource(R.drawable.play);
                        fab_play_pause.setContentDescription(getString(R.string.play_timer));
                        fab_play_pause.announceForAccessibility(getString(R.string.play_timer));
                        // The running timer is not cancelled here; with the flag false its ticks
                        // stop updating millisLeft, and the next play builds a fresh timer from
                        // the frozen value.
                        countdownStarted = false;
                    } else {
                        // If start clicked
                        fab_play_pause.setTrackingId("21021");
                        fab_play_pause.setImageResource(R.drawable.pause);
                        fab_play_pause.setContentDescription(getString(R.string.pause_timer));
                        fab_play_pause.announceForAccessibility(getString(R.string.pause_timer));
                        countdownStarted = true;
                        startCountdown();
                    }
                    // Stop is greyed out and disabled until the first play or pause click.
                    fab_stop.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), android.R.color.white)));
                    fab_stop.setEnabled(true);
                }
                timeCanClick();
            }
            if (view.getId() == fab_stop.getId()) {
                // Stop does nothing until the video has prepared.
                if (videoView != null && prepared) {
                    playing = false;
                    if (videoView.isPlaying()) {
                        videoView.stop();
                        // prepared is cleared only when the video was playing; a paused video
                        // stays prepared and resumes with start().
                        prepared = false;
                    }
                    // A paused countdown is reset too.
                    if (countDownTimer != null) {
                        countdownStarted = false;
                        countDownTimer.cancel();
                        // The countdown goes back to the full duration, so the next play starts
                        // over rather than resuming.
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
                timeCanClick();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing to show without extras
        if (getIntent().getExtras() == null) {
            // finish() only schedules closing, so the setup below still runs, with the minutes
            // falling back to 5.
            finish();
        }
        duration = getIntent().getIntExtra("minutes", 5);
        tone = getIntent().getStringExtra("tone");
        setContentView(R.layout.act_s_p_timer_exomedia);
        // Keeps the display awake for the length of the practice.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        layout = findViewById(R.id.s_p_timer_layout);
        toolbar = findViewById(R.id.s_p_timer_toolbar);
        txt_time_remained = findViewById(R.id.s_p_timer_txt_time_passed);
        txt_intro = findViewById(R.id.s_p_timer_txt_intro);
        fab_play_pause = findViewById(R.id.s_p_timer_fab_play_pause);
        fab_stop = findViewById(R.id.s_p_timer_fab_stop);
        videoView = findViewById(R.id.s_p_timer_video_view);
        // The screen has its own buttons: the video shows no controls of its own.
        videoView.setVideoControls(null);

        // Track accessibility focus on the countdown text
        txt_time_remained.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Mirrors the view's enabled state into the node TalkBack reads.
                info.setEnabled(host.isEnabled());
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                String timeRemainedTalkback;
                switch (eventType) {
                    case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED: {
                        // Recomputed from the current millisLeft on focus so TalkBack reads the
                        // live time rather than the description set at the last announcement.
                        timeRemainedTalkback = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);
                        txt_time_remained.setContentDescription(timeRemainedTalkback);
                        focusedOnCountdown = true;
                        break;
                    }
                    case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED: {
                        focusedOnCountdown = false;
                        break;
                    }
                }
                // The event is still passed on so normal accessibility handling continues after
                // the flags are updated.
                super.sendAccessibilityEvent(host, eventType);
            }
        });
        fab_play_pause.setOnClickListener(this);
        fab_stop.setOnClickListener(this);

        // With the default of 5 minutes both values are 300000 ms.
        millisLeft = TimeUnit.MINUTES.toMillis(duration);
        startTime = TimeUnit.MINUTES.toMillis(duration);
        txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
        txt_time_remained.setContentDescription(CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft));
        fab_stop.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.grey)));
        fab_stop.setEnabled(false);

        // updateUI repeats the reset of the time text and button state; showVideoLayout then
        // begins the first asynchronous preparation.
        updateUI();
        showVideoLayout();

        setSupportActionBar(toolbar);
        // The toolbar shows only the title, with no up button.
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
        // Cancelled so no tick or finish callback touches views after the activity is gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (videoView != null) {
            // Set before release so a preparation finishing late does not seek or start a released
            // view.
            doNotGoOn = true;
            if (videoView.isPlaying()) {
                videoView.stop();
            }
            videoView.release();
            videoView.destroyDrawingCache();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_tool_next:
                AnalyticsTracker.trackEvent(getApplicationContext(), "21325");
                // The menu's next action ends the practice through setTaskDone.
                setTaskDone();
                return true;
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // Makes a preparation that completes while the screen is paused skip seeking and
            // starting.
            doNotGoOn = true;
            // Saved so onPrepared can pass it to seekTo() and continue the video from the same place
            // after returning.
            curTime = videoView.getCurrentPosition();
            if (videoView.isPlaying()) {
                videoView.stop();
            }
            // Cleared until onResume or a play click sets the media again. The view is released
            // only in onDestroy: a released VideoView never prepares again.
            prepared = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        /** Reset flag */
        doNotGoOn = false;
        // After the first preparation, the video stopped in onPause is set again, so it follows the
        // countdown that kept running and Stop works again once it is prepared.
        if (!justEntered) {
            showVideoLayout();
        }
        super.onResume();
    }

    public void setTaskDone () {
        // Static references to the earlier screens of this flow; they are closed so Back does not
        // return to them, and the instructions screen receives RESULT_OK.
        if(Act_s_p_instructions.act != null) {
            Act_s_p_instructions.act.setResult(Activity.RESULT_OK);
            Act_s_p_instructions.act.finish();
        }
        if(Act_s_p_settings.act != null) {
            Act_s_p_settings.act.finish();
        }
        if (getIntent().getExtras() != null) {
            // Task is part of training
            if (getIntent().getBooleanExtra("fromTraining", false)) {
                // clickedPlay is also set by the automatic click on first preparation, so in most
                // runs without TalkBack the task counts as done.
                if(clickedPlay) {
                    // Save task as done
                    MindfulHelpers.setDoneThing(getApplicationContext(), Constants.TOOL_SEATED_PRACTICE);
                    // The tool log opens 300 ms after the task is saved as done.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Open the tool log
                            Intent intent = new Intent(getApplicationContext(), Act_tool_log.class);
                            intent.putExtra("tool", ContentRepository.getTool(getApplicationContext(), Constants.TOOL_SEATED_PRACTICE));
                            intent.putExtra("duration", duration);
                            startActivity(intent);
                            finish();
                        }
                    }, 300);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Act_tool_log.class);
                    intent.putExtra("tool", ContentRepository.getTool(getApplicationContext(), Constants.TOOL_SEATED_PRACTICE));
                    intent.putExtra("duration", duration);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Outside training the practice length goes back to the caller as the "duration"
                // result.
                Intent intent = new Intent();
                intent.putExtra("duration", duration);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("duration", duration);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /** Exo */
    private VideoView videoView;

    /**
     * Sets up slowed, looping playback and loads the bundled clip; called from onCreate, from
     * onResume after the first preparation, and from a play click when not prepared. Each call
     * replaces the prepared listener, and preparation finishes asynchronously.
     */
    public void showVideoLayout() {
        // Plays the clip at 0.4 of normal speed and repeats it without end.
        videoView.setPlaybackSpeed(0.4f);
        videoView.setRepeatMode(Player.REPEAT_MODE_ALL);
        videoView.setOnPreparedListener(new PreparedListener() {
            @Override
            public void  onPrepared() {
                /** Check to see if video can still play */
                if(!doNotGoOn) {
                    // curTime is 0 on first launch and the position saved by onPause afterwards.
                    videoView.seekTo(curTime);
                    if(playing) {
                        videoView.start();
                    } else {
                        // The automatic start happens only without TalkBack and only on the first
                        // preparation, 200 ms later; the simulated click goes through onClick,
                        // where prepared is already true, so it starts both the video and the
                        // countdown.
                        if(!CommonUtils.isTalkbackActive(getApplicationContext())) {
                            if(justEntered) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fab_play_pause.callOnClick();
                                    }
                                }, 200);
                            }
                        }
                    }
                    // Cleared here so onResume sets the media again and the automatic click never
                    // repeats.
                    justEntered = false;
                    prepared = true;
                }
            }
        });
        videoView.setMedia(Uri.parse("/android_asset/clouds.mp4"));
    }

    /*** Countdown ***/
    public void startCountdown() {
        // Only one timer may tick at a time; a previous one, possibly a paused one still running,
        // is cancelled first.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        countdownStarted = true;
        // The new timer lasts for millisLeft and ticks once a second, so after a pause at 4:30 it
        // runs for 270000 ms.
        countDownTimer = new CountDownTimer(millisLeft, 1000) {

            public void onTick(long millisUntilFinished) {
                if (countdownStarted) {
                    millisLeft = millisUntilFinished;
                    long timeElapsed = startTime - millisLeft;
                    // The intro hides once 10 seconds have passed since the full length; with 5
                    // minutes and 289000 left, elapsed is 11000 ms, or 11 seconds.
                    if (TimeUnit.MILLISECONDS.toSeconds(timeElapsed) >= 10) {
                        txt_intro.setVisibility(View.GONE);
                    }
                    txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
                    String timeRemainedTalkback = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);
                    if (focusedOnCountdown) {
                        // Only a way to call once; is not accurate if decrements of 10 don't trigger the call
                        if (CommonUtils.millisLeftIsDividibleByTen(millisLeft)) {
                            txt_time_remained.setContentDescription(timeRemainedTalkback);
                            txt_time_remained.announceForAccessibility(timeRemainedTalkback);
                        }
                    }
                }
            }

            public void onFinish() {
                if (countdownStarted) {
                    // A tone given as the text "null" means no sound is played.
                    if(!tone.equals("null")) {
                        MindfulHelpers.soundTone(Act_s_p_timer_exomedia.this, tone);
                    }
                    // The display resets to the full duration and the button returns to play, so
                    // the next click starts a fresh countdown.
                    millisLeft = TimeUnit.MINUTES.toMillis(duration);
                    fab_play_pause.setTrackingId("21001");
                    fab_play_pause.setImageResource(R.drawable.play);
                    fab_play_pause.setContentDescription(getString(R.string.play_timer));
                    txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
                    String timeRemainedTalkback = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);
                    txt_time_remained.setContentDescription(timeRemainedTalkback);
                    countdownStarted = false;
                }
            }
        }.start();
        // The button is left in the pause state whichever path started the countdown.
        fab_play_pause.setTrackingId("21021");
        fab_play_pause.setImageResource(R.drawable.pause);
        fab_play_pause.setContentDescription(getString(R.string.pause_timer));
        fab_play_pause.announceForAccessibility(getString(R.string.pause_timer));
        countdownStarted = true;
    }

    public void timeCanClick () {
        // A Handler on the calling thread's looper re-enables clicks after 300 ms; onClick calls
        // this after every handled button, whatever it did.
        canClick = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canClick = true;
            }
        }, 300);
    }

    public void updateUI() {
        // Resets the display to the full duration and the button to its play state; it cancels any
        // timer but leaves countdownStarted unchanged.
        millisLeft = TimeUnit.MINUTES.toMillis(duration);
        txt_time_remained.setText(CommonUtils.getTimeRemainingString(millisLeft));
        String description = CommonUtils.getTimeRemainedTalkback(getApplicationContext(), millisLeft);
        txt_time_remained.setContentDescription(description);
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        fab_play_pause.setTrackingId("21001");
        fab_play_pause.setContentDescription(getString(R.string.play_timer));
        fab_play_pause.setImageResource(R.drawable.play);
    }
}
