/*
 * Shows an introduction screen whose body is built at runtime from an asset text file, laid out
 * into a container by ContentLayoutBuilder. Its button starts the assessment with the extra
 * "open_assessment_history" set to true. The static act reference follows the same pattern as the
 * history screen: it is set at the end of onCreate and cleared in onDestroy.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

public class Act_assessment_no_history extends Activity_Tracking {
	
	private Toolbar toolbar;
	private LinearLayout layout_content;
	private Button btn_take_assessment;
	
	/**
	 * Holds the most recently created instance. It is assigned at the end of onCreate and cleared
	 * in onDestroy while it still holds this instance.
	 */
	public static Activity act;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.trackBackNavigation();

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_assessment_no_history);
		
		
		//Get controls
		toolbar = findViewById(R.id.assessment_no_history_toolbar);
		layout_content = findViewById(R.id.assessment_no_history_layout);
		btn_take_assessment = findViewById(R.id.assessment_no_history_btn_take_assessment);
		
		//Get content from file
		try {
			String content = AppUtils.getStringFromAssets(getApplicationContext(), Constants.FILE_NO_HISTORY_ASSESSMENT);
			ContentLayoutBuilder.parseContentInLayout(this, getLayoutInflater(), layout_content, content,
					R.dimen.txt_xnormal, R.dimen.padding_large,
					android.R.color.black);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btn_take_assessment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Act_assessment.class);
				// The extra is read by Act_assessment. This launch sets it to true, while the
				// history screen's button sends no extras.
				intent.putExtra("open_assessment_history", true);
				startActivity(intent);
			}
		});
		
		// Setup toolbar in activity
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

		act = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so a newer instance that was created before
		// this one is destroyed keeps its reference.
		if (act == this)
			act = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the home/up item is handled here. Any other item goes to the superclass.
	    switch (item.getItemId()) {
	        case android.R.id.home:
				AnalyticsTracker.trackBackNavigation();
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
}
