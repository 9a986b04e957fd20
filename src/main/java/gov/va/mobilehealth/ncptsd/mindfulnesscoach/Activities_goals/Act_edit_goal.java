/*
 * Hosts EditGoalProgressFragment under a fixed tag and guards leaving the screen. Once
 * setEdited(true) has been called, both the back key and the up arrow ask for confirmation through
 * showReallyExit instead of closing. The goal and the fromTraining flag are read once from the
 * extras: the goal is handed to the fragment, and the flag is exposed through isFromTraining. The
 * edit-text menu item finds the fragment by its tag and forwards to editTextGoal. This screen
 * extends AppCompatActivity directly, but it still wraps its base context for locale and font.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals.EditGoalProgressFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import model.Reflection;

/**
 * Updates one goal: hosts EditGoalProgressFragment for today's progress, as Act_new_goal hosts
 * CreateGoalProgressFragment. The goal comes in the "goal" extra; "fromTraining" tells the fragment
 * to mark the training task. The edit menu item opens Act_edit_goal_txt for the goal's text.
 */
public class Act_edit_goal extends AppCompatActivity {
    /**
     * Used both when adding the fragment and when finding it from the menu, so the two must match.
     */
    private static final String TAG_PROGRESS = "edit_goal_progress";

    private Toolbar toolbar;
    private FrameLayout container;

    private boolean fromTraining = false, edited = false;
    /**
     * Stays null when the activity was started without extras; the fragment is then created with
     * null.
     */
    private Reflection goal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_goal);

        toolbar = findViewById(R.id.edit_goal_toolbar);
        container = findViewById(R.id.edit_goal_container);

        if (getIntent().getExtras() != null) {
            goal = (Reflection) getIntent().getSerializableExtra("goal");
            fromTraining = getIntent().getBooleanExtra("fromTraining", false);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.update_goal);
        CommonUtils.setActivityTitle(this, getString(R.string.update_goal));
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), EditGoalProgressFragment.newInstance(goal), TAG_PROGRESS).commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_goal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            AnalyticsTracker.trackBackNavigation();
            // The back event is recorded before the dialog opens, even if the user then chooses to
            // stay.
            if (edited) {
                showReallyExit();
            } else {
                finish();
            }
            return true;
        }

        if (id == R.id.action_edit_goal_txt) {
            // Found by tag, so this also works with the instance the fragment manager restored
            // after a recreation; the lookup gives null until the add transaction has run.
            EditGoalProgressFragment fragment = (EditGoalProgressFragment) getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS);
            if (fragment != null) {
                fragment.editTextGoal();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        if (edited) {
            showReallyExit();
        } else {
            super.onBackPressed();
        }
    }

    public void showReallyExit() {
        // Yes closes the screen and discards the changes; No only dismisses the dialog, leaving
        // edited set so the next back asks again.
        AppUtils.getAlertDialogBuilder(this, getString(R.string.really_exit_and_lose)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public boolean isFromTraining() {
        // False when the activity had no extras or no fromTraining extra.
        return fromTraining;
    }

    public void setEdited(boolean edited) {
        // Passing false lets back and up close the screen without the dialog again.
        this.edited = edited;
    }
}
