/*
 * Runs one question of the assessment per fragment instance, each holding its question index, the
 * score summed from earlier answers and the shared answer list. A button tap stores the chosen
 * score in that list and hands the list to the host activity. It then pushes a new instance for
 * the next question, carrying the updated sum and list. After the last question it opens the
 * results screen and finishes the activity instead.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_results;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AssessmentExporter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import analytics.AnalyticsTracker;
import valrodor.Components.PageTrackingFragment;

import java.util.ArrayList;

import model.QuizAnswer;

public class AssessmentQuestionFragment extends PageTrackingFragment {


    /**
     * Bundle keys shared by the factory arguments and the saved instance state;
     * ARG_POINTS_SELECTED is written only to saved state.
     */
    private static final String ARG_QUESTION = "question";
    private static final String ARG_POINTS = "points";
    private static final String ARG_Q_POINTS = "q_points";
    private static final String ARG_POINTS_SELECTED = "points_selected";


    /**
     * Zero-based index of the question shown; cur_points is the sum of the scores chosen on
     * earlier questions, not counting this one.
     */
    private int cur_question;
    private int cur_points;

    /**
     * One QuizAnswer per question index, passed along from fragment to fragment.
     */
    private ArrayList<QuizAnswer> q_points;
    /**
     * Stays -1 until a button is tapped, and the factory never sets it.
     */
    private int points_selected = -1;

    //LAYOUTS
    private LinearLayout layout_text;

    //ANSWERS
    private AppCompatButton btn_never, btn_not_often, btn_sometimes_true, btn_often_true, btn_very_often_true;

    private Act_assessment activity;

    /**
     * Set by onResume when this is the final question; clickedAnswer checks it to choose between
     * opening the results screen and adding the next question.
     */
    private boolean goToResults = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AssessmentQuestionFragment.
     */
    public static AssessmentQuestionFragment newInstance(int question,int points, ArrayList<QuizAnswer> q_points) {
        AssessmentQuestionFragment fragment = new AssessmentQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_QUESTION, question);
        args.putInt(ARG_POINTS, points);
        args.putSerializable(ARG_Q_POINTS, q_points);
        fragment.setArguments(args);
        return fragment;
    }

    public AssessmentQuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Replaces the answer for cur_question in place if one exists, keeping its position, so
     * answering again after going back leaves no duplicate entry; otherwise appends it.
     */
    public void addToArray(){
        if(q_points==null){
            q_points = new ArrayList<>();
        }

        boolean qExists = false;

        for(int i = 0; i < q_points.size(); i++){
            if(q_points.get(i).getQuestion()==cur_question){

                q_points.remove(i);
                q_points.add(i, new QuizAnswer(cur_question, points_selected));
                qExists = true;

                break;
            }
        }
        // No entry for this question yet, so the answer is appended at the end.
        if(!qExists){
            q_points.add(new QuizAnswer(cur_question,points_selected));
        }
        // Keeps the activity's copy of the answers in step after every tap.
        activity.setPoints(q_points);
    }

    public void clickedAnswer(){
        addToArray();
        if(goToResults){
            activity.sendAssessmentTime();

            // The total is this answer plus the earlier sum, e.g. cur_points 7 and a choice worth
            // 3 give 10, the same value sent to the results screen below.
            AnalyticsTracker.trackAssessment(requireContext(),"Mindfulness_Mastery", AssessmentExporter.Companion.createJAssessment(requireContext(), q_points), points_selected + cur_points );
            //finish activity and go to results page
            Intent intent = new Intent(getActivity(), Act_assessment_results.class);
            intent.putExtra("points", (points_selected + cur_points));
            intent.putExtra("q_points", q_points);

            intent.putExtra("fromTraining", activity.isFromTraining());
            startActivity(intent);
            activity.finish();
        } else {
            //add to the stack
            int next_question = cur_question+1;
            // Becomes cur_points of the next fragment, so the running total grows by one answer
            // per step.
            int next_points = points_selected + cur_points;
            // The tag counts from one, so after question index 0 the next page reads "Question 2
            // of" the maximum.
            String tag = getString(R.string.question) + " " + (next_question+1) + " " + getString(R.string.of) + " " + Constants.maxQuestions;

            // The next page inherits this page's parent name, so every question page shares it.
            PageTrackingFragment fragment = AssessmentQuestionFragment.newInstance(next_question, next_points, q_points);
            fragment.setParent_name(getActTitle());
            activity.addFragmentToStack(fragment,tag);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be Act_assessment; another host would fail this cast.
        activity = ((Act_assessment)getActivity());

        // Saved state wins over the arguments so that a recreated fragment keeps its last
        // selection as well as its question and totals.
        if(savedInstanceState != null){
            cur_question = savedInstanceState.getInt(ARG_QUESTION);
            cur_points = savedInstanceState.getInt(ARG_POINTS);
            q_points = (ArrayList<QuizAnswer>) savedInstanceState.getSerializable(ARG_Q_POINTS);
            points_selected = savedInstanceState.getInt(ARG_POINTS_SELECTED);
        }else{

            if (getArguments() != null) {
                cur_question = getArguments().getInt(ARG_QUESTION);
                cur_points = getArguments().getInt(ARG_POINTS);
                q_points = (ArrayList<QuizAnswer>) getArguments().getSerializable(ARG_Q_POINTS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so root layout params from the XML are not
        // applied.
        View v = inflater.inflate(R.layout.frag_assessment_question, null);

        layout_text = v.findViewById(R.id.question_layout_text);

        //ANSWERS
        btn_never = v.findViewById(R.id.question_btn_never);
        btn_not_often = v.findViewById(R.id.question_btn_not_often);
        btn_sometimes_true = v.findViewById(R.id.question_btn_sometimes);
        btn_often_true = v.findViewById(R.id.question_btn_often_true);
        btn_very_often_true = v.findViewById(R.id.question_btn_always_true);


        // Each button sets the score for its answer and then takes the same path through
        // clickedAnswer.
        btn_never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                points_selected = Constants.points_never;
                clickedAnswer();
            }
        });
        btn_not_often.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                points_selected = Constants.points_not_often;
                clickedAnswer();
            }
        });

        btn_sometimes_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                points_selected = Constants.points_sometimes_true;
                clickedAnswer();
            }
        });
        btn_often_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                points_selected = Constants.points_often_true;
                clickedAnswer();
            }
        });
        btn_very_often_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                points_selected = Constants.points_very_often;
                clickedAnswer();
            }
        });

        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // onResume can run many times; clearing first stops the question text from being added
        // again on each return.
        layout_text.removeAllViews();

        //parsing contents
        ContentLayoutBuilder.parseContentInLayout(getActivity(), getActivity().getLayoutInflater(), layout_text,
                MindfulHelpers.getCurQuestion(activity, cur_question), R.dimen.txt_xnormal, R.dimen.padding_none, android.R.color.black);

        //go to results
        if(cur_question+1==Constants.maxQuestions){
            // cur_question is zero-based, so the last question is reached when cur_question + 1
            // equals the maximum count.
            goToResults=true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Mirrors the keys read in onCreate, so all four fields survive recreation.
        outState.putInt(ARG_QUESTION,cur_question);
        outState.putInt(ARG_POINTS, cur_points);
        outState.putInt(ARG_POINTS_SELECTED, points_selected);
        outState.putSerializable(ARG_Q_POINTS, q_points);
        super.onSaveInstanceState(outState);
    }
}
