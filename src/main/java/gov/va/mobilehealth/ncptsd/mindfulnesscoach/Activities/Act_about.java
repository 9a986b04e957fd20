/*
 * Shows the about screen. The installed version name goes into the version_x string, and the
 * toolbar becomes the action bar with an up arrow and the About title. The base context is swapped
 * for the US-locale, ViewPump-wrapped one. Both the back key and the up arrow record a
 * back-navigation event before the screen closes.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

/**
 * About screen opened from Settings: the app's name, its installed version and what it is for.
 */
public class Act_about extends Activity_Tracking {

    private Toolbar toolbar;
    private TextView txt_version;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources resolve through the base context, so the locale and font wrapping must happen
        // here, before setContentView inflates the layout.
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
        setContentView(R.layout.act_about);

        toolbar = findViewById(R.id.about_toolbar);
        txt_version = findViewById(R.id.about_txt_version);

        // Stays empty if the lookup throws, and the version line then shows the template with no
        // version in it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        txt_version.setText(getString(R.string.version_x, version));

        // Must come before the getSupportActionBar calls below, which configure this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.about);
        CommonUtils.setActivityTitle(this, getString(R.string.about));
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnalyticsTracker.trackBackNavigation();
            // Calls finish() directly rather than onBackPressed(), which would record a second
            // back-navigation event.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
