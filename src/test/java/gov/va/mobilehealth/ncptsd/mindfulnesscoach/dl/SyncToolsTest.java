/*
 * Checks the splash's catalogue sync against LocalServices. Each case starts the services, then
 * either drives Act_splash or calls ToolSettings directly, and waits on the main looper with
 * idleUntil. A Robolectric shadow makes GoogleApiAvailability report that Play services are
 * available. The cases cover a full sync followed by routing, a settings reset with no listener
 * while the reachability page cannot be reached, and a failed remote-config fetch.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_license_agreement;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_splash;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Services.DownloadToolsImagesService;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import model.AudioTrack;
import model.Tool;

/** S1: the splash syncs the catalogue of downloadable tools, then routes on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncToolsTest.PlayServicesAnswer.class, instrumentedPackages = "com.google.android.gms.common")
public class SyncToolsTest {

    /** The host's part: this machine has no Play services, so the test says they answer. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesAnswer {
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalServices.start();
    }

    @Test
    public void splashSyncsTheToolsAndTheirFlagThenRoutesOn() throws Exception {
        Act_splash splash = Robolectric.buildActivity(Act_splash.class).setup().get();
        // The splash finishing marks the end of the sync and the routing.
        LocalServices.idleUntil(() -> splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The test expects the license agreement as the next screen.
        assertEquals(Act_license_agreement.class.getName(), next.getComponent().getClassName());
        // Remote config's mindfulness_mumble (true remotely, false by default) becomes the pref.
        assertTrue(ToolSettings.areDownloadableToolsEnabled(app));

        ArrayList<Tool> tools = new AppDatabase(app).getDownloadableTools();
        // The sample holds two tools; their order is not assumed, so the next lines pick each one
        // by id.
        assertEquals(2, tools.size());
        Tool single = tools.get(0).getId() == 3001 ? tools.get(0) : tools.get(1);
        Tool pack = single == tools.get(0) ? tools.get(1) : tools.get(0);
        assertEquals("Body scan", single.getName());
        assertEquals(1, single.getContents().size());
        AudioTrack track = single.getContents().get(0);
        // 3001 is a single track, not a subtool, with its audio and subtitle paths as they are
        // stored in the bucket sample.
        assertFalse(track.isSubtool());
        assertEquals("tools/body_scan/body_scan.wav", track.getAudio_file_url());
        assertEquals("tools/body_scan/body_scan.srt", track.getSubtitle_file_url());
        assertEquals("dl_body_scan.jpg", track.getImage().getName());
        assertEquals(3002, pack.getId());
        assertEquals(2, pack.getContents().size());
        // 3002 is the pack: its first content is a subtool and its second has id 30022.
        assertTrue(pack.getContents().get(0).isSubtool());
        assertEquals(30022, pack.getContents().get(1).getId());

        // The images are fetched by their service, started while the app runs.
        assertEquals(DownloadToolsImagesService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offlineResetWithoutListenerDoesNotCrash() throws Exception {
        // Settings' reset calls getTools with no listener; here the check's page cannot be reached.
        System.setProperty("mindfulness.reachability_url", "https://127.0.0.1:1/");
        // Only built, not created: getTools just needs the activity object.
        Act_splash splash = Robolectric.buildActivity(Act_splash.class).get();
        boolean[] done = {false};
        // The null listener is the case under test.
        ToolSettings.getTools(splash, app, null);
        // A second check made after getTools' own gives the test something to wait on; when it
        // reports, the flag must still be off.
        gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils.isInetReachable(app, reached -> done[0] = true);
        LocalServices.idleUntil(() -> done[0]);
        assertFalse(ToolSettings.areDownloadableToolsEnabled(app));
    }

    @Test
    public void aFailedConfigFetchSyncsTheToolsOnce() throws Exception {
        // The remote values cannot be read, and the values fetched by an earlier case are too old.
        System.setProperty("firebase.remoteconfig.file", new File(app.getCacheDir(), "missing.json").getPath());
        // Jumping the clock two hours ahead makes the values cached by an earlier case count as
        // stale, so this case really attempts a fetch.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        // The flag starts on, so the assertion shows that the failed fetch turns it off.
        ToolSettings.setDownloadableToolsEnabled(app, true);
        Act_splash splash = Robolectric.buildActivity(Act_splash.class).create().get();
        // A counter rather than a flag, so a second sync call would be caught.
        int[] synced = {0};
        ToolSettings.startRemoteConfig(splash, app, () -> synced[0]++);
        LocalServices.idleUntil(() -> synced[0] > 0);
        // About one more second of looper time after the first callback, in case another sync call
        // arrives.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, synced[0]);
        assertFalse(ToolSettings.areDownloadableToolsEnabled(app));
    }
}
