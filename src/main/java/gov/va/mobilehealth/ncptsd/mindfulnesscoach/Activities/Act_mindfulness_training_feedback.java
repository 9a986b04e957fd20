/*
 * Congratulates the user after a training step and reports which milestone was reached. It shows a
 * fireworks image, a bold headline, and rich content from the "content" extra. Exactly one
 * tracking branch runs: ended_program beats reload_level_15, which beats a plain new level. The
 * reload branch also stores "done_level15" in shared preferences. Continue and back only close the
 * screen, and no result is returned to the caller.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

public class Act_mindfulness_training_feedback extends Activity_Tracking {

    private Toolbar toolbar;
    private LinearLayout layout_content;
    private ImageView img_fireworks;
    private TextView txt_congratulations;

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

        // Without extras there is nothing to show or track, so the screen closes before any layout
        // is set.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        String content = getIntent().getStringExtra("content");
        // Falls back to -1 and reaches trackNewLevel only when both flags below are false.
        int new_level = getIntent().getIntExtra("new_level", -1);
        boolean ended_program = getIntent().getBooleanExtra("ended_program", false);
        boolean reload_level_15 = getIntent().getBooleanExtra("reload_level_15", false);

        setContentView(R.layout.act_mindfulness_training_feedback);

        toolbar = findViewById(R.id.mindfulness_training_feedback_toolbar);
        layout_content = findViewById(R.id.mindfulness_training_feedback_layout_content);
        img_fireworks = findViewById(R.id.mindfulness_training_feedback_img_fireworks);
        txt_congratulations = findViewById(R.id.mindfulness_training_feedback_txt_congratulations);

        View btn_continue = findViewById(R.id.mindfulness_training_feedback_btn_continue);
        // Continue only closes this screen; all tracking has already happened in onCreate.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Act_mindfulness_training_feedback.this.finish();
            }
        });

        // we get the height of the fireworks based on the screen width
        int img_height = (int) (AppUtils.getScreenWidth(this) / 1.9);
        // Set during onCreate, before the first layout pass, so the new height is used when the
        // view is first measured.
        img_fireworks.getLayoutParams().height = img_height;
        // The headline is 1.2 times the txt_xnormal size; for example, 20 px becomes 24.0 px.
        float font_congratulations = (float) (getResources().getDimensionPixelSize(R.dimen.txt_xnormal) * 1.2);
        // COMPLEX_UNIT_PX keeps the value as already-computed pixels rather than scaling it again.
        txt_congratulations.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_congratulations);

        txt_congratulations.setTypeface(TypefaceCache.get(getApplicationContext(), "fonts/Lato-Bold.ttf"));

        ContentLayoutBuilder.parseContentInLayout(this, getLayoutInflater(), layout_content, content,
                R.dimen.txt_xnormal, R.dimen.padding_medium, android.R.color.black);

        // The branches are exclusive, so an ended program is never also tracked as a reload or a
        // new level.
        if (ended_program) {
            AnalyticsTracker.trackEndProgram(getApplicationContext());
        } else if (reload_level_15) {
            // apply() stores the flag asynchronously before the reload event is tracked.
            AppUtils.getSharedPreferencesEditor(getApplicationContext()).putBoolean("done_level15", true).apply();
            AnalyticsTracker.trackReloadLevel15(getApplicationContext());
        } else {
            AnalyticsTracker.trackNewLevel(getApplicationContext(), new_level);
        }

        setSupportActionBar(toolbar);
        // The toolbar shows neither an up arrow nor a title, so continue or back is the way out.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }
}
