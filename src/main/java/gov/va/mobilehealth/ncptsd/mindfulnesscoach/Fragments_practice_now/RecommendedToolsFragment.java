/*
 * Shows the tools recommended for the user's current lesson level, sorted by name. The list is
 * loaded once in onCreateView, so unlike the other practice tabs it is not refreshed on resume.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_now;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.ToolsAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.Lesson;
import model.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecommendedToolsFragment extends Fragment {

	private RecyclerView rView;
	private Act_tabs activity;
	private ArrayList<Tool> tools;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = (Act_tabs) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_pn_recommended, container, false);

		this.rView = v.findViewById(R.id.pn_recommented_rview);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rView.setHasFixedSize(true);
		rView.setLayoutManager(layoutManager);

		AppDatabase helper = new AppDatabase(getActivity());
		Lesson l = helper.getCurLevel(getActivity());
		// When no level is stored yet, a new one is saved and read back before the tools are
		// parsed.
		if (l == null) {
			MindfulHelpers.saveNewLevel(getActivity());
			l = helper.getCurLevel(getActivity());
		}

		// The lesson decides which recommended tools are parsed. Sorting compares names with
		// String.compareTo, so the order is case-sensitive.
		this.tools = ContentRepository.parseRecommendedToolsFile(getActivity(), l);
		Collections.sort(this.tools, new Comparator<Tool>() {
			@Override
			public int compare(Tool lhs, Tool rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		// Called before the view is returned, so rView and tools are both already set.
		updateUI();
		return v;
	}

	public void updateUI() {
		// Each call replaces the adapter with a new one over the same list.
		ToolsAdapter adapter = new ToolsAdapter(this.activity, this.tools);
		rView.setAdapter(adapter);
	}
}
