/*
 * Tests the listening activity with hooks on Robolectric's shadow media player: every source is
 * reported as 2,000 ms long, every source lookup is recorded in played, and every created player
 * in players. The test picks the second sound, checks the title and the playing player, lets the
 * sound end so it is loaded again on the same player, pauses it, and leaves through the next
 * action with RESULT_OK.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_mindful_listening;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;

/** J7: mindful listening lists the tool's sounds, plays the one picked over and over, then ends. */
@RunWith(RobolectricTestRunner.class)
public class MindfulListeningTest {

    /**
     * Grows by one each time the shadow looks up a source's info, so its size counts how often a
     * sound was loaded.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Every MediaPlayer created during a test, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The host's part: every sound is a 2-second track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2_000, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void pickASoundHearItLoopAndGoOn() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent start = new Intent(ctx, Act_mindful_listening.class)
                .putExtra("tool_content", ContentRepository.getToolContent(ctx, "mindful_listening.json"));
        Act_mindful_listening listening = Robolectric.buildActivity(Act_mindful_listening.class, start).setup().get();
        idle();

        RecyclerView rView = listening.findViewById(R.id.m_listening_rview);
        // RecyclerView creates its rows only on measure and layout; 2000 px is high enough for all
        // three rows checked below.
        rView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rView.layout(0, 0, 1080, 2000);
        assertEquals(3, rView.getChildCount());
        // Index 1 is the second of the three rows.
        View rain = rView.getChildAt(1);
        assertEquals("Rain Drops", ((TextView) rain.findViewById(R.id.item_audio_txt)).getText().toString());

        rain.performClick();
        idle();
        assertEquals("Rain Drops", ((TextView) listening.findViewById(R.id.m_listening_txt_title)).getText().toString());
        // Picking a sound creates exactly one player.
        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(1, played.size());

        // At its end the sound is loaded and played again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_500));
        // 2,500 ms passes the 2,000 ms end, so the sound is loaded again: played grows to 2 while
        // players stays at 1, on the same player.
        assertEquals(2, played.size());
        assertTrue(player.isPlaying());

        // Pause and play from the button.
        listening.findViewById(R.id.m_listening_fab_play_pause).performClick();
        // Only the pause is checked; the test does not press play again.
        assertFalse(player.isPlaying());

        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(listening).clickMenuItem(R.id.action_tool_next));
        assertTrue(listening.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(listening).getResultCode());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
