/*
 * Tests the guided audio activity against Robolectric's shadow media player, which the setup tells
 * to report every source as 180,000 ms long. The setup also commits level 3 and saves it as the
 * current level, so the training path has practices to mark. One test plays a track from training
 * and follows the next action to the tool log and the log form. The other leaves without training
 * and checks the result. Helpers parse the clock labels and read a practice's done flag from the
 * database.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_audio_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.SubtitleView;
import model.LevelItem;
import model.Tool;

/** J6: a guided audio tool plays its asset with times and subtitles, then ends or logs. */
@RunWith(RobolectricTestRunner.class)
public class GuidedAudioTest {

    private Context ctx;


    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The host's part: Robolectric's player plays any source as a 3-minute track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));

        // Same order as in HomeTest: commit the level number, then save it as the current level.
        AppUtils.getSharedPreferencesEditor(ctx).putInt(Constants.PROPERTY_LEVEL, 3).commit();
        MindfulHelpers.saveNewLevel(ctx);
    }

    @Test
    public void fromTrainingThePlayedTrackMarksTheTaskAndOffersTheLog() {
        Intent start = new Intent(ctx, Act_audio_tool.class)
                .putExtra("tool_content", ContentRepository.getToolContent(ctx, "body_scan.json"))
                .putExtra("fromTraining", true);
        Act_audio_tool audio = Robolectric.buildActivity(Act_audio_tool.class, start).setup().get();
        idle();
        assertEquals("Body Scan", audio.getSupportActionBar().getTitle());

        audio.findViewById(R.id.audio_tool_fab_play_pause).performClick();
        // Advancing the looper clock also advances the shadow player, so one second in, the first
        // subtitle line is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        SubtitleView subtitles = audio.findViewById(R.id.audio_tool_subtitle_view);
        assertEquals("Bring your attention to your feet.", subtitles.getText().toString().trim());
        // Elapsed and remaining time follow the player, a tick a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_000));
        // Five seconds have passed by now, but only "at least 4" is asserted, because the labels
        // update on a one-second tick.
        int passed = seconds(text(audio, R.id.audio_tool_txt_time_passed));
        assertTrue(passed >= 4);
        int remaining = seconds(text(audio, R.id.audio_tool_txt_time_remaining));
        // Passed plus remaining must be the 180-second track within one second, e.g. 5 + 175 =
        // 180, or 5 + 174 after rounding.
        assertTrue(Math.abs(180 - (passed + remaining)) <= 1);

        shadowOf(audio).clickMenuItem(R.id.action_tool_next);
        // Runs work the next action posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(isDone(1001));
        Intent log = shadowOf(audio).getNextStartedActivity();
        assertEquals(Act_tool_log.class.getName(), log.getComponent().getClassName());
        assertEquals(1001, ((Tool) log.getSerializableExtra("tool")).getId());
        // 3 is the track length, 180,000 / 60,000, and not the roughly 5 seconds actually played.
        assertEquals(3, log.getIntExtra("duration", -1));

        Act_tool_log toolLog = Robolectric.buildActivity(Act_tool_log.class, log).setup().get();
        idle();
        toolLog.findViewById(R.id.tool_intro_btn_create_log).performClick();
        Intent form = shadowOf(toolLog).getNextStartedActivity();
        assertEquals(Act_create_practice_log.class.getName(), form.getComponent().getClassName());
        // The form gets the tool's id, name and duration as the exercise_* and duration extras.
        assertEquals(1001, form.getIntExtra("exercise_id", -1));
        assertEquals("Body Scan", form.getStringExtra("exercise_name"));
        assertEquals(3, form.getIntExtra("duration", -1));
    }

    @Test
    public void outsideTrainingTheTrackLengthInMinutesIsTheResult() {
        Intent start = new Intent(ctx, Act_audio_tool.class)
                .putExtra("tool_content", ContentRepository.getToolContent(ctx, "mindful_breathing.json"));
        Act_audio_tool audio = Robolectric.buildActivity(Act_audio_tool.class, start).setup().get();
        idle();
        // Clicked before playing anything, yet the result below is still 3, so the result is the
        // track length.
        shadowOf(audio).clickMenuItem(R.id.action_tool_next);
        assertTrue(audio.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
        assertEquals(3, shadowOf(audio).getResultIntent().getIntExtra("duration", -1));
        // Outside training nothing is started; the activity only finishes with a result.
        assertEquals(null, shadowOf(audio).getNextStartedActivity());
    }

    /**
     * Scans the current level's practices for the id. An id that is absent returns false, just
     * like a practice that is not done.
     */
    private boolean isDone(int id) {
        for (LevelItem item : new AppDatabase(ctx).getCurLevel(ctx).getPractices())
            if (item.getId() == id)
                return item.isDone();
        return false;
    }

    /**
     * Reads "m:ss" as seconds, e.g. "02:55" gives 2 * 60 + 55 = 175. Parts after the second are
     * ignored, and a string without a colon throws ArrayIndexOutOfBoundsException.
     */
    private static int seconds(String clock) {
        String[] parts = clock.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the tasks already due; it does not move the clock forward, unlike idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
