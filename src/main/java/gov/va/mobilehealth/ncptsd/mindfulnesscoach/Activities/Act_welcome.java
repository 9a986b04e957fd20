/*
 * Shows a welcome screen whose body is built at runtime from an asset text file, with one continue
 * button that moves the user on to the training tutorial. Before leaving, it finishes itself and,
 * when one is recorded, the license agreement screen, so neither stays behind the tutorial in the
 * back stack. Back and toolbar home presses are logged as back navigations before the activity
 * closes.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import contextwrap.LocaleContextWrapper;
import analytics.AnalyticsTracker;
import valrodor.Components.Activity_Tracking;

public class Act_welcome extends Activity_Tracking {

    private Toolbar toolbar;
    private LinearLayout layout_content;
    private Button btn_continue;

    /**
     * Wraps the base context with LocaleContextWrapper before the activity uses it, so every
     * resource lookup below goes through the wrapped context.
     */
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

        setContentView(R.layout.act_welcome);

        // Set up UI references.
        toolbar = findViewById(R.id.welcome_toolbar);
        layout_content = findViewById(R.id.welcome_layout_content);
        btn_continue = findViewById(R.id.welcome_btn_continue);

        // The asset text is read first and then handed to the builder, which fills layout_content
        // with views using the given text size, padding and black text colour.
        String content = AppUtils.readAssetsFile(this, Constants.FILE_WELCOME);
        ContentLayoutBuilder.parseContentInLayout(this, getLayoutInflater(), layout_content, content,
                R.dimen.txt_xnormal, R.dimen.padding_medium, android.R.color.black);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Act_welcome.this, Act_training_tutorial.class);
                startActivity(i);

                // The static reference is non-null only while a license agreement activity has
                // recorded itself; finishing it here means back from the tutorial does not return
                // to it.
                if (Act_license_agreement.act != null) {
                    Act_license_agreement.act.finish();
                }

                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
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
}
