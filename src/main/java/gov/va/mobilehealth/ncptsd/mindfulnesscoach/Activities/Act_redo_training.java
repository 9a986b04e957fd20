/*
 * Hosts RedoTrainingFragment for one training level given by the "n_level" extra and titles the
 * screen "Level N". onCreate finishes at once without extras, and a missing n_level falls back to
 * 1. The toolbar up item is routed through onBackPressed, so both paths log back navigation once.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.RedoTrainingFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

public class Act_redo_training extends AppCompatActivity {

    private FrameLayout container;
    private Toolbar toolbar;
    private int n_level;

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

        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        // Falls back to 1 when extras exist but carry no n_level.
        n_level = getIntent().getIntExtra("n_level", 1);

        setContentView(R.layout.act_redo_training);

        toolbar = findViewById(R.id.redo_training_toolbar);
        container = findViewById(R.id.redo_training_container);

        // For example, n_level 3 gives the level string plus " 3". The same text becomes the
        // fragment tag, the toolbar title and the activity title.
        String title = getString(R.string.level) + " " + Integer.toString(n_level);
        RedoTrainingFragment fragment = RedoTrainingFragment.newInstance(n_level);
        // replace runs on every onCreate, including recreation, so any restored fragment in the
        // container is swapped for a new one for the same level.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment, title).commitAllowingStateLoss();

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        CommonUtils.setActivityTitle(this, title);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Delegating to onBackPressed logs back navigation there and avoids tracking it
                // twice.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
