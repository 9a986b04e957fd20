/*
 * Robolectric tests of seated practice: the intro inside Act_generic_tool, the training entry
 * Act_s_p_settings, the instructions player, and two timer screens, Act_s_p_timer on a TextureView
 * and Act_s_p_timer_exomedia on an exomedia VideoView. setUp gives every ShadowMediaPlayer source
 * a 3-second length and records each source and each player created. Tests therefore count players
 * and sources to check that a tone played or that a player was released. Time moves only when the
 * paused main looper is idled for a set span. Each screen's recorded intent is replayed into the
 * next activity, and results are delivered by hand.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_instructions;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_settings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_timer;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_timer_exomedia;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;

/** J9: seated practice: minutes, ending tone, instructions, the countdown and its tone, then the log. */
@RunWith(RobolectricTestRunner.class)
public class SeatedPracticeTest {

    /**
     * Every MediaPlayer created in the test, in creation order; tests compare its size before and
     * after a span to count new players, such as one for the ending tone.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Every data source that ShadowMediaPlayer asked for media info, which lets tests tell the
     * looping clouds video apart from tones.
     */
    private final List<DataSource> sources = new ArrayList<>();
    private Context ctx;

    @Before
    public void setUp() {
        // Fields are per instance and JUnit creates a new instance for each test, so the lists
        // start empty each time.
        ctx = RuntimeEnvironment.getApplication();
        // The host's part: the instructions and the tones play as 3-second tracks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // MediaInfo(3_000, 0) gives each source a 3000 ms length and no preparation delay, so
            // prepare completes at once and tracks end after 3 s of looper time.
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(3_000, 0);
        });
        // Records each player as it is created, before it is prepared or released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void chooseToneHearInstructionsCountDownAndLog() {
        // The seated practice tool is looked up by its constant and opened in the generic tool
        // screen, which shows the seated practice intro.
        Intent open = new Intent(ctx, Act_generic_tool.class)
                .putExtra("tool", ContentRepository.getTool(ctx, Constants.TOOL_SEATED_PRACTICE));
        Act_generic_tool host = Robolectric.buildActivity(Act_generic_tool.class, open).setup().get();
        idle();
        // The intro starts at 5 minutes and the Three Bells tone.
        assertEquals("5 " + ctx.getString(R.string.minutes), text(host, R.id.seated_practice_intro_txt_time));
        assertEquals("Three Bells", text(host, R.id.seated_practice_intro_txt_tone));

        // One minute, from the duration picker.
        host.findViewById(R.id.seated_practice_intro_layout_time).performClick();
        // The duration picker is the latest dialog shown; setting the minute picker to 1 and
        // confirming updates the intro, which uses the singular minute string.
        Dialog durations = ShadowDialog.getLatestDialog();
        ((NumberPicker) durations.findViewById(R.id.duration_picker_picker_minute)).setValue(1);
        durations.findViewById(R.id.duration_picker_txt_confirm).performClick();
        assertEquals("1 " + ctx.getString(R.string.minute), text(host, R.id.seated_practice_intro_txt_time));

        // The ending tone: the dialog lists the tones of assets/tools/tones and no tone.
        host.findViewById(R.id.seated_practice_intro_layout_tone).performClick();
        idle();
        // The tone dialog is an AlertDialog list, so its adapter items give the visible names in
        // order.
        AlertDialog tones = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = tones.getListView();
        assertEquals(List.of("Three Bells", "calm chime", ctx.getString(R.string.no_tone)), items(list));
        // performItemClick accepts a null view; the position comes from indexOf, which returns -1
        // if the name is absent.
        list.performItemClick(null, indexOf(list, "calm chime"), 0);
        idle();
        // The choice is stored as a file name under the preference key "saeted_tone", while the
        // list and the intro show "calm chime".
        assertEquals("calm_chime.mp3", AppUtils.getSharedPreferences(ctx).getString("saeted_tone", null));
        assertEquals("calm chime", text(host, R.id.seated_practice_intro_txt_tone));

        // Start: the instructions come first (the switch is on by default).
        host.findViewById(R.id.seated_practice_intro_btn_start_exercise).performClick();
        // Starting with instructions on opens Act_s_p_instructions, carrying the chosen minutes
        // and tone file.
        Intent instrIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(Act_s_p_instructions.class.getName(), instrIntent.getComponent().getClassName());
        assertEquals(1, instrIntent.getIntExtra("minutes", -1));
        assertEquals("calm_chime.mp3", instrIntent.getStringExtra("tone"));

        Act_s_p_instructions instructions = Robolectric.buildActivity(Act_s_p_instructions.class, instrIntent).setup().get();
        idle();
        // Play, then 3.5 s of looper time, which is past the 3-second track, so the completion
        // handler runs and starts the timer.
        instructions.findViewById(R.id.audio_tool_fab_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_500));
        // At the end of the instructions the timer opens with the same extras.
        Intent timerIntent = shadowOf(instructions).getNextStartedActivity();
        assertEquals(Act_s_p_timer_exomedia.class.getName(), timerIntent.getComponent().getClassName());
        assertEquals(1, timerIntent.getIntExtra("minutes", -1));
        assertEquals("calm_chime.mp3", timerIntent.getStringExtra("tone"));

        Act_s_p_timer_exomedia timer = Robolectric.buildActivity(Act_s_p_timer_exomedia.class, timerIntent).setup().get();
        idle();
        // Before it starts, the timer shows the full length as mm:ss.
        assertEquals("01:00", text(timer, R.id.s_p_timer_txt_time_passed));
        // Only the screen's own buttons show over the video.
        assertNull(((VideoView) timer.findViewById(R.id.s_p_timer_video_view)).getVideoControls());
        // 21 s after play, 60 minus 21 gives 00:39 left; the window from 00:37 to 00:40 allows for
        // start delays, and string comparison works because the format is fixed to two digits.
        timer.findViewById(R.id.s_p_timer_fab_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        String left = text(timer, R.id.s_p_timer_txt_time_passed);
        assertTrue(left, left.compareTo("00:37") >= 0 && left.compareTo("00:40") <= 0);
        // A further 40 s takes the countdown past zero; exactly one more MediaPlayer, the tone,
        // must appear in that span.
        int before = players.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // At zero the tone sounds and the display is back at the full length.
        assertEquals(before + 1, players.size());
        assertEquals("01:00", text(timer, R.id.s_p_timer_txt_time_passed));

        // Next finishes both the timer and the instructions below it, and returns RESULT_OK with
        // the duration in minutes.
        assertTrue(shadowOf(timer).clickMenuItem(R.id.action_tool_next));
        assertTrue(timer.isFinishing());
        assertTrue(instructions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        assertEquals(1, shadowOf(timer).getResultIntent().getIntExtra("duration", -1));

        // The intro gets the instructions' result, turns to Done and offers the log.
        shadowOf(host).receiveResult(instrIntent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.seated_practice_intro_btn_create_log).getVisibility());
        host.findViewById(R.id.seated_practice_intro_btn_create_log).performClick();
        Intent log = shadowOf(host).getNextStartedActivity();
        assertEquals(Act_create_practice_log.class.getName(), log.getComponent().getClassName());
        // The log screen receives exercise id 1000 and the 1 minute practised.
        assertEquals(1000, log.getIntExtra("exercise_id", -1));
        assertEquals(1, log.getIntExtra("duration", -1));
    }

    @Test
    public void fromTrainingTheSettingsAndTheTextureTimerMarkTheTask() {
        // Act_s_p_settings is how training opens seated practice (level 1 has it).
        MindfulHelpers.saveNewLevel(ctx);
        // The settings screen receives 2 minutes; 200 ms of looper time lets it finish its setup.
        Act_s_p_settings settings = Robolectric.buildActivity(Act_s_p_settings.class,
                new Intent(ctx, Act_s_p_settings.class).putExtra("minutes", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("2 " + ctx.getString(R.string.minutes), text(settings, R.id.seated_practice_intro_txt_time));
        // Without the instructions, Start opens the timer straight away.
        settings.findViewById(R.id.seated_practice_intro_layout_instructions).performClick();
        assertFalse(AppUtils.getSharedPreferences(ctx).getBoolean("seated_practice_instr", true));
        settings.findViewById(R.id.seated_practice_intro_btn_start_exercise).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Act_s_p_timer_exomedia.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromTraining", false));

        // Act_s_p_timer takes the same extras; the host hands its TextureView a surface.
        Act_s_p_timer timer = Robolectric.buildActivity(Act_s_p_timer.class,
                new Intent(ctx, Act_s_p_timer.class).putExtras(started)).setup().get();
        idle();
        // Robolectric never creates a surface texture, so the callback is called by hand with a
        // 320x180 size to start video preparation.
        timer.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Prepared without TalkBack, the countdown starts by itself.
        assertEquals(ctx.getString(R.string.pause_timer),
                timer.findViewById(R.id.s_p_timer_fab_play_pause).getContentDescription().toString());
        // The clouds loop all along; at zero the tone sounds once.
        DataSource clouds = DataSource.toDataSource(MindfulHelpers.getCloudFileFromAssets(ctx).getAbsolutePath());
        assertTrue(sources.contains(clouds));
        // 121 s is past the 2-minute countdown; every source other than the looping clouds is the
        // tone, and exactly one such source must have been set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(1, sources.stream().filter(source -> !source.equals(clouds)).count());
        assertEquals("02:00", text(timer, R.id.s_p_timer_txt_time_passed));

        // In training, Next finishes the settings screen, marks the level's first practice done
        // and opens Act_tool_log with the 2 minutes.
        assertTrue(shadowOf(timer).clickMenuItem(R.id.action_tool_next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(settings.isFinishing());
        assertTrue(new AppDatabase(ctx).getCurLevel(ctx).getPractices().get(0).isDone());
        Intent log = shadowOf(timer).getNextStartedActivity();
        assertEquals(Act_tool_log.class.getName(), log.getComponent().getClassName());
        assertEquals(2, log.getIntExtra("duration", -1));
    }

    @Test
    public void textureTimerStopResetsAPausedCountdownAndReleasesTheStoppedPlayer() {
        // The timer gets 1 minute and the tone extra "null" from timerIntent.
        Act_s_p_timer timer = Robolectric.buildActivity(Act_s_p_timer.class, timerIntent(Act_s_p_timer.class)).setup().get();
        idle();
        timer.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Two seconds in, before the 3-second clouds end and loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View playPause = timer.findViewById(R.id.s_p_timer_fab_play_pause);
        View stop = timer.findViewById(R.id.s_p_timer_fab_stop);

        // Stop on a paused countdown goes back to the full length and greys out.
        click(playPause);
        assertEquals(ctx.getString(R.string.play_timer), playPause.getContentDescription().toString());
        // Stop on a paused countdown resets the display to 01:00 and disables Stop.
        click(stop);
        assertEquals("01:00", text(timer, R.id.s_p_timer_txt_time_passed));
        assertFalse(stop.isEnabled());

        // Play after a Stop of the running video builds a new player and releases the stopped one.
        click(playPause);
        click(stop);
        click(playPause);
        List<MediaPlayer> clouds = cloudPlayers();
        assertEquals(2, clouds.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clouds.get(0)).getState());
        assertTrue(clouds.get(1).isPlaying());
    }

    @Test
    public void textureTimerKeepsTheVideoShapeAndReleasesTheSurfaceOnResume() {
        // The controller is kept so the test can drive pause and resume on the same instance.
        ActivityController<Act_s_p_timer> controller = Robolectric.buildActivity(Act_s_p_timer.class, timerIntent(Act_s_p_timer.class)).setup();
        Act_s_p_timer timer = controller.get();
        TextureView view = timer.findViewById(R.id.s_p_timer_video_sview);

        // A 320x180 video in a 320x270 view is stretched 1.5 times in height, so the width is too.
        ReflectionHelpers.callInstanceMethod(timer, "updateTextureViewSize", ClassParameter.from(int.class, 320),
                ClassParameter.from(int.class, 180), ClassParameter.from(int.class, 320), ClassParameter.from(int.class, 270));
        float[] values = new float[9];
        // getValues fills the 3x3 transform row by row; MSCALE_X and MSCALE_Y pick out its two
        // scale factors.
        view.getTransform(null).getValues(values);
        assertEquals(1.5f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(1f, values[Matrix.MSCALE_Y], 0.001f);

        // Each resume with the texture in place makes a new surface and releases the old one.
        view.setSurfaceTexture(new SurfaceTexture(0));
        controller.pause().resume();
        Surface first = ReflectionHelpers.getField(timer, "surface");
        controller.pause().resume();
        // After the second resume, the first Surface is no longer valid and the new one is.
        assertFalse(first.isValid());
        assertTrue(((Surface) ReflectionHelpers.getField(timer, "surface")).isValid());
    }

    @Test
    public void exomediaStopResetsAPausedCountdown() throws InterruptedException {
        Act_s_p_timer_exomedia timer = Robolectric.buildActivity(Act_s_p_timer_exomedia.class,
                timerIntent(Act_s_p_timer_exomedia.class)).setup().get();
        View playPause = timer.findViewById(R.id.s_p_timer_fab_play_pause);
        View stop = timer.findViewById(R.id.s_p_timer_fab_stop);
        // Prepared without TalkBack, the countdown starts by itself.
        idleUntil(() -> ctx.getString(R.string.pause_timer).equals(String.valueOf(playPause.getContentDescription())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Pause and then Stop reset to the full length and disable Stop, just as on the
        // TextureView timer.
        click(playPause);
        assertEquals(ctx.getString(R.string.play_timer), playPause.getContentDescription().toString());
        click(stop);
        assertEquals("01:00", text(timer, R.id.s_p_timer_txt_time_passed));
        assertFalse(stop.isEnabled());
    }

    @Test
    public void exomediaVideoFollowsTheCountdownAfterLeavingAndComingBack() throws InterruptedException {
        ActivityController<Act_s_p_timer_exomedia> controller = Robolectric.buildActivity(Act_s_p_timer_exomedia.class,
                timerIntent(Act_s_p_timer_exomedia.class)).setup();
        Act_s_p_timer_exomedia timer = controller.get();
        VideoView video = timer.findViewById(R.id.s_p_timer_video_view);
        View playPause = timer.findViewById(R.id.s_p_timer_fab_play_pause);
        // Waits for the exomedia video to play before the 3 s of countdown.
        idleUntil(video::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The countdown runs on while the screen is away; back on it, the video plays again.
        controller.pause().stop().restart().resume();
        idleUntil(video::isPlaying);
        assertTrue(video.isPlaying());
        // One tap pauses both, and Stop then resets the countdown.
        click(playPause);
        assertFalse(video.isPlaying());
        assertEquals(ctx.getString(R.string.play_timer), playPause.getContentDescription().toString());
        click(timer.findViewById(R.id.s_p_timer_fab_stop));
        assertEquals("01:00", text(timer, R.id.s_p_timer_txt_time_passed));
    }

    private Intent timerIntent(Class<? extends Activity> timer) {
        // One minute and the tone extra "null", the shared setup for the timer-only tests.
        return new Intent(ctx, timer).putExtra("minutes", 1).putExtra("tone", "null");
    }

    private List<MediaPlayer> cloudPlayers() {
        // Keeps the players whose data source is the clouds file, in creation order, so index 0 is
        // the first player built.
        DataSource clouds = DataSource.toDataSource(MindfulHelpers.getCloudFileFromAssets(ctx).getAbsolutePath());
        return players.stream().filter(p -> clouds.equals(shadowOf(p).getDataSource())).collect(Collectors.toList());
    }

    /** A click, then past the 300 ms in which the timers ignore further clicks. */
    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The exomedia video prepares on a thread of its own: idles until done, for at most 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms cap the wait at 10 s; idleFor advances the looper clock and
        // Thread.sleep gives the player's thread real time. On timeout it returns quietly, and the
        // caller's next assertion fails instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Adapter items by toString, which are the names the tone dialog shows.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    /**
     * Returns the adapter position of the exact name, or -1 if it is absent.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i).toString()))
                return i;
        return -1;
    }

    /**
     * Reads the TextView with this id on any activity as a String.
     */
    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the tasks due now on the main looper; timed work needs idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
