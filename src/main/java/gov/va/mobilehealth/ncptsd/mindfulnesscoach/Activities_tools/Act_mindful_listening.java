/*
 * Plays a list of bundled audio tracks for one tool and then hands off to the tool log or back to
 * the caller. onCreate reads a Module from the intent and shows its audio files in a RecyclerView.
 * clickedTrack marks the chosen file and calls initialize, which loads it into one shared
 * MediaPlayer and prepares it asynchronously. The prepared flag keeps the play/pause button
 * inactive until onPrepared has run, and clickedPlay tells setTaskDone whether a track was ever
 * loaded. The player is created lazily once, reset for each new track, paused in onPause and
 * released in onDestroy.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.AudioTrackAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.AudioFile;
import model.Module;

import java.io.File;
import java.io.IOException;

import valrodor.Components.Activity_Tracking;
import valrodor.Components.FABTracking;

public class Act_mindful_listening extends Activity_Tracking implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private FABTracking fab_play_pause;
    /**
     * The tool passed in by the caller; setSelected changes the selected flags on these AudioFile
     * objects and then tells the adapter to redraw.
     */
    private Module content;
    private RecyclerView rView;
    private Toolbar toolbar;
    private TextView txt_title;
    /**
     * Null until the first initialize call, then reused for every track until onDestroy releases
     * it.
     */
    private MediaPlayer mPlayer;
    private AudioTrackAdapter adapter;
    /**
     * Null until a track is picked; initialize and onPrepared both dereference it, so initialize
     * must not run before it is set.
     */
    private AudioFile curTrack;

    /**
     * Set true in onPrepared and false in onError; onClick ignores the button while it is false.
     */
    private boolean prepared = false;
    /**
     * Set by initialize and never cleared, so once any track has been loaded setTaskDone treats
     * the tool as used.
     */
    private boolean clickedPlay = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleContextWrapper rather than the raw base context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public void clickedTrack(AudioFile track) {
        // Reference comparison, so tapping the track that is already loaded does nothing and
        // playback is not restarted.
        if (track == curTrack) return;

        // Turns the file name into a readable label for analytics, for example "Body_Scan.mp3"
        // becomes "Body Scan".
        String trackname = track.getFile();
        trackname = trackname.replaceAll("_", " ");
        trackname = trackname.replaceAll(".mp3", "");

        AnalyticsTracker.trackAudioSelected(trackname);
        // curTrack must be assigned before setSelected and initialize, since both read it.
        curTrack = track;
        setSelected();
        initialize();
    }

    public void initialize() {
        try {
            clickedPlay = true;
            // An existing player is stopped if needed and reset to its idle state, which
            // MediaPlayer requires before setDataSource can be called again.
            if (mPlayer != null) {
                if (mPlayer.isPlaying())
                    mPlayer.stop();

                mPlayer.reset();
            } else {
                // First call only: the player is created and its listeners are attached here and
                // nowhere else.
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Toast.makeText(Act_mindful_listening.this, R.string.this_file_cant_be_played, Toast.LENGTH_LONG).show();
                        // Returning true keeps MediaPlayer from calling the completion listener,
                        // which would reload the failing track again and again.
                        prepared = false;
                        return true;
                    }
                });
                // Restart the current track when it finishes
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Reloads and re-prepares curTrack, so the track loops until the user
                        // changes it or leaves.
                        initialize();
                    }
                });
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        String title = curTrack.getFile();
                        title = title.replaceAll("_", " ");
                        title = title.replaceAll(".mp3", "");
                        txt_title.setText(title);
                        // Playback starts here, not in initialize, because preparation is
                        // asynchronous. A screen left meanwhile stays paused, as onPause leaves it.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            mPlayer.start();
                            fab_play_pause.setTrackingId("18696");
                            fab_play_pause.setImageResource(R.drawable.pause);
                            fab_play_pause.setContentDescription(getString(R.string.pause_audio));
                        } else {
                            fab_play_pause.setImageResource(R.drawable.play);
                            fab_play_pause.setContentDescription(getString(R.string.play_audio));
                        }
                        fab_play_pause.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), android.R.color.white)));
                        prepared = true;
                    }
                });
            }

            // Loads the track from the app's assets under the tools audio directory, using the
            // file name stored in the AudioFile.
            AssetFileDescriptor descriptor = CommonUtils.getAudioFromAssets(this, Constants.DIR_AUDIO_TOOLS + File.separator + curTrack.getFile());
            if (mPlayer.isPlaying())
                mPlayer.stop();

            // The start offset and length restrict playback to this asset's bytes within the file
            // behind the descriptor.
            mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // Returns at once; the title, button state and prepared flag are only updated later in
            // onPrepared.
            mPlayer.prepareAsync();

        } catch (IOException e) {
            // On an IOException the trace is printed and the player is left unprepared for this
            // track.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Taps before the first successful preparation, or after an error, fall through with no
        // effect.
        if (view.getId() == fab_play_pause.getId() && prepared) {
            // Toggles on the player's real state, then swaps the icon, description and tracking id
            // and announces the new action so TalkBack users hear what the button now does.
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Module under "tool_content"; onCreate and later methods
        // dereference it without a null check.
        content = (Module) getIntent().getSerializableExtra("tool_content");
        setContentView(R.layout.act_mindful_listening);
        toolbar = findViewById(R.id.m_listening_toolbar);
        rView = findViewById(R.id.m_listening_rview);
        fab_play_pause = findViewById(R.id.m_listening_fab_play_pause);
        txt_title = findViewById(R.id.m_listening_txt_title);
        fab_play_pause.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(layoutManager);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        CommonUtils.setActivityTitle(this, content.getTitle());
        getSupportActionBar().setTitle(content.getTitle());
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
        // The adapter is given this activity along with the tool's list of audio files.
        adapter = new AudioTrackAdapter(this, content.getAudioFiles());

        rView.setAdapter(adapter);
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
        // Release frees the native player; nothing may touch mPlayer after this point.
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the up button and the next action end the screen through setTaskDone; they differ
        // only in which analytics event is sent.
        switch (id) {
            //home/up
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                setTaskDone();
                return true;
            case R.id.action_tool_next:
                AnalyticsTracker.trackEvent(getApplicationContext(), "18758");
                setTaskDone();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Only the audio is paused; prepared stays true, so the play button can resume the same
        // track after the user returns.
        if (mPlayer != null)
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                fab_play_pause.setImageResource(R.drawable.play);
                fab_play_pause.setContentDescription(getString(R.string.play_audio));
            }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is taken as seconds and converted to milliseconds, e.g. 30 becomes
        // seekTo(30000); changes not made by the user are ignored.
        if (mPlayer != null && fromUser) {
            mPlayer.seekTo(progress * 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Matches by file name rather than by reference, so every entry sharing curTrack's file is
     * flagged and all others are cleared.
     */
    public void setSelected() {
        int i = 0;
        while (i < content.getAudioFiles().size()) {
            if (curTrack.getFile().equals(content.getAudioFiles().get(i).getFile()))
                content.getAudioFiles().get(i).setSelected(true);
            else
                content.getAudioFiles().get(i).setSelected(false);
            i++;
        }
        // The TalkBack focus flag is set before notifyDataSetChanged so the adapter sees it during
        // the redraw.
        adapter.setFocusTalkback(true);
        adapter.notifyDataSetChanged();
    }

    public void setTaskDone() {
        // Only a launch carrying fromTraining set to true goes on to the tool log; any other
        // launch just returns RESULT_OK.
        if (getIntent().getExtras() != null && getIntent().getBooleanExtra("fromTraining", false)) {
            // Closes the Act_generic_tool instance held in its static field, if one is present.
            if (Act_generic_tool.act != null)
                Act_generic_tool.act.finish();
            // When a track was loaded, the tool is first marked done, and the log screen opens
            // after a 250 ms delay on a Handler.
            if (clickedPlay) {
                MindfulHelpers.setDoneThing(getApplicationContext(), content.getId());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getApplicationContext(), Act_tool_log.class);
                        i.putExtra("tool", ContentRepository.getTool(getApplicationContext(), content.getId()));
                        startActivity(i);
                        finish();
                    }
                }, 250);
            } else {
                // No track was loaded, so the log screen opens at once without marking the tool
                // done.
                Intent i = new Intent(getApplicationContext(), Act_tool_log.class);
                i.putExtra("tool", ContentRepository.getTool(getApplicationContext(), content.getId()));
                startActivity(i);
                finish();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
