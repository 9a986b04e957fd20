/*
 * Hosts a four-section home screen with a bottom tab bar, swapping one section fragment at a time
 * into a single container and layering detail pages over it on the fragment back stack. The
 * launching intent picks the starting tab and whether the practice section opens its tools. From
 * then on cur_tab decides the highlighted tab, the toolbar title, whether the help icon shows and
 * which help screen opens. A back stack listener keeps the title and navigation icon in step with
 * the stack depth, and a static reference to the live instance lets checkForDownloadableTool start
 * tool screens.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_downloadable_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_list_downloadable_tools;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.ExpertiseFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.MindfulnessTrainingFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.PracticeNowFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.TrackFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import model.Tool;

public class Act_tabs extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private MenuItem helpIcon, favIcon;
    /**
     * Set at the end of onCreate, so it points at the most recently created instance;
     * checkForDownloadableTool takes its context and title from here rather than from this.
     */
    public static Activity act;
    private FrameLayout container;
    private LinearLayout bottomBar_layout, tab_mindfulness, tab_practice, tab_track, tab_expertise;
    private ImageView img_mindfulness, img_practice, img_track, img_expertise;
    private TextView txt_mindfulness, txt_practice, txt_track, txt_expertise;
    /**
     * Holds one of the SECTION_ constants; a value outside 0 to 3 matches no switch case, so no
     * section fragment is loaded and the title is not set.
     */
    private int cur_tab = 0;
    /**
     * Consumed once: setFragment passes it to PracticeNowFragment and then resets it, so only the
     * first practice tab display after launch receives true.
     */
    private boolean openTools=false;
    /**
     * These values are what cur_tab holds and what the "cur_tab" intent extra is expected to
     * carry.
     */
    public static final int SECTION_MINDFULNESS = 0;
    public static final int SECTION_PRACTICE = 1;
    public static final int SECTION_TRACK = 2;
    public static final int SECTION_EXPERTISE = 3;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity resolves its resources through the wrapped context, so the wrapping has to
        // happen here, before onCreate inflates any layout.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read only when a bundle exists; missing keys fall back to the mindfulness tab
        // and no tool opening.
        if (getIntent().getExtras() != null) {
            cur_tab = getIntent().getIntExtra("cur_tab", 0);
            openTools = getIntent().getBooleanExtra("openTools", false);
        }
        setContentView(R.layout.act_home);

        toolbar = findViewById(R.id.home_toolbar);
        container = findViewById(R.id.home_container);
        bottomBar_layout = findViewById(R.id.home_tabs_layout);

        tab_mindfulness = findViewById(R.id.home_tabs_layout_training);
        tab_practice = findViewById(R.id.home_tabs_layout_practice);
        tab_track = findViewById(R.id.home_tabs_layout_track);
        tab_expertise = findViewById(R.id.home_tabs_layout_build_expertise);
        img_mindfulness = findViewById(R.id.home_tabs_img_training);
        img_practice = findViewById(R.id.home_tabs_img_practice);
        img_track = findViewById(R.id.home_tabs_img_track);
        img_expertise = findViewById(R.id.home_tabs_img_build_expertise);
        txt_mindfulness = findViewById(R.id.home_tabs_txt_training);
        txt_practice = findViewById(R.id.home_tabs_txt_practice);
        txt_track = findViewById(R.id.home_tabs_txt_track);
        txt_expertise = findViewById(R.id.home_tabs_txt_build_expertise);

        // The toolbar becomes the action bar, and its home button is later handled in
        // onOptionsItemSelected as a back press.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home);
        toolbar.setNavigationContentDescription(R.string.home);

        // The first section is loaded without moving TalkBack focus; helpIcon is still null here
        // because the menu is created later, so onCreateOptionsMenu sets help visibility itself.
        initializeTabs();
        setFragment(false);

        // The section fragment itself is never added to the stack, so a count of zero means only
        // the current section is showing.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // Update the toolbar title every time the on backstack changed event is triggered.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count == 0) {
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home);
                    toolbar.setNavigationContentDescription(R.string.home);
                    switch (cur_tab) {
                        case SECTION_MINDFULNESS:
                            CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.mindfulness_training));
                            toolbar.setTitle(getString(R.string.mindfulness_training));
                            hideFavicon();
                            break;
                        case SECTION_PRACTICE:
                            CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.practice_now));
                            toolbar.setTitle(getString(R.string.practice_now));
                            hideFavicon();
                            break;
                        case SECTION_TRACK:
                            CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.track_progress));
                            toolbar.setTitle(getString(R.string.track_progress));
                            hideFavicon();
                            break;
                        case SECTION_EXPERTISE:
                            CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.build_expertise));
                            toolbar.setTitle(getString(R.string.build_expertise));
                            hideFavicon();
                            break;
                    }
                    // A window state event makes accessibility services announce the newly set
                    // title.
                    Act_tabs.this.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
                else {
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back_white);
                    toolbar.setNavigationContentDescription(R.string.back);
                    // The top entry's name is the tag given to addToBackStack in
                    // addFragmentToStack; with a null name the previous title and icon description
                    // stay and nothing is announced.
                    String tag = getSupportFragmentManager().getBackStackEntryAt(count-1).getName();
                    if (tag!=null) {
                        CommonUtils.setActivityTitle(Act_tabs.this, tag);
                        toolbar.setTitle(tag);
                        Act_tabs.this.getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    }
                }
            }
        });

        act = this;

        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    /**
     * favIcon is null until onCreateOptionsMenu has run, so this is a no-op before then.
     */
    public void hideFavicon(){
        if (favIcon!=null)
            favIcon.setVisible(false);
    }

    /**
     * Dims every tab to 40% alpha and resets each content description, then brightens and marks as
     * selected only the tab for cur_tab and replaces the container with that section's fragment,
     * tagged with its localized title. The replace is not put on the back stack, so back from a
     * section leaves the activity. commitAllowingStateLoss lets this run after state has been
     * saved without throwing. sendAccEvent moves TalkBack focus to the toolbar, which tab clicks
     * request and the first load in onCreate does not.
     */
    public void setFragment(boolean sendAccEvent) {
        txt_mindfulness.setAlpha((float) .4);
        txt_practice.setAlpha((float) .4);
        txt_track.setAlpha((float) .4);
        txt_expertise.setAlpha((float) .4);
        img_mindfulness.setAlpha((float) .4);
        img_practice.setAlpha((float) .4);
        img_track.setAlpha((float) .4);
        img_expertise.setAlpha((float) .4);

        tab_mindfulness.setContentDescription(getString(R.string.tab_mindfulness_training));
        tab_practice.setContentDescription(getString(R.string.tab_practice_now));
        tab_track.setContentDescription(getString(R.string.tab_track_progress));
        tab_expertise.setContentDescription(getString(R.string.tab_build_expertise));

        switch (cur_tab) {
            case SECTION_MINDFULNESS:
                txt_mindfulness.setAlpha((float) 1);
                img_mindfulness.setAlpha((float) 1);
                tab_mindfulness.setContentDescription(getString(R.string.tab_mindfulness_training_selected));
                getSupportFragmentManager().beginTransaction().replace(container.getId(), new MindfulnessTrainingFragment(), getString(R.string.mindfulness_training)).commitAllowingStateLoss();
                CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.mindfulness_training));
                toolbar.setTitle(getString(R.string.mindfulness_training));
                if (helpIcon!=null)
                    helpIcon.setVisible(true);
                break;
            case SECTION_PRACTICE:
                txt_practice.setAlpha((float) 1);
                img_practice.setAlpha((float) 1);
                tab_practice.setContentDescription(getString(R.string.tab_practice_now_selected));
                getSupportFragmentManager().beginTransaction().replace(container.getId(), PracticeNowFragment.newInstance(openTools), getString(R.string.practice_now)).commitAllowingStateLoss();
                CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.practice_now));
                toolbar.setTitle(getString(R.string.practice_now));
                if (helpIcon!=null)
                    helpIcon.setVisible(false);
                // Reset so that later switches back to the practice tab build the fragment with
                // false.
                openTools=false;
                break;
            case SECTION_TRACK:
                txt_track.setAlpha((float) 1);
                img_track.setAlpha((float) 1);
                tab_track.setContentDescription(getString(R.string.tab_track_progress_selected));
                getSupportFragmentManager().beginTransaction().replace(container.getId(), new TrackFragment(), getString(R.string.track_progress)).commitAllowingStateLoss();
                CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.track_progress));
                toolbar.setTitle(getString(R.string.track_progress));
                if (helpIcon!=null)
                    helpIcon.setVisible(true);
                break;
            case SECTION_EXPERTISE:
                txt_expertise.setAlpha((float) 1);
                img_expertise.setAlpha((float) 1);
                tab_expertise.setContentDescription(getString(R.string.tab_build_expertise_selected));
                getSupportFragmentManager().beginTransaction().replace(container.getId(), new ExpertiseFragment(), getString(R.string.build_expertise)).commitAllowingStateLoss();
                CommonUtils.setActivityTitle(Act_tabs.this, getString(R.string.build_expertise));
                toolbar.setTitle(getString(R.string.build_expertise));
                if (helpIcon!=null)
                    helpIcon.setVisible(false);
                break;
        }

       if (sendAccEvent)
            CommonUtils.focusTalkbackOn(toolbar);

    }

    /**
     * Puts a page over the current tab and names its back stack entry with the tag, which the
     * back stack listener shows as the title.
     */
    public void addFragmentToStack(Fragment fragment, String tag) {
        // The enter and exit animations play on push, and the pop animations play when the entry
        // is popped by back or clearBackStack.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .replace(container.getId(), fragment, tag).addToBackStack(tag).commit();
    }

    public void clearBackStack(){
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop runs asynchronously,
        // and once the depth reaches zero the listener restores the section title and home icon.
        getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void initializeTabs(){
        // Height is the default action bar height plus that height divided by 9.5, truncated to
        // whole pixels; for example 168 px + 17.68 px = 185.68, giving 185.
        bottomBar_layout.getLayoutParams().height = (int) (getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material) + getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material) / 9.5); //Altering bottom bar height
        tab_mindfulness.setOnClickListener(this);
        tab_practice.setOnClickListener(this);
        tab_track.setOnClickListener(this);
        tab_expertise.setOnClickListener(this);
    }
    /**
     * Chooses among three routes. A tool with exactly one content that is a subtool opens the list
     * screen. A tool with exactly one plain content opens the tool screen directly, passing that
     * content. Zero or several contents open the list screen. Each route passes the tool and a
     * parent_activity label built from act's title.
     */
    public void checkForDownloadableTool(Tool tool){
        if (tool.getContents().size()==1) {
            if (tool.getContents().get(0).isSubtool()){
                // replaceAll takes a regular expression, but these plain words have no special
                // characters; "Practice Now heading" becomes "Practice Now" after the trim.
                String parent_activity = act.getTitle().toString().replaceAll("heading","").replaceAll("Heading","").trim();
                Intent listIntent = new Intent(act, Act_generic_list_downloadable_tools.class);
                listIntent.putExtra("parent_activity", parent_activity);
                listIntent.putExtra("tool",tool);
                act.startActivity(listIntent);
            } else{
                String parent_activity = act.getTitle().toString().replaceAll("heading","").replaceAll("Heading","").trim();
                Intent intent = new Intent(act, Act_generic_downloadable_tool.class);
                intent.putExtra("parent_activity", parent_activity);
                intent.putExtra("tool", tool);
                intent.putExtra("toolContent", tool.getContents().get(0));
                act.startActivity(intent);
            }
        } else{
            String parent_activity = act.getTitle().toString().replaceAll("heading","").replaceAll("Heading","").trim();
            Intent intent = new Intent(act, Act_generic_list_downloadable_tools.class);
            intent.putExtra("tool", tool);
            intent.putExtra("parent_activity", parent_activity);
            act.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Logged before the default handling, which pops a stacked page if there is one and
        // otherwise finishes the activity.
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each tab branch clears the stacked pages, logs the screen, sets cur_tab and calls
        // setFragment(true) even when that tab is already selected, which builds a fresh section
        // fragment. For this tab, the training_plan title set here is then replaced by setFragment
        // with the mindfulness_training title.
        if (v.getId()==tab_mindfulness.getId()){
            clearBackStack();
            AnalyticsTracker.trackScreen(getString(R.string.training_plan));
            toolbar.setTitle(R.string.training_plan);
            if (cur_tab!=SECTION_MINDFULNESS) {
                cur_tab = SECTION_MINDFULNESS;
            }
            setFragment(true);
        }
        if (v.getId()==tab_practice.getId()){
            clearBackStack();
            AnalyticsTracker.trackScreen(getString(R.string.practice_now));
            toolbar.setTitle(R.string.practice_now);
            if (cur_tab!=SECTION_PRACTICE) {
                cur_tab = SECTION_PRACTICE;
            }
            setFragment(true);
        }
        if (v.getId()==tab_track.getId()){
            clearBackStack();
            AnalyticsTracker.trackScreen(getString(R.string.track_progress));
            toolbar.setTitle(R.string.track_progress);
            if (cur_tab!=SECTION_TRACK) {
                cur_tab = SECTION_TRACK;
            }
            setFragment(true);
        }
        if (v.getId()==tab_expertise.getId()){
            clearBackStack();
            AnalyticsTracker.trackScreen(getString(R.string.build_expertise));
            toolbar.setTitle(R.string.build_expertise);
            if (cur_tab!=SECTION_EXPERTISE) {
                cur_tab = SECTION_EXPERTISE;
            }
            setFragment(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps both menu items for later toggling by setFragment and hideFavicon. Help shows only
        // on the mindfulness and track tabs, the only tabs openHelp acts on; the favorite item's
        // starting visibility comes from the menu resource.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        helpIcon = menu.findItem(R.id.action_home_help);
        favIcon = menu.findItem(R.id.action_home_favorite);
        switch (cur_tab){
            case SECTION_MINDFULNESS:
                helpIcon.setVisible(true);
                break;
            case SECTION_PRACTICE:
                helpIcon.setVisible(false);
                break;
            case SECTION_TRACK:
                helpIcon.setVisible(true);
                break;
            case SECTION_EXPERTISE:
                helpIcon.setVisible(false);
                break;
        }

        return true;
    }

    /**
     * Each branch records an analytics event and then starts the matching help screen. The
     * mindfulness tab opens the tutorial with fromHelp set, so closing it skips the first-run
     * steps. The track tab opens the content screen with the track tutorial file and a help title.
     */
    public void openHelp(){
        switch (cur_tab){
            case SECTION_MINDFULNESS:
                AnalyticsTracker.trackEvent(getApplicationContext(), "16646");
                Intent tIntent = new Intent(getApplicationContext(), Act_training_tutorial.class);
                tIntent.putExtra("fromHelp", true);
                startActivity(tIntent);
                break;
            case SECTION_PRACTICE:
                //not run. Menu option is hidden
                break;
            case SECTION_TRACK:
                AnalyticsTracker.trackEvent(getApplicationContext(), "16681");
                Intent intent = new Intent(getApplicationContext(), Act_content.class);
                intent.putExtra("file", "track_tutorial.json");
                intent.putExtra("title", getString(R.string.track_help));
                startActivity(intent);
                break;
            case SECTION_EXPERTISE:
                //not run. Menu option is hidden
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_home_help) {
            // After opening help, control falls through to super, whose result is returned instead
            // of true.
            openHelp();
        } else if (id == R.id.action_home_favorite) {
            // This item does nothing itself; it broadcasts ACTION_FAV_TOOL for whichever receiver
            // is registered to handle it.
            sendBroadcast(new Intent(Constants.ACTION_FAV_TOOL));
            return true;
        } else if (id == android.R.id.home){
            // The toolbar home button goes through onBackPressed, so it is logged as back
            // navigation and either pops a stacked page or leaves the activity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
