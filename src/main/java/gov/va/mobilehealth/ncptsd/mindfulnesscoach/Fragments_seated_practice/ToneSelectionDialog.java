/*
 * Builds a single-choice dialog from the tone asset names plus a final "null" entry and shows each
 * under the readable name from getToneNameFromFile. A click passes the chosen file name back to
 * the fragment and closes the dialog. initialize has to run before the dialog is shown, so the
 * current tone can be checked and a target fragment exists.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_seated_practice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user pick the tone that ends a seated practice among the files of assets/tools/tones,
 * or no tone ("null"), and hands the choice to the intro fragment's setTone.
 */
public class ToneSelectionDialog extends DialogFragment {

    private SeatedPracticeIntroFragment fragment;
    private String tone;

    public void initialize(SeatedPracticeIntroFragment fragment, String tone) {
        this.fragment = fragment;
        this.tone = tone;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> files = new ArrayList<>();
        try {
            String[] tones = requireContext().getAssets().list(Constants.DIR_TONES);
            if (tones != null) {
                // Sorted so the choices appear in alphabetical order of file name.
                Arrays.sort(tones);
                files.addAll(Arrays.asList(tones));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callers read the text "null" as no tone at all.
        files.add("null");

        // names and files share indexes, so a clicked position maps straight back to its file
        // name.
        String[] names = new String[files.size()];
        for (int i = 0; i < files.size(); i++)
            names[i] = MindfulHelpers.getToneNameFromFile(requireContext(), files.get(i));

        // If the current tone is not in the list, indexOf gives -1 and no item starts checked.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ending_tone)
                .setSingleChoiceItems(names, files.indexOf(tone), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment is set only through initialize; when it is null, the dialog
                        // just closes.
                        if (fragment != null)
                            fragment.setTone(files.get(which));
                        dismiss();
                    }
                })
                .create();
    }
}
