/*
 * Shows the user's stored pictures in a three-column grid and lets them add or remove pictures,
 * then closes the screen and may open Act_mindful_looking. onCreate loads the list from
 * AppDatabase and, on Android 13 and up, registers the system photo picker. onClick uses that
 * picker on Android 13 and up; on older versions it asks for storage permission and then opens
 * AlbumSelectActivity. Results from either picker go through addImage, the images list and
 * updateUI. The editedImages and openTool flags decide what doFinish and returnToPos report and
 * launch.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.MindfulPicturesAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valrodor.Components.Activity_Tracking;

import contextwrap.LocaleContextWrapper;

/**
 * Screen listing the user's pictures. Every add or delete goes to AppDatabase and to the
 * in-memory images list behind the grid, so both stay in step.
 */
public class Act_mindful_pictures extends Activity_Tracking implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView rView;
    private FloatingActionButton fab_add;
    private TextView txt_expl;

    private AppDatabase helper;
    /**
     * Loaded once in onCreate from the database and then changed in place by adds and deletes;
     * each adapter is built over this list.
     */
    private ArrayList<Uri> images;
    /**
     * Set by any add or any delete; doFinish reads it to decide whether to report RESULT_OK.
     */
    public boolean editedImages = false;
    /**
     * Comes from the "openTool" extra; when true and at least one picture exists, leaving this
     * screen starts Act_mindful_looking.
     */
    public boolean openTool = false;

    private static final int PICK_IMAGE = 67;
    private static final int REQ_PERMISSION_READ_STORAGE = 68;
    public static String[] storage_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private PackageManager packageManager;
    private  final Uri providerUri = Uri.parse("content://media/external/images/media");

    private ActivityResultLauncher<PickVisualMediaRequest> multipleImagePickerLauncher;

    private  void  imagePickerLauncher(){
        // Must run during onCreate, because activity result launchers have to be registered before
        // the activity is started. It is only registered on Android 13 and up, which is also the
        // only case where pickImageMediaRequest is reached.
        multipleImagePickerLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(), uris -> {
            if (uris != null && !uris.isEmpty()) {
                for (int i=0;i<uris.size();i++){
                    Uri uri = uris.get(i);
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    // The persistable read grant keeps the stored URI openable after the app
                    // restarts; without it, access to a picker URI lapses.
                    getApplicationContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                    helper.addImage(getApplicationContext(), uri);
                    images.add(uri);
                }
                rView.announceForAccessibility(getString(R.string.added_new_image));
                editedImages = true;
                updateUI();
            } else {
                // A null or empty list means the user left the picker without choosing, so nothing
                // is stored.
                Toast.makeText(this, "No image selected.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Below Android 13 this returns the write and read storage permissions; from Android 13 on it
     * returns an empty array, because the photo picker needs no storage permission.
     */
    public static String[] permissions(){
        String[] list = {};
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU)
            list = storage_permissions;
        else list = new String[0];

        return list;
    }

    private void pickImageMediaRequest(){
        PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
        // Restricts the picker to images; the chosen URIs arrive in the callback registered by
        // imagePickerLauncher.
        multipleImagePickerLauncher.launch(request.build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Shared exit path for both the back key and the Up button.
     */
    public void doFinish() {
        if (editedImages)
        {
            // RESULT_OK with no data tells the caller the list changed; deletions also set
            // editedImages, so they reach this branch too.
            AnalyticsTracker.trackAddImage();
            this.setResult(RESULT_OK);
        }

        // With openTool set, the user is forwarded to the looking exercise with the fromTraining
        // flag passed through; an empty list skips this and just closes.
        if (openTool && !images.isEmpty())
        {
            Intent in = new Intent(getApplicationContext(), Act_mindful_looking.class);
            boolean fromTraining = getIntent().getBooleanExtra("fromTraining", false);
            in.putExtra("fromTraining", fromTraining);
            startActivity(in);
        }
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2000 is the one pickImageIntent uses for AlbumSelectActivity. Its "images"
        // extra holds Image records whose file paths become file URIs, so no persistable grant is
        // taken here.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null){
            List<Image> uris = data.getParcelableArrayListExtra("images");
            int size = uris.size();
            Uri uri;
            for (int i=0; i<size; i++){
                uri = Uri.fromFile(new File(uris.get(i).path));
                helper.addImage(getApplicationContext(), uri);
                images.add(uri);
            }
            rView.announceForAccessibility(getString(R.string.added_new_image));
            editedImages = true;
            updateUI();
        }

        // Handles a single image returned as the intent's data URI under the PICK_IMAGE request
        // code.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null )
        {
            Uri uri = data.getData();
            if (uri != null)
            {
                helper.addImage(getApplicationContext(), uri);
                images.add(uri);
                rView.announceForAccessibility(getString(R.string.added_new_image));
                editedImages = true;

                updateUI();
            }
        }

    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        doFinish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == fab_add.getId())
        {
            // Android 13 and up goes straight to the photo picker. Older versions first check
            // WRITE_EXTERNAL_STORAGE and, if it is missing, continue from
            // onRequestPermissionsResult instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pickImageMediaRequest();
            }
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, permissions(), REQ_PERMISSION_READ_STORAGE);
            else
                pickImageIntent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openTool stays false when the activity is started with no extras.
        if (getIntent().getExtras() != null)
        {
            openTool = getIntent().getBooleanExtra("openTool", false);
        }

        setContentView(R.layout.act_mindful_pictures);

        toolbar = findViewById(R.id.mindful_pictures_toolbar);
        rView = findViewById(R.id.mindful_pictures_rview);
        txt_expl = findViewById(R.id.mindful_picture_txt_explain);
        fab_add = findViewById(R.id.mindful_pictures_fab_add);


        // Three columns, filled row by row from top to bottom; GridLayoutManager is a subclass of
        // LinearLayoutManager, which is why the variable has that type.
        LinearLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        rView.setLayoutManager(manager);
        rView.setHasFixedSize(true);
        fab_add.setOnClickListener(this);

        helper = new AppDatabase(this);
        // images must be loaded here, before updateUI at the end of onCreate builds the adapter
        // over it.
        images = helper.getAllImages(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            imagePickerLauncher();
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);


        updateUI();
        AnalyticsTracker.trackScreen(getApplicationContext(), getString(R.string.my_pictures));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                doFinish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked, and in the array from permissions() that is
            // WRITE_EXTERNAL_STORAGE. A denial does nothing, so the user must tap add again.
            case REQ_PERMISSION_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        pickImageMediaRequest();
                    }
                    else pickImageIntent();
                }
                return;
            }

        }
    }

    public void pickImageIntent(){
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        //set limit on number of images that can be selected
        intent.putExtra("limit", 10);
        // The selection comes back to onActivityResult under request code 2000.
        startActivityForResult(intent, 2000);
    }

    /**
     * Closes the screen and reports the chosen grid position in the "pos" extra. With openTool set
     * and pictures present, it also opens Act_mindful_looking at that same position.
     */
    public void returnToPos(int pos)
    {
        Intent i = new Intent();
        i.putExtra("pos", pos);

        this.setResult(RESULT_OK, i);

        if (openTool && !images.isEmpty())
        {
            Intent in = new Intent(getApplicationContext(), Act_mindful_looking.class);
            in.putExtra("pos", pos);
            in.putExtra("fromTraining", getIntent().getBooleanExtra("fromTraining", false));
            startActivity(in);
        }
        this.finish();
    }

    public void showReallyDeleteImage(final Uri uri)
    {
        String msg = getString(R.string.really_delete_image);
        // URIs containing "default_ml" get the remove-photo wording instead of the delete wording.
        if (uri.toString().contains("default_ml"))
            msg = getString(R.string.remove_photo);

        AppUtils.getAlertDialogBuilder(this, msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The database row is matched by the URI's string form, while the
                        // in-memory list is matched with Uri.equals; only the first equal entry is
                        // removed.
                        helper.deleteImage(uri.toString());
                        for (int i=0;i<images.size();i++)
                        {
                            if (images.get(i).equals(uri))
                            {
                                images.remove(i);
                                break;
                            }
                        }
                        rView.announceForAccessibility(getString(R.string.image_removed));
                        // Deletion only notifies the existing adapter, whereas adds rebuild it
                        // through updateUI. The explanation text is then switched here by the same
                        // empty/non-empty rule that updateUI uses.
                        rView.getAdapter().notifyDataSetChanged();
                        editedImages = true;

                        if (images.isEmpty())
                        {
                            txt_expl.setText(R.string.my_pictures_expl_no_imgs);
                        }
                        else
                        {
                            txt_expl.setText(R.string.my_pictures_expl);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Sets the explanation text for an empty or non-empty list and builds a fresh
     * MindfulPicturesAdapter over images on every call. A null list only gets the no-pictures text
     * and leaves the grid's current adapter in place.
     */
    public void updateUI()
    {
        if (images != null)
        {
        if (images.isEmpty())
            txt_expl.setText(R.string.my_pictures_expl_no_imgs);
        else
            txt_expl.setText(R.string.my_pictures_expl);



            MindfulPicturesAdapter adapter = new MindfulPicturesAdapter(this, images);
            rView.setAdapter(adapter);
        }
        else
        {
            txt_expl.setText(R.string.my_pictures_expl_no_imgs);
        }

    }
}
