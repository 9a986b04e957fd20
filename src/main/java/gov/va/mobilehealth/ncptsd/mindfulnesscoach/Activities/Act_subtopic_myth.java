/*
 * Presents mindfulness myths one at a time, with the matching "mythbuster" reply for each. The
 * pairs come from a JSON array held in the content of the LearnData "data" extra. The "see
 * another" button moves index forward. updateUI wraps index back to the first pair once it passes
 * the end, and announces the new pair for accessibility. Leaving the screen works through
 * controlDoneTask. When fromTraining is set, that method marks the entry done before finishing
 * after a short delay.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.LearnData;
import contextwrap.LocaleContextWrapper;
import analytics.AnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrodor.Components.Activity_Tracking;

public class Act_subtopic_myth extends Activity_Tracking {
	private Toolbar toolbar;
	private TextView txt_title, txt_mythbuster, txt_myth, txt_mythbuster_title, txt_myth_title;
	private Button btn_see_another;

	private LearnData data;
	/**
	 * Position of the pair on screen. Clicks only add one, and updateUI resets it to 0 once it
	 * reaches the array length.
	 */
	private int index = 0;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}

	/**
	 * Same exit logic as the plain subtopic screen: with fromTraining true it marks data's id done
	 * and finishes after 250 ms, otherwise it finishes at once.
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
		if(getIntent().getExtras() == null){
			finish();
			return;
		}
		setContentView(R.layout.act_subtopic_myth);
		
		toolbar = findViewById(R.id.subtopic_myths_toolbar);
		txt_title = findViewById(R.id.subtopic_myths_txt_title);
		txt_myth_title = findViewById(R.id.subtopic_myths_txt_myth_title);
		txt_mythbuster_title = findViewById(R.id.subtopic_myths_txt_mythbuster_title);
		txt_myth = findViewById(R.id.subtopic_myths_txt_myth);
		txt_mythbuster = findViewById(R.id.subtopic_myths_txt_mythbuster);
		btn_see_another = findViewById(R.id.subtopic_myths_btn_see_another);
		
		// The screen title is drawn at 1.2 times txt_xnormal in bold Lato, while the two section
		// headings keep the plain txt_xnormal pixel size.
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getResources().getDimensionPixelSize(R.dimen.txt_xnormal) * 1.2));
		txt_title.setTypeface(TypefaceCache.get(getApplicationContext(), "fonts/Lato-Bold.ttf"));
		txt_myth_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xnormal));
		txt_mythbuster_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xnormal));
		
		data = (LearnData)getIntent().getSerializableExtra("data");
		
		btn_see_another.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The increment may pass the last pair; updateUI does the wrap. Example: with
				// three pairs, index 2 becomes 3 and is then reset to 0.
				index += 1;
				updateUI(true);
			}
		});
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        
		// Passes false so nothing is announced when the screen first opens; only button presses
		// trigger speech.
		updateUI(false);
		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        AnalyticsTracker.trackScreen(this, "Mindfulness Practice Myths");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			AnalyticsTracker.trackBackNavigation();
			controlDoneTask();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Re-parses the content string on every call. Each array element must hold string fields
	 * "myth" and "mythbuster". If parsing fails, or a field or element is missing, the
	 * JSONException is only printed and the views keep their old text. An empty array also fails
	 * this way, because index 0 does not exist.
	 */
	public void updateUI(boolean bSpeakAgain){
		try{
			JSONArray json = new JSONArray(data.getContent());
			String strMyth, strMythBuster;
			if(index >= json.length()){
				index = 0;
			}
			JSONObject objMyth = json.getJSONObject(index);
			strMyth = objMyth.getString("myth");
			strMythBuster = objMyth.getString("mythbuster");
			
			txt_myth.setText(AppUtils.fromHtml(strMyth));
			// The content description is the same parsed HTML text, so screen readers read the
			// shown wording.
			txt_myth.setContentDescription(AppUtils.fromHtml(strMyth));
			txt_mythbuster.setText(AppUtils.fromHtml(strMythBuster));
			txt_mythbuster.setContentDescription(AppUtils.fromHtml(strMythBuster));
			if(bSpeakAgain){
				// The spoken text uses the raw strings rather than the HTML-parsed ones, with
				// "Myth" and "Myth Buster" labels before each part, and is announced through
				// txt_myth.
				StringBuilder strSpeak = new StringBuilder();
				strSpeak.append("Myth").append("\n");
				strSpeak.append(strMyth).append("     ").append("\n");
				strSpeak.append("Myth Buster").append("\n");
				strSpeak.append(strMythBuster);
				txt_myth.announceForAccessibility(strSpeak);
			}			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
