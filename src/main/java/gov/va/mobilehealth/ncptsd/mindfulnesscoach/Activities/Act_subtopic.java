/*
 * Shows one learn-topic entry that arrives as a serialized LearnData in the "data" extra. It
 * renders the entry's title in bold and hands its content to ContentLayoutBuilder to fill the
 * layout. The toolbar title is picked from the hundreds range of the entry id. Back and the
 * toolbar up arrow both exit through controlDoneTask. When the launch intent carries fromTraining
 * true, that method first marks the entry done. onCreate closes the screen at once if the intent
 * has no extras.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.LearnData;
import contextwrap.LocaleContextWrapper;
import analytics.AnalyticsTracker;

import valrodor.Components.Activity_Tracking;

public class Act_subtopic extends Activity_Tracking {
	private Toolbar toolbar;
	private TextView txt_title;
	private LinearLayout layout_content;

	/**
	 * Set only in onCreate from the "data" extra; controlDoneTask and updateUI read it without a
	 * null check, so both rely on onCreate having assigned it.
	 */
	private LearnData data;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}

	/**
	 * Picks one of three exits. With fromTraining true, it records the entry's id through
	 * MindfulHelpers.setDoneThing, then posts finish 250 ms later on a Handler for the current
	 * thread. Without that flag, or without any extras, it finishes immediately. Example: a launch
	 * with fromTraining true and id 412 stores 412 as done, then closes a quarter second later.
	 */
	public void controlDoneTask(){
		if(this.getIntent().getExtras() != null){
			if(this.getIntent().getBooleanExtra("fromTraining", false)){
				MindfulHelpers.setDoneThing(getApplicationContext(), data.getId());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 250);
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        controlDoneTask();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here keeps the rest of onCreate from inflating the layout or reading a "data"
		// extra that cannot be there.
		if(getIntent().getExtras() == null){
			finish();
			return;
		}
		setContentView(R.layout.act_subtopic);
		
		toolbar = findViewById(R.id.subtopic_toolbar);
		txt_title = findViewById(R.id.subtopic_txt_title);
		layout_content = findViewById(R.id.subtopic_layout_content);
		
		data = (LearnData)getIntent().getSerializableExtra("data");
		
		// The toolbar must become the support action bar before getSupportActionBar is used below.
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        
        // Each hundred block of ids maps to one section title, set both on the action bar and
        // through CommonUtils.setActivityTitle. Example: id 345 lies in 300–399 and gets the
        // benefits title. Ids below 200 or from 1000 up match no branch and keep the default
        // title.
        if(data.getId() >= 200 && data.getId() < 300){
        	getSupportActionBar().setTitle(R.string.getting_started);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.getting_started));
        }else if(data.getId() >= 300 && data.getId() < 400){
        	getSupportActionBar().setTitle(R.string.benefits);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.benefits));
        }else if(data.getId() >= 400 && data.getId() < 500){
        	getSupportActionBar().setTitle(R.string.cultivating);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.cultivating));
        }else if (data.getId() >= 500 && data.getId() < 600) {
			getSupportActionBar().setTitle(R.string.everyday_life);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.everyday_life));
		} else if (data.getId() >= 600 && data.getId() < 700) {
			getSupportActionBar().setTitle(R.string.difficult_emotions);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.difficult_emotions));
		} else if (data.getId() >= 700 && data.getId() < 800) {
			getSupportActionBar().setTitle(R.string.challenges);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.challenges));
		} else if (data.getId() >= 800 && data.getId() < 900) {
			getSupportActionBar().setTitle(R.string.growing_practice);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.growing_practice));
		}else if (data.getId() >= 900 && data.getId() < 1000) {
			getSupportActionBar().setTitle(R.string.faqs);
			CommonUtils.setActivityTitle(Act_subtopic.this, getString(R.string.faqs));
		}
        
		updateUI();
		// Runs after the title has been chosen, so the font is applied to the final title text.
		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        AnalyticsTracker.trackScreen(this, data.getTitle());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The up arrow takes the same exit as the system back button, including the analytics
		// event and the done-marking.
		case android.R.id.home:
			AnalyticsTracker.trackBackNavigation();
			controlDoneTask();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The title is wrapped in <b> tags and parsed as HTML. Its size is set in pixels to 1.1 times
	 * txt_xnormal; for example, 40 px gives 44.0. The content builder gets resource ids for text
	 * size and padding rather than pixel values.
	 */
	public void updateUI(){
		int nSize = getResources().getDimensionPixelSize(R.dimen.txt_xnormal);
		txt_title.setText(AppUtils.fromHtml("<b>"+data.getTitle()+"</b>"));
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(nSize * 1.1));
		ContentLayoutBuilder.parseContentInLayout(Act_subtopic.this, getLayoutInflater(), layout_content, data.getContent(), R.dimen.txt_xnormal, R.dimen.padding_large, android.R.color.black);
	}
}
