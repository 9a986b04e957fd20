/*
 * Shows one chosen training level so the user can repeat its tasks, without any completion or
 * level-advance logic. newInstance stores the level number in the arguments, onCreate reads it
 * back, and onResume loads that level from AppDatabase before updateUI fills the list. The list
 * always orders sections as builds, track, then practices, each under a header, and uses
 * TrainingTaskAdapter. It reuses the current-level layout but hides its level header row.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_redo_training;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.TrainingTaskAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.Lesson;
import model.LevelItem;
import valrodor.Components.PageTrackingFragment;

import java.util.ArrayList;

public class RedoTrainingFragment extends PageTrackingFragment {

	private Act_redo_training activity;
	private TextView txt_level,txt_desc;
	private RecyclerView rView;

	private AppDatabase helper;
	private Lesson level;

	/**
	 * Level to show; stays 0 when there are no arguments or the key is missing.
	 */
	private int n_level;

	/**
	 * Stores the level number in the arguments Bundle so it survives recreation of the fragment.
	 */
	public static RedoTrainingFragment newInstance(int n_level){
		RedoTrainingFragment f = new RedoTrainingFragment();

		Bundle args = new Bundle();
		args.putInt("n_level", n_level);
		f.setArguments(args);

		return f;
	}

	public RedoTrainingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the tab fragments, this one must be hosted by Act_redo_training, or the cast
		// throws.
		activity = (Act_redo_training) getActivity();
		if (getArguments()!= null)
			n_level = getArguments().getInt("n_level");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// === Inflate Layout
		View root = inflater.inflate(R.layout.frag_mindfulness_training,container, false);

		// === Init Elements from layout
		txt_level = root.findViewById(R.id.mindfulness_training_txt_level);
		txt_desc = root.findViewById(R.id.mindfulness_training_txt_description);

		// === Recycle View
		rView = root.findViewById(R.id.mindfulness_training_rview);

		// hide practice level
		root.findViewById(R.id.mindfulness_training_level_layout).setVisibility(View.GONE);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		rView.setLayoutManager(layoutManager);
		rView.setHasFixedSize(true);

		// Created here and first used in onResume, which always runs after onCreateView.
		helper = new AppDatabase(getActivity());

		return root;
	}

	@Override
	public void onPause() {		
		super.onPause();
	}

	@Override
	public void onResume() {	
		// The level is looked up by number on every resume; updateUI reads it without a null
		// check.
		level = helper.getLevel(n_level);

		updateUI();

		super.onResume();
	}

	public void updateUI(){

		// The level text is still set even though its row was hidden in onCreateView.
		txt_level.setText(getString(R.string.level)+" "+Integer.toString(level.getNumber()));
		txt_desc.setText(level.getDescription());

		ArrayList<LevelItem> items = new ArrayList<LevelItem>();

		// === Add headers & items
		// 1) building, 2) track, 3) practice

		// 1.Build Expertise
		if (level.getBuilds()!=null && !level.getBuilds().isEmpty()){
			// A header is added only for a non-null, non-empty builds list.
			items.add(new LevelItem(getString(R.string.build_your_expertise))); // HEADER
			items.addAll(level.getBuilds()); // BUILDS
		}

		// 2.Track
		if (level.getTrack()!= null){
			// The track is a single item, so it only needs a null check.
			items.add(new LevelItem(getString(R.string.track_progress))); // HEADER
			items.add(level.getTrack()); // TRACK TRAINING
		}

		// 3.Practices
		if (level.getPractices()!= null && !level.getPractices().isEmpty()){
			// Practices always come last here, whatever the level number.
			items.add(new LevelItem(getString(R.string.practice))); // HEADER
			items.addAll(level.getPractices());// PRACTICES
		}

		// A new adapter is built on each update and receives this fragment along with the items.
		TrainingTaskAdapter adapter = new TrainingTaskAdapter(getActivity(),this,items);
		rView.setAdapter(adapter);

	}

}
