/*
 * Shows a fixed explanation page whose toolbar title, heading and body all arrive as string
 * resource ids in int extras. onCreate finishes without extras. Otherwise it sets both texts,
 * makes the heading bold with Lato-Bold, and uses the toolbar title also as the activity title.
 * Back and the home item both track back navigation before closing.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

public class Act_it_means extends Activity_Tracking {

    private Toolbar toolbar;
    private TextView txt_what, txt;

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

        // Without extras there are no resource ids to show, so the screen closes before any layout
        // is set.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        // Each id falls back to -1 and is passed straight to setText or getString, so callers must
        // supply all three as valid string resource ids.
        int toolbar_title = getIntent().getIntExtra("toolbar_title", -1);
        int title = getIntent().getIntExtra("title", -1);
        int text = getIntent().getIntExtra("text", -1);

        setContentView(R.layout.act_it_means);

        toolbar = findViewById(R.id.it_means_toolbar);
        txt_what = findViewById(R.id.it_means_txt_title);
        txt = findViewById(R.id.it_means_txt);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The typeface is fetched through TypefaceCache by asset path rather than created on each
        // call.
        txt_what.setTypeface(TypefaceCache.get(getApplicationContext(), "fonts/Lato-Bold.ttf"));
        txt_what.setText(title);
        txt.setText(text);

        getSupportActionBar().setTitle(toolbar_title);
        // getString turns the resource id into the String that CommonUtils.setActivityTitle takes.
        CommonUtils.setActivityTitle(this, getString(toolbar_title));
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes only this screen after logging back navigation.
        switch (item.getItemId()) {
            //  Back key pressed
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                Act_it_means.this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
