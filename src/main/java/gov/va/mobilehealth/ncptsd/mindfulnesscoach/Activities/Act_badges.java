/*
 * Shows the user's badge progress: onCreate binds the level picture, three text views and fifteen
 * badge images, then calls updateUI once. updateUI reads the current level from
 * MindfulHelpers.getCurLevel and paints the whole screen from that one number. For level N from 1
 * to 15, badges below N are full, badge N is active and later badges are inactive, and each image
 * gets a matching accessibility description. Only the full badges get a click listener; a click
 * logs an analytics event and opens Act_redo_training with the badge's level in the "n_level"
 * extra. After the level switch, a shared-preference flag, "done_level15", can mark the fifteenth
 * badge as earned, and both the toolbar home button and the back key log a back navigation before
 * leaving.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

/**
 * All state lives in the view fields below. They are bound once in onCreate and then written only
 * by updateUI and the small helpers it calls.
 */
public class Act_badges extends Activity_Tracking {

    /**
     * img_level holds the large level picture. img_1 to img_14 are the numbered level badges.
     * img_15 is the final badge: it uses its own final drawables and training-plan descriptions
     * instead of a level description.
     */
    private ImageView img_level,
            img_1,
            img_2,
            img_3,
            img_4,
            img_5,
            img_6,
            img_7,
            img_8,
            img_9,
            img_10,
            img_11,
            img_12,
            img_13,
            img_14,
            img_15;

    /**
     * txt_level carries the headline and txt_expl the explanation. txt_earn is written only when
     * the level is 15 or more, so at any other level it keeps whatever text the layout gives it.
     */
    private TextView txt_expl, txt_level, txt_earn;

    /**
     * Installed as the support action bar in onCreate; the navigation icon and title styling are
     * set on it there.
     */
    private Toolbar toolbar;

    /**
     * Runs before onCreate. Handing the platform the context returned by LocaleContextWrapper.wrap
     * means later getString and setText(int) lookups in this activity go through that wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }


    /**
     * Logs the back navigation before delegating, so the event is recorded while this screen is
     * still current. The toolbar home button in onOptionsItemSelected logs the same event.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    /**
     * Order matters here. setContentView must come first so the findViewById calls resolve, and
     * every view field must be bound before updateUI runs, because updateUI dereferences them
     * without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_badges);

        // Each lookup depends on the id existing in act_badges. A missing id yields null, and the
        // first use of that field in updateUI would throw a NullPointerException.
        toolbar = findViewById(R.id.badges_toolbar);
        txt_level = findViewById(R.id.badges_txt_level);
        txt_expl = findViewById(R.id.badges_txt_expl);
        txt_earn = findViewById(R.id.badges_txt_earn);
        img_level = findViewById(R.id.badges_img_level);
        // The fifteen badge slots in on-screen numbering; slot k stands for level k throughout
        // updateUI.
        img_1 = findViewById(R.id.badges_img_b_1);
        img_2 = findViewById(R.id.badges_img_b_2);
        img_3 = findViewById(R.id.badges_img_b_3);
        img_4 = findViewById(R.id.badges_img_b_4);
        img_5 = findViewById(R.id.badges_img_b_5);
        img_6 = findViewById(R.id.badges_img_b_6);
        img_7 = findViewById(R.id.badges_img_b_7);
        img_8 = findViewById(R.id.badges_img_b_8);
        img_9 = findViewById(R.id.badges_img_b_9);
        img_10 = findViewById(R.id.badges_img_b_10);
        img_11 = findViewById(R.id.badges_img_b_11);
        img_12 = findViewById(R.id.badges_img_b_12);
        img_13 = findViewById(R.id.badges_img_b_13);
        img_14 = findViewById(R.id.badges_img_b_14);
        img_15 = findViewById(R.id.badges_img_b_15);


        // Within this class this is the only call to updateUI, so the screen reflects the level as
        // read when the activity is created.
        this.updateUI();

        //Ensuring the image really occupies 1/3rd of screen horizontal space
        int parent_width = AppUtils.getScreenWidth(this)/3;

        // parent_width is a third of the screen width by integer division: a width of 1080 gives
        // 360, and 1081 also gives 360. Width and height get the same value, so the picture is
        // square. The params are edited in place during onCreate, before the first layout pass, so
        // the sizes apply when the view is first measured.
        img_level.getLayoutParams().width = parent_width;
        img_level.getLayoutParams().height = parent_width;

        // getDimensionPixelSize already returns whole pixels, so the size is set with
        // COMPLEX_UNIT_PX to avoid a second scaling. The 1.1 factor enlarges it by a tenth: 40 px
        // becomes 44.0 px, and the double product is narrowed to float.
        txt_level.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getResources().getDimensionPixelSize(R.dimen.txt_xnormal)*1.1) );
        // The bold font is fetched through TypefaceCache by its asset path rather than being
        // loaded directly here.
        txt_level.setTypeface(TypefaceCache.get(this, "fonts/Lato-Bold.ttf"));


        // Must precede the getSupportActionBar calls below, which configure the action bar that
        // this toolbar becomes.
        setSupportActionBar(toolbar);

        // Turns on the home/up affordance with icon_home as its icon and keeps the title visible.
        // Clicks on the icon arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home);

        // Gives the custom navigation icon a spoken label, read by accessibility services in place
        // of a default one.
        toolbar.setNavigationContentDescription(R.string.home);

        // Title font styling is delegated to MindfulHelpers and done last, after the toolbar has
        // been set up as the action bar.
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is handled by logging and finishing, not by navigating up to a declared parent.
        // Returning true stops further dispatch of the event.
        if (item.getItemId() == android.R.id.home) {

            AnalyticsTracker.trackBackNavigation();

            // Closes this screen, which returns the user to the activity beneath it in the back
            // stack.
            finish();
            return true;
        }

        // Every other menu item falls through to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the listener for one badge. level is final so the anonymous listener can capture
     * it. setOnClickListener keeps only one listener per view, so a second call on the same image
     * replaces the first.
     */
    public void setClickOk(ImageView imageV, final int level)
    {
        imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The event name is the badge string, the level string and the number joined by
                // single spaces; for level 4 it is the two resource strings followed by "4".
                AnalyticsTracker.trackEvent(getString(R.string.badge) + " " + getString(R.string.level) + " " + Integer.toString(level));


                // Built from the application context. The int extra under key "n_level" carries
                // the chosen level, so any reader must use that same key and an int type.
                Intent myIntent = new Intent(getApplicationContext(), Act_redo_training.class);
                myIntent.putExtra("n_level", level);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Sets only the accessibility description, never the image; updateUI pairs it with the
     * badge_active drawable. The text is the level string, a space, the number, then ", " and the
     * in-progress string.
     */
    public void setContentActive(ImageView imageV, int level)
    {
        imageV.setContentDescription(getString(R.string.level) + " " + Integer.toString(level) + ", " + getString(R.string.in_progress));
    }

    /**
     * Description for an earned badge, made of three parts joined by ", ": the level and number,
     * the badge-earned string, and the click-to-repeat string. In updateUI every badge given this
     * text also gets a setClickOk listener.
     */
    public void setContentCompleted(ImageView imageV, int level)
    {
        imageV.setContentDescription(getString(R.string.level) + " " + Integer.toString(level) + ", " + getString(R.string.badge_earned) + ", " + getString(R.string.click_to_repeat));
    }

    /**
     * Description for a badge beyond the current level: the level and number, then ", " and the
     * not-yet-started string.
     */
    public void setContentInactive(ImageView imageV, int level)
    {
        imageV.setContentDescription(getString(R.string.level) + " " + Integer.toString(level) + ", " + getString(R.string.not_yet_started));
    }

    /**
     * Used only for img_15, whose description carries no level number. It is written only when the
     * done_level15 flag is set.
     */
    public void setContentTPlanCompleted(ImageView imageV)
    {
        imageV.setContentDescription(getString(R.string.training_plan_completed));
    }

    /**
     * The default description for img_15. Every case of the switch sets it, including level 15, so
     * only the done_level15 flag replaces it.
     */
    public void setContentTPlanInProgress(ImageView imageV)
    {
        imageV.setContentDescription(getString(R.string.training_plan_in_progress));
    }




    /**
     * Reads the level once and drives three independent steps from it: the headline texts, the
     * per-badge switch, and then the done_level15 override for the last badge. The text step
     * treats every value of 15 or more alike, while the switch knows only the values 1 through 15.
     */
    public void updateUI()
    {
        // This value is the single input for the screen; the text branches and the switch below
        // both key off it.
        int n_level = MindfulHelpers.getCurLevel(this.getApplicationContext());


        // Level 1 means no badge has been earned yet, so no earned-count sentence is built; only
        // the headline and the training hint are set.
        if (n_level == 1)
        {
            txt_level.setText(R.string.you_on_level_1);

            txt_expl.setText(R.string.spend_time_with_training);

        }
        else if (n_level >= 15)
        {
            // Every level of 15 or more is shown as the top state. The explanation refers to the
            // fourteen level badges, and txt_earn is set only in this branch.
            txt_level.setText(R.string.you_mindfulness_master);

            txt_expl.setText(R.string.you_earned_all_14_badges);

            txt_earn.setText(R.string.keep_using_training_plan_to_mantain);
        }
        else
        {
            // Levels between the two branches above get the ready-for-level string, a space, the
            // number and an exclamation mark; level 7 ends in " 7!".
            txt_level.setText(this.getString(R.string.ready_for_level) + " "+ Integer.toString(n_level) + "!");

            // Badges earned is one less than the level, because the level being worked on is not
            // yet earned: level 5 gives 4.
            int n_earned = n_level - 1;

            StringBuilder result = new StringBuilder();
            // Builds the you-have-earned string, a space, the count and a space, then the singular
            // or plural noun and a colon. At level 2 the count is 1 and the singular badge string
            // is used; at level 5 the count 4 takes the plural badges string.
            result.append(getString(R.string.you_have_earned)).append(" ").append(Integer.toString(n_earned)).append(" ");

            //Singular/plural
            if (n_earned ==1) result.append(getString(R.string.badge));
            else result.append(getString(R.string.badges));

            result.append(":");

            // The StringBuilder is passed directly, since setText accepts any CharSequence.
            txt_expl.setText(result);
        }



        // Each case paints the same pattern for its level N. The big picture is fullN. Slots 1 to
        // N-1 are full, described as earned and clickable. Slot N is active and described as in
        // progress, later slots are inactive and not yet started, and img_15 is final inactive
        // until level 15. Values outside 1 to 15 match no case, so no image, description or
        // listener is set here.
        switch (n_level) {
            // Nothing is earned at level 1. Slot 1 is active, slots 2 to 14 are inactive, and no
            // setClickOk call is made, so no badge gets a listener in this case.
            case 1: {
                //Normal Image
                img_level.setImageResource(R.drawable.full1);


                img_1.setImageResource(R.drawable.badge_active);
                img_2.setImageResource(R.drawable.badge_inactive);
                img_3.setImageResource(R.drawable.badge_inactive);
                img_4.setImageResource(R.drawable.badge_inactive);
                img_5.setImageResource(R.drawable.badge_inactive);
                img_6.setImageResource(R.drawable.badge_inactive);
                img_7.setImageResource(R.drawable.badge_inactive);
                img_8.setImageResource(R.drawable.badge_inactive);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                // The final badge always uses its own final drawables; badge_final_inactive is its
                // state at every level below 15.
                img_15.setImageResource(R.drawable.badge_final_inactive);

                setContentActive(img_1,1);
                setContentInactive(img_2,2);
                setContentInactive(img_3,3);
                setContentInactive(img_4,4);
                setContentInactive(img_5,5);
                setContentInactive(img_6,6);
                setContentInactive(img_7,7);
                setContentInactive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                // img_15 keeps the training-plan-in-progress description rather than a level
                // description, as in every case.
                setContentTPlanInProgress(img_15);

            }
            break;

            // Level 2 is the first level with an earned badge: slot 1 becomes full, slot 2 active,
            // and slots 3 to 14 stay inactive.
            case 2: {
                //Normal Image
                img_level.setImageResource(R.drawable.full2);


                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_active);
                img_3.setImageResource(R.drawable.badge_inactive);
                img_4.setImageResource(R.drawable.badge_inactive);
                img_5.setImageResource(R.drawable.badge_inactive);
                img_6.setImageResource(R.drawable.badge_inactive);
                img_7.setImageResource(R.drawable.badge_inactive);
                img_8.setImageResource(R.drawable.badge_inactive);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentActive(img_2,2);
                setContentInactive(img_3,3);
                setContentInactive(img_4,4);
                setContentInactive(img_5,5);
                setContentInactive(img_6,6);
                setContentInactive(img_7,7);
                setContentInactive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                // Only slot 1 is earned at level 2, so it is the only badge that can reopen its
                // training.
                setClickOk(img_1, 1);
            }
            break;

            // Level 3: slots 1 and 2 are full and clickable, slot 3 is active, and slots 4 to 14
            // are inactive.
            case 3: {
                //Normal Image
                img_level.setImageResource(R.drawable.full3);


                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_active);
                img_4.setImageResource(R.drawable.badge_inactive);
                img_5.setImageResource(R.drawable.badge_inactive);
                img_6.setImageResource(R.drawable.badge_inactive);
                img_7.setImageResource(R.drawable.badge_inactive);
                img_8.setImageResource(R.drawable.badge_inactive);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentActive(img_3,3);
                setContentInactive(img_4,4);
                setContentInactive(img_5,5);
                setContentInactive(img_6,6);
                setContentInactive(img_7,7);
                setContentInactive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                // Listeners go to exactly slots 1 to N-1, the same slots given badge_full above.
                // The active slot N stays without one, as it does in every case.
                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
            }
            break;

            // Level 4: three full badges, slot 4 active, slots 5 to 14 inactive, and three
            // listeners.
            case 4: {
                //Normal Image
                img_level.setImageResource(R.drawable.full4);


                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_active);
                img_5.setImageResource(R.drawable.badge_inactive);
                img_6.setImageResource(R.drawable.badge_inactive);
                img_7.setImageResource(R.drawable.badge_inactive);
                img_8.setImageResource(R.drawable.badge_inactive);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentActive(img_4,4);
                setContentInactive(img_5,5);
                setContentInactive(img_6,6);
                setContentInactive(img_7,7);
                setContentInactive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
            }
            break;

            // Level 5: slots 1 to 4 full and clickable, slot 5 active, and the remaining ten level
            // slots inactive.
            case 5: {
                //Normal Image
                img_level.setImageResource(R.drawable.full5);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_active);
                img_6.setImageResource(R.drawable.badge_inactive);
                img_7.setImageResource(R.drawable.badge_inactive);
                img_8.setImageResource(R.drawable.badge_inactive);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentActive(img_5,5);
                setContentInactive(img_6,6);
                setContentInactive(img_7,7);
                setContentInactive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
            }
            break;

            // Level 6: five earned badges with listeners, slot 6 active, and slots 7 to 14
            // inactive.
            case 6: {
                //Normal Image
                img_level.setImageResource(R.drawable.full6);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_active);
                img_7.setImageResource(R.drawable.badge_inactive);
                img_8.setImageResource(R.drawable.badge_inactive);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentActive(img_6,6);
                setContentInactive(img_7,7);
                setContentInactive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
            }
            break;

            // Level 7: six earned badges, slot 7 active, and seven inactive level slots after it.
            case 7: {
                //Normal Image
                img_level.setImageResource(R.drawable.full7);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_active);
                img_8.setImageResource(R.drawable.badge_inactive);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentActive(img_7,7);
                setContentInactive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
            }
            break;

            // Level 8: slots 1 to 7 full and clickable, slot 8 active, and slots 9 to 14 inactive.
            case 8: {
                //Normal Image
                img_level.setImageResource(R.drawable.full8);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_active);
                img_9.setImageResource(R.drawable.badge_inactive);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentActive(img_8,8);
                setContentInactive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
            }
            break;

            // Level 9: eight earned badges, slot 9 active, and slots 10 to 14 inactive.
            case 9: {
                //Normal Image
                img_level.setImageResource(R.drawable.full9);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_full);
                img_9.setImageResource(R.drawable.badge_active);
                img_10.setImageResource(R.drawable.badge_inactive);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentCompleted(img_8,8);
                setContentActive(img_9,9);
                setContentInactive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
                setClickOk(img_8, 8);
            }
            break;

            // Level 10: nine earned badges with listeners, slot 10 active, and four inactive level
            // slots.
            case 10: {
                //Normal Image
                img_level.setImageResource(R.drawable.full10);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_full);
                img_9.setImageResource(R.drawable.badge_full);
                img_10.setImageResource(R.drawable.badge_active);
                img_11.setImageResource(R.drawable.badge_inactive);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentCompleted(img_8,8);
                setContentCompleted(img_9,9);
                setContentActive(img_10,10);
                setContentInactive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
                setClickOk(img_8, 8);
                setClickOk(img_9, 9);
            }
            break;

            // Level 11: slots 1 to 10 full and clickable, slot 11 active, and slots 12 to 14
            // inactive.
            case 11: {
                //Normal Image
                img_level.setImageResource(R.drawable.full11);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_full);
                img_9.setImageResource(R.drawable.badge_full);
                img_10.setImageResource(R.drawable.badge_full);
                img_11.setImageResource(R.drawable.badge_active);
                img_12.setImageResource(R.drawable.badge_inactive);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentCompleted(img_8,8);
                setContentCompleted(img_9,9);
                setContentCompleted(img_10,10);
                setContentActive(img_11,11);
                setContentInactive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
                setClickOk(img_8, 8);
                setClickOk(img_9, 9);
                setClickOk(img_10, 10);
            }
            break;

            // Level 12: eleven earned badges, slot 12 active, and slots 13 and 14 inactive.
            case 12: {
                //Normal Image
                img_level.setImageResource(R.drawable.full12);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_full);
                img_9.setImageResource(R.drawable.badge_full);
                img_10.setImageResource(R.drawable.badge_full);
                img_11.setImageResource(R.drawable.badge_full);
                img_12.setImageResource(R.drawable.badge_active);
                img_13.setImageResource(R.drawable.badge_inactive);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentCompleted(img_8,8);
                setContentCompleted(img_9,9);
                setContentCompleted(img_10,10);
                setContentCompleted(img_11,11);
                setContentActive(img_12,12);
                setContentInactive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
                setClickOk(img_8, 8);
                setClickOk(img_9, 9);
                setClickOk(img_10, 10);
                setClickOk(img_11, 11);
            }
            break;

            // Level 13: twelve earned badges, slot 13 active, and only slot 14 inactive.
            case 13: {
                //Normal Image
                img_level.setImageResource(R.drawable.full13);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_full);
                img_9.setImageResource(R.drawable.badge_full);
                img_10.setImageResource(R.drawable.badge_full);
                img_11.setImageResource(R.drawable.badge_full);
                img_12.setImageResource(R.drawable.badge_full);
                img_13.setImageResource(R.drawable.badge_active);
                img_14.setImageResource(R.drawable.badge_inactive);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentCompleted(img_8,8);
                setContentCompleted(img_9,9);
                setContentCompleted(img_10,10);
                setContentCompleted(img_11,11);
                setContentCompleted(img_12,12);
                setContentActive(img_13,13);
                setContentInactive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
                setClickOk(img_8, 8);
                setClickOk(img_9, 9);
                setClickOk(img_10, 10);
                setClickOk(img_11, 11);
                setClickOk(img_12, 12);
            }
            break;

            // Level 14: slots 1 to 13 full and clickable, and slot 14 active. No level slot is
            // inactive, but img_15 is still final inactive.
            case 14: {
                //Normal Image
                img_level.setImageResource(R.drawable.full14);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_full);
                img_9.setImageResource(R.drawable.badge_full);
                img_10.setImageResource(R.drawable.badge_full);
                img_11.setImageResource(R.drawable.badge_full);
                img_12.setImageResource(R.drawable.badge_full);
                img_13.setImageResource(R.drawable.badge_full);
                img_14.setImageResource(R.drawable.badge_active);
                img_15.setImageResource(R.drawable.badge_final_inactive);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentCompleted(img_8,8);
                setContentCompleted(img_9,9);
                setContentCompleted(img_10,10);
                setContentCompleted(img_11,11);
                setContentCompleted(img_12,12);
                setContentCompleted(img_13,13);
                setContentActive(img_14,14);
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
                setClickOk(img_8, 8);
                setClickOk(img_9, 9);
                setClickOk(img_10, 10);
                setClickOk(img_11, 11);
                setClickOk(img_12, 12);
                setClickOk(img_13, 13);
            }
            break;

            // Level 15: all fourteen level badges are full and clickable, and img_15 switches to
            // badge_final_active. Its description stays in progress and it gets no listener here;
            // it becomes full and clickable only through the done_level15 flag below.
            case 15: {
                //Normal Image
                img_level.setImageResource(R.drawable.full15);

                img_1.setImageResource(R.drawable.badge_full);
                img_2.setImageResource(R.drawable.badge_full);
                img_3.setImageResource(R.drawable.badge_full);
                img_4.setImageResource(R.drawable.badge_full);
                img_5.setImageResource(R.drawable.badge_full);
                img_6.setImageResource(R.drawable.badge_full);
                img_7.setImageResource(R.drawable.badge_full);
                img_8.setImageResource(R.drawable.badge_full);
                img_9.setImageResource(R.drawable.badge_full);
                img_10.setImageResource(R.drawable.badge_full);
                img_11.setImageResource(R.drawable.badge_full);
                img_12.setImageResource(R.drawable.badge_full);
                img_13.setImageResource(R.drawable.badge_full);
                img_14.setImageResource(R.drawable.badge_full);
                // badge_final_active marks the last badge as the one being worked on, just as
                // badge_active does for a level slot.
                img_15.setImageResource(R.drawable.badge_final_active);


                setContentCompleted(img_1,1);
                setContentCompleted(img_2,2);
                setContentCompleted(img_3,3);
                setContentCompleted(img_4,4);
                setContentCompleted(img_5,5);
                setContentCompleted(img_6,6);
                setContentCompleted(img_7,7);
                setContentCompleted(img_8,8);
                setContentCompleted(img_9,9);
                setContentCompleted(img_10,10);
                setContentCompleted(img_11,11);
                setContentCompleted(img_12,12);
                setContentCompleted(img_13,13);
                setContentCompleted(img_14,14);
                // Still the in-progress training-plan text at level 15; the completed text comes
                // only from the flag check after the switch.
                setContentTPlanInProgress(img_15);

                setClickOk(img_1, 1);
                setClickOk(img_2, 2);
                setClickOk(img_3, 3);
                setClickOk(img_4, 4);
                setClickOk(img_5, 5);
                setClickOk(img_6, 6);
                setClickOk(img_7, 7);
                setClickOk(img_8, 8);
                setClickOk(img_9, 9);
                setClickOk(img_10, 10);
                setClickOk(img_11, 11);
                setClickOk(img_12, 12);
                setClickOk(img_13, 13);
                // Fourteen listeners, for levels 1 to 14. The listener for img_15 with level 15 is
                // attached only by the flag check.
                setClickOk(img_14, 14);
            }
            break;

            // Reached for levels above 15 or below 1. The images keep their layout state, although
            // the texts above have already been set.
            default:
                break;
        }


        // Runs after the switch whatever the level, so it overrides everything the switch gave
        // img_15: its image, its description and its listener. The flag reads as false when the
        // preference is absent.
        if (AppUtils.getSharedPreferencesBoolean(this.getApplicationContext(), "done_level15", false))
        {
            img_15.setImageResource(R.drawable.badge_final_full);
            setContentTPlanCompleted(img_15);
            // Passes 15, so a click on the final badge sends 15 in the "n_level" extra to
            // Act_redo_training, the same path the level badges use.
            setClickOk(img_15, 15);
        }


    }


}
