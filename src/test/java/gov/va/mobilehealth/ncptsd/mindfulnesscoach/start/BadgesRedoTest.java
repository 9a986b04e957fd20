/*
 * A Robolectric test that sets the level in shared preferences and records each level through
 * MindfulHelpers.saveNewLevel. It then checks the badge images in Act_badges, follows the earned
 * first badge to Act_redo_training, and from there follows one task to Act_subtopic. It also
 * checks the extras each started intent carries.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_badges;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_redo_training;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import model.LearnData;

/** J4: the badges follow the level, and an earned badge lists its level's tasks to redo. */
@RunWith(RobolectricTestRunner.class)
public class BadgesRedoTest {

    @Test
    public void earnedBadgeOpensItsLevelAndATaskOpensOutsideTraining() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Levels 1 and 2 are done: each level is stored when it is reached.
        for (int level = 1; level <= 3; level++) {
            AppUtils.getSharedPreferencesEditor(ctx).putInt(Constants.PROPERTY_LEVEL, level).commit();
            MindfulHelpers.saveNewLevel(ctx);
        }

        Act_badges badges = Robolectric.buildActivity(Act_badges.class).setup().get();
        ImageView b1 = badges.findViewById(R.id.badges_img_b_1);
        ImageView b3 = badges.findViewById(R.id.badges_img_b_3);
        ImageView b4 = badges.findViewById(R.id.badges_img_b_4);
        // Badge 1 is full because its level is done, badge 3 is active as the current level, and
        // badge 4 is inactive; the current badge takes no click.
        assertEquals(R.drawable.badge_full, shadowOf(b1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.badge_active, shadowOf(b3.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.badge_inactive, shadowOf(b4.getDrawable()).getCreatedFromResId());
        assertFalse(b3.hasOnClickListeners());
        // The level image matches current level 3.
        assertEquals(R.drawable.full3, shadowOf(((ImageView) badges.findViewById(R.id.badges_img_level))
                .getDrawable()).getCreatedFromResId());

        b1.performClick();
        Intent redoIntent = shadowOf(badges).getNextStartedActivity();
        assertEquals(Act_redo_training.class.getName(), redoIntent.getComponent().getClassName());
        // The earned badge passes its level number, 1, as the n_level extra.
        assertEquals(1, redoIntent.getIntExtra("n_level", -1));

        Act_redo_training redo = Robolectric.buildActivity(Act_redo_training.class, redoIntent).setup().get();
        // Lets queued work finish before the action bar title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(redo.getString(R.string.level) + " 1", redo.getSupportActionBar().getTitle());
        RecyclerView list = redo.findViewById(R.id.mindfulness_training_rview);
        // The list is laid out at a fixed size so that its rows exist before they are read and
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // First the header of the reading tasks, then level 1's reading.
        assertEquals(redo.getString(R.string.build_your_expertise),
                ((TextView) list.getChildAt(0).findViewById(R.id.item_training_task_header)).getText().toString());
        // Row 1 is level 1's first reading, just below the header in row 0.
        list.getChildAt(1).findViewById(R.id.item_training_task_layout).performClick();

        Intent task = shadowOf(redo).getNextStartedActivity();
        assertEquals(Act_subtopic.class.getName(), task.getComponent().getClassName());
        // A redo task opens the subtopic with fromTraining false, and the redo screen hides its
        // level layout.
        assertEquals(101, ((LearnData) task.getSerializableExtra("data")).getId());
        assertFalse(task.getBooleanExtra("fromTraining", true));
        assertTrue(redo.findViewById(R.id.mindfulness_training_level_layout).getVisibility() != View.VISIBLE);
    }
}
