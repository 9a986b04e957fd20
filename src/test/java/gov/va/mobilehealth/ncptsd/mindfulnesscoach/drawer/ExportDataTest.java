/*
 * Tests the export page by seeding two logs and one assessment result through AppDatabase and
 * choosing both export options. The privacy warning is then accepted and the resulting send intent
 * is checked. The shared URIs are resolved back to files through the content resolver and parsed
 * with opencsv, so the written CSV contents are checked, not only the intent. A second test turns
 * off the logs option, so nothing is chosen, and expects an error dialog and no started activity.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.opencsv.CSVReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import model.ExerciseLog;
import model.MindfulnessRecord;

/** J17: export the stored logs and assessment results as CSV files for an email. */
@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {

    /**
     * READ_MEDIA_IMAGES is granted on the application before the page opens, so the page starts
     * with that permission already held.
     */
    private static Act_start openExport() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return DrawerHome.open(R.id.start_drawer_layout_export_data);
    }

    /** The file a shared URI names, found through the app's file provider, read as CSV rows. */
    private static List<String[]> readCsv(Act_start act, Uri uri, String folder) throws Exception {
        String name;
        // The URI's query gives only the display name; the file itself is then opened from the
        // app's external files directory under the given folder, so the export must write there.
        try (Cursor c = act.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            name = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        }
        try (CSVReader reader = new CSVReader(new FileReader(new File(act.getExternalFilesDir(null), folder + "/" + name)))) {
            // readAll returns every row with the header included; for example, a header and two
            // records give a size of 3.
            return reader.readAll();
        }
    }

    @Test
    public void exportWritesOneRowPerLogAndResultAndOffersThemToSend() throws Exception {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // day2 is one day of milliseconds after day1 (24 × 60 × 60 × 1000 = 86,400,000), so the
        // two logs and the result carry distinct times.
        long day1 = 1_700_000_000_000L, day2 = day1 + 86_400_000L;
        db.addMindfulLog(new ExerciseLog(0, day1, "Seated practice", 10, "calm"));
        db.addMindfulLog(new ExerciseLog(0, day2, "Mindful listening", 5, "noisy room"));
        // The record's four numbers come back in the same order as the second row of the mastery
        // CSV, after the date.
        db.addMindfulnessMastery(new MindfulnessRecord(day2, 20, 25, 30, 35));

        Act_start act = openExport();
        // Logs are chosen already; add the assessment results.
        act.findViewById(R.id.export_mindfulness_mastery_assessment_layout).performClick();
        act.findViewById(R.id.export_btn_export).performClick();
        // The privacy warning comes first.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the positive button lets the export go on; idle runs what the click posted to
        // the main looper, so the chooser has been started before it is read.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The chooser wraps a SEND_MULTIPLE intent whose EXTRA_STREAM holds one URI per chosen
        // option: logs first, then mastery results, in the order the test reads them.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());

        List<String[]> logs = readCsv(act, files.get(0), "MindfulnessLogs");
        assertArrayEquals(Constants.labels_csv_log, logs.get(0));
        // One header row plus one row per stored log: 1 + 2 = 3.
        assertEquals(3, logs.size());
        List<String> names = new ArrayList<>();
        // Row order is not asserted; columns 1 and 3 are joined and checked with contains, so
        // either log order passes.
        for (String[] row : logs.subList(1, 3)) names.add(row[1] + "/" + row[3]);
        assertTrue(names.contains("Seated practice/calm"));
        assertTrue(names.contains("Mindful listening/noisy room"));

        List<String[]> results = readCsv(act, files.get(1), "MindfulnessMastery");
        assertArrayEquals(Constants.labels_csv_mastery, results.get(0));
        // The date column is built with the same AppUtils.formatDateMillis call, so the expected
        // row matches in any time zone.
        assertArrayEquals(new String[]{AppUtils.formatDateMillis(day2), "20", "25", "30", "35"}, results.get(1));
        // A header plus the single result row gives 2.
        assertEquals(2, results.size());
    }

    @Test
    public void nothingChosenIsRefused() {
        Act_start act = openExport();
        // The logs option starts chosen, so this click turns it off and leaves no option chosen.
        act.findViewById(R.id.export_mindfulness_logs_data_layout).performClick();
        act.findViewById(R.id.export_btn_export).performClick();

        Dialog error = ShadowDialog.getLatestDialog();
        TextView message = error.findViewById(android.R.id.message);
        // The error text is read from android.R.id.message of the latest dialog; assertNull then
        // shows that no chooser was started.
        assertEquals(act.getString(R.string.select_an_export_option), message.getText().toString());
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
