/*
 * Drives the downloadable-tool screens end to end under Robolectric, against services running on
 * this machine. The setup starts LocalServices, turns the flag on and waits for
 * ToolSettings.fetchTools to store the catalogue, so each test starts with tools 3001 and 3002 in
 * AppDatabase. Each test builds activities from intents, clicks views, confirms the latest
 * AlertDialog and pumps the main looper with idle, LocalServices.idleUntil, stepUntil or settle.
 * This pumping is needed because storage and reachability work runs off the main thread and
 * reports back through posted callbacks. Some tests point the system property
 * firebase.storage.root at a temporary directory; the next setup's LocalServices.start sets it
 * back.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.dl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_downloaded_audio_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_downloadable_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_list_downloadable_tools;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tools.DownloadableToolIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.MaterialProgressDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import model.Tool;

/** J10: a downloadable tool from Practice's All list is downloaded, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadToolTest {

    /**
     * Set in each setup from Robolectric's application; used as the context for settings, the
     * database, files and string lookups.
     */
    private Application app;

    @Before
    public void syncedCatalogue() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before the sync, since it sets the system properties that the reachability
        // check and the Firebase services read.
        LocalServices.start();
        // The catalogue as S1 leaves it: the flag on and the database's tools stored.
        ToolSettings.setDownloadableToolsEnabled(app, true);
        // A one-element array lets the lambda set a flag that the waiting loop reads; a plain
        // local boolean could not be assigned inside the lambda.
        boolean[] synced = {false};
        ToolSettings.fetchTools(app, () -> synced[0] = true);
        // The callback only runs when the main looper is pumped, so idleUntil keeps idling until
        // the flag is set or 15 seconds pass.
        LocalServices.idleUntil(() -> synced[0]);
        // The host's part: Robolectric's player plays any source as a 90-second track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90_000, 0));
    }

    @Test
    public void downloadPlayAndDeleteASingleTrackTool() throws Exception {
        // Opens the tabs with the extra cur_tab 1 and then selects tab index 2, the positions this
        // test uses to reach the pn_all_rview list.
        Act_tabs tabs = Robolectric.buildActivity(Act_tabs.class,
                new Intent(app, Act_tabs.class).putExtra("cur_tab", 1)).setup().get();
        idle();
        ((TabLayout) tabs.findViewById(R.id.practice_now_tablayout)).getTabAt(2).select();
        idle();
        // clickRow lays the list out first, because a RecyclerView has no child rows until it has
        // been measured and laid out.
        clickRow(tabs, R.id.pn_all_rview, "Body scan");
        // Robolectric records started activities instead of launching them, so the intent is read
        // back and the next screen is built from it by hand.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Act_generic_downloadable_tool.class.getName(), open.getComponent().getClassName());
        Tool tool = (Tool) open.getSerializableExtra("tool");
        // 3001 is the single-track tool in the sample catalogue, which SyncToolsTest checks field
        // by field.
        assertEquals(3001, tool.getId());

        Act_generic_downloadable_tool screen = Robolectric.buildActivity(Act_generic_downloadable_tool.class, open)
                .setup().get();
        idle();
        View download = screen.findViewById(R.id.tool_intro_btn_download);
        // Before any download, the screen must offer Download and keep the delete item hidden.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertFalse(deleteItem(screen).isVisible());
        // Nothing was played yet, so there is nothing to log.
        assertEquals(View.GONE, screen.findViewById(R.id.tool_intro_btn_create_log).getVisibility());

        // Download: confirm, then the audio and subtitle files are copied under tool_3001/.
        download.performClick();
        // Download first asks for confirmation; confirm presses the dialog's positive button and
        // then idles.
        confirm();
        // The files are expected under the app's external files directory, in a folder named tool_
        // plus the id, with the last segments of the bucket paths as file names.
        File dir = new File(app.getExternalFilesDir(null), "tool_3001");
        File audio = new File(dir, "body_scan.wav");
        File subtitles = new File(dir, "body_scan.srt");
        // The start button turning visible is the signal that the download finished, so the wait
        // does not depend on how fast the copy runs.
        LocalServices.idleUntil(() -> screen.findViewById(R.id.tool_intro_btn_start_exercise).getVisibility() == View.VISIBLE);
        // Byte-for-byte equality with the bucket sample shows the files were actually copied, not
        // just created.
        assertArrayEquals(Files.readAllBytes(LocalServices.bucketFile("tools/body_scan/body_scan.wav").toPath()),
                Files.readAllBytes(audio.toPath()));
        assertArrayEquals(Files.readAllBytes(LocalServices.bucketFile("tools/body_scan/body_scan.srt").toPath()),
                Files.readAllBytes(subtitles.toPath()));
        assertEquals(View.GONE, download.getVisibility());
        assertTrue(deleteItem(screen).isVisible());

        // Play: the downloaded file plays in Act_downloaded_audio_tool.
        screen.findViewById(R.id.tool_intro_btn_start_exercise).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_downloaded_audio_tool.class.getName(), play.getComponent().getClassName());
        // The player receives only the tool's id, 3001, as an int extra.
        assertEquals(3001, play.getIntExtra("tool_id", -1));
        Act_downloaded_audio_tool player = Robolectric.buildActivity(Act_downloaded_audio_tool.class, play)
                .setup().get();
        idle();
        player.findViewById(R.id.audio_tool_fab_play_pause).performClick();
        idle();
        // mPlayer is private, so it is read by reflection; renaming that field in
        // Act_downloaded_audio_tool breaks this line.
        MediaPlayer mp = ReflectionHelpers.getField(player, "mPlayer");
        assertTrue(mp.isPlaying());
        // The player's data source must be the downloaded file's absolute path.
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), shadowOf(mp).getDataSource());
        assertEquals(app.getString(R.string.pause_audio),
                player.findViewById(R.id.audio_tool_fab_play_pause).getContentDescription());

        // Delete from the menu: the files go, and Download shows again.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_delete_tool));
        confirm();
        assertFalse(audio.exists());
        assertFalse(subtitles.exists());
        assertEquals(View.VISIBLE, download.getVisibility());
        // Besides the missing files, the app's own check for the tool's first content must report
        // it as not downloaded.
        assertFalse(ToolSettings.checkForDownloaded(app, tool, tool.getContents().get(0)));
    }

    @Test
    public void aBucketWithoutTheFilesStoresNothing() throws Exception {
        // A new empty directory as storage root makes every bucket lookup fail for the rest of
        // this test.
        System.setProperty("firebase.storage.root", Files.createTempDirectory("empty-bucket").toString());
        Tool tool = null;
        // Takes the tool straight from the database that the setup filled, without going through
        // the tabs.
        for (Tool t : new AppDatabase(app).getDownloadableTools())
            if (t.getId() == 3001)
                tool = t;
        Act_generic_downloadable_tool screen = Robolectric.buildActivity(Act_generic_downloadable_tool.class,
                new Intent(app, Act_generic_downloadable_tool.class).putExtra("tool", tool)
                        .putExtra("toolContent", tool.getContents().get(0))).setup().get();
        idle();
        screen.findViewById(R.id.tool_intro_btn_download).performClick();
        confirm();
        // The sizes cannot be read, so the error shows and no download starts.
        LocalServices.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.error_retry)));
        // With the error showing, no audio file may exist, and the screen must still offer
        // Download and hide Start.
        assertFalse(new File(app.getExternalFilesDir(null), "tool_3001/body_scan.wav").exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tool_intro_btn_download).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tool_intro_btn_start_exercise).getVisibility());
    }

    /** The menu the tool screen shows in its Toolbar. */
    private static MenuItem deleteItem(Act_generic_downloadable_tool screen) {
        // The item is looked up in the Toolbar's own menu, so isVisible reflects what the screen
        // shows.
        return ((Toolbar) screen.findViewById(R.id.generic_tool_toolbar)).getMenu().findItem(R.id.action_delete_tool);
    }

    /**
     * Returns an empty string when the dialog has no android.R.id.message view, so the waiting
     * conditions can call equals without a null check.
     */
    private static String message(Dialog dialog) {
        TextView txt = dialog.findViewById(android.R.id.message);
        return txt == null ? "" : txt.getText().toString();
    }

    /**
     * The latest dialog must be an AlertDialog: any other dialog type fails with a
     * ClassCastException, and no dialog at all fails the assertion.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 200 ms and runs every task due in that window,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void clickRow(Act_tabs tabs, int id, String name) {
        RecyclerView rView = tabs.findViewById(id);
        // Measuring at a fixed 1080 by 4000 pixels makes the adapter bind rows; only rows that fit
        // in that height become children and can be found.
        rView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rView.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rView.getChildCount(); i++) {
            View row = rView.getChildAt(i);
            TextView txt = row.findViewById(R.id.item_tool_txt);
            // Rows without an item_tool_txt view are skipped, and the first row whose text matches
            // exactly is clicked.
            if (txt != null && txt.getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void withoutExtrasTheDownloadableToolScreensCloseAtOnce() {
        // create alone is enough, because without the tool extras each screen is expected to be
        // finishing right after onCreate.
        assertTrue(Robolectric.buildActivity(Act_generic_downloadable_tool.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Act_generic_list_downloadable_tools.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Act_downloaded_audio_tool.class).create().get().isFinishing());
    }

    @Test
    public void aScreenPushedOverTheToolIntroGoesBackToIt() {
        Tool tool = downloadableTool(3001);
        Act_generic_downloadable_tool screen = Robolectric.buildActivity(Act_generic_downloadable_tool.class,
                new Intent(app, Act_generic_downloadable_tool.class).putExtra("tool", tool)
                        .putExtra("toolContent", tool.getContents().get(0))).setup().get();
        idle();
        // The intro fragment is kept so the test can check by identity that Back returns to this
        // same instance.
        Fragment intro = screen.getSupportFragmentManager().findFragmentById(R.id.generic_tool_container);
        screen.addFragmentToStack(new Fragment(), "Next step");
        idle();
        // addFragmentToStack is expected to show the pushed fragment's title in the action bar.
        assertEquals("Next step", screen.getSupportActionBar().getTitle());

        // Back is sent through the dispatcher, as a real press would be; it must pop the stack,
        // not finish the screen, and restore the tool's name as the title.
        screen.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        assertSame(intro, screen.getSupportFragmentManager().findFragmentById(R.id.generic_tool_container));
        assertEquals("Body scan", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void aPackWhoseSizesCannotBeReadClosesThePreparingDialog() throws Exception {
        System.setProperty("firebase.storage.root", Files.createTempDirectory("empty-bucket").toString());
        // 3002 is the pack of two contents, opened in its list screen, which has a single download
        // button.
        Act_generic_list_downloadable_tools list = Robolectric.buildActivity(Act_generic_list_downloadable_tools.class,
                new Intent(app, Act_generic_list_downloadable_tools.class).putExtra("tool", downloadableTool(3002)))
                .setup().get();
        idle();
        list.findViewById(R.id.generic_list_tools_btn_download).performClick();
        confirm();
        LocalServices.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.error_retry)));
        // pD is the list screen's private progress dialog, read by reflection; it must be
        // dismissed once the error appears.
        assertFalse(((Dialog) ReflectionHelpers.getField(list, "pD")).isShowing());
    }

    /**
     * Throws instead of returning null, so a missing sample tool fails at once and names its id.
     */
    private Tool downloadableTool(int id) {
        for (Tool t : new AppDatabase(app).getDownloadableTools())
            if (t.getId() == id)
                return t;
        throw new AssertionError("no tool " + id);
    }

    @Test
    public void theToolLogHostDownloadsAndFinishesTheExercise() throws Exception {
        Tool tool = new AppDatabase(app).getDownloadableTool(3001);
        // The log screen is opened for ContentRepository's tool 1001, and the downloadable intro
        // is swapped into its container with commitNow so its views exist before the clicks.
        Act_tool_log host = Robolectric.buildActivity(Act_tool_log.class,
                new Intent(app, Act_tool_log.class).putExtra("tool", ContentRepository.getTool(app, 1001))).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.seated_practice_log_container,
                DownloadableToolIntroFragment.newInstance(tool, tool.getContents().get(0))).commitNow();
        idle();
        host.findViewById(R.id.tool_intro_btn_download).performClick();
        confirm();
        TextView start = host.findViewById(R.id.tool_intro_btn_start_exercise);
        LocalServices.idleUntil(() -> start.getVisibility() == View.VISIBLE);

        // Back from the finished exercise, the page turns into its feedback page.
        start.performClick();
        // Feeds RESULT_OK back for the activity that the start click launched, as if the exercise
        // had finished.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        // The start button's text switching to done is the sign of the feedback page.
        assertEquals(app.getString(R.string.done), start.getText().toString());
    }

    @Test
    public void aMissingSubtitleClosesThePreparingDialog() throws Exception {
        // The bucket holds the audio only, so the subtitle's size cannot be read.
        File bucket = Files.createTempDirectory("audio-only-bucket").toFile();
        // The object's path starts with the tools-bucket.example folder, the same folder
        // bucketFile reads the sample from.
        File object = new File(bucket, "tools-bucket.example/tools/body_scan/body_scan.wav");
        object.getParentFile().mkdirs();
        Files.copy(LocalServices.bucketFile("tools/body_scan/body_scan.wav").toPath(), object.toPath());
        System.setProperty("firebase.storage.root", bucket.getPath());
        Act_generic_downloadable_tool screen = Robolectric.buildActivity(Act_generic_downloadable_tool.class,
                openIntent(3001)).setup().get();
        idle();
        screen.findViewById(R.id.tool_intro_btn_download).performClick();
        confirm();
        LocalServices.idleUntil(() -> message(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.error_retry)));
        Dialog preparing = null;
        // getShownDialogs lists every dialog shown during the test; the last
        // MaterialProgressDialog among them is the preparing dialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof MaterialProgressDialog)
                preparing = d;
        assertFalse(preparing.isShowing());
    }

    @Test
    public void leavingTheScreenWhileItDownloadsKeepsTheAudio() throws Exception {
        // The controller is kept so the test can later drive the screen through pause, stop and
        // destroy.
        ActivityController<Act_generic_downloadable_tool> controller = Robolectric.buildActivity(
                Act_generic_downloadable_tool.class, openIntent(3001)).setup();
        idle();
        controller.get().findViewById(R.id.tool_intro_btn_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File audio = new File(app.getExternalFilesDir(null), "tool_3001/body_scan.wav");
        // The audio's download has started; the screen is left before it reports back.
        stepUntil(audio::exists);
        // The screen is torn down while its download listeners are still pending, yet the audio is
        // expected to be completed.
        controller.pause().stop().destroy();
        // settle gives the background copy time to finish before its bytes are compared.
        settle();
        // Equality with the sample shows that the file was written in full, not left partial.
        assertArrayEquals(Files.readAllBytes(LocalServices.bucketFile("tools/body_scan/body_scan.wav").toPath()),
                Files.readAllBytes(audio.toPath()));
    }

    @Test
    public void leavingTheScreenWhileItPreparesStartsNoDownload() throws Exception {
        ActivityController<Act_generic_downloadable_tool> controller = Robolectric.buildActivity(
                Act_generic_downloadable_tool.class, openIntent(3001)).setup();
        idle();
        controller.get().findViewById(R.id.tool_intro_btn_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Steps one task at a time, so the screen is torn down right after the preparing dialog
        // appears and before its reachability check answers.
        stepUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialProgressDialog);
        controller.pause().stop().destroy();
        // The page checked after the screen's own check answers after it.
        boolean[] checked = {false};
        // Waiting on this later check bounds the wait: by the time it reports, the screen's
        // earlier check has answered too, to an already destroyed activity.
        gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils.isInetReachable(app, reached -> checked[0] = true);
        LocalServices.idleUntil(() -> checked[0]);
        settle();
        // No audio file means the destroyed screen began no download when its check answered.
        assertFalse(new File(app.getExternalFilesDir(null), "tool_3001/body_scan.wav").exists());
    }

    /**
     * Builds the two extras the tool screen needs, the Tool and its first content; without them
     * the screen finishes at once.
     */
    private Intent openIntent(int id) {
        Tool tool = new AppDatabase(app).getDownloadableTool(id);
        return new Intent(app, Act_generic_downloadable_tool.class).putExtra("tool", tool)
                .putExtra("toolContent", tool.getContents().get(0));
    }

    /** Runs the main looper's tasks one at a time until the condition holds. */
    private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 seconds of wall-clock time. Unlike idle, this runs one due task at a time
        // without advancing the clock, and sleeps 5 ms whenever the looper is idle so background
        // threads can post their results.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Lets the storage work still running finish and its listeners run. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 200 ms idle and a 25 ms sleep: about 4 seconds of looper time and
        // half a second of real time.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
    }
}
