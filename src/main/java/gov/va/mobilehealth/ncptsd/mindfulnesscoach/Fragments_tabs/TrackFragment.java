/*
 * Tracking menu with three rows, each opening a separate screen: goals, practice logs, or
 * mindfulness mastery. For mastery, it checks the database on each tap and opens the history
 * screen if at least one mastery record exists, otherwise the no-history screen.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_no_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_goals;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_practice_logs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import valrodor.Components.PageTrackingFragment;

public class TrackFragment extends PageTrackingFragment implements View.OnClickListener {

	
	/**
	 * Row views, set in onCreateView and read by onClick to match the tapped view by id.
	 */
	private LinearLayout layout_my_goals,layout_track_mastery,layout_practice_logs;
	
	public TrackFragment() {
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.frag_track, container, false);
		
		layout_my_goals = root.findViewById(R.id.track_layout_my_goals);
		layout_track_mastery = root.findViewById(R.id.track_layout_track_mindfulness_mastery);
		layout_practice_logs = root.findViewById(R.id.track_layout_practice_logs);
		
		// All three rows share this fragment as listener, so onClick tells them apart by view id.
		layout_my_goals.setOnClickListener(this);
		layout_track_mastery.setOnClickListener(this);
		layout_practice_logs.setOnClickListener(this);
		return root;
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == layout_my_goals.getId()){
			Intent mIntent = new Intent(getActivity(), Act_goals.class);
			startActivity(mIntent);
		}
		if (v.getId() == layout_practice_logs.getId()){
			Intent mIntent = new Intent(getActivity(), Act_practice_logs.class);
			startActivity(mIntent);
		}
		if (v.getId() == layout_track_mastery.getId()){
			// A new database helper is created on each tap, so the check sees mastery records
			// saved since the last visit.
			AppDatabase helper = new AppDatabase(getActivity());
			// The result picks between two screens, e.g. no mastery records yet leads to
			// Act_assessment_no_history.
			if (helper.hasAtLeastAMastery()){
				Intent mIntent = new Intent(getActivity(), Act_assessment_history.class);
				startActivity(mIntent);
			}else{
				Intent mIntent = new Intent(getActivity(), Act_assessment_no_history.class);
				startActivity(mIntent);
			}		
		}
	}
}
