/*
 * Shows one topic screen. newInstance packs the asset path and the header drawable id into the
 * fragment's arguments, and onCreate copies them into fields. onCreateView then sets the header,
 * parses the asset file through ContentRepository and gives the items to a LearnAdapter together
 * with this fragment. clickedSubtopic picks the activity for a subtopic and sends the subtopic to
 * it.
 */
package learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_subtopic_myth;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.LearnAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import model.LearnData;
import valrodor.Components.PageTrackingFragment;

/**
 * One Build Expertise topic: its header picture and the list of its subtopics, read from the
 * topic's asset file. A subtopic opens Act_subtopic, or Act_subtopic_myth when its content is a
 * list of myths.
 */
public class LearnFragment extends PageTrackingFragment {

    /**
     * Asset file to parse; it is set only from the arguments, so it stays null if the fragment was
     * built without them.
     */
    private String path;
    /**
     * Drawable resource id for the header; it stays 0 when no arguments were given.
     */
    private int drawable;

    /**
     * Both values go into the arguments bundle, which the framework restores when it recreates the
     * fragment through the empty constructor.
     */
    public static LearnFragment newInstance(String path, int drawable) {
        LearnFragment f = new LearnFragment();

        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("drawable", drawable);
        f.setArguments(args);

        return f;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the values
     * come back through onCreate.
     */
    public LearnFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            path = getArguments().getString("path");
            drawable = getArguments().getInt("drawable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_learn, container, false);

        ImageView img_header = root.findViewById(R.id.learn_img_header);
        RecyclerView rView = root.findViewById(R.id.learn_rview);

        img_header.setImageResource(drawable);
        rView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The file is parsed on the main thread each time the view is built, for example when
        // returning from the back stack.
        ArrayList<LearnData> items = ContentRepository.parseLearnFile(getActivity(), path);
        rView.setAdapter(new LearnAdapter(getActivity(), this, items));

        return root;
    }

    public void clickedSubtopic(LearnData data) {
        Intent intent;
        // The activity is chosen from the content alone, not from the title or id.
        if (isMyths(data)) {
            intent = new Intent(getActivity(), Act_subtopic_myth.class);
        } else {
            intent = new Intent(getActivity(), Act_subtopic.class);
        }
        // LearnData is Serializable, so the whole subtopic travels in the extra under the key
        // "data".
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * A myths subtopic holds a JSON array of {"myth", "mythbuster"} objects instead of laid-out
     * content.
     */
    public static boolean isMyths(LearnData data) {
        try {
            // Content that is not a JSON array makes this throw, which ends in false.
            JSONArray json = new JSONArray(data.getContent());
            // Only the first element is checked. An empty array, a first object without "myth", or
            // a first element that is not an object (getJSONObject throws) all count as not myths.
            return json.length() > 0 && json.getJSONObject(0).has("myth");
        } catch (JSONException e) {
            return false;
        }
    }
}
