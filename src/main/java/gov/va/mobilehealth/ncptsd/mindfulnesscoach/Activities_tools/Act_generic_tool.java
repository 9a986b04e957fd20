package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_seated_practice.SeatedPracticeIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tools.ToolIntroFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import model.Tool;

import contextwrap.LocaleContextWrapper;

import analytics.AnalyticsTracker;

public class Act_generic_tool extends AppCompatActivity {

	/**
	 * Holds the most recently created instance; it is set at the end of onCreate and cleared in
	 * onDestroy while it still holds this instance.
	 */
	public static AppCompatActivity act;
	
	private Tool tool;	
	private FrameLayout container;
	private Toolbar toolbar;
	private MenuItem favIcon;
	private boolean fromTraining = false;
	/**
	 * The tag passed in is a tool display name, and the back-stack listener below reads it back as
	 * the title. The intro pushed during onCreate is the root; later pushes go on the back stack.
	 */
	public void addFragmentToStack(Fragment f, String tag){
		FragmentTransaction transaction = getSupportFragmentManager()
        .beginTransaction().replace(container.getId(), f, tag);
		if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
			transaction.addToBackStack(tag);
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
		Bundle bun = getIntent().getExtras();
		if(bun == null) {
			finish();
			return;
		}
		
		tool = (Tool) getIntent().getSerializableExtra("tool");
		// Absent extra means the tool was not opened from training.
		fromTraining = getIntent().getBooleanExtra("fromTraining", false);

		setContentView(R.layout.act_generic_tool);
		toolbar = findViewById(R.id.generic_tool_toolbar);
		container = findViewById(R.id.generic_tool_container);

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				// The title is the name of the top entry, or the intro's own tag (the tool name)
				// once the stack is empty. getFragments holds only the fragment shown.
				int index = getSupportFragmentManager().getBackStackEntryCount();
				if (getSupportFragmentManager().getFragments() == null)
					return;

				if (getSupportFragmentManager().getFragments().size() > 0) {
					String tag = index > 0 ? getSupportFragmentManager().getBackStackEntryAt(index - 1).getName()
							: getSupportFragmentManager().findFragmentById(container.getId()).getTag();
					if (tag != null) {
                        CommonUtils.setActivityTitle(Act_generic_tool.this, tag);
						toolbar.setTitle(tag);
                        getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    }
				}
			}
		});
		setSupportActionBar(toolbar);

		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        
        // Push the matching intro screen for this tool
        if(tool.getId() == Constants.TOOL_SEATED_PRACTICE)
        	addFragmentToStack(SeatedPracticeIntroFragment.newInstance(tool, 5),tool.getDisplay_name());
        else
        	addFragmentToStack(ToolIntroFragment.newInstance(tool, fromTraining), tool.getDisplay_name());
        
        // The title for accessibility adds the intro suffix; the toolbar shows the plain name.
        CommonUtils.setActivityTitle(this, tool.getDisplay_name() + " " + getString(R.string.intro));
        getSupportActionBar().setTitle(tool.getDisplay_name());

        act = this;
	}

	@Override
	protected void onDestroy() {
		if (act == this)
			act = null;
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
	    favIcon = menu.findItem(R.id.action_home_favorite);
        
        // Hide certain items
        menu.findItem(R.id.action_home_help).setVisible(false);
        
        // Start with favorites
        favIcon.setVisible(true);
        AppDatabase db = new AppDatabase(getApplicationContext());
        // The initial state comes from the database with no announcement, so opening the screen
        // says nothing.
        showFavicon(db.isToolFavorite(tool.getId()), false);
        
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_home_favorite:
			// Only broadcasts the request; the icon changes only when showFavicon is called.
			sendBroadcast(new Intent(Constants.ACTION_FAV_TOOL));
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Does nothing before the menu exists. sendBroadcast only controls the spoken announcement; no
	 * broadcast is sent here.
	 */
	public void showFavicon(boolean isFav, boolean sendBroadcast) {
		if(favIcon != null){
			favIcon.setVisible(true);
			
			if(isFav){
				favIcon.setIcon(R.drawable.icon_star_full);
				MenuItemCompat.setContentDescription(favIcon, getString(R.string.favorite_tool));

				if(sendBroadcast)
					toolbar.announceForAccessibility(getString(R.string.added_to_favorites));
			} else{
				favIcon.setIcon(R.drawable.icon_star_empty);
				MenuItemCompat.setContentDescription(favIcon, getString(R.string.not_a_favorite));

				if(sendBroadcast)
					toolbar.announceForAccessibility(getString(R.string.removed_from_favorites));
			}
		}
	}
}
