/*
 * Lets the user choose which data to export, mindfulness logs, mastery assessments or both, and
 * shares them as CSV attachments through a chooser. The export button requires at least one switch
 * to be on, then shows a privacy warning before exportData runs. exportData checks storage
 * permissions; if any is missing it requests them, and onRequestPermissionsResult calls exportData
 * again once they are granted. Each chosen set is read from AppDatabase, written to a dated CSV in
 * the app's external files folder and turned into a FileProvider URI. If any one file fails,
 * nothing is sent.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.ExerciseLog;
import model.MindfulnessRecord;
import valrodor.Components.PageTrackingFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExportDataFragment extends PageTrackingFragment {
    private LinearLayout layout_logs, layout_mastery;
    private SwitchCompat switch_logs, switch_mastery;
    private Button btn_export;
    /**
     * The request code links the permission result back to this fragment's export request.
     */
    private final static int REQ_PERMISSION_WRITE_READ = 79;
    public static String[] storage_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    public static String[] storage_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
    };

    /**
     * From Android 13 (TIRAMISU) on, only the media-images permission is requested. Below that,
     * write and then read external storage are requested, and onRequestPermissionsResult relies on
     * this order.
     */
    public static String[] permissions() {
        String[] p;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = storage_permissions_33;
        } else {
            p = storage_permissions;
        }
        return p;
    }

    public void exportData(){
        // On Android 13 and later both names resolve to READ_MEDIA_IMAGES, so the same permission
        // is checked twice; on earlier versions both read and write storage must be granted.
        String permission_33 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if(androidx.core.content.ContextCompat.checkSelfPermission(
                getActivity(),
                permission_33) ==
                PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                        permission) ==
                        PackageManager.PERMISSION_GRANTED) {

            // ACTION_SEND_MULTIPLE with the message/rfc822 type offers apps that handle mail, with
            // one attachment per chosen data set.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("message/rfc822");

            // Both switches are read here, so one export holds one or two files. exportData is
            // reached only after the button handler has confirmed that at least one switch is on.
            boolean include_logs = switch_logs.isChecked();
            boolean include_mastery = switch_mastery.isChecked();

            ArrayList<Uri> uris = new ArrayList<>();

            if (include_logs) {
                uris.add(exportLogs());
            }

            if (include_mastery) {
                uris.add(exportMastery());
            }

            // A CSV that could not be written leaves null in the list, so nothing is shared.
            if (uris.contains(null)) {
                AppUtils.showAlertDialogForError(getActivity(), getString(R.string.error_retry));
                return;
            }

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The receiving app can read the content URIs without needing a storage permission of
            // its own.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mindfulness Coach Data");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Attached are data from the Mindfulness Coach app. This type of file (CSV file) can be imported into a spreadsheet program like Excel, or can be opened directly on your mobile device.");

            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_assessment_via_email)));
        } else{
            // Nothing is sent at this point; the export resumes from onRequestPermissionsResult if
            // the user grants the permissions.
            requestPermissions(permissions(),
                    REQ_PERMISSION_WRITE_READ);
        }
    }

    /**
     * Writes every exercise log to a new CSV and returns a content URI for it, or null if writing
     * throws an IOException.
     */
    public Uri exportLogs(){
        try {
            // The folder is under the app's own external files directory; mkdirs creates any
            // missing parent folders.
            File f_folder = new File(this.getContext().getExternalFilesDir(null) + File.separator + "MindfulnessLogs");
            if(!f_folder.exists()){
                f_folder.mkdirs();
            }

            AppDatabase helper = new AppDatabase(getActivity());
            ArrayList<ExerciseLog> logs = helper.getAllLogs();

            // The file name is the prefix followed by the current date as formatted by AppUtils,
            // then .csv.
            String filename = "exportLogs" + AppUtils.getNowFormattedBasicDate() + ".csv";
            String filePath = f_folder.toString() + File.separator + filename;
            com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter(new FileWriter(filePath));

            List<String[]> data = new ArrayList<>();
            // The header row is written first, and every row after it must keep the column order
            // of labels_csv_log.
            data.add(Constants.labels_csv_log);

            for(int i = 0; i < logs.size(); i++){
                data.add(getCSVArrayForLogs(logs.get(i)));
            }

            // writeAll and then close write out all rows before the URI is handed out. An empty
            // log list still produces a file containing only the header.
            csvWriter.writeAll(data);
            csvWriter.close();

            // The authority is the package name plus a fixed suffix. getUriForFile throws
            // IllegalArgumentException unless a FileProvider with that authority covers this
            // folder.
            return FileProvider.getUriForFile(getActivity(),
                            getActivity().getApplicationContext().
                                    getPackageName()
                                    + ".gov.va.mobilehealth.ncptsd.mindfulnesscoach.provider",
                            new File(filePath));
        }
        catch(IOException e){
            // Only IOException is caught here; the null return makes exportData show the retry
            // error.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Follows the same steps as exportLogs, but for mastery assessment records, with its own
     * folder and file prefix.
     */
    public Uri exportMastery(){
        try {
            File f_folder = new File(this.getContext().getExternalFilesDir(null) + File.separator + "MindfulnessMastery");
            if(!f_folder.exists()){
                f_folder.mkdirs();
            }

            AppDatabase helper = new AppDatabase(getActivity());
            ArrayList<MindfulnessRecord> items = helper.getAllMasteries();

            String filename = "exportMastery" + AppUtils.getNowFormattedBasicDate() + ".csv";
            String filePath = f_folder.toString() + File.separator + filename;
            com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter(new FileWriter(filePath));

            List<String[]> data = new ArrayList<>();
            data.add(Constants.labels_csv_mastery);

            for(int i = 0; i < items.size(); i++){
                data.add(getCSVArrayForMasteries(items.get(i)));
            }

            csvWriter.writeAll(data);
            csvWriter.close();

            return FileProvider.getUriForFile(getActivity(),
                            getActivity().getApplicationContext().
                                    getPackageName()
                                    + ".gov.va.mobilehealth.ncptsd.mindfulnesscoach.provider",
                            new File(filePath));
        }
        catch(IOException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each log becomes one row: the formatted date, the exercise name, the duration text built
     * from the stored minutes, and the comments.
     */
    public String[] getCSVArrayForLogs(ExerciseLog eLog){
        return new String[]{
                AppUtils.formatDateMillis(eLog.getDate()),
                eLog.getExercise_name(),
                CommonUtils.getDurationFromMinutes(getActivity(), eLog.getDuration()),
                eLog.getComments()
        };
    }

    /**
     * Each assessment becomes one row: the date followed by the four facet scores as plain
     * integers, so a score of 3 is written as 3.
     */
    public String[] getCSVArrayForMasteries(MindfulnessRecord mastery){
        return new String[]{
                AppUtils.formatDateMillis(mastery.getDate()),
                Integer.toString(mastery.getBeing_observant()),
                Integer.toString(mastery.getActing_awareness()),
                Integer.toString(mastery.getNot_judging_inner_experience()),
                Integer.toString(mastery.getNot_reacting_inner_experience())
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_export, container, false);

        layout_logs = view.findViewById(R.id.export_mindfulness_logs_data_layout);
        layout_mastery = view.findViewById(R.id.export_mindfulness_mastery_assessment_layout);
        switch_logs = view.findViewById(R.id.export_mindfulness_logs_data_switch);
        switch_mastery = view.findViewById(R.id.export_mindfulness_mastery_assessment_switch);
        btn_export = view.findViewById(R.id.export_btn_export);

        // Each switch keeps its row's spoken label in step with its state, announces the change
        // and records the toggle in analytics.
        switch_logs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    layout_logs.setContentDescription(getString(R.string.export_mindfulness_log_switch)
                            + " " + getString(R.string.on));
                    layout_logs.announceForAccessibility(getString(R.string.export_mindfulness_log_switch)
                            + " " + getString(R.string.on));
                }else{
                    layout_logs.setContentDescription(getString(R.string.export_mindfulness_log_switch));
                    layout_logs.announceForAccessibility(getString(R.string.export_mindfulness_log_switch)
                            + " " + getString(R.string.off));
                }

                AnalyticsTracker.trackSwitch(getString(R.string.export_mindfulness_log_switch), b, false);
            }
        });

        switch_mastery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    layout_mastery.setContentDescription(getString(R.string.export_mindfulness_mastery_switch)
                            + " " + getString(R.string.on));
                    layout_mastery.announceForAccessibility(getString(R.string.export_mindfulness_mastery_switch)
                            + " " + getString(R.string.on));
                }else{
                    layout_mastery.setContentDescription(getString(R.string.export_mindfulness_mastery_switch));
                    layout_mastery.announceForAccessibility(getString(R.string.export_mindfulness_mastery_switch)
                            + " " + getString(R.string.off));
                }

              AnalyticsTracker.trackSwitch(getString(R.string.export_mindfulness_mastery_switch), b, false);
            }
        });

        // The logs row gets its spoken label here, before any toggle, because the listener runs
        // only when the switch changes.
        layout_logs.setContentDescription(getString(R.string.export_mindfulness_log_switch)
                + " " + getString(R.string.on));
        // Tapping anywhere on a row flips its switch, which runs the listener above.
        layout_logs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch_logs.setChecked(!switch_logs.isChecked());
            }
        });

        layout_mastery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch_mastery.setChecked(!switch_mastery.isChecked());
            }
        });

        btn_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With neither switch on there is nothing to export, so an error dialog is shown
                // instead.
                if(!switch_logs.isChecked() && !switch_mastery.isChecked()){
                    AppUtils.showAlertDialogForError(getActivity(), getString(R.string.select_an_export_option));
                }else{
                    AppUtils.getAlertDialogBuilder(getActivity(),
                            getString(R.string.protect_privacy_email))
                            .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The export runs only after the user accepts the privacy
                                    // warning.
                                    exportData();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The export continues only if the first permission is granted and, where a second was
        // requested (below Android 13), that one is granted too. exportData then checks the
        // permissions again before sharing.
        if (requestCode == REQ_PERMISSION_WRITE_READ) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                exportData();
            }
        }
    }
}
