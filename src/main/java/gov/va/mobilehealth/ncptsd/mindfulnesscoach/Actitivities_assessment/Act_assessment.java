/*
 * Runs an assessment as a series of question fragments in one container, keeping the toolbar text
 * and window title in step with the question on screen. onCreate reads two launch flags, shows the
 * first question without a back stack entry, and records a start time. Callers push later
 * questions through addFragmentToStack or swap them through replaceFragment. A back stack listener
 * takes the title from the top entry's name, so each pushed fragment's tag doubles as its title.
 * Leaving goes through closeAll, which may open the history screen, or through the cancel dialog,
 * which just finishes.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AnalyticsTracker;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment.AssessmentQuestionFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import model.QuizAnswer;

public class Act_assessment extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView txt_title;
    private FrameLayout container;
    private ImageView img_close;
    private LinearLayout layout;
    /**
     * Answer list handed in through setPoints; this activity only holds the reference.
     */
    private ArrayList<QuizAnswer>  points;

      /**
       * Wall-clock milliseconds taken at the end of onCreate; sendAssessmentTime measures elapsed
       * time from it.
       */
      private long startTime;
    /**
     * Set from the launch intent; when true, closeAll opens the assessment history screen before
     * finishing.
     */
    private boolean openAssessmentHistory=false;
    /**
     * Read from the fromTraining extra, default false, and open to change through the accessor
     * pair at the end of the class.
     */
    private boolean fromTraining=false;



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context through LocaleContextWrapper before anything else uses it, so
        // the getString calls below resolve through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Logs before the default handling, which pops a pushed question or, with an empty back
        // stack, finishes the activity.
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.act_assessment);
        toolbar = findViewById(R.id.assessment_toolbar);
        img_close = findViewById(R.id.assessment_img_close);
        txt_title = findViewById(R.id.assessment_txt_question_number);
        container = findViewById(R.id.assessment_container);

        // Extras are read only when a bundle is present; otherwise both flags keep their false
        // defaults.
        if(getIntent().getExtras()!=null) {
            openAssessmentHistory = getIntent().getBooleanExtra("open_assessment_history", false);
            fromTraining=getIntent().getBooleanExtra("fromTraining", false);

        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero means only the first question remains, since it was added without a back
                // stack entry and has no entry name to read.
                int count=getSupportFragmentManager().getBackStackEntryCount();
                String title;
                if (count==0){
                    // Rebuilds the same question 1 of maxQuestions title that onCreate sets.
                    title = getString(R.string.question) + " " + Integer.toString(1) + " " + getString(R.string.of) + " " + Integer.toString(Constants.maxQuestions);

                    CommonUtils.setActivityTitle(Act_assessment.this, title);
                    txt_title.setText(title);
                    // Prompts accessibility services to announce the changed window title.
                    getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
                else{
                    // The entry name is the tag passed to addFragmentToStack, so with two pushed
                    // questions the title comes from the entry at index 1, the latest push.
                    title = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
                    // A null name leaves the old title in place, but focus still moves to the
                    // toolbar below.
                    if (title != null) {
                        CommonUtils.setActivityTitle(Act_assessment.this, title);
                        txt_title.setText(title);
                        getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    }
                }
                // Runs after every back stack change, whichever branch set the title.
                CommonUtils.focusTalkbackOn(toolbar);

            }

        });


        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReallyCancel();
            }
        });

        setSupportActionBar(toolbar);
        // Home, up and the built-in title are all off; the custom text view carries the question
        // number instead.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        String title = getString(R.string.question) + " " + Integer.toString(1) + " " + getString(R.string.of) + " " + Integer.toString(Constants.maxQuestions);

        // The first question uses replace without addToBackStack, so back from it ends the
        // activity; its title doubles as the fragment tag.
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), AssessmentQuestionFragment.newInstance(0, 0, null), title)
                .commit();



        CommonUtils.setActivityTitle(this, title);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        txt_title.setText(title);
        // The timer starts only after the layout and first fragment are set up.
        startTime = System.currentTimeMillis();



        AnalyticsTracker.trackScreen(getApplicationContext(), "Mindfulness_Mastery");
    }

    /**
     * Records tag as both fragment tag and back stack entry name; the listener in onCreate shows
     * that name as the title, so tag must be the title text. Popping plays the pop animations.
     */
    public void  addFragmentToStack( Fragment fragment,String tag){
         getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
        .replace(container.getId(), fragment,tag).addToBackStack(tag) .commit();



    }

    /**
     * No back stack entry is added, so back skips this fragment and the back stack listener does
     * not fire, leaving the title unchanged.
     */
    public void  replaceFragment( Fragment fragment,String tag){
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .replace(container.getId(), fragment,tag)  .commit();



    }


    /**
     * Starting history before finishing leaves the history screen in place of this one; with the
     * flag false it only finishes.
     */
    public void closeAll(){
        if(openAssessmentHistory==true) {
            Intent intent = new Intent(getApplicationContext(),  Act_assessment_history.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Yes finishes without the history step that closeAll takes; No only dismisses the dialog and
     * the assessment goes on.
     */
    public void showReallyCancel(){
        AppUtils.getAlertDialogBuilder(this, getString(R.string.sure_cancel_assessment))
                .setPositiveButton(R.string.yes_im_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.no_not, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setPoints( ArrayList<QuizAnswer> points){
        this.points=points;

    }

     public void sendAssessmentTime() {
        // Elapsed time since onCreate; toSeconds truncates, so 90,500 ms gives 90 seconds.
        long time = System.currentTimeMillis() - startTime;

        long seconds = TimeUnit.MILLISECONDS.toSeconds(time);

    }

    public boolean isFromTraining() {
        return fromTraining;
    }

    public void setFromTraining(boolean fromTraining) {
        this.fromTraining = fromTraining;
    }
}
