/*
 * Hosts three switchable tool lists (Recommended, Favorites, All) under a tab bar, showing the
 * selected one as a child fragment. cur_fragment holds the chosen tab and is also the index of
 * that tab. Selecting a tab logs an event, sets cur_fragment and calls setFragment, which replaces
 * the child in the container. The openTools argument, read in onCreate, makes the All tab the
 * start tab and is passed on to AllToolsFragment.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_now.AllToolsFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_now.FavoriteToolsFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_now.RecommendedToolsFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import valrodor.Components.PageTrackingFragment;

public class PracticeNowFragment extends PageTrackingFragment {

	private Act_tabs activity;
	/**
	 * Index of the shown child, 0 to 2; it matches the tab positions because setupTabs adds the
	 * tabs in the same order as the FRAG_ constants.
	 */
	private int cur_fragment = 0;

	private static final int FRAG_RECOMMENDED = 0;
	private static final int FRAG_FAVORITES = 1;
	private static final int FRAG_ALL = 2;

	
	private TabLayout tablayout;
	private FrameLayout fr_container;

	/**
	 * Read from arguments in onCreate; false when the fragment was built without newInstance.
	 */
	private boolean openTools = false;
	
	/**
	 * Stores openTools in the arguments Bundle so onCreate can read it back, including after the
	 * fragment is recreated.
	 */
	public static PracticeNowFragment newInstance(boolean openTools) {
		PracticeNowFragment f = new PracticeNowFragment();
        Bundle args = new Bundle();
        args.putBoolean("openTools", openTools);
        f.setArguments(args);
        return f;
	}
	
	public PracticeNowFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = (Act_tabs) getActivity();
		if (getArguments()!= null)
			openTools = getArguments().getBoolean("openTools");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// === Inflate Layout
		View root = inflater.inflate(R.layout.frag_practice_now,container, false);

		// === Init Elements from layout
		tablayout = root.findViewById(R.id.practice_now_tablayout);
		fr_container = root.findViewById(R.id.practice_now_container);

		// === The following handles the case when the fragment is created in practice or tools tab
		// === The tools tab switches to the All tab when it is created 
		
		if (openTools)
			cur_fragment = FRAG_ALL;
		// setupTabs must run before setFragment because it needs the tab bar, and selecting a tab
		// there can already change cur_fragment and swap the child.
		setupTabs();
		setFragment();

		activity.hideFavicon();
		return root;
	}	

	@Override
	public void onResume() {
		// Reselects the tab for cur_fragment when the fragment resumes, so the tab bar again
		// matches the child that was last shown.
		switch (cur_fragment){
		case FRAG_RECOMMENDED:
			tablayout.getTabAt(0).select();
			break;
		case FRAG_FAVORITES:
			tablayout.getTabAt(1).select();
			break;
		case FRAG_ALL:
			tablayout.getTabAt(2).select();
			break;
		}
		super.onResume();
	}

	public void setFragment(){
		Fragment f = null;
		// The child fragment manager keeps the tool lists scoped to this fragment rather than to
		// the host activity.
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		// replace drops whatever child the container held, so only one tool list is shown at a
		// time; each call creates a new child instance.
		switch (cur_fragment){
		case FRAG_RECOMMENDED:
			f = new RecommendedToolsFragment();
			trans.replace(fr_container.getId(), f);
			break;
		case FRAG_FAVORITES:
			f = new FavoriteToolsFragment();
			trans.replace(fr_container.getId(), f);
			break;
		case FRAG_ALL:
			// Only the All list gets openTools passed on; the other two are built with no
			// arguments.
			f = AllToolsFragment.newInstance(openTools);
			trans.replace(fr_container.getId(), f);
			break;
		}
		
		// commit queues the transaction rather than running it right away, so the new child
		// appears a little later.
		trans.commit();
	}


	public void setupTabs(){


		// ===== Recommended Tab =====
		tablayout.addTab(tablayout.newTab().setText(R.string.recommended).setContentDescription(getString(R.string.recommended_tab)));


		// ===== Favorites Tab =====
		tablayout.addTab(tablayout.newTab().setText(R.string.favorites).setContentDescription(getString(R.string.favorites_tab)));


		// ===== All Tab =====
		tablayout.addTab(tablayout.newTab().setText(R.string.all).setContentDescription(getString(R.string.all_tab)));


		// A tab's position is used as the FRAG_ value directly, e.g. position 1 sets
		// FRAG_FAVORITES; each branch logs a fixed event id, records the tab and swaps the child.
		tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()){
				case FRAG_RECOMMENDED:
					AnalyticsTracker.trackEvent(getActivity(), "16850");
					cur_fragment = FRAG_RECOMMENDED;
					setFragment();
					break;
				case FRAG_FAVORITES:
					AnalyticsTracker.trackEvent(getActivity(), "16909");
					cur_fragment = FRAG_FAVORITES;
					setFragment();
					break;
				case FRAG_ALL:
					AnalyticsTracker.trackEvent(getActivity(), "16916");
					cur_fragment = FRAG_ALL;
					setFragment();
					break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {				
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {				
			}
		});

		// The listener is already attached here, so selecting a tab other than the current one
		// goes through onTabSelected and shows that tab's list.
		tablayout.getTabAt(cur_fragment).select();
	}

}
