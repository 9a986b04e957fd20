/*
 * Lists the user's saved goals read from AppDatabase, ordered so goals with the most recorded
 * successes come first, and offers creating, deleting and graphing them. The list is reloaded from
 * the database in every onResume through updateUI, so goals added in Act_new_goal appear on return
 * without extra wiring. An intro layout replaces the list when there are no goals. The graph menu
 * item, which opens Act_goal_history with the current list, is hidden when the loaded list is
 * empty. The fromTraining flag from the launching intent is passed on to the list adapter.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContextMenuRecyclerView;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.GoalAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import contextwrap.LocaleContextWrapper;
import model.Reflection;
import analytics.AnalyticsTracker;
import valrodor.Components.Activity_Tracking;

public class Act_goals extends Activity_Tracking {

    private Toolbar toolbar;
    /**
     * Created in onCreate and used by updateUI, the delete dialog and the menu setup.
     */
    private AppDatabase helper;
    private LinearLayout layout_intro;
    private ContextMenuRecyclerView rView;
    private GoalAdapter adapter;
    private ArrayList<Reflection> goals;
    /**
     * Null until the options menu is created; updateUI checks for that because it can run first.
     */
    private MenuItem item_graph;
    /**
     * Stays false when the activity is started without extras.
     */
    private boolean fromTraining = false;

    private FloatingActionButton btn_add_new;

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

        setContentView(R.layout.act_goals);

        if (getIntent().getExtras() != null) {
            fromTraining = getIntent().getBooleanExtra("fromTraining", false);
        }

        // Set up UI references.
        toolbar = findViewById(R.id.goals_toolbar);
        layout_intro = findViewById(R.id.goals_intro_text);
        rView = findViewById(R.id.goals_rview);

        btn_add_new = findViewById(R.id.goals_btn_create_new);

        btn_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Act_new_goal.class);
                startActivity(i);
            }
        });

        helper = new AppDatabase(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rView.setLayoutManager(manager);
        rView.setHasFixedSize(true);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_goals, menu);
        item_graph = menu.findItem(R.id.action_goals_graph);
        // The menu can be created after the first updateUI, so visibility is also set here from
        // the database.
        if (!helper.hasAtLeastGoal()) {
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
        if (id == R.id.action_goals_graph) {
            AnalyticsTracker.trackEvent(getApplicationContext(), "22433");
            Intent i = new Intent(this, Act_goal_history.class);
            // Passes the list as currently loaded and sorted; Act_goal_history casts it back to an
            // ArrayList of Reflection.
            i.putExtra("goals", goals);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume keeps the list in step with additions, edits and deletions
        // made in other screens.
        updateUI();
        super.onResume();
    }

    /**
     * pos is the goal's index in the sorted goals list the current adapter shows, so it must come
     * from that same list instance.
     */
    public void showReallyDelete(final int pos) {
        AppUtils.getAlertDialogBuilder(this, getString(R.string.really_delete_goal))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The id is read before the entry is removed; the database row goes first, then
                // the in-memory entry, then the adapter is told to redraw.
                helper.deleteGoal(goals.get(pos).getId());
                goals.remove(pos);
                adapter.notifyDataSetChanged();

                // Deleting the last goal switches to the intro layout the same way updateUI does
                // for an empty list.
                if (goals.isEmpty()) {
                    layout_intro.setVisibility(View.VISIBLE);
                    rView.setVisibility(View.INVISIBLE);
                }

                dialog.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public void updateUI() {
        goals = helper.getAllGoals();

        if (item_graph != null) {
            if (goals.size() == 0) {
                item_graph.setVisible(false);
            } else {
                item_graph.setVisible(true);
            }
        }

        // Sorts by success count, highest first: with lhs at 5 successes and rhs at 2,
        // Integer.compare(2, 5) is -1, so the 5-success goal sorts ahead; ties keep their database
        // order because Collections.sort is stable.
        Collections.sort(goals, new Comparator<Reflection>() {
            @Override
            public int compare(Reflection lhs, Reflection rhs) {
                return Integer.compare(rhs.getSuccesses().size(), lhs.getSuccesses().size());
            }
        });

        // INVISIBLE rather than GONE keeps the list's space in the layout while the intro is
        // shown.
        if (goals.isEmpty()) {
            layout_intro.setVisibility(View.VISIBLE);
            rView.setVisibility(View.INVISIBLE);
        } else {
            layout_intro.setVisibility(View.GONE);
            rView.setVisibility(View.VISIBLE);
        }

        // A new adapter is bound to the freshly loaded list on each update, so the indexes
        // showReallyDelete receives refer to this list.
        adapter = new GoalAdapter(this, goals, fromTraining);
        rView.setAdapter(adapter);
    }
}
