/*
 * Pages through every picture saved in AppDatabase with ImagePagerAdapter, starting at the "pos"
 * extra, and records a screen view on each create. The up arrow and the Next item both end through
 * setTaskDone. Next also records its tracking id, which TrackingConfig resolves to a name or which
 * is recorded as it is. The back key only closes the screen, so it never marks the training task
 * done.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.ImagePagerAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;

import java.util.ArrayList;

import valrodor.Components.Activity_Tracking;

/**
 * The mindful looking exercise: the picture picked in Act_mindful_pictures ("pos") shown full
 * screen, with the other saved pictures a swipe away. Next ends the exercise like the other tools.
 */
public class Act_mindful_looking extends Activity_Tracking {

    private Toolbar toolbar;
    private ViewPager pager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        // Closes without setTaskDone, so no task is marked done and no tool log opens.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is missing, which opens the first picture.
        int pos = getIntent().getIntExtra("pos", 0);

        setContentView(R.layout.act_mindful_looking);
        toolbar = findViewById(R.id.mindful_looking_toolbar);
        pager = findViewById(R.id.mindful_looking_pager);

        ArrayList<Uri> images = new AppDatabase(this).getAllImages(this);
        // The adapter is set before setCurrentItem, which has no pages to move to otherwise; the
        // ViewPager clamps a pos past the last picture to the last one.
        pager.setAdapter(new ImagePagerAdapter(this, images));
        pager.setCurrentItem(pos);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        CommonUtils.setActivityTitle(this, getString(R.string.mindful_looking));
        getSupportActionBar().setTitle(R.string.mindful_looking);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // Recorded on every create, so a recreation such as a rotation counts as another view.
        AnalyticsTracker.trackScreen(getApplicationContext(), getString(R.string.mindful_looking));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tool, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                // The up arrow ends the exercise the same way as Next, only with a different
                // event.
                setTaskDone();
                return true;
            case R.id.action_tool_next:
                AnalyticsTracker.trackEvent(getApplicationContext(), "18758");
                setTaskDone();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * From training, the task is marked done and the tool log opens; otherwise the screen closes.
     */
    public void setTaskDone() {
        if (getIntent().getBooleanExtra("fromTraining", false)) {
            // The static reference may be null, so it is checked; when set, that screen is closed
            // so it does not stay under the tool log.
            if (Act_generic_tool.act != null)
                Act_generic_tool.act.finish();
            // The task is marked done before the tool log starts; the log receives the tool from
            // ContentRepository in the "tool" extra.
            MindfulHelpers.setDoneThing(getApplicationContext(), Constants.TOOL_MINDFUL_LOOKING);
            Intent intent = new Intent(getApplicationContext(), Act_tool_log.class);
            intent.putExtra("tool", ContentRepository.getTool(getApplicationContext(), Constants.TOOL_MINDFUL_LOOKING));
            startActivity(intent);
        }
        // Runs in both cases, so this screen never stays under the tool log.
        finish();
    }
}
