/*
 * Shows practice-log graphs in a ViewPager, with a two-tab TabLayout labelled current week and
 * past month. The pager and the tabs each update the other: a page change selects the matching
 * tab, and a tab tap moves the pager. The shared fromPager flag marks a tab selection that came
 * from the pager, so the tab listener does not move the pager back to the page it is already on.
 * onCreate also commits a transaction that replaces the pager's container with a
 * PracticeLogGraphFragment made with index 0.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.GraphPagerAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_logs.PracticeLogGraphFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

public class Act_practice_logs_graphs extends Activity_Tracking {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager container;

    /**
     * Set true in onPageSelected just before a tab is selected, and reset to false by
     * onTabSelected.
     */
    private boolean fromPager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_logs_graphs);

        toolbar = findViewById(R.id.practice_logs_graphs_toolbar);
        tabLayout = findViewById(R.id.practice_logs_graphs_tab_layout);
        container = findViewById(R.id.practice_logs_graphs_container);

        GraphPagerAdapter adapter = new GraphPagerAdapter(getSupportFragmentManager());
        // Runs before setAdapter so that the adapter is ready when the pager first asks it for
        // pages.
        adapter.initialize(this);
        container.setAdapter(adapter);
        container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                fromPager = true;
                // Relies on setupTabs having added a tab at this position.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs are added before the listener is registered, so when TabLayout auto-selects the
        // first tab, onTabSelected does not fire.
        setupTabs();


        replaceFragment(PracticeLogGraphFragment.newInstance(0), "");

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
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

    public void replaceFragment(Fragment fragment, String title) {
        // commit() schedules the transaction rather than running it at once; the title is used as
        // the fragment tag, which is "" in onCreate.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment, title).commit();
    }

    /**
     * Adds the tabs and their onselect behaviour
     */
    public void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.current_week).setContentDescription(R.string.current_week_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.past_month).setContentDescription(R.string.past_month_tab));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swipe to page 1: onPageSelected sets fromPager to true and selects tab 1, so
                // this branch is skipped and the flag is cleared. Tapping tab 1 instead leaves the
                // flag false, and the pager moves to page 1.
                if (!fromPager) {
                    container.setCurrentItem(tab.getPosition());
                }
                fromPager = false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
}
