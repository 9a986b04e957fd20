/*
 * Shows the seated-practice setup screen under a toolbar whose up button closes it. A
 * SeatedPracticeIntroFragment, built from the seated-practice tool content and the minutes extra,
 * fills the container.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_seated_practice.SeatedPracticeIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import contextwrap.LocaleContextWrapper;

public class Act_s_p_settings extends AppCompatActivity {

	/**
	 * Static handle to the latest instance; onDestroy clears it only while it still points to this
	 * one.
	 */
	public static AppCompatActivity act;
	private Toolbar toolbar;

	// Attributes
	private int minutes;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}

	@Override
	public void onBackPressed() {

		// Analytics
		AnalyticsTracker.trackBackNavigation();

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Receiving the parameters
		if (getIntent().getExtras() == null) {
			finish();
		}
		// Defaults to 1 when absent; if there were no extras at all, finish() is pending but setup
		// still runs.
		minutes = getIntent().getIntExtra("minutes", 1);

		setContentView(R.layout.act_s_p_settings);

		// Views
		toolbar = findViewById(R.id.s_p_settings_toolbar);

		// Fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace swaps out any fragment already in the container.
		ft.replace(R.id.s_p_settings_container,
			SeatedPracticeIntroFragment.newInstance(ContentRepository.getTool(getApplicationContext(), Constants.TOOL_SEATED_PRACTICE), minutes, true));
		// Commits without throwing even if the activity state was already saved, at the cost that
		// the change may not be restored.
		ft.commitAllowingStateLoss();

		// Toolbar
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

		act = this;
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference, so the closed screen is not kept.
		if (act == this) {
			act = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// The up button logs back navigation the same way onBackPressed does, then closes the
			// screen.
			case android.R.id.home:

				// Analytics
				AnalyticsTracker.trackBackNavigation();

				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}

	}

}
