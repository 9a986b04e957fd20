/*
 * Hosts the assessment result pages in a ViewPager with a dot indicator. A timing value passed to
 * newInstance is stored in the fragment arguments, read back in onCreate and handed to
 * AssessmentPagerAdapter, which supplies the pages. The indicator's content description names the
 * skill on the current page for screen readers and is refreshed whenever a page is selected.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.AssessmentPagerAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

public class AssessmentContainerFragment extends Fragment {

   private static final String ARG_TIMING = "timing";

   private ViewPager pager;
   private PageIndicatorView indicator;

   private int timing;

   /**
    * Keeping timing in the arguments Bundle rather than only in a field lets it survive the system
    * recreating the fragment.
    */
   public static AssessmentContainerFragment newInstance(int timing) {
      AssessmentContainerFragment fragment = new AssessmentContainerFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_TIMING, timing);

      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if (getArguments() != null) {
         // Without arguments, timing stays at the int default of 0.
         timing = getArguments().getInt(ARG_TIMING);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.frag_assessment_container, container, false);

      pager = view.findViewById(R.id.assessment_graph_container_pager);
      indicator = view.findViewById(R.id.assessment_graph_container_pager_indicator);

      updateUI();
      return view;
   }

   public void updateUI() {
      // The child fragment manager is used because the pages are fragments nested inside this one.
      AssessmentPagerAdapter adapter = new AssessmentPagerAdapter(getChildFragmentManager());
      adapter.initialize(getActivity(), timing);
      pager.setAdapter(adapter);

      pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            indicator.setContentDescription(getString(R.string.page_indicator) + ", " + getString(R.string.page) + " " + getStringFromPage(position));
         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }
      });

      indicator.setViewPager(pager);
      // The listener reacts only to later page selections, so the description for the first page
      // is set here directly.
      indicator.setContentDescription(getString(R.string.page_indicator) + ", " + getString(R.string.page) + " " + getStringFromPage(0));
   }

   /**
    * Maps a page index to the skill it shows: 0 is being observant, 1 acting with awareness and 2
    * not judging yourself; every other index, including 3, gets the not-over-reacting label.
    */
   public String getStringFromPage(int pageNum) {
      String label = "";
      switch (pageNum) {
         case 0:
            label = getString(R.string.being_observant);
            break;
         case 1:
            label = getString(R.string.acting_with_awareness);
            break;
         case 2:
            label = getString(R.string.not_judging_yourself);
            break;
         default:
            label = getString(R.string.not_over_reacting);
            break;
      }
      return label;
   }
}
