/*
 * Shows the full list of practice tools in a vertical RecyclerView. onResume reparses the bundled
 * tool list. updateUI then, when downloadable tools are enabled, merges in the downloaded ones,
 * sorts by name and appends the rest under a header entry before scrolling to a saved position.
 * The scroll listener keeps that position current. The openTools argument from newInstance makes
 * the first rebuild jump to the section of tools not yet downloaded.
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
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.ToolsAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.AudioTrack;
import model.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllToolsFragment extends Fragment {

	private RecyclerView rView;
	private LinearLayoutManager layoutManager;
	private Act_tabs activity;
	private ArrayList<Tool> tools;
	
	/**
	 * Read from the arguments in onCreate and cleared at the end of updateUI, so it affects only
	 * the first list build.
	 */
	private boolean openTools = false;
	// List position restored when the list is rebuilt.
	private int lastToolIndex = 0;
	
	public static AllToolsFragment newInstance(boolean openTools){
		AllToolsFragment fragment = new AllToolsFragment();
		Bundle args = new Bundle();
        args.putBoolean("openTools", openTools);
        fragment.setArguments(args);		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept for the adapters built in updateUI; the host activity must be an Act_tabs or this
		// cast throws.
		activity = (Act_tabs) getActivity();
		if(getArguments() != null){
			openTools = getArguments().getBoolean("openTools");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_pn_all, container, false);

		rView = v.findViewById(R.id.pn_all_rview);
		this.layoutManager = new LinearLayoutManager(this.getActivity());
		this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		rView.setHasFixedSize(true);
		rView.setLayoutManager(this.layoutManager);
		rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Records the first visible row on every scroll, so the next rebuild can return to
				// it even though it replaces the adapter.
				lastToolIndex = layoutManager.findFirstVisibleItemPosition();
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reparsed on every resume because updateUI appends to it in place; reusing
		// the old list would add the downloaded entries a second time.
		this.tools = ContentRepository.parseToolFile(this.getActivity());
		updateUI();
	}

	public void updateUI() {
		
		
		if (ToolSettings.areDownloadableToolsEnabled(getActivity())) {
			AppDatabase helper = new AppDatabase(getActivity());
			ArrayList<Tool> downloadableTools = helper.getDownloadableTools();
			
			for (int i = 0; i < downloadableTools.size(); i++){
				Tool tool = downloadableTools.get(i);
				
				// A single-track tool moves to the main list once downloaded. i is stepped back
				// after the removal so the element that shifted into slot i is not skipped.
				if (tool.getContents().size() == 1){ // Is a single file tool
					if (ToolSettings.checkForDownloaded(getActivity(), tool, tool.getContents().get(0))){
						this.tools.add(tool);
						downloadableTools.remove(i);
						i--;
					}
				} 
				else {
					// Each downloaded track of a package becomes its own one-track Tool under the
					// package id. The package itself stays in the undownloaded list until all of
					// its tracks are present.
					for (int j = 0; j < tool.getContents().size(); j++){ // Is a package of several tracks
						AudioTrack track = tool.getContents().get(j);
						if (ToolSettings.checkForDownloaded(getActivity(), tool, track)){
							ArrayList<AudioTrack> parts = new ArrayList<>();
							parts.add(track);
							Tool t = new Tool(tool.getId(), track.getName(),
									track.getShort_name(),"package",tool.getDescription(),
									track.isEnabled(),parts);
							this.tools.add(t);
						}
					}
					
					if (ToolSettings.checkForAllDownloaded(getActivity(), tool.getId(), tool.getContents())){
						downloadableTools.remove(i);
						i--;
					}
				}
			} 
			
			// Sorting happens before the header is added, so the header and the undownloaded tools
			// stay at the end in database order.
			Collections.sort(this.tools, new Comparator<Tool>() {
				@Override
				public int compare(Tool lhs, Tool rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
			});
			
			if (!downloadableTools.isEmpty()){
				this.tools.add(new Tool(getString(R.string.additional_tools)));
				if(openTools){
					// Index of the first undownloaded tool, right after the header: with 5 sorted
					// tools, the header lands at index 5 and size() gives 6.
					lastToolIndex = this.tools.size();
				}
				this.tools.addAll(downloadableTools);
			}

			ToolsAdapter adapter = new ToolsAdapter(this.activity, this.tools);
			rView.setAdapter(adapter);
			rView.getLayoutManager().scrollToPosition(lastToolIndex);
			
		} 
		else {
			// With downloadable tools off, only the parsed list is shown, in parsed order.
			ToolsAdapter adapter = new ToolsAdapter(this.activity, this.tools);
			rView.setAdapter(adapter);
			rView.getLayoutManager().scrollToPosition(lastToolIndex);
		}
		openTools = false;
	}
}
