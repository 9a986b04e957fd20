/*
 * Shows goal history in a pager with two tabs, current week and past month, over the list of
 * Reflection goals passed in under the "goals" extra. Each tab selection builds a fresh
 * GoalsPagerAdapter for the same goals with a period id (1 for the first tab, 2 for the second),
 * installs it and resets the page indicator to the first page. The indicator's accessibility
 * description is rewritten on every page change, so screen readers announce the current page
 * number. The activity closes at once when started without extras.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rd.PageIndicatorView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.GoalsPagerAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;

import contextwrap.LocaleContextWrapper;
import model.Reflection;
import analytics.AnalyticsTracker;
import valrodor.Components.Activity_Tracking;

public class Act_goal_history extends Activity_Tracking {
    private Toolbar toolbar;
    private ArrayList<Reflection> goals;
    private TabLayout tabLayout;
    private ViewPager container;
    private GoalsPagerAdapter adapter;
    private PageIndicatorView indicatorView;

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

        if (getIntent().getExtras() == null) {
            finish();
            // Returning here skips the cast and the view setup, which would otherwise run without
            // a goals list.
            return;
        }

        // Unchecked cast: the caller must put an ArrayList of Reflection under "goals", as
        // Act_goals does.
        goals = (ArrayList<Reflection>) getIntent().getSerializableExtra("goals");

        setContentView(R.layout.act_goal_history);

        // Set up UI references.
        toolbar = findViewById(R.id.goal_history_toolbar);
        tabLayout = findViewById(R.id.goal_history_tab_layout);
        container = findViewById(R.id.goal_history_container);
        indicatorView = findViewById(R.id.goal_history_pager_indicator);

        // A single goal gives a single page, so the indicator would only ever show one dot and is
        // removed from the layout.
        if (goals.size() == 1) {
            indicatorView.setVisibility(View.GONE);
        }

        setupTabs();

        container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so position 2 is announced as page 3 after the page
                // indicator label.
                indicatorView.setContentDescription(getString(R.string.page_indicator) + ", " + getString(R.string.page) + " " + Integer.toString(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // Sets the first-page announcement for the initial state, matching what onPageSelected
        // writes for position 0.
        indicatorView.setContentDescription(getString(R.string.page_indicator) + ", " + getString(R.string.page) + " " + Integer.toString(1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            AnalyticsTracker.trackBackNavigation();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.current_week).setContentDescription(R.string.current_week_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.past_month).setContentDescription(R.string.past_month_tab));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stays -1 only if a tab other than the two added above is selected; positions 0
                // and 1 map to ids 1 and 2.
                int id = -1;

                switch(tab.getPosition()) {
                    case 0:
                        AnalyticsTracker.trackEvent(getApplicationContext(), "22450");
                        id = 1;
                        break;

                    case 1:
                        AnalyticsTracker.trackEvent(getApplicationContext(), "22452");
                        id = 2;
                        break;
                }

                // A new adapter is built on each selection so the pager starts at the first page
                // for the chosen period, and the indicator and its description are reset to match.
                adapter = new GoalsPagerAdapter(getSupportFragmentManager());
                adapter.initialize(Act_goal_history.this, goals, id);
                container.setAdapter(adapter);
                indicatorView.setSelection(0);
                indicatorView.setContentDescription(getString(R.string.page_indicator) + ", " + getString(R.string.page) + " " + Integer.toString(1));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first tab may already be selected at this point, in which case select() reaches
        // onTabReselected, which does nothing; so the pager also gets the current-week adapter (id
        // 1, as for tab 0) directly below.
        tabLayout.getTabAt(0).select();

        GoalsPagerAdapter initialAdapter = new GoalsPagerAdapter(getSupportFragmentManager());
        initialAdapter.initialize(this, goals, 1);
        container.setAdapter(initialAdapter);
    }
}
