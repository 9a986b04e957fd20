/*
 * Shows the project team page: it reads a text file from the app's assets and has
 * ContentLayoutBuilder turn that text into views inside the team content container.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import valrodor.Components.PageTrackingFragment;

public class TeamFragment extends PageTrackingFragment {

   // ------------------------------------
   // *********** OBJECT FIELDS ***********
   // ------------------------------------

   private LinearLayout layout_content;

   // ------------------------------------
   // ********* LIFECYCLE METHODS *********
   // ------------------------------------

   /**
    * Default (empty) constructor. Required by the Android Framework to properly inflate the Fragment.
    */
   public TeamFragment() {
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.frag_team, container, false);

      layout_content = view.findViewById(R.id.team_layout_content);

      String txt = AppUtils.readAssetsFile(getActivity(), Constants.FILE_PROJECT_TEAM);
      // The builder receives the raw file text plus resource IDs for text size, padding and black
      // text colour, and adds the generated views to layout_content.
      ContentLayoutBuilder.parseContentInLayout(getActivity(), getActivity().getLayoutInflater(), layout_content, txt, R.dimen.txt_xnormal, R.dimen.padding_large, android.R.color.black);

      return view;
   }

}
