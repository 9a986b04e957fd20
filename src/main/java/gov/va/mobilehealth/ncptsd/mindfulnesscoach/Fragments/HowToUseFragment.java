/*
 * Shows the how-to-use text: onCreateView reads the text asset named by Constants.FILE_HOW_USE and
 * hands it to ContentLayoutBuilder, which fills the content LinearLayout with views. The asset is
 * read and parsed again each time the view is created.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import valrodor.Components.PageTrackingFragment;

/**
 * This page provides the user with a description of the app and its functionality
 */

public class HowToUseFragment extends PageTrackingFragment {

    private LinearLayout layout_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_how_use, container, false);

        layout_content = (LinearLayout) view
                .findViewById(R.id.how_use_layout_content);

        String content = AppUtils.readAssetsFile(getActivity(),
                Constants.FILE_HOW_USE);

        // Text size and padding are passed as dimension resource ids and the colour as a colour
        // resource id, not as resolved values.
        ContentLayoutBuilder.parseContentInLayout(getActivity(),
                getActivity().getLayoutInflater(), layout_content, content,
                R.dimen.txt_xnormal, R.dimen.padding_large,
                android.R.color.black);

        return view;
    }

}
