/*
 * Shows an assessment score and its per-question answers by hosting AssessmentResultsFragment, and
 * closes the whole assessment flow when the user leaves. onCreate finishes at once if the intent
 * has no extras. Otherwise it reads "points", "q_points" and "fromTraining" before inflating the
 * layout. The done handler and the home item both finish the screens held in the static act fields
 * of Act_assessment_no_history and Act_assessment_history, when set, and then this screen.
 * fromTraining decides whether done also records mastery as completed.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment.AssessmentResultsFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;

import model.QuizAnswer;

public class Act_assessment_results extends AppCompatActivity {

    private FrameLayout container;
    private Toolbar toolbar;
    /**
     * onCreate replaces this with the "points" extra, which falls back to 0, so -1 remains only
     * when extras are absent and the screen finishes.
     */
    private int points = -1;
    private ArrayList<QuizAnswer> q_points;
    /**
     * Comes from the "fromTraining" extra and can be changed through setFromTraining. It is read
     * only when done is tapped, so the value at that moment decides whether mastery is recorded.
     */
    private boolean fromTraining;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public boolean isFromTraining() {
        return fromTraining;
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour finishes only this screen, unlike done and home, which also
        // close the earlier assessment screens.
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras there is no score to show; returning here skips setContentView and the
        // fragment setup.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        points = getIntent().getIntExtra("points", 0);
        // If the extra is absent this is null, and it is handed to the fragment unchanged.
        q_points = (ArrayList<QuizAnswer>) getIntent().getSerializableExtra("q_points");
        fromTraining = getIntent().getBooleanExtra("fromTraining", false);

        setContentView(R.layout.act_assessment_results);

        toolbar = findViewById(R.id.assessment_results_toolbar);
        container = findViewById(R.id.assessment_results_container);
        AppCompatTextView txt_done = findViewById(R.id.assessment_results_txt_done);

        // A recreated screen keeps the restored fragment, which has already stored the result.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .replace(container.getId(), AssessmentResultsFragment.newInstance(points, q_points))
                    .commitAllowingStateLoss();
        // Order matters: mastery is recorded and the earlier screens are finished before the event
        // is tracked and this screen closes.
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromTraining()) {
                    // Only the done tap records TRACK_MINDFULNESS_MASTERY; back and home never do.
                    MindfulHelpers.setDoneThing(Act_assessment_results.this, Constants.TRACK_MINDFULNESS_MASTERY);
                }
                if (Act_assessment_no_history.act != null)
                    Act_assessment_no_history.act.finish();
                if (Act_assessment_history.act != null)
                    Act_assessment_history.act.finish();
                AnalyticsTracker.trackEvent(Act_assessment_results.this.getApplicationContext(),
                        "22560");
                Act_assessment_results.this.finish();
            }
        });

        setSupportActionBar(toolbar);
        // The up arrow is hidden, so done is the visible way out of this screen.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home branch mirrors done but neither records mastery nor sends the done event.
        switch (item.getItemId()) {
            //  Back key pressed
            case android.R.id.home:
                AnalyticsTracker.trackBackNavigation();
                if (Act_assessment_no_history.act != null)
                    Act_assessment_no_history.act.finish();
                if (Act_assessment_history.act != null)
                    Act_assessment_history.act.finish();
                Act_assessment_results.this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Must be called before done is tapped to affect whether mastery is recorded.
     */
    public void setFromTraining(boolean fromTraining) {
        this.fromTraining = fromTraining;
    }
}
