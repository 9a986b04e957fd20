/*
 * Shows a four-page swipeable tutorial with arrow, skip and done controls, used both as a
 * first-run step and as help opened from the tabs screen. The "fromHelp" extra decides how it
 * ends. A first run records that the training tutorial was seen, saves a new level and starts
 * Act_start, while a help visit just closes. A page change listener switches the controls by
 * position and announces the page number.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.TutorialPagerAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;

import model.Tutorial;
import valrodor.Components.Activity_Tracking;

public class Act_training_tutorial extends Activity_Tracking implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView img_left, img_right;
    private TutorialPagerAdapter adapter;
    private ViewPager pager;
    /**
     * False unless the launching intent sets the extra; it makes endTutorial skip the first-run
     * side effects.
     */
    private boolean fromHelp = false;
    private TextView txt_skip, txt_done;
    private ArrayList<Tutorial> tutorials;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras()!=null){
            fromHelp=getIntent().getBooleanExtra("fromHelp",false);
        }
        setContentView(R.layout.act_training_tutorial);

        toolbar = findViewById(R.id.training_tutorial_toolbar);
        img_left = findViewById(R.id.training_tutorial_img_left);
        img_right = findViewById(R.id.training_tutorial_img_right);
        txt_skip = findViewById(R.id.training_tutorial_txt_skip);
        txt_done = findViewById(R.id.training_tutorial_txt_done);
        pager = findViewById(R.id.training_tutorial_pager);
        // With up to four retained pages on each side, all four tutorial pages stay created while
        // swiping.
        pager.setOffscreenPageLimit(4);

        img_right.setOnClickListener(this);
        img_left.setOnClickListener(this);
        txt_skip.setOnClickListener(this);
        txt_done.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (fromHelp)
            setAuxiliarTitle(getString(R.string.help));
        // The listener does not fire for the starting page, so the first page's control visibility
        // comes from the layout.
        updateUI();
        tutorials = MindfulHelpers.getPracticeTutorials(this);

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    /**
     * On a first run, commit writes the flag synchronously before Act_start is launched; in both
     * cases this activity then finishes.
     */
    public void endTutorial(){
        if (!fromHelp) {
            AppUtils.getSharedPreferencesEditor(getApplicationContext()).putBoolean("firstTimeTraining", false).commit();
            MindfulHelpers.saveNewLevel(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), Act_start.class);
            startActivity(intent);
        }
        finish();
    }

    public void updateUI(){
        adapter = new TutorialPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CommonUtils.focusTalkbackOn(adapter.getImages().get(position));
                // The total is fixed at 4 regardless of the adapter's size; for position 2 the
                // announcement reads the page string, 3, the of string, then 4.
                pager.announceForAccessibility(getString(R.string.page) + " " + Integer.toString(position + 1) + " " + getString(R.string.of) + Integer.toString(4));
                if (position == 0) {
                    txt_skip.setVisibility(View.VISIBLE);
                    txt_done.setVisibility(View.GONE);
                    img_left.setVisibility(View.GONE);
                    img_right.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    txt_skip.setVisibility(View.GONE);
                    txt_done.setVisibility(View.VISIBLE);
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.GONE);
                } else {
                    txt_skip.setVisibility(View.GONE);
                    txt_done.setVisibility(View.GONE);
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        // Back on the first page ends the tutorial, including the first-run steps when not opened
        // from help; on any other page it moves back one page.
        if (pager.getCurrentItem()==0)
            endTutorial();
        else
            pager.setCurrentItem(pager.getCurrentItem()-1);
    }

    @Override
    public void onClick(View v) {
        // ViewPager clamps setCurrentItem to the valid page range, and the arrows are hidden at
        // the ends anyway.
        if (v.getId() == img_left.getId()){
            pager.setCurrentItem(pager.getCurrentItem()-1);
        }
        if (v.getId() == img_right.getId()){
            pager.setCurrentItem(pager.getCurrentItem()+1);
        }
        // Skip and done end the tutorial the same way.
        if (v.getId() == txt_done.getId() || v.getId() == txt_skip.getId()){
            endTutorial();
        }
    }
}
