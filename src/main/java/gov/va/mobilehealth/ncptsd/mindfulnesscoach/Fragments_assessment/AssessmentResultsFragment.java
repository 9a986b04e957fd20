/*
 * Shows the mindfulness assessment results by scoring the quiz answers from the fragment arguments
 * into four skill values held in a new record, then filling four section layouts with text that
 * compares that record with the previous one. onCreate reads the arguments and the host activity.
 * onCreateView binds views and listeners and then calls updateUI. updateUI finds the earlier
 * result, builds each section's text and optional tips button through addButtonTips, stores the
 * new record once and stamps the update time in shared preferences. The arguments bundle also
 * keeps state across view recreation.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_results;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_it_means;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_content;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import valrodor.Components.ButtonTracking;
import valrodor.Components.PageTrackingFragment;

import model.MindfulnessRecord;
import model.QuizAnswer;

/**
 * Class for showing the page of the results of the Assessment after finish it.
 */
public class AssessmentResultsFragment extends PageTrackingFragment {

    /**
     * Keys into the arguments bundle; only the first two are written by newInstance, while the
     * last-mastery key is added later by updateUI.
     */
    private static final String ARG_POINTS = "points";
    private static final String ARG_Q_POINTS = "q_points";
    private static final String ARG_LAST_MASTERY = "last_mastery";

    /**
     * Host activity, cast once in onCreate; addButtonTips uses it as the context for new buttons,
     * so it must be set before any view is built.
     */
    private Act_assessment_results activity;

    private LinearLayout layout_being_observant;
    private LinearLayout layout_acting_awareness;
    private LinearLayout layout_not_judging_inner_experience;
    private LinearLayout layout_not_reacting_inner_experience;

    private ImageView img_info_being_observant;
    private ImageView img_info_acting_awareness;
    private ImageView img_info_not_judging_inner_experience;
    private ImageView img_info_not_reacting_inner_experience;

    private Button btn_close;

    private int points;
    /**
     * Quiz answers from the arguments; onCreateView scores all four skills from this one list.
     */
    private ArrayList<QuizAnswer> q_points;

    /**
     * Record for this session, rebuilt with a fresh timestamp on every view creation, but written
     * to the database only on the first pass through updateUI.
     */
    private MindfulnessRecord mastery;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static AssessmentResultsFragment newInstance(int points, ArrayList<QuizAnswer> q_points) {
        AssessmentResultsFragment fragment = new AssessmentResultsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POINTS, points);
        // The answer list is stored as a Serializable and read back in onCreate with an unchecked
        // cast to the same list type.
        args.putSerializable(ARG_Q_POINTS, q_points);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A button will be shown as element of tip at the end of the specified layout.
     * 
     * @param content content to show in a new content screen
     * @param layout layout where the button will be inserted
     * @param trackingId the tracking id for analytics tool
     */
    public void addButtonTips(final String content, LinearLayout layout, final String trackingId) {

        // The same pixel offset is used for all four margins, centring the button with equal space
        // around it.
        int margins = getResources().getDimensionPixelOffset(R.dimen.padding_mlarge);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margins, margins, margins, margins);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        int txt_padding = getResources().getDimensionPixelOffset(R.dimen.padding_mlarge);
        int txt_size = getResources().getDimensionPixelOffset(R.dimen.txt_xnormal);

        ButtonTracking button = new ButtonTracking(activity);
        button.setLayoutParams(params);

        // The size comes from getDimensionPixelOffset, which is already in pixels, so the pixel
        // unit is given explicitly; with the default unit the value would be scaled a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_size);
        button.setTextColor(Color.WHITE);

        // Padding is horizontal only; vertical size is left to the background drawable and the
        // wrap-content height.
        button.setPadding(txt_padding, 0, txt_padding, 0);
        button.setBackgroundResource(R.drawable.custom_btn_tabbar);
        button.setText(R.string.quick_tips);
        button.setContentDescription(getString(R.string.quick_tips));
        button.setAllCaps(false);
        button.setFocusable(true);
        button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        button.setTypeface(TypefaceCache.get(activity, "fonts/Lato-Regular.ttf"));

        // Each section passes its own tracking id, so clicks on the four tips buttons are reported
        // separately.
        button.setTrackingId(trackingId);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The content string captured from the call is passed to the content screen, with
                // the quick-tips title shared by every tips button.
                Intent intent = new Intent(getActivity(), Act_content.class);
                intent.putExtra("title", getString(R.string.quick_tips));
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });

        // The button goes after whatever the layout already holds, so it must be added after the
        // section text has been parsed into the layout.
        layout.addView(button);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the host to be Act_assessment_results; any other host makes this cast throw.
        activity = ((Act_assessment_results) getActivity());

        // Without arguments, points stays 0 and q_points stays null, and updateUI later also reads
        // the arguments without a null check, so the fragment is meant to be created through
        // newInstance.
        if (getArguments() != null) {
            points = getArguments().getInt(ARG_POINTS);
            q_points = (ArrayList<QuizAnswer>) getArguments().getSerializable(ARG_Q_POINTS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View inf = inflater.inflate(R.layout.frag_assessment_results, container, false);

        layout_being_observant = inf.findViewById(R.id.assessment_results_layout_being_observant);
        layout_acting_awareness = inf.findViewById(R.id.assessment_results_layout_acting_awareness);
        layout_not_judging_inner_experience = inf.findViewById(R.id.assessment_results_layout_not_judging_inner_experience);
        layout_not_reacting_inner_experience = inf.findViewById(R.id.assessment_results_layout_not_reacting_inner_experience);

        img_info_being_observant = inf.findViewById(R.id.assessment_results_info_being_observant);
        img_info_acting_awareness = inf.findViewById(R.id.assessment_results_info_acting_awareness);
        img_info_not_judging_inner_experience = inf.findViewById(R.id.assessment_results_info_not_judging_inner_experience);
        img_info_not_reacting_inner_experience = inf.findViewById(R.id.assessment_results_info_not_reacting_inner_experience);

        btn_close = inf.findViewById(R.id.assessment_results_btn_close);

        // The four skill scores are computed from the same answer list and stored with the current
        // time in milliseconds.
        mastery = new MindfulnessRecord(
                System.currentTimeMillis(), // Save current datetime
                MindfulHelpers.calculateBeingObservant(q_points),
                MindfulHelpers.calculateActingWithAwareness(q_points),
                MindfulHelpers.calculateNotJudgingInnerExperience(q_points),
                MindfulHelpers.calculateNotReactingInnerExperience(q_points));

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an assessment started from training marks the mastery track as done; in
                // either case the host activity is then closed.
                if (activity.isFromTraining()) { // Done assessment in exercise, set done the thing
                    MindfulHelpers.setDoneThing(getActivity(), Constants.TRACK_MINDFULNESS_MASTERY);
                }

                getActivity().finish();
            }
        });

        img_info_being_observant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Act_it_means.class);
                // The extras are string resource ids, passed as ints rather than text, so the
                // receiving screen must resolve them itself; the other three icons follow the same
                // pattern with their own ids.
                intent.putExtra("toolbar_title", R.string.being_observant);
                intent.putExtra("title", R.string.being_observant_means);
                intent.putExtra("text", R.string.being_observant_means_expl);
                startActivity(intent);
            }
        });

        img_info_acting_awareness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Act_it_means.class);
                intent.putExtra("toolbar_title", R.string.acting_with_awareness);
                intent.putExtra("title", R.string.acting_awareness_means);
                intent.putExtra("text", R.string.acting_awareness_means_expl);
                startActivity(intent);
            }
        });

        img_info_not_judging_inner_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Act_it_means.class);
                intent.putExtra("toolbar_title", R.string.not_judging_yourself);
                intent.putExtra("title", R.string.not_judjing_inner_experience_means);
                intent.putExtra("text", R.string.not_judjing_inner_experience_means_expl);
                startActivity(intent);
            }
        });

        img_info_not_reacting_inner_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Act_it_means.class);
                intent.putExtra("toolbar_title", R.string.not_over_reacting);
                intent.putExtra("title", R.string.not_reacting_inner_experience_means);
                intent.putExtra("text", R.string.not_reacting_inner_experience_means_expl);
                startActivity(intent);
            }
        });

        // Runs after every view reference and listener is set, because updateUI writes into the
        // section layouts found above.
        updateUI();

        return inf;
    }

    /**
     * Called from onCreateView. The first call reads the last stored result and inserts one new
     * record; it keeps that earlier result in the arguments, so a view created again (rotation,
     * returning) compares with it and inserts nothing. Each call adds layout content.
     */
    public void updateUI() {
        // These are resource ids, not resolved pixel or colour values; they are handed unchanged
        // to the layout builder.
        int txt_size = R.dimen.txt_xnormal;
        int padding = R.dimen.padding_large;
        int txt_color = android.R.color.black;

        MindfulnessRecord last_mastery = null;
        AppDatabase db = new AppDatabase(getActivity());

        // A result saved in the arguments wins over the database, since the database already holds
        // this session's record after the first pass. If nothing is stored anywhere, last_mastery
        // stays null.
        if (getArguments().containsKey(ARG_LAST_MASTERY))
            last_mastery = (MindfulnessRecord) getArguments().getSerializable(ARG_LAST_MASTERY);
        else if (db.hasAtLeastAMastery())
            last_mastery = db.getLastMastery();

        // Each section gets a text and a tips string, both built from the new record and the
        // earlier one (possibly null).
        String str_being_observant = MindfulHelpers.getBeingObsString(getActivity(), mastery,
                last_mastery);
        String str_being_observant_tips = MindfulHelpers.getBeingObsStringTips(getActivity(),
                mastery, last_mastery);

        String str_acting_awareness = MindfulHelpers.getActAwarenessString(getActivity(), mastery,
                last_mastery);
        String str_acting_awareness_tips = MindfulHelpers.getActAwarenessStringTips(getActivity(),
                mastery, last_mastery);

        String str_not_judging_inner_experience = MindfulHelpers.getJudjInnerExpString(
                getActivity(), mastery, last_mastery);
        String str_not_judging_inner_experience_tips = MindfulHelpers
                .getJudjInnerExpStringTips(getActivity(), mastery, last_mastery);

        String str_not_reacting_inner_experience = MindfulHelpers.getReactInnerExpString(
                getActivity(), mastery, last_mastery);
        String str_not_reacting_inner_experience_tips = MindfulHelpers.getReactInnerExpStringTips(
                getActivity(), mastery, last_mastery);

        // The four sections are filled the same way, each from its own text, with a shared size,
        // padding and colour.
        ContentLayoutBuilder.parseContentInLayout(getActivity(), getActivity().getLayoutInflater(),
                layout_being_observant, str_being_observant, txt_size, padding, txt_color);

        ContentLayoutBuilder.parseContentInLayout(getActivity(), getActivity().getLayoutInflater(),
                layout_acting_awareness, str_acting_awareness, txt_size, padding, txt_color);

        ContentLayoutBuilder.parseContentInLayout(getActivity(), getActivity().getLayoutInflater(),
                layout_not_judging_inner_experience, str_not_judging_inner_experience, txt_size,
                padding, txt_color);

        ContentLayoutBuilder.parseContentInLayout(getActivity(), getActivity().getLayoutInflater(),
                layout_not_reacting_inner_experience, str_not_reacting_inner_experience, txt_size,
                padding, txt_color);

        // A tips button is added only when the tips string is non-empty, so a section may end with
        // no button.
        if (str_being_observant_tips != null && !str_being_observant_tips.isEmpty()) {
            addButtonTips(str_being_observant_tips, layout_being_observant, "23930");
        }

        if (str_acting_awareness_tips != null && !str_acting_awareness_tips.isEmpty()) {
            addButtonTips(str_acting_awareness_tips, layout_acting_awareness, "24195");
        }

        if (str_not_judging_inner_experience_tips != null
                && !str_not_judging_inner_experience_tips.isEmpty()) {
            addButtonTips(str_not_judging_inner_experience_tips,
                    layout_not_judging_inner_experience, "24260");
        }

        if (str_not_reacting_inner_experience_tips != null
                && !str_not_reacting_inner_experience_tips.isEmpty()) {
            addButtonTips(str_not_reacting_inner_experience_tips,
                    layout_not_reacting_inner_experience, "24503");
        }

        // The key is written even when last_mastery is null, because the bundle records the key
        // with a null value. A later pass therefore finds the key, skips the database and inserts
        // no second record.
        if (!getArguments().containsKey(ARG_LAST_MASTERY)) {
            getArguments().putSerializable(ARG_LAST_MASTERY, last_mastery);
            db.addMindfulnessMastery(mastery);
        }

        SharedPreferences preferences = AppUtils.getSharedPreferences(getActivity());

        // Zero is the default when no update was stored, and the branch below treats zero as the
        // first run.
        long lastUpdate = preferences.getLong("last_update_assessment", 0);

        long now = System.currentTimeMillis();
        long time = 0;

        // Example: lastUpdate = 1,000 and now = 61,000 give time = 60,000 ms, which is passed on as 60
        // seconds. On the first run nothing is calculated.
        if (lastUpdate != 0) { // If is the first update, time = 0
            time = now - lastUpdate;
            MindfulHelpers.calculateTime(TimeUnit.MILLISECONDS.toSeconds(time));
        }

        SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(getActivity());

        // The stamp is written after the comparison, so the next pass measures time from this
        // update; apply saves the change asynchronously.
        editor.putLong("last_update_assessment", now).apply();
    }

}
