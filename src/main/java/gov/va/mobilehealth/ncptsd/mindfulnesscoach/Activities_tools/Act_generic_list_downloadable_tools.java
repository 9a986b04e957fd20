/*
 * Shows the enabled contents of a tool passed as the serializable "tool" extra and downloads their
 * missing audio and subtitle files from Firebase Storage into the tool's directory. A tap on the
 * download layout asks for confirmation, then checkDownloadTools checks that the network is
 * reachable and collects the missing files into referencesToDownload. prepareDownload then chains
 * one metadata request per reference to sum totalBytes, and downloadTools chains one file download
 * per reference, reporting cumulative progress to a DownloadDialogFragment. A receiver registered
 * in onResume cancels the running task when a stop broadcast arrives. okContents is shared by
 * every step and rebuilt in onResume.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.MaterialProgressDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ThresholdListener;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.SubToolAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.DownloadDialogFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import valrodor.Components.Activity_Tracking;

import contextwrap.LocaleContextWrapper;

import model.AudioTrack;
import model.Tool;

public class Act_generic_list_downloadable_tools extends Activity_Tracking {

    private Tool tool;
    private Toolbar toolbar;
    private TextView txt;
    private RecyclerView rView;
    private LinearLayout layout_download;

    private MaterialProgressDialog pD;
    private ArrayList<AudioTrack> okContents;
    private DownloadDialogFragment dialogDownload;
    /**
     * Byte counters shared across the download chain: totalBytes is the sum of all metadata sizes,
     * oldBytesDownloaded holds the bytes of files already finished, and bytesDownloaded adds the
     * current file's transferred bytes to it.
     */
    private long bytesDownloaded, totalBytes, oldBytesDownloaded;
    /**
     * dialogShowing records whether the download fragment has been added; the receiver sets
     * cancelled just before cancelling, so the failure listener can report a user stop instead of
     * an error.
     */
    private boolean dialogShowing = false, cancelled = false;
    /**
     * Non-null only while a file download is running; the stop receiver checks it before
     * cancelling.
     */
    private StorageTask curStorageTask;
    private File curLocalFile;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * References are kept in a fixed order, and prepareDownload and downloadTools both walk them
     * by index.
     */
    private ArrayList<StorageReference> referencesToDownload;

    /**
     * The progress dialog stays up during the reachability check; the failure branch dismisses it,
     * while on success prepareDownload dismisses it once all sizes are known.
     */
    public void checkDownloadTools() {
        //first check if the internet is enabled
        ThresholdListener thListener = new ThresholdListener() {
            @Override
            public void reached(boolean success) {
                if (success) {
                    FirebaseStorage storage = ToolSettings.getStorage();

                    referencesToDownload = new ArrayList<>();

                    // Audio and subtitle files are checked separately, so a content can add zero,
                    // one or two references; for example, three contents with one audio file
                    // already present give five references.
                    for (int k = 0; k < okContents.size(); k++) {
                        AudioTrack cur = okContents.get(k);

                        if (!ToolSettings.toolFileExists(getApplicationContext(), cur.getAudio_file_url(), tool.getId())) {
                            referencesToDownload.add(storage.getReference(cur.getAudio_file_url()));
                        }
                        if (!ToolSettings.toolFileExists(getApplicationContext(), cur.getSubtitle_file_url(), tool.getId())) {
                            referencesToDownload.add(storage.getReference(cur.getSubtitle_file_url()));

                        }
                    }
                    // Reset before prepareDownload adds each size, so a repeated download does not
                    // add to the previous run's total.
                    totalBytes = 0;

                    layout_download.announceForAccessibility(getString(R.string.preparing_download));

                    prepareDownload(0);
                } else {
                    pD.dismiss();
                    AppUtils.showAlertDialogForError(Act_generic_list_downloadable_tools.this,
                            getString(R.string.io_error));
                }
            }
        };

        // Run to check for network ability
        AppUtils.isInetReachable(getApplicationContext(), thListener);
        pD.show();
    }

    /**
     * Dismiss the download dialog after a short delay
     */
    public void dismissDialog() {
        // Dismissal runs 100 ms later and only if the fragment was shown and the activity is not
        // finishing; dismissAllowingStateLoss lets it run even after state has been saved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogDownload != null && dialogShowing && !isFinishing()) {
                    dialogDownload.dismissAllowingStateLoss();
                    dialogShowing = false;
                }
            }
        }, 100);
    }

    /**
     * Downloads the reference at position into the tool directory, then starts the next position
     * from its success listener, so only one file transfers at a time.
     */
    public void downloadTools(final int position) {

        // The local name comes from the storage path, and the empty file is created before getFile
        // writes into it.
        String name = ToolSettings.getFileName(referencesToDownload.get(position).getPath());
        curLocalFile = null;

        StorageReference fileRef = referencesToDownload.get(position);
        try {
            curLocalFile = new File(ToolSettings.getToolDir(Act_generic_list_downloadable_tools.this,
                    tool.getId()), name);
            curLocalFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        curStorageTask =  fileRef.getFile(curLocalFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // The last index is size minus one; with five references, success at
                        // position 4 ends the chain.
                        if (referencesToDownload.size() != (position + 1)) {
                            // Carries the finished total forward: after a 2,000,000-byte file,
                            // 500,000 bytes of the next one give bytesDownloaded 2,500,000.
                            oldBytesDownloaded = bytesDownloaded;

                            downloadTools(position + 1);

                        } else {
                            // This branch runs only after every reference has downloaded.
                            AppUtils.showAlertDialogForErrorAndExit(Act_generic_list_downloadable_tools.this, getString(R.string.tools_downloaded_succesfully));

                            AnalyticsTracker.toolPackageDownloaded(getApplicationContext(), tool.getName());
                            updateUI();
                            // Cleared so a later stop broadcast does not cancel a completed task.
                            curStorageTask = null;
                            dismissDialog();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Delete the unsaved file
                        if(curLocalFile != null && curLocalFile.exists()){
                            // Removes the partly written file so it is not left in the tool
                            // directory.
                            curLocalFile.delete();
                        }

                        // Check if a user cancelled the download
                        if (cancelled) {
                            AppUtils.showAlertDialogForError(Act_generic_list_downloadable_tools.this,
                                    getString(R.string.downloads_cancelled));
                            dismissDialog();
                        } else {
                            AppUtils.showAlertDialogForError(Act_generic_list_downloadable_tools.this,
                                    getString(R.string.an_error_occurred_downloading));
                            dismissDialog();
                        }

                        // Clearing both values leaves the receiver and the next run without stale
                        // state.
                        curStorageTask = null; // Remove task
                        cancelled = false; // Reset
                    }
                })
                .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Progress is measured over all files, not just this one: 2,500,000 of a
                        // 10,000,000-byte total gives 25.0.
                        bytesDownloaded = taskSnapshot.getBytesTransferred() + oldBytesDownloaded;
                        double progress = (100.0 * bytesDownloaded / totalBytes);

                        dialogDownload.setProgress((float) progress);
                    }
                });

        // Check if the dialog isn't showing and force show
        if (!dialogShowing) {
            dialogShowing = true;
            dialogDownload.setText(getString(R.string.download_all_tools));
            getSupportFragmentManager().beginTransaction().add(dialogDownload, "").commitAllowingStateLoss();
        }
        // Reset for each new file, so only a stop that arrives during this transfer marks it as
        // cancelled.
        cancelled = false; // Reset
    }
    private BroadcastReceiver bRec;

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bun = getIntent().getExtras();
        // Without extras there is no tool, so the screen closes before any view is set up.
        if (bun == null) {
            finish();
            return;
        }
        tool = (Tool) getIntent().getSerializableExtra("tool");

        setContentView(R.layout.act_generic_list_downloadable_tools);
        toolbar = findViewById(R.id.generic_list_tools_toolbar);
        txt = findViewById(R.id.generic_list_tools_txt);
        rView = findViewById(R.id.generic_list_tools_rview);
        layout_download = findViewById(R.id.generic_list_tools_btn_download);

        rView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rView.setHasFixedSize(true);

        layout_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(Act_generic_list_downloadable_tools.this)) {
                    AppUtils.getAlertDialogBuilder(Act_generic_list_downloadable_tools.this,
                            getString(R.string.check_internet))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkDownloadTools();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Refocus on this layout
                                    CommonUtils.focusTalkbackOn(layout_download);
                                }
                            })
                            .create()
                            .show();
                } else {
                    AppUtils.showAlertDialogForError(Act_generic_list_downloadable_tools.this,
                            getString(R.string.need_internet_access_download), layout_download);
                }
            }

        });

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        CommonUtils.setActivityTitle(this, tool.getDisplay_name());
        getSupportActionBar().setTitle(tool.getDisplay_name());

        // Filter if not enabled
        okContents = new ArrayList<>();
        // Only enabled contents are listed here; onResume later narrows the list to those not yet
        // downloaded.
        for (int i = 0; i < tool.getContents().size(); i++)
            if (tool.getContents().get(i).isEnabled())
                okContents.add(tool.getContents().get(i));

        // Just pass to the next screen if only one
        if (okContents.size() == 1) {
            Intent nextInt = new Intent(this, Act_generic_downloadable_tool.class);
            nextInt.putExtra("tool", tool);
            nextInt.putExtra("toolContent", okContents.get(0));
            nextInt.putExtra("subtool", true);
            startActivity(nextInt);
            finish();
        }

        // Closes the screen when every enabled content is already on disk.
        if (ToolSettings.checkForAllDownloaded(getApplicationContext(), tool.getId(), okContents))
            finish();

        // Both dialogs are created here and reused by checkDownloadTools, prepareDownload and
        // downloadTools.
        pD = new MaterialProgressDialog(this);
        pD.setTitle(getString(R.string.preparing_download));
        dialogDownload = new DownloadDialogFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, which builds a new receiver each time the
        // screen comes to the front.
        unregisterReceiver(bRec);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Listen for download stop requests
        IntentFilter mFilter = new IntentFilter();
        // ACTION_NEXT is in the filter, but onReceive acts only on the stop action.
        mFilter.addAction(Constants.ACTION_NEXT);
        mFilter.addAction(Constants.ACTION_STOP_DOWNLOAD);
        bRec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Cancelling makes the task fail, so the failure listener handles cleanup and
                // messaging with cancelled set to true.
                if (action.equals(Constants.ACTION_STOP_DOWNLOAD)) {
                    if (curStorageTask != null) {
                        cancelled = true;
                        curStorageTask.cancel(); // Stop the storage task
                    }
                }

            }
        };

        // From API 33 the exported flag is passed explicitly; earlier versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(bRec, mFilter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(bRec, mFilter);
        }

        // pre-check which audio is downloaded
        okContents = new ArrayList<>();
        // Rebuilds the shared list from enabled contents that are not yet downloaded, so downloads
        // started afterwards and the adapter cover only what remains.
        for(int i =0; i < tool.getContents().size(); i++)
            if(tool.getContents().get(i).isEnabled())
                if(!ToolSettings.checkForDownloaded(getApplicationContext(), tool, tool.getContents().get(i)))
                    okContents.add(tool.getContents().get(i));
        updateUI();
        super.onResume();
    }

    /**
     * Requests metadata for one reference at a time, adds its size to totalBytes, and moves to the
     * next index; after the last one it starts downloadTools at index 0.
     */
    public void prepareDownload(final int position) {
        referencesToDownload.get(position).getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                totalBytes += storageMetadata.getSizeBytes();

                if (referencesToDownload.size() != (position + 1)) {
                    prepareDownload(position + 1);
                } else {
                    downloadTools(0);
                    pD.dismiss();

                    // Both counters start at zero for the new download run.
                    oldBytesDownloaded = 0;
                    bytesDownloaded = 0;
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any metadata failure stops the chain, so no file download starts.
                pD.dismiss();
                AppUtils.showAlertDialogForError(Act_generic_list_downloadable_tools.this,
                        getString(R.string.error_retry));
            }
        });
    }

    public void updateUI() {
        // An empty list means nothing remains to show or download, so the screen closes.
        if (okContents.size() == 0)
            finish();
        else {
            txt.setText(tool.getDescription());

            // The download button is hidden once every listed content is on disk.
            if (ToolSettings.checkForAllDownloaded(getApplicationContext(), tool.getId(), okContents))
                layout_download.setVisibility(View.GONE);
            else
                layout_download.setVisibility(View.VISIBLE);

            // A new adapter is built on each call, so the list reflects the current okContents.
            SubToolAdapter adapt = new SubToolAdapter(Act_generic_list_downloadable_tools.this,
                    tool, okContents);
            rView.setAdapter(adapt);
        }
    }
}
