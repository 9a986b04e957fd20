/*
 * Home screen with four tappable layouts and a tree picture of the user's level. Each layout opens
 * Act_tabs with a different section under the "cur_tab" extra. curLevel holds the level last
 * shown: onCreateView records it, and onResume calls updateTreeUI before refreshing it. When the
 * stored level differs, updateTreeUI cross-fades from the old tree drawable to the new one;
 * otherwise it sets the current tree directly. Image sizes are derived from the screen width.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import valrodor.Components.PageTrackingFragment;

/**
 * This page is the main screen of the Mindfulness Coach app.  It shows the current
 * level (tree size) and allows the user to jump to one of four tabs.
 *
 * This class is for two purposes: to provide the button links to the tabs and
 * to show the level.
 */

public class MindfulnessCoachFragment extends PageTrackingFragment implements View.OnClickListener {

    private LinearLayout layout_practice, layout_expertise, layout_track, layout_training;
    private RelativeLayout layout_tree;
    private ImageView img_grass, img_tree;
    /**
     * Level at the last tree update; updateTreeUI compares the current level against it to decide
     * whether to animate.
     */
    private int curLevel;

    @Override
    public void onClick(View v) {
        // Separate ifs rather than else-if; each layout has its own id, so one click matches at
        // most one branch.
        if (v.getId() == layout_training.getId()) {
            Intent i = new Intent(getActivity(), Act_tabs.class);
            i.putExtra("cur_tab", Act_tabs.SECTION_MINDFULNESS); // go to this tab
            startActivity(i);
        }
        if (v.getId() == layout_practice.getId()) {
            Intent i = new Intent(getActivity(), Act_tabs.class);
            i.putExtra("cur_tab", Act_tabs.SECTION_PRACTICE); // go to this tab
            startActivity(i);
        }
        if (v.getId() == layout_track.getId()) {
            Intent i = new Intent(getActivity(), Act_tabs.class);
            i.putExtra("cur_tab", Act_tabs.SECTION_TRACK); // go to this tab
            startActivity(i);
        }
        if (v.getId() == layout_expertise.getId()) {
            Intent i = new Intent(getActivity(), Act_tabs.class);
            i.putExtra("cur_tab", Act_tabs.SECTION_EXPERTISE); // go to this tab
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_mindfulness_coach, container, false);
        layout_tree = (RelativeLayout) v
                .findViewById(R.id.start_level_layout_tree);
        layout_training = (LinearLayout) v
                .findViewById(R.id.start_layout_mindfulness_training);
        layout_practice = (LinearLayout) v
                .findViewById(R.id.start_layout_practice_now);
        layout_track = (LinearLayout) v
                .findViewById(R.id.start_layout_track_progress);
        layout_expertise = (LinearLayout) v
                .findViewById(R.id.start_layout_build_expertise);
        img_grass = v.findViewById(R.id.start_level_img_grass);
        img_tree = v.findViewById(R.id.start_level_img_tree);

        layout_training.setOnClickListener(this);
        layout_practice.setOnClickListener(this);
        layout_track.setOnClickListener(this);
        layout_expertise.setOnClickListener(this);

        int screenWidth = AppUtils.getScreenWidth(getActivity());
        // The cast applies after the division; e.g. width 1080 and status bar 63 give (int)(1080 /
        // 1.3) = 830, minus 63 = 767.
        int treeHeight = (int) (AppUtils.getScreenWidth(getActivity()) / 1.3)
                - AppUtils.getStatusBarHeight(getActivity());

        img_grass.getLayoutParams().width = AppUtils
                .getScreenWidth(getActivity());
        // E.g. width 1080 gives (int)(1080 / 4.52) = 238 pixels of grass.
        img_grass.getLayoutParams().height = (int) (AppUtils
                .getScreenWidth(getActivity()) / 4.52);
        img_tree.getLayoutParams().width = screenWidth;
        img_tree.getLayoutParams().height = treeHeight;

        // Recording the level here means the first onResume finds no change and shows the tree
        // without animation.
        curLevel = MindfulHelpers.getCurLevel(getActivity());
        return v;
    }

    @Override
    public void onResume() {
        // Must run before curLevel is refreshed below, since it compares the new level with the
        // previous one.
        updateTreeUI();

        // remember current level for next onResume;
        curLevel = MindfulHelpers.getCurLevel(getActivity());

        super.onResume();
    }

    public void updateTreeUI() {
        int tempCurLevel = MindfulHelpers.getCurLevel(getActivity());
        layout_tree.setContentDescription(getString(R.string.mindfulness_level) 
                + " " + Integer.toString(tempCurLevel));
        // tree drawables go up to level 15
        final int lvl = Math.min(tempCurLevel, 15);
        // E.g. stored 3, now 4 fades tree3 into tree4; levels 18 and 20 both clamp to 15, so the
        // fade runs between two identical images.
        if (tempCurLevel != curLevel) { // only do demo if level has changed
            // Drawables are found by name, "tree" plus the level, through getIdentifier.
            int trOld = getResources().getIdentifier(
                    "tree" + Integer.toString(Math.min(curLevel, 15)), "drawable",
                    getActivity().getPackageName());
            int trNew = getResources().getIdentifier(
                    "tree" + Integer.toString(lvl), "drawable",
                    getActivity().getPackageName());

            // A TransitionDrawable first shows its first layer, the old tree, until
            // startTransition runs.
            final TransitionDrawable tdTree = new TransitionDrawable(new Drawable[] {
                    ContextCompat.getDrawable(getActivity(), trOld),
                    ContextCompat.getDrawable(getActivity(), trNew) });
            // Cross-fade makes the old layer fade out as the new one fades in, instead of the new
            // one being drawn over it.
            tdTree.setCrossFadeEnabled(true);
            img_tree.setImageDrawable(tdTree);

            // Waits 700 ms before the 1500 ms fade, so the old tree is visible briefly first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the fragment has left its activity in the meantime.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tdTree.startTransition(1500); // 1.5 seconds
                        }
                    });
                }
            }, 700);
        } else { // just show the current level without demo
            // Level unchanged: show the current tree with no transition.
            int trNew = getResources().getIdentifier(
                    "tree" + Integer.toString(lvl), "drawable",
                    getActivity().getPackageName());
            img_tree.setImageResource(trNew);
        }
    }

}
