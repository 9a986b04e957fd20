/*
 * Tests the picture grid and the looking exercise, starting each test from the default images that
 * the setup saves. The grid counts follow from the seven defaults: 7, then 6 after one delete, or
 * 9 after two picked files. The tests cover deleting after confirming and opening the looking
 * pager at the tapped position, adding pictures from the photo picker, a file that is no picture
 * going to cropImage, and marking the practice done from training at level 7. Helpers lay out the
 * grid so its rows exist and write small test files.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_mindful_looking;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_mindful_pictures;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import model.Tool;

/** J8: the saved pictures, deleting one after confirming, and looking at the one picked. */
@RunWith(RobolectricTestRunner.class)
public class MindfulLookingTest {

    private Context ctx;

    @Before
    public void defaultPicturesSaved() {
        ctx = RuntimeEnvironment.getApplication();
        // Stores the seven default pictures that every count below starts from.
        MindfulHelpers.saveDefaultImages(ctx);
    }

    @Test
    public void deleteAPictureThenLookAtAnother() {
        // With openTool set, tapping a picture both returns its position and starts the looking
        // exercise.
        Intent start = new Intent(ctx, Act_mindful_pictures.class).putExtra("openTool", true);
        Act_mindful_pictures pictures = Robolectric.buildActivity(Act_mindful_pictures.class, start).setup().get();
        idle();
        assertEquals(ctx.getString(R.string.my_pictures_expl),
                ((TextView) pictures.findViewById(R.id.mindful_picture_txt_explain)).getText().toString());
        RecyclerView grid = grid(pictures);
        assertEquals(7, grid.getAdapter().getItemCount());

        // Delete the first picture; it is a default one, so the dialog asks to remove it.
        grid.getChildAt(0).findViewById(R.id.item_image_img_delete).performClick();
        // The dialog opened by the delete click; its message is the remove-photo text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.remove_photo),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming removes the picture from both the adapter and the database, 7 - 1 = 6 in
        // each.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(6, new AppDatabase(ctx).getAllImages(ctx).size());

        // Tapping a picture returns its position and opens the looking exercise at it.
        grid = grid(pictures);
        grid.getChildAt(2).findViewById(R.id.item_image_img).performClick();
        assertTrue(pictures.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        // The position is 2 of the six pictures that are left.
        assertEquals(2, shadowOf(pictures).getResultIntent().getIntExtra("pos", -1));
        Intent look = shadowOf(pictures).getNextStartedActivity();
        assertEquals(Act_mindful_looking.class.getName(), look.getComponent().getClassName());

        Act_mindful_looking looking = Robolectric.buildActivity(Act_mindful_looking.class, look).setup().get();
        idle();
        ViewPager pager = looking.findViewById(R.id.mindful_looking_pager);
        assertEquals(6, pager.getAdapter().getCount());
        // The pager holds all six pictures and opens at the tapped position.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shadowOf(looking).clickMenuItem(R.id.action_tool_next));
        assertTrue(looking.isFinishing());
    }

    @Test
    public void picturesPickedInThePhotoPickerJoinTheGrid() throws Exception {
        Act_mindful_pictures pictures = Robolectric.buildActivity(Act_mindful_pictures.class,
                new Intent(ctx, Act_mindful_pictures.class)).setup().get();
        idle();
        pictures.findViewById(R.id.mindful_pictures_fab_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pictures).getNextStartedActivityForResult();
        // The add button opens the system photo picker.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());

        // Several picks arrive as ClipData items rather than as the intent's data; the first URI
        // creates the clip and the second is added to it.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(picture("beach.png")));
        picked.addItem(new ClipData.Item(Uri.fromFile(picture("forest.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivers the result to the activity as the answer to the picker request it started.
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, result);
        idle();
        // 7 + 2 = 9, even though both files hold only three bytes and no real image.
        assertEquals(9, grid(pictures).getAdapter().getItemCount());
        assertEquals(9, new AppDatabase(ctx).getAllImages(ctx).size());

        // Leaving tells the caller that the pictures changed.
        pictures.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
    }

    /**
     * NATIVE graphics make image decoding real, so the three-byte file fails to decode and
     * cropImage returns null.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileThatIsNoPictureIsNotCropped() throws Exception {
        Act_mindful_pictures pictures = Robolectric.buildActivity(Act_mindful_pictures.class,
                new Intent(ctx, Act_mindful_pictures.class)).setup().get();
        assertNull(AppUtils.cropImage(pictures, Uri.fromFile(picture("notes.png"))));
    }

    /**
     * Writes a three-byte file into the app's files directory, replacing any file of the same
     * name, and returns it.
     */
    private File picture(String name) throws Exception {
        File file = new File(ctx.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void fromTrainingLookingAtAPictureMarksTheTask() {
        // Commits level 7 and saves it as the current level; the test then expects practice 0 of
        // that level to be the one marked.
        AppUtils.getSharedPreferencesEditor(ctx).putInt(Constants.PROPERTY_LEVEL, 7).commit();
        MindfulHelpers.saveNewLevel(ctx);
        Intent start = new Intent(ctx, Act_mindful_pictures.class)
                .putExtra("openTool", true).putExtra("fromTraining", true);
        Act_mindful_pictures pictures = Robolectric.buildActivity(Act_mindful_pictures.class, start).setup().get();
        idle();
        grid(pictures).getChildAt(0).findViewById(R.id.item_image_img).performClick();

        Act_mindful_looking looking = Robolectric.buildActivity(Act_mindful_looking.class,
                shadowOf(pictures).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(shadowOf(looking).clickMenuItem(R.id.action_tool_next));
        assertTrue(new AppDatabase(ctx).getCurLevel(ctx).getPractices().get(0).isDone());
        Intent log = shadowOf(looking).getNextStartedActivity();
        assertEquals(Act_tool_log.class.getName(), log.getComponent().getClassName());
        // The log opens for the mindful looking tool.
        assertEquals(Constants.TOOL_MINDFUL_LOOKING, ((Tool) log.getSerializableExtra("tool")).getId());
    }

    /**
     * Measures and lays out the grid at 1080 x 3000 px with EXACTLY specs so that it creates the
     * child rows; without this, getChildAt returns null. Every call lays the grid out again, which
     * picks up adapter changes.
     */
    private static RecyclerView grid(Activity act) {
        RecyclerView grid = act.findViewById(R.id.mindful_pictures_rview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 3000);
        return grid;
    }

    /**
     * Runs only the tasks already due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
