/*
 * Full-screen dialog that shows download progress as an animated circle, with a status line and a
 * cancel button. setProgress and setText may be called before or after the view exists: they store
 * the value, onCreateView applies whatever is stored, and later calls also update the live views.
 * Cancel sends a stop-download broadcast and closes the dialog. show adds the fragment with a
 * commit that tolerates state loss.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.grabner.circleprogress.CircleProgressView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

public class DownloadDialogFragment extends DialogFragment{
    private CircleProgressView progressView;
    private AppCompatTextView txt;
    private AppCompatButton btn_cancel;
    /**
     * These fields hold values set before onCreateView so they can be shown once the view is
     * built; text starts empty and progress starts at 0.
     */
    private String text = "";
    private float progress = 0;

    public DownloadDialogFragment(){
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_frag_download, container, false);

        progressView = view.findViewById(R.id.download_pview);
        txt = view.findViewById(R.id.download_txt);
        btn_cancel = view.findViewById(R.id.download_btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only broadcasts ACTION_STOP_DOWNLOAD; stopping the download is left
                // to whatever receives it.
                Intent i = new Intent(Constants.ACTION_STOP_DOWNLOAD);
                getActivity().sendBroadcast(i);

                dismiss();
            }
        });

        // The title bar is removed, and a transparent window background means only the inflated
        // layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Spinning is stopped so the circle shows a value. It animates from 0 to the stored
        // progress over 350 ms, and the stored text is announced for TalkBack.
        progressView.stopSpinning();
        progressView.setValueAnimated(0, progress, 350);
        txt.setText(text);
        txt.announceForAccessibility(text);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions stretches the dialog window over the whole screen;
            // the null check skips this when there is no dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setProgress(float newProgress){
        // Before the view exists, the new value is only stored, so onCreateView shows the latest
        // progress.
        if(progressView != null) {
            // The circle animates from the previous stored value, for example 40 to 55 over 350
            // ms, and 55 then becomes the starting point for the next call.
            progressView.setValueAnimated(progress, newProgress, 350);
        }
        this.progress = newProgress;
    }

    public void setText(String text){
        this.text = text;

        // Before onCreateView, txt is null, so only the field changes and the text is shown and
        // announced later.
        if(txt != null) {
            txt.announceForAccessibility(text);
            txt.setText(text);
        }
    }

    // Adds the dialog without failing when the state has already been saved
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }
}
