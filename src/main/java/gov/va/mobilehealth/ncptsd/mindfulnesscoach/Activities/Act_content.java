/*
 * Renders a titled page of rich content into a LinearLayout through ContentLayoutBuilder. The text
 * comes either from a string passed in the intent or, when that is absent, from an asset file
 * named in the intent. Callers pass DATA_TITLE plus one of DATA_CONTENT or DATA_FILE, and inline
 * content wins over the file. If neither yields text, the screen finishes right after building its
 * toolbar.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.HashMap;
import java.util.Map;

import valrodor.Components.Activity_Tracking;

public class Act_content extends Activity_Tracking {

    /**
     * Intent extra keys are public so launching code uses the same names the screen reads.
     */
    public static final String DATA_TITLE = "title";
    public static final String DATA_FILE = "file";
    public static final String DATA_CONTENT = "content";

    private Toolbar toolbar;
    private LinearLayout layout_content;

    private String title, file, content;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }

        title = getIntent().getStringExtra(DATA_TITLE);
        file = getIntent().getStringExtra(DATA_FILE);
        content = getIntent().getStringExtra(DATA_CONTENT);

        //Layout
        setContentView(R.layout.act_content);
        toolbar = findViewById(R.id.content_toolbar);
        layout_content = findViewById(R.id.content_layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The same title string is shown in the toolbar and passed to
        // CommonUtils.setActivityTitle.
        getSupportActionBar().setTitle(title);

        CommonUtils.setActivityTitle(this, title);

        // The asset file is read only when no inline content was passed.
        if (content == null) {
            try {
                content = AppUtils.getStringFromAssets(getApplicationContext(), file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (content != null) {
            // Text size, padding and colour are passed as resource ids for the builder to resolve.
            ContentLayoutBuilder.parseContentInLayout(this, getLayoutInflater(), layout_content,
                    content, R.dimen.txt_xnormal, R.dimen.padding_large, android.R.color.black);
            Map<String, String> params = new HashMap<>();
            params.put(DATA_CONTENT, title);
        } else {
            // Reached when neither the extra nor the asset produced text, so an empty page is
            // closed instead of shown.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes only this screen after logging back navigation.
        switch (item.getItemId()) {
            //  Back key pressed
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                Act_content.this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }
}
