/*
 * Shows the intro screen of a downloadable audio tool and fetches its audio and subtitle files
 * from Firebase Storage into a per-tool folder. A tap on the download button asks for
 * confirmation. startDownloadTool then checks reachability and sums the remote file sizes into
 * totalBytes. doDownload picks the first missing file, and downloadFile chains from the audio to
 * the subtitle, adding up byte counts so one dialog shows combined progress. A broadcast receiver,
 * live from onResume to onPause, toggles the favorite and cancels the running storage task.
 * updateUI shows the download or start button based on the files on disk, and setToolDone turns
 * the screen into a log prompt after the exercise returns RESULT_OK.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_downloaded_audio_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_downloadable_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.MaterialProgressDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ThresholdListener;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.DownloadDialogFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.File;
import java.io.IOException;

import model.AudioTrack;
import model.Tool;

import valrodor.Components.ButtonTracking;
import valrodor.Components.PageTrackingFragment;

/**
 * Hosted by either Act_generic_downloadable_tool or Act_tool_log. Handles its own button clicks
 * through onClick.
 */
public class DownloadableToolIntroFragment extends PageTrackingFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String DATA_TOOL_CONTENT = "tool_content";
    private static final String DATA_TOOL = "tool";
    /**
     * Request code for the exercise activity, matched in onActivityResult.
     */
    private static final int REQ_EXERCISE = 21;

    private Tool tool;
    private AudioTrack toolContent;

    private ImageView img;

    private ButtonTracking btn_start, btn_log;
    private LinearLayout btn_download;
    private LinearLayout layout_description;

    /**
     * Bytes of the audio file already finished. They are added to the subtitle's transferred bytes
     * so the progress bar keeps rising instead of restarting.
     */
    private long oldBytesDownloaded;
    private long bytesDownloaded;
    /**
     * Combined size of the files still to fetch. It is set by the metadata callbacks in
     * startDownloadTool before doDownload runs.
     */
    private long totalBytes;
    /**
     * The running download. It is non-null only while a transfer is active, so a stop broadcast
     * has something to cancel.
     */
    private StorageTask<FileDownloadTask.TaskSnapshot> curStorageTask;
    private File curLocalFile;

    /**
     * toolFavorite mirrors the database and is flipped by the favorite broadcast. toolDone is set
     * by setToolDone and changes what the start button does.
     */
    private boolean toolFavorite = false, toolDone = false;
    private MaterialProgressDialog progressDialog;
    private DownloadDialogFragment dialogDownload;
    /**
     * Keeps the download dialog from being added twice when the subtitle download follows the
     * audio one.
     */
    private boolean dialogShowing = false;
    /**
     * Set just before a cancel so onFailure can tell a user stop from a real error.
     */
    private boolean cancelled = false;
    /**
     * onCreate sets exactly one of these two, depending on the hosting activity's class.
     */
    private Act_generic_downloadable_tool activity_generic;
    private Act_tool_log activity_log;

    private BroadcastReceiver bRec;

    public DownloadableToolIntroFragment() {
    }

    /**
     * Both objects are stored as Serializable arguments, so they are restored when the system
     * recreates the fragment.
     */
    public static DownloadableToolIntroFragment newInstance(Tool tool,
                                                            AudioTrack toolContent) {
        DownloadableToolIntroFragment fragment = new DownloadableToolIntroFragment();
        Bundle b = new Bundle();
        b.putSerializable(DATA_TOOL, tool);
        b.putSerializable(DATA_TOOL_CONTENT, toolContent);
        fragment.setArguments(b);

        return fragment;
    }


    /**
     * Runs once totalBytes is known. It resets the byte counters and starts with the audio if it
     * is missing, otherwise with the subtitle. If both files are already present, no transfer
     * starts.
     */
    public void doDownload() {
        FirebaseStorage storage = ToolSettings.getStorage();

        // Nothing starts once the screen has been left while the download was being prepared.
        if (!isAdded())
            return;
        oldBytesDownloaded = 0;
        bytesDownloaded = 0;


        // The "preparing" dialog is replaced by the download dialog that downloadFile adds.
        if (!isDetached())
            progressDialog.dismiss();
        dialogDownload.setText(getString(R.string.downloading_tool));
        if (!ToolSettings.toolFileExists(getActivity(), toolContent.getAudio_file_url(), tool.getId())) {
            downloadFile(storage, toolContent.getAudio_file_url(), true);
        } else if (!ToolSettings.toolFileExists(getActivity(), toolContent.getSubtitle_file_url(), tool.getId())) {
            downloadFile(storage, toolContent.getSubtitle_file_url(), false);
        }
    }

    /**
     * path only sets the local file name. The storage reference itself is taken from toolContent's
     * audio or subtitle URL, chosen by the audio flag.
     */
    public void downloadFile(final FirebaseStorage storage, String path, final boolean audio) {

        String fileName = ToolSettings.getFileName(path);

        curLocalFile = null;
        StorageReference ref = null;
        try {
            curLocalFile = new File(
                    ToolSettings.getToolDir(getActivity(), tool.getId()), fileName);
            // The empty file is created up front so the exists() check below passes. If creation
            // throws, the error is shown, the check is false and no download starts.
            curLocalFile.createNewFile();
            ref = audio ? storage.getReference(toolContent.getAudio_file_url()) : storage.getReference(toolContent.getSubtitle_file_url());
        } catch (IOException e1) {
            e1.printStackTrace();
            if (dialogShowing)
                dialogDownload.dismiss();
            dialogShowing = false;
            AppUtils.showAlertDialogForError(getActivity(), getString(R.string.an_error_occurred_downloading));
        }

        // Listeners are attached to the task before it is stored, so a stop broadcast can cancel
        // it through curStorageTask.
        if (curLocalFile.exists()) {

            curStorageTask = ref.getFile(curLocalFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {

                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Once the screen has been left, the files on disk already show what was
                    // downloaded; a missing subtitle is fetched by the next download.
                    if (!isAdded())
                        return;
                    // After the audio finishes, the subtitle is fetched if still missing;
                    // otherwise the download counts as complete.
                    if (audio) {
                        if (!ToolSettings.toolFileExists(getActivity(), toolContent.getSubtitle_file_url(), tool.getId())) {
                            // Example: audio 900 bytes and subtitle 100 bytes give totalBytes
                            // 1000. oldBytesDownloaded becomes 900, and 50 subtitle bytes then
                            // show as 950 / 1000 = 95%.
                            oldBytesDownloaded = bytesDownloaded;
                            downloadFile(storage, toolContent.getSubtitle_file_url(), false);
                        } else {
                            // Completion path: close the dialog, report success, show the delete
                            // icon and refresh the buttons through updateUI.
                            if (!isDetached())
                                dialogDownload.dismiss();
                            dialogShowing = false;
                            AppUtils.showAlertDialogForError(
                                    getActivity(),
                                    getString(R.string.tool_downloaded_succesfully));
                            AnalyticsTracker.toolDownloaded(getActivity(), tool.getName());
                            if (activity_generic != null)
                                activity_generic.setVisibleDeleteIcon(true);
                            updateUI();
                            // Cleared so a later stop broadcast finds no task and does nothing.
                            curStorageTask = null;

                        }
                    } else {
                        // The subtitle is the last file, so success here finishes the whole
                        // download.
                        if (!isDetached())
                            dialogDownload.dismiss();
                        dialogShowing = false;
                        AppUtils.showAlertDialogForError(
                                getActivity(),
                                getString(R.string.tool_downloaded_succesfully));
                        AnalyticsTracker.toolDownloaded(getActivity(), tool.getName());
                        if (activity_generic != null)
                            activity_generic.setVisibleDeleteIcon(true);
                        updateUI();
                        curStorageTask = null;
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Once the screen has been left, nothing can be shown; only the unfinished
                    // file is removed, so it is not taken for a downloaded one.
                    if (!isAdded()) {
                        curLocalFile.delete();
                        return;
                    }
                    // A user cancel removes only the partial current file; an audio file that
                    // already finished stays on disk.
                    if (cancelled) {
                        if (curLocalFile != null) {
                            if (curLocalFile.exists()) {
                                curLocalFile.delete();
                            }
                        }
                        AppUtils.showAlertDialogForError(getActivity(), getString(R.string.download_cancelled));
                    } else {
                        // On a real error, the tool's downloaded data is removed through
                        // deleteTool, so a retry starts from scratch.
                        ToolSettings.deleteTool(getActivity(), tool.getId());
                        AppUtils.showAlertDialogForError(
                                getActivity(),
                                getString(R.string.an_error_occurred_downloading));
                        if (!isDetached())
                            dialogDownload.dismiss();
                    }
                    dialogShowing = false;
                    curStorageTask = null;
                    // Reset so the next download's failures are not taken for a cancel.
                    cancelled = false;
                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Progress covers the audio and subtitle files together
                    bytesDownloaded = taskSnapshot.getBytesTransferred() + oldBytesDownloaded;
                    // The percentage is computed in double arithmetic so integer division doesn't
                    // truncate it.
                    double progress = (bytesDownloaded * 100.0 / totalBytes);
                    dialogDownload.setProgress((float) progress);
                }
            });

            // Only the first file of a chain adds the dialog fragment; the subtitle download
            // reuses it.
            if (!dialogShowing) {
                dialogShowing = true;
                getChildFragmentManager().beginTransaction().add(dialogDownload, "").commit();
            }
            // Cleared so any stale stop flag from an earlier run does not mark this task as
            // cancelled.
            cancelled = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the exercise activity switches the screen to its done state; any
        // other result leaves the intro unchanged.
        if (requestCode == REQ_EXERCISE && resultCode == Activity.RESULT_OK) {

            if (data != null)
                data.getExtras();

            setToolDone();

        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == btn_start.getId()) {
            // Once the tool is done, this button reads "done" and just leaves the screen.
            if (toolDone) {
                getActivity().onBackPressed();
            } else {
                Intent i = new Intent(getActivity(), Act_downloaded_audio_tool.class);
                i.putExtra("tool_content", toolContent);
                i.putExtra("tool_id", tool.getId());
                // Started for a result so onActivityResult can call setToolDone when the exercise
                // finishes.
                startActivityForResult(i, REQ_EXERCISE);
            }
        }

        if (v.getId() == btn_log.getId()) {
            // Opens the practice-log editor prefilled with this content's short name and duration,
            // then closes whichever host activity is set.
            Intent i = new Intent(getActivity(), Act_create_practice_log.class);
            i.putExtra("exercise_id", -2);
            i.putExtra("exercise_name", toolContent.getShort_name());
            i.putExtra("audio_guided", true);
            i.putExtra("duration", toolContent.getDuration());
            startActivity(i);

            if (activity_generic != null) {
                activity_generic.onBackPressed();
            } else {
                activity_log.onBackPressed();
            }
        }

        if (v.getId() == btn_download.getId()) {

            // This is only a local network check. Real reachability is tested later in
            // startDownloadTool.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                AlertDialog.Builder confirmDownload = AppUtils.getAlertDialogBuilder(
                        getActivity(), getString(R.string.check_internet));
                confirmDownload.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int i) {
                                // The download starts only after the user confirms in the dialog.
                                startDownloadTool();
                            }
                        });
                confirmDownload.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int i) {
                                if (!isDetached())
                                    dlg.dismiss();
                                // Returns accessibility focus to the download button after the
                                // dialog closes.
                                CommonUtils.focusTalkbackOn(btn_download);
                            }
                        });
                confirmDownload.create().show();
            } else {
                AppUtils.showAlertDialogForError(getActivity(),
                        getString(R.string.need_internet_access_download), btn_download);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check needs an exact class match. Any other host, including a subclass, is cast to
        // Act_tool_log.
        if (getActivity().getClass().equals(Act_generic_downloadable_tool.class)) {
            activity_generic = (Act_generic_downloadable_tool) getActivity();
        } else {
            activity_log = (Act_tool_log) getActivity();
        }
        // Without arguments, tool and toolContent stay null.
        if (getArguments() != null) {
            tool = (Tool) getArguments().getSerializable(DATA_TOOL);
            toolContent = (AudioTrack) getArguments().getSerializable(
                    DATA_TOOL_CONTENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_downloadable_tool_intro, container, false);

        img = v.findViewById(R.id.tool_intro_img);
        layout_description = v
                .findViewById(R.id.tool_intro_layout_description);
        btn_log = v.findViewById(R.id.tool_intro_btn_create_log);
        btn_start = v.findViewById(R.id.tool_intro_btn_start_exercise);
        btn_download = v.findViewById(R.id.tool_intro_btn_download);

        btn_log.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_download.setOnClickListener(this);

        // The header image is made half as tall as the screen is wide.
        img.getLayoutParams().height = AppUtils.getScreenWidth(getActivity()) / 2;

        updateUI();

        // The dialogs are created here, so startDownloadTool and the download path need the view
        // to have been created first.
        progressDialog = new MaterialProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.preparing_download));

        dialogDownload = new DownloadDialogFragment();
        return v;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(bRec);
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_FAV_TOOL);
        filter.addAction(Constants.ACTION_STOP_DOWNLOAD);

        // A new receiver is built on every resume; onPause unregisters that same instance.
        bRec = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The favorite toggle flips local state first, then writes it to the database.
                // Subtools are keyed by their own content id cast to int; other tools use the tool
                // id.
                if (intent.getAction().equals(Constants.ACTION_FAV_TOOL)) {
                    AppDatabase db = new AppDatabase(
                            getActivity());
                    toolFavorite = !toolFavorite;
                    if (toolContent.isSubtool()) {
                        if (toolFavorite) {
                            db.addFavoriteTool((int) toolContent.getId(), toolContent.getName());
                            if (activity_generic != null)
                                activity_generic.showFavicon(true, true);
                        } else {
                            db.deleteFavorite((int) toolContent.getId());
                            if (activity_generic != null)
                                activity_generic.showFavicon(false, true);
                        }
                        AnalyticsTracker.trackSwitch(getString(R.string.favorite), toolFavorite, false);
                    } else {
                        if (toolFavorite) {
                            db.addFavoriteTool(tool.getId(), toolContent.getName());
                            if (activity_generic != null)
                                activity_generic.showFavicon(true, true);
                        } else {
                            db.deleteFavorite(tool.getId());
                            if (activity_generic != null)
                                activity_generic.showFavicon(false, true);
                        }
                        AnalyticsTracker.trackSwitch(getString(R.string.favorite), toolFavorite, false);
                    }
                } else if (intent.getAction().equals(Constants.ACTION_STOP_DOWNLOAD)) {
                    if (curStorageTask != null) {
                        cancelled = true;
                        curStorageTask.cancel();
                    }
                }
            }
        };

        // Not exported, so broadcasts from other apps are not delivered to this receiver.
        ContextCompat.registerReceiver(getActivity(), bRec, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    /**
     * Switches to the post-exercise state. The title loses "Intro " and gains the feedback string,
     * the description becomes a prompt to log, the log button appears and start becomes done.
     */
    public void setToolDone() {
        // Example: a title "Intro Breathing" becomes "Breathing " followed by the feedback text.
        // Without an existing title, the activity title is used instead.
        if (getActTitle() != null)
            setActTitle(getActTitle().replaceAll("Intro ", "") + " " + getString(R.string.feedback));
        else
            setActTitle(getActivity().getTitle().toString() + " " + getString(R.string.feedback));
        setParent_name(tool.getDisplay_name());

        // The parsed description is cleared so only the logging prompt remains.
        layout_description.removeAllViews();

        int padding = getResources().getDimensionPixelSize(
                R.dimen.padding_large);
        // The size is read in pixels and applied with COMPLEX_UNIT_PX below, so it is not scaled a
        // second time.
        float textSize = getResources().getDimensionPixelSize(
                R.dimen.txt_xnormal);

        TextView txt = new TextView(getActivity());
        txt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txt.setText(R.string.good_to_log);
        txt.setContentDescription(getString(R.string.good_to_log));
        txt.setPadding(padding, 0, padding, 0);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txt.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        txt.setTypeface(TypefaceCache.get(getActivity(), "fonts/Lato-Regular.ttf"));
        // Adds 4dp of extra line spacing, converted to pixels for this display.
        txt.setLineSpacing(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        4, getResources().getDisplayMetrics()), 1f);
        layout_description.addView(txt);

        btn_log.setVisibility(View.VISIBLE);

        btn_start.setText(R.string.done);
        btn_start.setContentDescription(getString(R.string.done));
        btn_start.setTrackingId("18972");
        // The delete button is removed only when hosted by the generic tool activity.
        if (activity_generic != null)
            activity_generic.removeDeleteButton();
        // From here on, the start button's click goes back instead of opening the exercise.
        toolDone = true;
    }

    /**
     * Checks that the internet is reachable, then reads file sizes from storage metadata to fill
     * totalBytes before downloading. If the audio is already on disk, only the subtitle size is
     * counted, matching what doDownload will fetch. The preparing dialog is shown here and
     * dismissed by doDownload, by the unreachable branch or when a size cannot be read.
     */
    public void startDownloadTool() {
        ThresholdListener check = new ThresholdListener() {

            @Override
            public void reached(boolean reached) {

                // Nothing is prepared or shown once the screen has been left.
                if (!isAdded())
                    return;
                // reached is the result of the reachability check. When false, the preparing
                // dialog is closed and an I/O error is shown.
                if (reached) {

                    final FirebaseStorage storage = ToolSettings.getStorage();
                    final StorageReference ref = storage.getReference(toolContent.getAudio_file_url());
                    final StorageReference subtitleRef = storage.getReference(toolContent.getSubtitle_file_url());

                    // When the audio is missing, both sizes are needed. The subtitle metadata is
                    // requested only after the audio size arrives, so doDownload never runs with
                    // half a total.
                    if (!ToolSettings.toolFileExists(getActivity(), toolContent.getAudio_file_url(), tool.getId())) {
                        ref.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                            @Override
                            public void onSuccess(StorageMetadata storageMetadata) {
                                // Assigned rather than added, which drops any total left from an
                                // earlier attempt before the subtitle size is added.
                                totalBytes = storageMetadata.getSizeBytes();
                                subtitleRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                    @Override
                                    public void onSuccess(StorageMetadata storageMetadata) {
                                        totalBytes += storageMetadata.getSizeBytes();
                                        doDownload();
                                    }

                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        if (!isAdded())
                                            return;
                                        progressDialog.dismiss();
                                        AppUtils.showAlertDialogForError(getActivity(),
                                                getString(R.string.error_retry));
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (!isAdded())
                                    return;
                                progressDialog.dismiss();
                                AppUtils.showAlertDialogForError(getActivity(),
                                        getString(R.string.error_retry));
                            }
                        });

                    } else {
                        // The audio is already on disk, so only the subtitle size goes into the
                        // total.
                        subtitleRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                            @Override
                            public void onSuccess(StorageMetadata storageMetadata) {
                                totalBytes = storageMetadata.getSizeBytes();
                                doDownload();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (!isAdded())
                                    return;
                                progressDialog.dismiss();
                                AppUtils.showAlertDialogForError(getActivity(),
                                        getString(R.string.error_retry));
                            }
                        });
                    }
                } else {
                    if (!isDetached())
                        progressDialog.dismiss();
                    AppUtils
                            .showAlertDialogForError(
                                    getActivity(),
                                    getString(R.string.io_error));
                }
            }
        };

        // The check completes through the callback above, possibly after the dialog below is
        // already shown.
        AppUtils.isInetReachable(getActivity(), check);
        btn_download.announceForAccessibility(getString(R.string.preparing_download));
        progressDialog.setTitle(getString(R.string.preparing_download));
        progressDialog.show();

    }

    /**
     * Reloads the favorite state from the database, rebuilds the description, shows download or
     * start based on whether the files are downloaded, and loads the header image.
     */
    public void updateUI() {

        AppDatabase db = new AppDatabase(getActivity());
        if (toolContent.isSubtool()) {
            toolFavorite = db.isToolFavorite((int) toolContent.getId());
        } else {
            toolFavorite = db.isToolFavorite(tool.getId());
        }
        // The second showFavicon argument is false here and true in the broadcast toggle.
        if (toolFavorite) {
            if (activity_generic != null)
                activity_generic.showFavicon(true, false);
        } else {
            if (activity_generic != null)
                activity_generic.showFavicon(false, false);
        }

        // Cleared first so repeated calls, such as after a finished download, do not stack copies
        // of the description.
        layout_description.removeAllViews();
        ContentLayoutBuilder.parseDownloadableDescriptionInLayout(getActivity(), getActivity().getLayoutInflater(), layout_description, toolContent.getDescription(), R.dimen.txt_xnormal, R.dimen.padding_large, android.R.color.black);

        if (ToolSettings.checkForDownloaded(getActivity(), tool, toolContent)) {
            btn_download.setVisibility(View.GONE);
            btn_start.setVisibility(View.VISIBLE);
        } else {
            btn_download.setVisibility(View.VISIBLE);
            btn_start.setVisibility(View.GONE);
        }

        // A locally saved image is preferred. Glide loads from the remote URL only when no local
        // URI is returned.
        Uri localPath = ToolSettings.getImage(getActivity(), toolContent.getImage().getName());
        if (localPath != null) {
            Glide.with(this).load(localPath).into(img);
        } else {
            Glide.with(this).load(toolContent.getImage().getUrl()).into(img);
        }
    }
}
