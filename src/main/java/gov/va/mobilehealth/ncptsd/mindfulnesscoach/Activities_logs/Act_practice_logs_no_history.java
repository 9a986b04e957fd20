/*
 * A placeholder screen whose only action is a button that opens the exercise picker with the
 * "open_list" extra set to true. At the end of onCreate the instance stores itself in the static
 * field activity, and the toolbar's home button and back both record a back navigation before
 * closing the screen.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

public class Act_practice_logs_no_history extends Activity_Tracking {

    private Toolbar toolbar;
    private FloatingActionButton btn_new;

    /**
     * Holds the instance whose onCreate ran most recently; nothing in this class resets it.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_logs_no_history);

        toolbar = findViewById(R.id.practice_logs_no_history_toolbar);
        btn_new = findViewById(R.id.practice_logs_no_history_btn_new);

        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Act_select_exercise.class);
                // True here, while Act_practice_logs sends no extra; Act_select_exercise passes
                // the flag on to ExerciseAdapter.
                intent.putExtra("open_list", true);
                startActivity(intent);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // Assigned only after the views and toolbar are set up.
        activity = this;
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
