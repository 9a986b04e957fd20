/*
 * Shows assessment results in two tabs, current week and past two months, each backed by an
 * AssessmentContainerFragment built with argument 1 or 2. The tab listener is registered before
 * setupTabs adds and selects the tabs, so the first selection already loads a fragment into the
 * container. Each selection logs an analytics event and replaces the container's fragment. Both
 * the up arrow and the back key log back navigation before closing.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import analytics.AnalyticsTracker;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment.AssessmentContainerFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

public class Act_assessment_graph extends Activity_Tracking {
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private FrameLayout cont;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context through LocaleContextWrapper before the activity uses it.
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
        setContentView(R.layout.act_assessment_graph);
        toolbar = findViewById(R.id.assessment_graph_toolbar);
        tabLayout = findViewById(R.id.assessment_graph_tab_layout);
        cont = findViewById(R.id.assessment_graph_container);


        setSupportActionBar(toolbar);
        // Enables the up arrow, which onOptionsItemSelected handles through android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Tab 0 maps to argument 1 and tab 1 to argument 2; any other position commits an
                // empty transaction.
                switch (tab.getPosition()) {
                    case 0:
                        AnalyticsTracker.trackEvent(getApplicationContext(), "25190");
                            transaction.replace(cont.getId(), AssessmentContainerFragment.newInstance(1));

                        break;
                    case 1:
                        AnalyticsTracker.trackEvent(getApplicationContext(), "25471");

                            transaction.replace(cont.getId(), AssessmentContainerFragment.newInstance(2));

                        break;


                }


                // Allows the commit even after the activity state is saved, at the cost that this
                // swap may not be restored.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Must follow addOnTabSelectedListener, or selecting the first tab would load no fragment.
        setupTabs();
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes directly instead of going through onBackPressed, so it logs
            // back navigation itself.
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                finish();
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupTabs(){

        // Adding order fixes the positions the listener switches on: current week is 0, past two
        // months is 1.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.current_week).setContentDescription(R.string.current_week_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.past_2_months).setContentDescription(R.string.past_2_months_tab));

        // Selects the first tab so the current week view is the one shown on open.
        tabLayout.getTabAt(0).select();
    }
}
