/*
 * Shows the user's current training level as a list of tasks and moves them to the next level once
 * every task is done. On every resume it reloads the current level from AppDatabase and runs
 * allDone. If the level is complete, it advances and saves the level, opens the feedback screen
 * and closes the host activity. Otherwise updateUI builds a flat list of header and task items,
 * whose order depends on the level number, and hands it to a new TrainingTaskAdapter2. The helper
 * is created in onCreateView, which the lifecycle runs before onResume, so onResume can use it.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_mindfulness_training_feedback;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.TrainingTaskAdapter2;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.Lesson;
import model.LevelItem;
import valrodor.Components.PageTrackingFragment;

import java.util.ArrayList;

public class MindfulnessTrainingFragment extends PageTrackingFragment {

	/**
	 * Host activity cast in onCreate; any host other than Act_tabs makes that cast fail.
	 */
	private Act_tabs activity;
	private TextView txt_level,txt_desc;
	private RecyclerView rView;

	private AppDatabase helper;
	/**
	 * Current level, reloaded on each resume so tasks finished on other screens are reflected;
	 * allDone and updateUI both read it and expect it non-null.
	 */
	private Lesson level;

	public MindfulnessTrainingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = (Act_tabs) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// === Inflate Layout
		View root = inflater.inflate(R.layout.frag_mindfulness_training,container, false);

		// === Init Elements from layout
		txt_level = root.findViewById(R.id.mindfulness_training_txt_level);
		txt_desc = root.findViewById(R.id.mindfulness_training_txt_description);

		// === Recycle View
		rView = root.findViewById(R.id.mindfulness_training_rview);
		// A vertical linear list; setHasFixedSize tells RecyclerView that item changes do not
		// resize the list view itself.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		rView.setLayoutManager(layoutManager);
		rView.setHasFixedSize(true);

		helper = new AppDatabase(getActivity());

		activity.hideFavicon();
		return root;
	}

	/**
	 * A missing (null) builds or practices list, an empty list, or a null track all count as done,
	 * so a level with none of them is complete. Example: builds [done, not done] makes
	 * builds_all_done false, so the result is false whatever the track and practices hold. Every
	 * item is checked; the loops do not stop at the first undone one.
	 */
	public boolean allDone(){
		boolean all_done = true;

		// check builds
		boolean builds_all_done = true;
		if (level.getBuilds() != null){
			for (int i=0;i<level.getBuilds().size();i++){
				if (!level.getBuilds().get(i).isDone())
					builds_all_done = false;
			}
		}
		all_done = all_done && builds_all_done;

		// check track
		boolean track_done = true;
		if (level.getTrack() != null)
			track_done = level.getTrack().isDone();

		all_done = all_done && track_done;

		// check practices
		boolean practice_all_done = true;
		if (level.getPractices() != null){
			for (int i=0;i<level.getPractices().size();i++){
				if (!level.getPractices().get(i).isDone())
					practice_all_done = false;
			}
		}
		all_done = all_done && practice_all_done;
		return all_done;
	}

	@Override
	public void onPause() {		
		super.onPause();
	}

	@Override
	public void onResume() {	
		// If no current level comes back, neither the completion check nor updateUI runs, and the
		// screen keeps whatever it showed before.
		level = helper.getCurLevel(getActivity());

		// ======== HANDLE COMPLETED LEVEL
		if (level!= null){
			if (allDone()){
				// The level is advanced and saved before the intent is built, so the getCurLevel
				// calls below already return the new level number.
				MindfulHelpers.setNextCurLevel(getActivity());
				MindfulHelpers.saveNewLevel(getActivity());
				Intent mIntent = new Intent(getActivity(),Act_mindfulness_training_feedback.class);
				// The completed level's feedback goes to the feedback screen, while new_level
				// carries the level just advanced to.
				mIntent.putExtra("content", level.getFeedback_arr());
				mIntent.putExtra("new_level", MindfulHelpers.getCurLevel(getActivity()));
				// Finishing level 14 flags the end of the program, e.g. level.getNumber() of 14
				// gives ended_program true.
				mIntent.putExtra("ended_program", (level.getNumber() == 14));
				// True only when the advance left the current level number equal to the one just
				// finished, e.g. 15 before and 15 after.
				mIntent.putExtra("reload_level_15", (level.getNumber() == MindfulHelpers.getCurLevel(getActivity())));

				startActivity(mIntent);
				// Finishing the host activity keeps the user from returning to a level that is
				// already complete.
				getActivity().finish();
			}else{
				updateUI();
			}
		}
		super.onResume();
	}

	public void updateUI(){


		// Level 15 shows a fixed "ongoing practice" label instead of "Level N"; any other number
		// shows, e.g., "Level 3" (label text plus a space plus the number).
		if (level.getNumber() == 15)
			txt_level.setText(getString(R.string.ongoing_practice));
		else 		
			txt_level.setText(getString(R.string.level)+" "+Integer.toString(level.getNumber()));
		txt_desc.setText(level.getDescription());

		// The list mixes header items, built from a title string, with the level's own task items;
		// a section is added only when its data is present, so no header ever appears without
		// tasks under it.
		ArrayList<LevelItem> items = new ArrayList<>();

		// === Add headers & items, depending on the level

		// Build Expertise
		if (level.getBuilds()!=null && !level.getBuilds().isEmpty()){
			// A header is added only for a non-null, non-empty builds list, followed by all of its
			// items.
			items.add(new LevelItem(getString(R.string.build_your_expertise))); // HEADER
			items.addAll(level.getBuilds()); // BUILDS
		}

		// order for levels 14 and 15: practices, then track
		if (level.getNumber() == 15 || level.getNumber() == 14){ // level 14 ends the program

			// Practices
			if (level.getPractices()!= null && !level.getPractices().isEmpty()){
				// Levels 14 and 15 list practices before the track; every other level uses the
				// opposite order below.
				items.add(new LevelItem(getString(R.string.practice))); // HEADER
				items.addAll(level.getPractices());// PRACTICES
			}

			// Track
			if (level.getTrack()!= null){
				// The track is a single item, so it needs only a null check, not an emptiness
				// check.
				items.add(new LevelItem(getString(R.string.track_progress))); // HEADER
				items.add(level.getTrack()); // TRACK TRAINING
			}		

		} else {

			// order for other levels: track, then practices

			// Track
			if (level.getTrack()!= null){
				items.add(new LevelItem(getString(R.string.track_progress))); // HEADER
				items.add(level.getTrack()); // TRACK TRAINING
			}
			
			// Practices
			if (level.getPractices()!= null && !level.getPractices().isEmpty()){
				// Same practices section as above, placed after the track for levels other than 14
				// and 15.
				items.add(new LevelItem(getString(R.string.practice))); // HEADER
				items.addAll(level.getPractices());// PRACTICES
			}
		}

		// A fresh adapter is built on every update; it receives this fragment as well as the
		// items.
		TrainingTaskAdapter2 adapter = new TrainingTaskAdapter2(getActivity(),this,items);
		rView.setAdapter(adapter);

	}

}
