/*
 * Shows the license text from an asset file. On accept, it marks the first run as done and opens
 * the welcome screen. onCreate lays the text from Constants.FILE_LICENSE into views with
 * CommonUtils.setTextsInLayout, then publishes itself in the static act field so other screens can
 * finish it. onDestroy clears that field only while it still points to this instance, so a newer
 * instance's reference survives an older one's destruction. Accepting does not finish this screen
 * itself.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

public class Act_license_agreement extends Activity_Tracking implements View.OnClickListener {

    /**
     * Static reference to this screen so others can finish it; assigned near the end of onCreate
     * and cleared in onDestroy while it still holds this screen.
     */
    public static Activity act;
    /**
     * The accept button's id is compared in onClick to tell it apart from other clicks routed to
     * this listener.
     */
    private Button btn_accept;

    private Toolbar toolbar;
    private LinearLayout layout_texts;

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
    public void onClick(View view) {
        // Only the accept button acts; any other view sent here is ignored.
        if (view.getId() == btn_accept.getId()) {
            // Recorded before the welcome screen starts. Act_splash checks AppUtils.isFirstTimeApp
            // to decide whether to show this screen again.
            AppUtils.setFirstTimeApp(Act_license_agreement.this);

            // go to main
            Intent i = new Intent(this, Act_welcome.class);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_license_agreement);

        toolbar = findViewById(R.id.license_toolbar);

        layout_texts = findViewById(R.id.license_layout_texts);
        btn_accept = findViewById(R.id.license_btn_accept);
        btn_accept.setOnClickListener(this);

        // The license file is read from assets on every creation and split into views inside
        // layout_texts.
        String text = AppUtils.readAssetsFile(Act_license_agreement.this, Constants.FILE_LICENSE);
        CommonUtils.setTextsInLayout(getApplicationContext(), layout_texts, text,
                R.dimen.txt_xnormal, R.dimen.padding_medium, android.R.color.black);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        act = Act_license_agreement.this;
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference when an older instance is
        // destroyed later.
        if (act == this)
            act = null;
        super.onDestroy();
    }
}
