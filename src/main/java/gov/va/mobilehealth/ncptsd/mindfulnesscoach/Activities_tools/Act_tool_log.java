/*
 * Shows the intro for one tool, passed in the "tool" extra with an optional "duration" extra,
 * inside a single container under a toolbar titled with the tool's display name. onCreate closes
 * the activity at once when there are no extras. Otherwise it shows SeatedPracticeIntroFragment
 * for the tool whose id equals Constants.TOOL_SEATED_PRACTICE and ToolIntroFragment for any other
 * tool, passing each true and the duration. Back and Up both log a back navigation before leaving.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tools.ToolIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_seated_practice.SeatedPracticeIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import model.Tool;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;

public class Act_tool_log extends AppCompatActivity{

    private Toolbar  toolbar;
    private FrameLayout container;

    private Tool tool;
    /**
     * Stays -1 when the intent has no "duration" extra, and is passed unchanged to whichever
     * fragment is shown.
     */
    private int duration = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no tool to show, so the activity finishes before any layout is
        // set.
        if (getIntent().getExtras() == null)
        {
            this.finish();
            return;
        }


        tool = (Tool) getIntent().getSerializableExtra("tool");
        duration = getIntent().getIntExtra("duration", -1);

        // Reuses the seated-practice layout; its toolbar and container are looked up by the ids
        // below.
        setContentView(R.layout.act_seated_practice);
        toolbar = findViewById(R.id.seated_practice_log_toolbar);
        container = findViewById(R.id.seated_practice_log_container);

                setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        CommonUtils.setActivityTitle(this, tool.getDisplay_name());
        getSupportActionBar().setTitle(tool.getDisplay_name());
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);


        // id 1000 is the seated practice tool, which has its own fragment
        if (tool.getId() != Constants.TOOL_SEATED_PRACTICE)
        {
            ToolIntroFragment frag = ToolIntroFragment.newInstance(tool, true, duration);
            // commitAllowingStateLoss lets the transaction go through, instead of throwing, even
            // if the activity state has already been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), frag, "")
                    .commitAllowingStateLoss();

        }
        else
         {
            SeatedPracticeIntroFragment frag = SeatedPracticeIntroFragment.newInstance(tool,true, duration);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), frag, "")
                    .commitAllowingStateLoss();
         }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


}
