/*
 * Shows every exercise that ContentRepository parses, sorted by name, in a RecyclerView backed by
 * ExerciseAdapter. The "open_list" flag from the starting intent goes to the adapter unchanged:
 * the no-history screen sets it to true, and the log list leaves it out, so it reads false. The
 * instance publishes itself in the static act field at the end of onCreate and clears it in
 * onDestroy, but only while the field still points to this instance.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.ExerciseAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import valrodor.Components.Activity_Tracking;

import model.ExerciseItem;

/**
 * Class responsible for displaying a list of all the mindfulness exercises
 */
public class Act_select_exercise extends Activity_Tracking {

    /**
     * The AppCompatActivity's toolbar
     */
    private Toolbar toolbar;
    /**
     * The RecyclerView containing all the exercise items
     */
    private RecyclerView rView;
    /**
     * The list of all the mindfulness exercises
     */
    private ArrayList<ExerciseItem> tools;

    /**
     * A reference to this AppCompatActivity, cleared in onDestroy while it still holds this one.
     */
    public static AppCompatActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_exercise);

        // Stays false when the intent has no extras, as when started from Act_practice_logs.
        boolean openList = false;
        if (getIntent().getExtras() != null) {
            openList = getIntent().getBooleanExtra("open_list", false);
        }

        toolbar = findViewById(R.id.select_exercise_toolbar);
        rView = findViewById(R.id.select_exercise_rview);

        LinearLayoutManager llManager = new LinearLayoutManager(this);
        rView.setLayoutManager(llManager);
        rView.setHasFixedSize(true);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // Sorts by name so the list order does not depend on the order ContentRepository returns.
        tools = ContentRepository.parseToolsAndDurations(getApplicationContext());
        Collections.sort(tools, new Comparator<ExerciseItem>() {
            @Override
            public int compare(ExerciseItem lhs, ExerciseItem rhs) {
                // String.compareTo is case-sensitive, so upper-case names sort before lower-case
                // ones: "Zen" comes before "breath".
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // openList is passed on as is; this activity does not use it in any other way.
        ExerciseAdapter adapter = new ExerciseAdapter(this, tools, openList);
        rView.setAdapter(adapter);

        act = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance from clearing a newer one. Suppose A is
        // created, then B (so act is B); when A is destroyed, act stays B.
        if (act == this)
            act = null;
        super.onDestroy();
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
