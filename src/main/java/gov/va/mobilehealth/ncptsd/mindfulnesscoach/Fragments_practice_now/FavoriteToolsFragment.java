/*
 * Shows the user's favorite tools, or an empty-state message when there are none. onResume
 * rebuilds the list each time. Favorites that are not downloadable are kept as stored, while
 * downloadable ones are replaced by a matching enabled entry from the downloadable tools.
 * Everything is then sorted by name and handed to updateUI.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_now;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.ToolAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.AudioTrack;
import model.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteToolsFragment extends Fragment {

	private RecyclerView rView;
	private Act_tabs activity;
	private AppDatabase helper;
	private TextView txt_empty;
	private ArrayList<Tool> okTools;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = (Act_tabs) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_pn_favorites, container, false);

		this.rView = v.findViewById(R.id.pn_favorites_rview);
		this.txt_empty = v.findViewById(R.id.pn_favorites_txt_empty);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		rView.setHasFixedSize(true);
		rView.setLayoutManager(layoutManager);
		// onResume uses this helper, so the view must be created before the first resume.
		this.helper = new AppDatabase(getActivity());

		return v;
	}

	@Override
	public void onResume() {
		this.okTools = new ArrayList<>();
		ArrayList<Tool> downloadableTools = helper.getDownloadableTools();
		ArrayList<Tool> alltools = helper.getAllFavoriteTools(getActivity());
		
		for (int i = 0; i < alltools.size(); i++){
			Tool favorite = alltools.get(i);
			if (favorite.isDownloadable()){
				Tool t = null;
				// Scans every downloadable tool. The break inside the track loop leaves only that
				// loop, so the scan goes on and a later match replaces t.
				for (int j = 0; j < downloadableTools.size(); j++){
					Tool tc = downloadableTools.get(j);
					// For a package, a favorite matches one of its tracks by id. That track is
					// wrapped in a one-track Tool carrying the package id and description.
					if (tc.getContents().size() > 1){ // package of tools
						for (int k = 0; k < tc.getContents().size(); k++){
							AudioTrack tck = tc.getContents().get(k);
							if (tck.getId() == favorite.getId() && tck.isEnabled()){
								ArrayList<AudioTrack> a = new ArrayList<AudioTrack>(); a.add(tck);
								t = new Tool(tc.getId(), tck.getName(),tck.getShort_name(),"tool",tc.getDescription(),tck.isEnabled(),a);
								break;
							}
						}
					} else if (tc.getId() == favorite.getId() && tc.isEnabled()){
						// A tool with one track, or with none, matches on its own id and is used
						// as is.
						t = tc;
						break;
					}
				}
				if (t != null){
					// Only an enabled matching downloadable tool is listed, else it is skipped.
					this.okTools.add(t);
				}
			} else {
				this.okTools.add(alltools.get(i));
			}
		}
		
		Collections.sort(this.okTools, new Comparator<Tool>() {
			@Override
			public int compare(Tool lhs, Tool rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		// updateUI reads okTools, so it must run after the list is built here.
		updateUI();
		super.onResume();
	}

	public void updateUI() {
		// An empty list leaves any previous adapter in place and hides the RecyclerView behind the
		// empty message.
		if (!this.okTools.isEmpty()) {
			ToolAdapter adapter = new ToolAdapter(this.activity, this.okTools);
			rView.setAdapter(adapter);
			rView.setVisibility(View.VISIBLE);
			txt_empty.setVisibility(View.GONE);
		} else {
			rView.setVisibility(View.GONE);
			txt_empty.setVisibility(View.VISIBLE);
		}
	}
}
