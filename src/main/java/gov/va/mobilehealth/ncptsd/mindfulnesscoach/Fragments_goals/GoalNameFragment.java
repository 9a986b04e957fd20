package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_new_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;

import valrodor.Components.PageTrackingFragment;

/**
 * First step of goal creation: the goal's name. The name is kept on the hosting Act_new_goal,
 * and Next is enabled only while the name is not empty. Next calls goOn, which moves on to
 * CreateGoalProgressFragment.
 */
public class GoalNameFragment extends PageTrackingFragment {

    private EditText edt_name;
    private Act_new_goal activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the host is Act_new_goal.
        activity = (Act_new_goal) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.frag_goal_name, container, false);
        edt_name = main.findViewById(R.id.goal_name_edt);

        edt_name.setHint(getHint());

        edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                activity.setTxt(name);
                // An empty name leaves Next disabled, so it cannot be saved.
                activity.setEdited(!name.isEmpty());
            }
        });

        return main;
    }

    /**
     * The example text shown in the empty name field, from assets/create_goal_hint.json.
     */
    public String getHint() {
        String json = AppUtils.readAssetsFile(getActivity(), Constants.FILE_CREATE_GOAL_HINT);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json).optString("hint", null);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Moves on to the progress step with the typed name and no progress chosen yet (-1).
     */
    public void goOn() {
        activity.setTxt(edt_name.getText().toString().trim());
        activity.setGoalProgress(-1);
        AppUtils.closeKeyboard(activity, edt_name);
        activity.goOn();
    }
}
