/*
 * Hosts the intro screen of a downloadable tool, or of one of its subtools, from the Tool and
 * AudioTrack passed in the Intent. onCreate shows a DownloadableToolIntroFragment; any later
 * fragment goes in through addFragmentToStack, and a back stack listener keeps the toolbar title
 * on the top entry's name. The options menu enables the favorite and delete actions only when
 * ToolSettings reports the content as downloaded. Favorite state lives in AppDatabase, keyed by
 * the tool id or, for a subtool, by the content id. Deleting asks for confirmation, removes the
 * files and the favorite, and then refreshes the intro fragment.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tools.DownloadableToolIntroFragment;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;

import model.AudioTrack;
import model.Tool;

public class Act_generic_downloadable_tool extends AppCompatActivity {
    /**
     * Holds the most recently created instance; it is set at the end of onCreate and cleared in
     * onDestroy while it still holds this instance.
     */
    public static AppCompatActivity act;
    private Toolbar toolbar;
    private FrameLayout container;
    /**
     * This is the intro fragment created in onCreate; showReallyDelete calls its updateUI after
     * deleting.
     */
    private DownloadableToolIntroFragment frag;
    /**
     * favIcon and deleteIcon are null until onCreateOptionsMenu runs.
     */
    private MenuItem favIcon;
    private MenuItem deleteIcon;
    private Tool tool;
    private AudioTrack toolContent;
    /**
     * subtool selects the id used for favorites, the content id cast to int instead of the tool
     * id, and adds the content to the delete call.
     */
    private boolean subtool = false;

    /**
     * The intro pushed during onCreate is the root; later pushes go on the back stack.
     */
    public void addFragmentToStack(Fragment fragment, String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment, title);
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
            transaction.addToBackStack(title);
        // With commitAllowingStateLoss, a push made after the state is saved still commits, but it
        // may not survive the state being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here keeps onCreate from reading null Tool and AudioTrack extras.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        tool = (Tool) getIntent().getSerializableExtra("tool");
        toolContent = (AudioTrack) getIntent().getSerializableExtra("toolContent");
        subtool = getIntent().getBooleanExtra("subtool", false);

        setContentView(R.layout.act_generic_tool);
        toolbar = findViewById(R.id.generic_tool_toolbar);
        container = findViewById(R.id.generic_tool_container);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Keeps the toolbar title on the name of the top back stack entry. When the stack
                // is empty, index is -1 and the intro's own tag is shown. getFragments holds only
                // the fragment shown.
                int count = getSupportFragmentManager().getBackStackEntryCount();

                if (getSupportFragmentManager().getFragments() != null
                        && getSupportFragmentManager().getFragments().size() > 0) {
                    int index = count - 1;
                    String tag = index >= 0 ? getSupportFragmentManager().getBackStackEntryAt(index).getName()
                            : getSupportFragmentManager().findFragmentById(container.getId()).getTag();

                    if (tag != null) {
                        CommonUtils.setActivityTitle(Act_generic_downloadable_tool.this, tag);
                        toolbar.setTitle(tag);
                        // Sending a window state event lets TalkBack read out the new title.
                        getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    }
                }
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        addFragmentToStack(frag = DownloadableToolIntroFragment.newInstance(tool, toolContent), toolContent.getShort_name());
        // The activity title used for accessibility names the first content of the tool plus the
        // intro label, while the toolbar shows the short name of toolContent.
        CommonUtils.setActivityTitle(this, tool.getContents().get(0).getShort_name() + " " + getString(R.string.intro));
        getSupportActionBar().setTitle(toolContent.getShort_name());
        // act is set last, so other code only sees this instance once it is fully set up.
        act = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps an older instance that is destroyed after a newer one is
        // created from clearing the newer reference.
        if (act == this)
            act = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_downloadable_tool, menu);
        favIcon = menu.findItem(R.id.action_home_favorite);
        deleteIcon = menu.findItem(R.id.action_delete_tool);
        // The two branches differ only in the id used for the favorite lookup.
        if(!subtool) {
            // For content that is not downloaded, the star is greyed and disabled here;
            // showFavicon then runs the same check and tints it again with its own color.
            if(!ToolSettings.checkForDownloaded(Act_generic_downloadable_tool.this, Act_generic_downloadable_tool.this.tool, Act_generic_downloadable_tool.this.toolContent) && favIcon!=null) {
                Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_star_empty);
                icon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                this.favIcon.setIcon(icon);
                this.favIcon.setEnabled(false);
            }
            boolean isFav = new AppDatabase(getApplicationContext()).isToolFavorite(tool.getId());
            this.showFavicon(isFav, false);
            favIcon.setVisible(true);
        }else{
            if(!ToolSettings.checkForDownloaded(Act_generic_downloadable_tool.this, Act_generic_downloadable_tool.this.tool, Act_generic_downloadable_tool.this.toolContent) && favIcon!=null) {
                Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_star_empty);
                icon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                this.favIcon.setIcon(icon);
                this.favIcon.setEnabled(false);
            }
            boolean isFav = new AppDatabase(getApplicationContext()).isToolFavorite((int) toolContent.getId());
            this.showFavicon(isFav, false);
            favIcon.setVisible(true);
        }

        // Delete is offered only when the content is on the device.
        if(ToolSettings.checkForDownloaded(getApplicationContext(), tool, toolContent))
            deleteIcon.setVisible(true);
        else
            deleteIcon.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // deal with Options for ActionBar
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so back navigation is logged once and the
                // fragment back stack pops before the activity closes.
                onBackPressed();
                return true;
            case R.id.action_delete_tool:
                AnalyticsTracker.trackEvent(getApplicationContext(), "18312");
                showReallyDelete();
                return true;
            case R.id.action_home_favorite:
                // For downloaded content this only sends the ACTION_FAV_TOOL broadcast; it does
                // not change the database.
                if(ToolSettings.checkForDownloaded(Act_generic_downloadable_tool.this, Act_generic_downloadable_tool.this.tool, Act_generic_downloadable_tool.this.toolContent)) {
                    Intent favorite = new Intent(Constants.ACTION_FAV_TOOL);
                    sendBroadcast(favorite);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public void removeDeleteButton(){
        deleteIcon.setVisible(false);
    }

    public void setVisibleDeleteIcon(boolean status) {
        if (deleteIcon != null) {
            deleteIcon.setVisible(status);
        }
    }

    /**
     * on picks the full or empty star; talkback adds a spoken announcement of the change.
     */
    public void showFavicon(boolean on, boolean talkback) {
        // When the content is not downloaded, the favorite state is ignored and the star stays
        // empty and disabled.
        if(!ToolSettings.checkForDownloaded(Act_generic_downloadable_tool.this, Act_generic_downloadable_tool.this.tool, Act_generic_downloadable_tool.this.toolContent) && favIcon!=null) {
            Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_star_empty);
            icon.mutate().setColorFilter(Color.parseColor("#97BED2"), PorterDuff.Mode.SRC_IN);
            this.favIcon.setIcon(icon);
            this.favIcon.setEnabled(false);
        }else {
            // Before the menu exists, the call has no effect.
            if (this.favIcon != null) {
                this.favIcon.setVisible(true);
                this.favIcon.setEnabled(true);
                if (on) {
                    this.favIcon.setIcon(R.drawable.icon_star_full);
                    MenuItemCompat.setContentDescription(this.favIcon, getString(R.string.favorite_tool));
                    if(talkback) toolbar.announceForAccessibility(getString(R.string.added_to_favorites));
                } else {
                    this.favIcon.setIcon(R.drawable.icon_star_empty);
                    MenuItemCompat.setContentDescription(this.favIcon, getString(R.string.not_a_favorite));
                    if(talkback) toolbar.announceForAccessibility(getString(R.string.removed_from_favorites));
                }
            }
        }
    }

    public void showReallyDelete() {
        AppUtils.getAlertDialogBuilder(Act_generic_downloadable_tool.this, getString(R.string.really_delete_tool))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // For a subtool, the content is passed as well as the tool id.
                if(subtool){
                    ToolSettings.deleteTool(getApplicationContext(), tool.getId(), toolContent);
                }else ToolSettings.deleteTool(getApplicationContext(), tool.getId());
                AppDatabase mDatabaseHelper = new AppDatabase(getApplicationContext());
                // The favorite is removed under the same id that onCreateOptionsMenu used to look
                // it up.
                if(subtool){
                    if (mDatabaseHelper.isToolFavorite((int) toolContent.getId()))
                        mDatabaseHelper.deleteFavorite((int) toolContent.getId());
                }else{
                    if (mDatabaseHelper.isToolFavorite(tool.getId()))
                        mDatabaseHelper.deleteFavorite(tool.getId());
                }
                AppUtils.showAlertDialogForError(Act_generic_downloadable_tool.this, getString(R.string.tool_deleted));
                // The intro fragment refreshes, and the delete action is hidden because nothing is
                // downloaded any more.
                frag.updateUI();
                setVisibleDeleteIcon(false);
                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

}
