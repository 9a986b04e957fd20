/*
 * Shows the "build expertise" menu: nine tappable topic rows, each opening a learning page.
 * onCreateView inflates the layout, looks up the rows and registers the fragment as their shared
 * click listener. onClick matches the tapped row by view id, logs an analytics event, builds a
 * LearnFragment for that topic and pushes it onto the host activity's fragment stack. It relies on
 * the Act_tabs reference taken in onCreate, so it must be hosted by that activity.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import learn.LearnFragment;
import valrodor.Components.PageTrackingFragment;

public class ExpertiseFragment extends PageTrackingFragment implements View.OnClickListener {

	/**
	 * Host activity, cast once in onCreate; it hides the favicon and pushes topic pages, so an
	 * activity of any other type makes that cast throw ClassCastException.
	 */
	private Act_tabs activity;

	/**
	 * The nine topic rows; they stay null until onCreateView runs, and onClick reads their ids, so
	 * clicks are only possible once the view exists.
	 */
	private LinearLayout layout_learn_minfulness,layout_getting_started,layout_benefits,layout_cultivating,layout_everyday_life,
	layout_difficult_emotions,layout_mindfulness_challenging,layout_growing_practice,layout_faq;

	public ExpertiseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity() is already non-null in onCreate because the fragment is attached before it
		// is created, so the cast can run before super.onCreate.
		activity = (Act_tabs) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.frag_expertise, container, false);

		layout_learn_minfulness = root.findViewById(R.id.expertise_learn_mindfulness);
		layout_getting_started = root.findViewById(R.id.expertise_gettings_started);
		layout_benefits = root.findViewById(R.id.expertise_benefits_mindfulness);
		layout_cultivating = root.findViewById(R.id.expertise_cultivating_mindfulness);
		layout_everyday_life = root.findViewById(R.id.expertise_mindfulness_in_life);
		layout_difficult_emotions = root.findViewById(R.id.expertise_mindfulness_for_difficult_emotions);
		layout_mindfulness_challenging = root.findViewById(R.id.expertise_mindfulness_challenging);
		layout_growing_practice = root.findViewById(R.id.expertise_growing_mindfulness_practice);
		layout_faq = root.findViewById(R.id.expertise_growing_faq);

		// Every row shares this fragment as its listener, so onClick has to tell the rows apart by
		// comparing view ids.
		layout_learn_minfulness.setOnClickListener(this);
		layout_getting_started.setOnClickListener(this);
		layout_benefits.setOnClickListener(this);
		layout_cultivating.setOnClickListener(this);
		layout_everyday_life.setOnClickListener(this);
		layout_difficult_emotions.setOnClickListener(this);
		layout_mindfulness_challenging.setOnClickListener(this);
		layout_growing_practice.setOnClickListener(this);
		layout_faq.setOnClickListener(this);

		// Runs on each view creation, including when the view is rebuilt after returning from a
		// pushed topic page.
		activity.hideFavicon();
		return root;
	}

	@Override
	public void onClick(View v) {
		// The nine checks are separate ifs, not else-ifs; since each row has its own id in the
		// layout, at most one branch runs per tap.
		if (v.getId() == layout_learn_minfulness.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.learn_about_mindfulness));
			// Each branch pairs a content constant with a header drawable, e.g. this row gives
			// LEARN_MINDFULNESS with R.drawable.learn, and all branches set the same parent name,
			// build_expertise, before pushing.
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_MINDFULNESS,R.drawable.learn);
			fragment.setParent_name(getString(R.string.build_expertise));
			// The second argument is the title used for the pushed page; it differs from the
			// analytics string logged above.
			activity.addFragmentToStack(fragment, getString(R.string.learn));		
		}
		if (v.getId() == layout_getting_started.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.getting_started_mindfulness));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_GETTING_STARTED,R.drawable.getting_started);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.getting_started));		
		}
		if (v.getId() == layout_benefits.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.benefits_mindfulness));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_BENEFITS,R.drawable.benefits);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.benefits));		
		}
		if (v.getId() == layout_cultivating.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.cultivating_mindfulness));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_CULTIVATING,R.drawable.cultivating);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.cultivating));		
		}	
		if (v.getId() == layout_everyday_life.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.mindfulness_in_everyday_life));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_MINDF_IN_LIFE,R.drawable.everyday_life);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.everyday_life));		
		}
		if (v.getId() == layout_difficult_emotions.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.minduflness_for_difficult_emotions));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_MINDF_IN_DIFFICULT,R.drawable.difficult_emotions);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.difficult_emotions));		
		}	
		if (v.getId() == layout_mindfulness_challenging.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.when_mindfulness_seems_challenging));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_MINDFULNESS_CHALLENGING,R.drawable.challenges);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.challenges));		
		}
		if (v.getId() == layout_growing_practice.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.growing_your_mindfulness_practice));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_GROWING_MINDFULLNESS,R.drawable.growing_your_mindfulness_practice);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.growing_practice));		
		}
		// The FAQ row is wired to R.id.expertise_growing_faq in onCreateView, so its id is what
		// this check matches.
		if (v.getId() == layout_faq.getId()){
			AnalyticsTracker.trackEvent(getString(R.string.frequently_asked_questions));
			PageTrackingFragment fragment = LearnFragment.newInstance(Constants.LEARN_FAQ,R.drawable.faq);	
			fragment.setParent_name(getString(R.string.build_expertise));
			activity.addFragmentToStack(fragment, getString(R.string.faqs));		
		}			
	}
}
