/*
 * Hosts a two-page flow for creating a goal: onCreate installs the name page with replaceFragment
 * and no back stack entry, and goOn pushes the progress page onto the back stack. A back stack
 * listener calls updateToolbarForBackStack, which keeps the toolbar title, accessibility title,
 * Next visibility, firstFragment and currentTag in step with the page on top. The edited flag, set
 * through setEdited, enables the Next button and makes Back or Up ask before discarding.
 * pressedNext finds the shown fragment through currentTag.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals.CreateGoalProgressFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals.GoalNameFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

public class Act_new_goal extends AppCompatActivity {

    private Toolbar toolbar;
    private FrameLayout container;
    private TextView txt_next;

    /**
     * firstFragment is true while the back stack is empty, meaning the name page is showing.
     * edited both enables Next and turns on the discard prompt.
     */
    private boolean fromTraining = false, edited = false, firstFragment = true;

    private String txt;
    private int goalProgress;

    /**
     * Tag of the fragment most recently placed or brought back to the top. pressedNext looks the
     * fragment up by this tag.
     */
    private String currentTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_goal);

        toolbar = findViewById(R.id.new_goal_toolbar);
        container = findViewById(R.id.new_goal_container);
        txt_next = findViewById(R.id.new_goal_txt_next);

        // If there are no extras, fromTraining stays false.
        if (getIntent().getExtras() != null) {
            fromTraining = getIntent().getBooleanExtra("fromTraining", false);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The first fragment is added without addToBackStack, so the listener does not fire for
        // it. That is why the title is set directly below.
        getSupportFragmentManager().addOnBackStackChangedListener(new ActNewGoalBackStackListener(this));
        replaceFragment(new GoalNameFragment(), getString(R.string.new_goal));

        getSupportActionBar().setTitle(getString(R.string.new_goal));
        CommonUtils.setActivityTitle(this, getString(R.string.new_goal));

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
        // This must run after txt_next is bound above, because setEdited dereferences it. The flow
        // starts with Next disabled and no discard prompt.
        setEdited(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    // Called by the back stack listener whenever the fragment back stack changes
    static void onBackStackChangedDelegate(Act_new_goal act) {
        act.updateToolbarForBackStack();
    }

    private void updateToolbarForBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // A count of 0 means the user is back on the name page. Its tag is the new_goal string
        // used in onCreate, so resetting currentTag to that string lets pressedNext find the page
        // again.
        if (count == 0) {
            firstFragment = true;
            txt_next.setVisibility(View.VISIBLE);

            getSupportActionBar().setTitle(R.string.new_goal);
            currentTag = getString(R.string.new_goal);
            CommonUtils.setActivityTitle(this, getString(R.string.new_goal));
            // Makes accessibility services announce the new window title.
            getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        } else {
            String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            // A null entry name leaves the previous title and tag in place. Next is hidden on
            // every pushed page.
            if (name != null) {
                currentTag = name;
                getSupportActionBar().setTitle(name);

                CommonUtils.setActivityTitle(this, name);
                getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            }
            firstFragment = false;
            txt_next.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                // Up prompts whenever edited is true, even on the second page. onBackPressed below
                // prompts only on the first page.
                if (edited) {
                    showReallyExit();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        if (firstFragment) {
            if (edited) {
                showReallyExit();
            } else {
                super.onBackPressed();
            }
        } else {
            // On a pushed page the default handling pops the back stack, which triggers
            // updateToolbarForBackStack through the listener.
            super.onBackPressed();
        }
    }

    public void showReallyExit() {
        AppUtils.getAlertDialogBuilder(this, getString(R.string.really_exit_and_lose)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skips the dismiss once the activity is already finishing.
                if (!isFinishing()) {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    /**
     * Swaps in a fragment without recording a back stack entry, so Back from it leaves the
     * activity instead of returning to an earlier page.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        currentTag = tag;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(container.getId(), fragment, tag).commit();
    }

    public void addFragmentToStack(Fragment fragment, String tag) {
        currentTag = tag;
        // The tag is also passed to addToBackStack, and it is read back later as the entry name in
        // updateToolbarForBackStack.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(container.getId(), fragment, tag).addToBackStack(tag).commit();
    }

    public boolean isFromTraining() {
        return fromTraining;
    }

    public void setFromTraining(boolean fromTraining) {
        this.fromTraining = fromTraining;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
        // Enabling attaches a click listener. Disabling also removes it, so a greyed-out Next
        // cannot reach pressedNext.
        if (edited) {
            txt_next.setEnabled(true);
            txt_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), "22144");
                    pressedNext();
                }
            });
            txt_next.setTextColor(Color.WHITE);
        } else {
            txt_next.setEnabled(false);
            txt_next.setOnClickListener(null);
            txt_next.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.grey_light));
        }
    }

    /**
     * Does nothing unless the fragment found under currentTag is a GoalNameFragment. On the second
     * page the lookup returns a different fragment and the call is ignored.
     */
    public void pressedNext() {
        if (currentTag != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
            if (fragment != null && fragment instanceof GoalNameFragment) {
                ((GoalNameFragment) fragment).goOn();
            }
        }
    }

    public void goOn() {
        // Pushing this entry raises the back stack count to 1. The listener then hides Next and
        // uses the your_goal string as the title.
        addFragmentToStack(new CreateGoalProgressFragment(), getString(R.string.your_goal));
    }

    /**
     * txt and goalProgress are plain fields with no validation. They are held on the activity, so
     * they persist while fragments are replaced.
     */
    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getGoalProgress() {
        return goalProgress;
    }

    public void setGoalProgress(int goalProgress) {
        this.goalProgress = goalProgress;
    }

}
