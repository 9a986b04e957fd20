/*
 * Shows the feedback page and wires its button to open an email app with a fixed recipient and
 * subject. onCreateView enlarges the second text and renders it from an HTML string resource.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import valrodor.Components.PageTrackingFragment;

/**
 * This page provides a way for the user to send feedback to the developers about what they
 * like or don't like about the app.
 */
public class SendFeedbackFragment extends PageTrackingFragment {

    private Button btn_send;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_send_feedback, container, false);

        btn_send = view.findViewById(R.id.send_feedback_btn_send);

        // Already converted to pixels, which is why the size below is set in COMPLEX_UNIT_PX.
        final int txtSize = getResources().getDimensionPixelSize(R.dimen.txt_xnormal);

        TextView txt2 = view.findViewById(R.id.send_feedback_txt_2);

        // Scaled to 1.1 times the base size; e.g. 40 px becomes 44.0 px.
        txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (txtSize * 1.1));
        // Rendered through fromHtml, so markup in the string resource shows as formatting.
        txt2.setText(AppUtils.fromHtml(getString(R.string.send_feedback_2)));

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept mailto,
                // with the recipient filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto",
                                "feedback@app-support.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Feedback about Mindfulness Coach Android app");
                // A chooser titled with the send_feedback string lets the user pick the email app
                // each time.
                startActivity(Intent.createChooser(emailIntent,
                        getString(R.string.send_feedback)));

            }
        });

        return view;
    }

}
