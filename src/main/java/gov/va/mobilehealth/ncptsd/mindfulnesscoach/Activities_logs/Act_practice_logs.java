/*
 * Lists the user's stored exercise logs, newest first, with a button to start a new entry and a
 * menu item that opens the graphs screen. onResume reloads every log from AppDatabase and calls
 * updateUI, so a log added in another screen shows up on return. updateUI switches between the
 * no-logs placeholder and the list and keeps the graph item's visibility matching whether any log
 * exists. The menu may be created before or after onResume, so both onCreateOptionsMenu and
 * updateUI set that visibility.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.PracticeLogAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import valrodor.Components.Activity_Tracking;

import model.ExerciseLog;

public class Act_practice_logs extends Activity_Tracking {
    private Toolbar toolbar;
    private RecyclerView rView;
    private FloatingActionButton btn_new_entry;
    private LinearLayout layout_no_logs;

    /**
     * Null until onCreateOptionsMenu runs, which can come after the first onResume; updateUI
     * checks for null for that reason.
     */
    private MenuItem item_graph;

    private AppDatabase helper;
    private ArrayList<ExerciseLog> practice_logs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_logs);

        toolbar = findViewById(R.id.practice_logs_toolbar);
        btn_new_entry = findViewById(R.id.practice_logs_btn_add);
        rView = findViewById(R.id.practice_logs_rview);
        layout_no_logs = findViewById(R.id.practice_logs_no_logs);

        LinearLayoutManager llManager = new LinearLayoutManager(this);
        rView.setLayoutManager(llManager);
        rView.setHasFixedSize(true);

        // Must be set here because onResume and onCreateOptionsMenu both read from it.
        helper = new AppDatabase(this);

        btn_new_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends no "open_list" extra, so Act_select_exercise reads that flag as false.
                Intent intent = new Intent(getApplicationContext(), Act_select_exercise.class);
                startActivity(intent);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_practice_logs, menu);

        item_graph = menu.findItem(R.id.action_logs_graph);

        // Sets the first visibility from the database; later reloads change it through updateUI.
        if (helper.hasAtLeastALog()) {
            item_graph.setVisible(true);
        } else {
            item_graph.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            AnalyticsTracker.trackBackNavigation();
            finish();
            return true;
        }

        if (id == R.id.action_logs_graph) {
            AnalyticsTracker.trackEvent(getApplicationContext(), "25957");
            Intent intent = new Intent(getApplicationContext(), Act_practice_logs_graphs.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate picks up logs written while this screen was in
        // the background; practice_logs is null until this line first runs, so updateUI must not
        // be called earlier.
        practice_logs = helper.getAllLogs();
        updateUI();
        super.onResume();
    }

    public void updateUI() {
        if (practice_logs.isEmpty()) {
            layout_no_logs.setVisibility(View.VISIBLE);
            rView.setVisibility(View.INVISIBLE);

            if (item_graph != null) {
                item_graph.setVisible(false);
            }

        } else {
            // Newest logs first
            Collections.sort(practice_logs, new Comparator<ExerciseLog>() {
                @Override
                public int compare(ExerciseLog lhs, ExerciseLog rhs) {
                    // Comparing rhs to lhs reverses the order: dates 100 and 200 sort as 200, then
                    // 100, so the newest log comes first.
                    return Long.valueOf(rhs.getDate()).compareTo(lhs.getDate());
                }
            });

            layout_no_logs.setVisibility(View.INVISIBLE);
            rView.setVisibility(View.VISIBLE);

            if (item_graph != null) {
                item_graph.setVisible(true);
            }
        }

        // A new adapter is set even when the list is empty, so the RecyclerView never keeps
        // showing logs from an earlier load.
        PracticeLogAdapter adapter = new PracticeLogAdapter(this, practice_logs);
        rView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen in these files wraps its base context this way so that resources load
        // through LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
}
