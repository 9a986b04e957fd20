/*
 * Runs the app's home screen: a navigation drawer of ten entries that swaps one fragment at a time
 * into a single container, keeping the toolbar title and the highlighted entry in step. onCreate
 * finds the views, wires the listeners and the drawer toggle, shows the first section through
 * setFragment(true), then counts launches to decide whether showAskForReview appears, routes
 * optional intent extras to other screens, and switches analytics on or off. onClick stores the
 * chosen section in cur_fragment and calls setFragment, which first resets every entry through
 * clearAll and then highlights only the chosen one. onStart starts and binds the time-on-app
 * service, onStop and onDestroy unbind it, and finish stops it while it is still bound.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import analytics.AnalyticsManager;
import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment.Act_assessment_no_history;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.ExportDataFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.GetSupportFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.HowToUseFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.MindfulnessCoachFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.ReferencesFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.ReminderFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.SendFeedbackFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.SettingsFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.ShareAppFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.TeamFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.PageTrackingFragment;
import valrodor.Services.TotalTimeOnAppService;
import contextwrap.LocaleContextWrapper;

/**
 * Activity Used For The Initial Start.
 */
public class Act_start extends AppCompatActivity implements View.OnClickListener
{

	/**
	 * Set to this instance in onCreate, so other classes can reach the running activity without a
	 * reference being passed to them; it keeps the last instance created.
	 */
	public static Act_start activity;
	/**
	 * Section keys from 0 to 9, stored in cur_fragment and matched by the switch in setFragment;
	 * each value must have its own case there, or the screen is left with every drawer entry
	 * cleared and no new fragment.
	 */
	public static final int FRAG_MINDFULNESS = 0;
	public static final int FRAG_REMINDERS = 1;
	public static final int FRAG_HOW_TO_USE = 2;
	public static final int FRAG_TEAM = 3;
	public static final int FRAG_REFERENCES = 4;
	public static final int FRAG_EXPORT = 5;
	public static final int FRAG_SEND_FEEDBACK = 6;
	public static final int FRAG_GET_SUPPORT = 7;
	public static final int FRAG_SETTINGS = 8;
	public static final int FRAG_SHARE = 9;
	/**
	 * Section currently shown; onClick compares against it so that tapping the entry already on
	 * screen does nothing.
	 */
	private int cur_fragment;
	private FrameLayout container;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private LinearLayout layout_drawer;
	private LinearLayout home_layout;
	private LinearLayout layout_mindfulness;
	private LinearLayout layout_reminders;
	private LinearLayout layout_how_use;
	private LinearLayout layout_team;
	private LinearLayout layout_references;
	private LinearLayout layout_export;
	private LinearLayout layout_settings;
	private LinearLayout layout_support;
	private LinearLayout layout_feedback;
	private LinearLayout layout_share;
	private ImageView img_mindfulness;
	private ImageView img_reminders;
	private ImageView img_how_use;
	private ImageView img_team;
	private ImageView img_references;
	private ImageView img_export;
	private ImageView img_settings;
	private ImageView img_support;
	private ImageView img_feedback;
	private ImageView img_share;
	private ImageView img_close;
	private Toolbar toolbar;
	private TextView txt_mindfulness;
	private TextView txt_reminders;
	private TextView txt_how_use;
	private TextView txt_team;
	private TextView txt_references;
	private TextView txt_export;
	private TextView txt_settings;
	private TextView txt_support;
	private TextView txt_feedback;
	private TextView txt_share;
	private ImageView img_badges;

	/**
	 * Filled in by the binder callback below and used only by finish to stop the service.
	 */
	private TotalTimeOnAppService tOAPservice;
	/**
	 * True only between onServiceConnected and an unbind or disconnect; onStop, onDestroy and
	 * finish read it so they act only while the connection is live.
	 */
	private boolean mServiceTOAPBound = false;
	/**
	 * Connection passed to bindService in onStart and to unbindService in onStop and onDestroy;
	 * the same object must be used for both calls.
	 */
	private ServiceConnection mServiceConnectionTimeOnApp = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast holds only for a binder returned by TotalTimeOnAppService itself, which is
			// the only service this connection is bound to.
			TotalTimeOnAppService.LocalBinder binder = (TotalTimeOnAppService.LocalBinder) service;
			tOAPservice = binder.getService();
			mServiceTOAPBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// The framework calls this when the service process goes away unexpectedly, not after
			// unbindService, which is why onStop and onDestroy clear the flag themselves.
			mServiceTOAPBound = false;
		}
	};


	/**
	 * Constructor
	 */
	public Act_start()
	{
		// Because nothing else sets cur_fragment before onCreate, the first setFragment(true)
		// always shows the mindfulness section.
		cur_fragment = FRAG_MINDFULNESS;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context before anything else reads resources, so strings and layouts
		// loaded by this activity follow the locale chosen by LocaleContextWrapper.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}


	/**
	 * Remove All The Colors From The Selected ImageView
	 * And Layout And Reset Textviews' Colors.
	 */
	public void clearAll()
	{
		// Gives every drawer entry its plain accessibility label, so that only the entry chosen
		// afterwards in setFragment gets the selected variant.
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_mindfulness, getString(R.string.app_name));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_reminders, getString(R.string.reminders));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_how_use, getString(R.string.how_to_use_app));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_team, getString(R.string.project_team));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_references, getString(R.string.references));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_export, getString(R.string.export_data));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_settings, getString(R.string.settings));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_support, getString(R.string.get_support_now));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_feedback, getString(R.string.send_feedback));
		AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_share, getString(R.string.share_this_app));

		// Puts back the default background on all ten entries before setFragment paints the chosen
		// one with the primary color.
		AppUtils.setANewBackgroundResource(layout_mindfulness, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_reminders, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_how_use, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_team, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_references, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_export, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_settings, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_support, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_feedback, R.drawable.custom_bg_tr_primary);
		AppUtils.setANewBackgroundResource(layout_share, R.drawable.custom_bg_tr_primary);

		// Removes the tint from all ten icons; setFragment then tints only the selected icon
		// white.
		AppUtils.removeColorImageViewDrawable(img_mindfulness, -1);
		AppUtils.removeColorImageViewDrawable(img_reminders, -1);
		AppUtils.removeColorImageViewDrawable(img_how_use, -1);
		AppUtils.removeColorImageViewDrawable(img_team, -1);
		AppUtils.removeColorImageViewDrawable(img_references, -1);
		AppUtils.removeColorImageViewDrawable(img_export, -1);
		AppUtils.removeColorImageViewDrawable(img_settings, -1);
		AppUtils.removeColorImageViewDrawable(img_support, -1);
		AppUtils.removeColorImageViewDrawable(img_feedback, -1);
		AppUtils.removeColorImageViewDrawable(img_share, -1);

		// Black is the unselected text color; the selected entry's text is set to white later in
		// setFragment.
		txt_mindfulness.setTextColor(Color.BLACK);
		txt_reminders.setTextColor(Color.BLACK);
		txt_how_use.setTextColor(Color.BLACK);
		txt_team.setTextColor(Color.BLACK);
		txt_references.setTextColor(Color.BLACK);
		txt_export.setTextColor(Color.BLACK);
		txt_settings.setTextColor(Color.BLACK);
		txt_support.setTextColor(Color.BLACK);
		txt_feedback.setTextColor(Color.BLACK);
		txt_share.setTextColor(Color.BLACK);
	}

	@Override
	public void finish()
	{
		// A started service keeps running after it is unbound, so leaving the screen through
		// finish stops it here; if the binding never completed, the service is left running.
		if (tOAPservice != null && mServiceTOAPBound)
		{
			tOAPservice.stopSelf();
		}

		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back navigation is tracked on every press, including presses that only close the drawer.
		AnalyticsTracker.trackBackNavigation();

		// An open drawer takes the back press for itself, so the activity is closed only when the
		// drawer is already shut.
		if (drawerLayout.isDrawerOpen(layout_drawer))
		{
			drawerLayout.closeDrawer(layout_drawer);
		} else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each check requires both a matching view id and a different current section; tapping the
		// entry already shown neither rebuilds the fragment nor closes the drawer.
		if (v.getId() == layout_mindfulness.getId() && cur_fragment != FRAG_MINDFULNESS)
		{
			cur_fragment = FRAG_MINDFULNESS;
			setFragment(false);
		}
		if (v.getId() == layout_reminders.getId() && cur_fragment != FRAG_REMINDERS)
		{
			cur_fragment = FRAG_REMINDERS;
			setFragment(false);
		}
		if (v.getId() == layout_how_use.getId() && cur_fragment != FRAG_HOW_TO_USE)
		{
			cur_fragment = FRAG_HOW_TO_USE;
			setFragment(false);
		}
		if (v.getId() == layout_team.getId() && cur_fragment != FRAG_TEAM)
		{
			cur_fragment = FRAG_TEAM;
			setFragment(false);
		}
		if (v.getId() == layout_references.getId() && cur_fragment != FRAG_REFERENCES)
		{
			cur_fragment = FRAG_REFERENCES;
			setFragment(false);
		}
		if (v.getId() == layout_export.getId() && cur_fragment != FRAG_EXPORT)
		{
			cur_fragment = FRAG_EXPORT;
			setFragment(false);
		}
		if (v.getId() == layout_settings.getId() && cur_fragment != FRAG_SETTINGS)
		{
			cur_fragment = FRAG_SETTINGS;
			setFragment(false);
		}
		if (v.getId() == layout_support.getId() && cur_fragment != FRAG_GET_SUPPORT)
		{
			cur_fragment = FRAG_GET_SUPPORT;
			setFragment(false);
		}
		if (v.getId() == layout_feedback.getId() && cur_fragment != FRAG_SEND_FEEDBACK)
		{
			cur_fragment = FRAG_SEND_FEEDBACK;
			setFragment(false);
		}
		if (v.getId() == layout_share.getId() && cur_fragment != FRAG_SHARE)
		{
			cur_fragment = FRAG_SHARE;
			setFragment(false);
		}
		// The close icon only shuts the drawer and leaves cur_fragment unchanged.
		if (v.getId() == img_close.getId())
		{
			if (drawerLayout.isDrawerOpen(layout_drawer))
			{
				drawerLayout.closeDrawer(layout_drawer);
			}
		}
		// The badges icon opens the badges screen directly, without going through setFragment.
		if (v.getId()==img_badges.getId())
		{
			startActivity(new Intent(getApplicationContext(),Act_badges.class));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration to the toggle so its hamburger icon is laid out again, for
		// example after a rotation.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be inflated before any findViewById below, or every lookup returns null.
		setContentView(R.layout.act_start);

		drawerLayout = findViewById(R.id.start_drawer_layout);
		layout_drawer = findViewById(R.id.start_layout_drawer);
		toolbar = findViewById(R.id.start_toolbar);
		home_layout = findViewById(R.id.start_layout);
		container = findViewById(R.id.start_container);
		img_badges = findViewById(R.id.start_img_badges);

		layout_mindfulness = findViewById(R.id.start_drawer_layout_mindfulness_coach);
		layout_reminders = findViewById(R.id.start_drawer_layout_reminders);
		layout_how_use = findViewById(R.id.start_drawer_layout_how_use_app);
		layout_team = findViewById(R.id.start_drawer_layout_team);
		layout_references = findViewById(R.id.start_drawer_layout_references);
		layout_export = findViewById(R.id.start_drawer_layout_export_data);
		layout_settings = findViewById(R.id.start_drawer_layout_settings);
		layout_feedback = findViewById(R.id.start_drawer_layout_send_feedback);
		layout_support = findViewById(R.id.start_drawer_layout_get_support);
		layout_share = findViewById(R.id.start_drawer_layout_share);

		txt_mindfulness = findViewById(R.id.start_drawer_txt_mindfulness_coach);
		txt_reminders = findViewById(R.id.start_drawer_txt_reminders);
		txt_how_use = findViewById(R.id.start_drawer_txt_how_use_app);
		txt_team = findViewById(R.id.start_drawer_txt_team);
		txt_references = findViewById(R.id.start_drawer_txt_references);
		txt_export = findViewById(R.id.start_drawer_txt_export_data);
		txt_settings = findViewById(R.id.start_drawer_txt_settings);
		txt_feedback = findViewById(R.id.start_drawer_txt_send_feedback);
		txt_support = findViewById(R.id.start_drawer_txt_get_support);
		txt_share = findViewById(R.id.start_drawer_txt_share);

		img_mindfulness = findViewById(R.id.start_drawer_img_mindfulness_coach);
		img_reminders = findViewById(R.id.start_drawer_img_reminders);
		img_how_use = findViewById(R.id.start_drawer_img_how_use_app);
		img_team = findViewById(R.id.start_drawer_img_team);
		img_references = findViewById(R.id.start_drawer_img_references);
		img_export = findViewById(R.id.start_drawer_img_export_data);
		img_settings = findViewById(R.id.start_drawer_img_settings);
		img_feedback = findViewById(R.id.start_drawer_img_send_feedback);
		img_support = findViewById(R.id.start_drawer_img_get_support);
		img_share = findViewById(R.id.start_drawer_img_share);
		img_close = findViewById(R.id.start_drawer_img_close_drawer);

		// The drawer takes the screen width minus about 23 percent, leaving a strip of content
		// visible; for a 1080 pixel wide screen, 1080 / 4.3 = 251.16, so the width becomes (int)
		// 828.84 = 828.
		layout_drawer.getLayoutParams().width = (int) (AppUtils.getScreenWidth(this)
				- AppUtils.getScreenWidth(this) / 4.3);

		// Every drawer entry, the close icon and the badges icon share this activity as their
		// listener, and onClick tells them apart by view id.
		layout_mindfulness.setOnClickListener(this);
		layout_reminders.setOnClickListener(this);
		layout_how_use.setOnClickListener(this);
		layout_team.setOnClickListener(this);
		layout_references.setOnClickListener(this);
		layout_export.setOnClickListener(this);
		layout_settings.setOnClickListener(this);
		layout_feedback.setOnClickListener(this);
		layout_support.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		img_close.setOnClickListener(this);
		img_badges.setOnClickListener(this);

		// The toggle links the toolbar's navigation button to the drawer; it is synced in
		// onPostCreate and receives menu clicks in onOptionsItemSelected.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
				R.string.drawer_close)
		{

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}
		};

		// This listener handles accessibility only: screen reader focus moves to whichever part is
		// now in front.
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
		{

			@Override
			public void onDrawerClosed(View drawerView)
			{
				// After the drawer closes, focus goes back to the toolbar and the content behind
				// becomes readable again.
				CommonUtils.focusTalkbackOn(toolbar);
				home_layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				// While the drawer is open, the content behind is marked as not important for
				// accessibility, so a screen reader cannot wander into it.
				CommonUtils.focusTalkbackOn(layout_drawer);
				home_layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}

			@Override
			public void onDrawerStateChanged(int i)
			{

			}

			@Override
			public void onDrawerSlide(View v, float f)
			{

			}
		});

		// The toolbar must become the action bar before getSupportActionBar is called on the next
		// line, or that call returns null.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Published before setFragment so that the fragments created from here on can already
		// reach this activity through the static field.
		activity = this;

		// Passing true marks the first fragment as having no parent screen.
		setFragment(true);

		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

		// Records one more launch; the counter read below decides when the review prompt appears.
		AppUtils.addAccess(getApplicationContext(),
				AppUtils.getNAccess(getApplicationContext()));

		// Once the prompt has been shown, it returns on launches 8, 13, 18 and so on, because (8 -
		// 3) % 5 == 0, unless the user chose never or rated; before it has been shown, it appears
		// only on launch 3.
		if (AppUtils.askedOneTimeForReview(getApplicationContext()))
		{
			if (!AppUtils.neverToReview(getApplicationContext()) && ((AppUtils
					.getNAccess(getApplicationContext()) - 3) % 5) == 0)
			{
				showAskForReview();
			}
		} else if (AppUtils.getNAccess(getApplicationContext()) == 3)
		{
			showAskForReview();
		}

		// Gives the screen reader a fixed starting point on the toolbar once the screen is built.
		CommonUtils.focusTalkbackOn(toolbar);

		// Extras arrive when another component starts this screen, such as a notification; without
		// extras only the home section is shown.
		if (getIntent().getExtras() != null)
		{
			// The mastery flag opens the assessment history when at least one mastery result is
			// stored, and the empty-history screen otherwise.
			if (getIntent().getExtras().getBoolean("openMindfulnessMastery", false))
			{
				AppDatabase dbHelper = new AppDatabase(this);
				if (dbHelper.hasAtLeastAMastery())
				{
					startActivity(new Intent(this, Act_assessment_history.class));
				} else
				{
					startActivity(new Intent(this, Act_assessment_no_history.class));
				}
			} else if (getIntent().getExtras().getString("openTools") != null
					&& getIntent().getExtras().getString("openTools").equals("true"))
			{
				// Here openTools arrives as the string "true", but it is passed on to the tabs
				// screen as a boolean, together with the practice tab to open.
				Intent i = new Intent(this, Act_tabs.class);
				i.putExtra("cur_tab", Act_tabs.SECTION_PRACTICE);
				i.putExtra("openTools", true);
				startActivity(i);
			}
		}

		// Usage data is on by default, so a missing preference counts as enabled and analytics
		// start.
		boolean isUsageDataEnabled = AppUtils.getSharedPreferences(this)
				.getBoolean("usage_data_enabled", true);

		// The enabled flag is set before init, so the manager knows its state before it starts
		// working.
		if (isUsageDataEnabled)
		{
			AnalyticsManager.setEnabled(true);
			AnalyticsManager.init(this);
		} else
		{
			AnalyticsManager.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only if onStop has not already done so, because unbinding a connection that is
		// not bound throws IllegalArgumentException.
		if (mServiceTOAPBound)
		{
			unbindService(mServiceConnectionTimeOnApp);
			mServiceTOAPBound = false;
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toggle takes the toolbar's home button first, and when it does, the click goes no
		// further.
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}

		// The badges menu item logs an event under the localized badges label before opening the
		// screen, then still falls through to the superclass.
		if (item.getItemId() == R.id.action_start_badges)
		{
			AnalyticsTracker.trackEvent(getString(R.string.badges));
			startActivity(new Intent(getApplicationContext(), Act_badges.class));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the hamburger icon with the drawer's real state after any restore, which is only
		// reliable once onCreate has finished.
		drawerToggle.syncState();
	}

	@Override
	protected void onResume()
	{
		// Each time the screen returns, screen reader focus moves to the drawer if it is still
		// open, and to the toolbar if it is not.
		if (drawerLayout.isDrawerOpen(layout_drawer))
		{
			CommonUtils.focusTalkbackOn(layout_drawer);
		} else
		{
			CommonUtils.focusTalkbackOn(toolbar);
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		try
		{
			// The service is both started and bound: starting it keeps it alive between onStop and
			// the next onStart, and binding hands over the instance that finish later stops.
			Intent intent = new Intent(this, TotalTimeOnAppService.class);
			startService(intent);
			// BIND_AUTO_CREATE creates the service if needed; mServiceTOAPBound turns true only
			// once onServiceConnected runs, which happens later.
			bindService(intent, mServiceConnectionTimeOnApp, BIND_AUTO_CREATE);

		} catch (Exception e)
		{
			// A failure to start or bind is only printed, so the screen still works without time
			// tracking.
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Unbinding in onStop matches the bind in onStart, so each visible period makes one bind
		// and one unbind.
		if (mServiceTOAPBound)
		{
			unbindService(mServiceConnectionTimeOnApp);
			mServiceTOAPBound = false;
		}
	}

	public void setFragment(boolean isStart)
	{
		// Resetting every entry first means each case below only has to highlight its own entry,
		// the label, background, icon and text of one row.
		clearAll();

		// Each case builds a new fragment, replaces whatever is in the container, tagged with the
		// section's localized title, then sets the title and toolbar color and highlights the
		// matching drawer row.
		switch (cur_fragment)
		{
			case FRAG_MINDFULNESS:

				PageTrackingFragment mindfulness_fragment = new MindfulnessCoachFragment();

				// When isStart is true, the fragment is told it has no parent screen and no parent
				// name; clicks from the drawer pass false and leave these untouched.
				if (isStart)
				{
					mindfulness_fragment.setNoParent(true);
					mindfulness_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_mindfulness, getString(R.string.app_name));
				// replace removes the previous section's fragment, so only one section lives in
				// the container at a time, and no back stack entry is added.
				getSupportFragmentManager().beginTransaction().replace(container.getId(), mindfulness_fragment, getString(R.string.app_name)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.app_name));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.app_name);
				txt_mindfulness.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_mindfulness, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_mindfulness, Color.WHITE);

				// The badges icon is shown only on the home section; every other case hides it.
				if (img_badges != null)
				{
					img_badges.setVisibility(View.VISIBLE);
				}

				break;
			case FRAG_REMINDERS:

				PageTrackingFragment reminders_fragment = new ReminderFragment();

				if (isStart)
				{
					reminders_fragment.setNoParent(true);
					reminders_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_reminders, getString(R.string.reminders));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), reminders_fragment, getString(R.string.reminders)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.reminders));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.reminders);
				txt_reminders.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_reminders, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_reminders, Color.WHITE);

				// GONE rather than INVISIBLE, so the toolbar gives the icon's space to the title.
				if (img_badges != null)
				{
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_HOW_TO_USE:

				PageTrackingFragment how_to_use_fragment = new HowToUseFragment();

				if (isStart)
				{
					how_to_use_fragment.setNoParent(true);
					how_to_use_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_how_use, getString(R.string.how_to_use_app));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), how_to_use_fragment, getString(R.string.how_to_use_app)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.how_to_use_app));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.how_to_use_app);
				txt_how_use.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_how_use, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_how_use, Color.WHITE);

				if (img_badges != null)
				{
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_TEAM:

				PageTrackingFragment team_fragment = new TeamFragment();

				if (isStart)
				{
					team_fragment.setNoParent(true);
					team_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_team, getString(R.string.project_team));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), team_fragment, getString(R.string.project_team)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.project_team));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.project_team);
				txt_team.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_team, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_team, Color.WHITE);

				if (img_badges != null)
				{
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_REFERENCES:

				PageTrackingFragment references_fragment = new ReferencesFragment();

				if (isStart)
				{
					references_fragment.setNoParent(true);
					references_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_references, getString(R.string.references));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), references_fragment, getString(R.string.references)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.references));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.references);
				txt_references.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_references, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_references, Color.WHITE);

				if (img_badges != null)
				{
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_EXPORT:

				PageTrackingFragment export_fragment = new ExportDataFragment();

				if (isStart)
				{
					export_fragment.setNoParent(true);
					export_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_export, getString(R.string.export_data));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), export_fragment, getString(R.string.export_data)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.export_data));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.export_data);
				txt_export.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_export, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_export, Color.WHITE);

				if (img_badges != null)
				{
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_SEND_FEEDBACK:
				PageTrackingFragment send_feedback_fragment = new SendFeedbackFragment();

				if (isStart) {
					send_feedback_fragment.setNoParent(true);
					send_feedback_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_feedback, getString(R.string.send_feedback));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), send_feedback_fragment, getString(R.string.send_feedback)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.send_feedback));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.send_feedback);
				txt_feedback.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_feedback, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_feedback, Color.WHITE);

				if (img_badges != null) {
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_GET_SUPPORT:
				PageTrackingFragment get_support_fragment = new GetSupportFragment();

				if (isStart) {
					get_support_fragment.setNoParent(true);
					get_support_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_support, getString(R.string.get_support_now));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), get_support_fragment, getString(R.string.get_support_now)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.get_support_now));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.get_support_now);
				txt_support.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_support, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_support, Color.WHITE);

				if (img_badges != null) {
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_SETTINGS:
				PageTrackingFragment settings_fragment = new SettingsFragment();

				if (isStart) {
					settings_fragment.setNoParent(true);
					settings_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_settings, getString(R.string.settings));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), settings_fragment, getString(R.string.settings)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.settings));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.settings);
				txt_settings.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_settings, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_settings, Color.WHITE);

				if (img_badges != null) {
					img_badges.setVisibility(View.GONE);
				}

				break;
			case FRAG_SHARE:
				PageTrackingFragment share_fragment = new ShareAppFragment();

				if (isStart) {
					share_fragment.setNoParent(true);
					share_fragment.setParent_name(null);
				}

				AppUtils.setTalkbackAddingButtonSelected(getApplicationContext(), layout_share, getString(R.string.share_this_app));
				getSupportFragmentManager().beginTransaction().replace(container.getId(), share_fragment, getString(R.string.share_this_app)).commit();

				CommonUtils.setActivityTitle(this, getString(R.string.share_this_app));
				toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
				toolbar.setTitle(R.string.share_this_app);
				txt_share.setTextColor(Color.WHITE);
				AppUtils.setANewBackgroundResource(layout_share, R.color.colorPrimary);
				AppUtils.colorImageViewDrawable(img_share, Color.WHITE);

				if (img_badges != null) {
					img_badges.setVisibility(View.GONE);
				}

				break;
		}

		// Picking a section from the drawer closes it; on the first call from onCreate the drawer
		// is already closed, so this does nothing.
		if (drawerLayout.isDrawerOpen(layout_drawer))
		{
			drawerLayout.closeDrawer(layout_drawer);
		}

		// Runs after the title has been changed above, so the font is applied to the new title
		// text.
		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
	}

	/**
	 * Show A Dialog Asking You To Give Us A Rating If You Are Content With The App
	 */
	public void showAskForReview()
	{
		// Whichever button is pressed, the dialog is shown without waiting for an answer, and the
		// asked flag is stored straight after.
		AppUtils.getAlertDialogBuilder(Act_start.this, getString(R.string.like_app_rate_it))
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int dialogIdx)
					{
						// The market scheme hands the link to an installed store app, using this
						// app's package name as the listing id.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://details?id=" + getApplicationContext().getPackageName()));

						try
						{
							startActivity(intent);
						} catch (ActivityNotFoundException e)
						{
							// Without an app that handles the market link, an error dialog is
							// shown instead of crashing.
							AppUtils.showAlertDialogForError(Act_start.this, getString(R.string.no_app_to_handle_content));
						}

						// The user is marked as never to be asked again even if the store could
						// not be opened.
						AppUtils.setNeverToReview(getApplicationContext());
						dialogInterface.dismiss();
					}
				}).setNegativeButton(R.string.never, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int dialogIdx)
			{
				// Choosing never stops all later prompts, because onCreate checks neverToReview
				// before asking again.
				AppUtils.setNeverToReview(getApplicationContext());
				dialogInterface.dismiss();
			}
		}).setNeutralButton(R.string.later, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int dialogIdx)
			{
				// Later only closes the dialog, so the next prompt follows the every-fifth-launch
				// rule in onCreate.
				dialogInterface.dismiss();
			}
		}).create().show();

		// Recording that the user was asked moves onCreate from the launch-3 rule to the
		// every-fifth-launch rule.
		AppUtils.setAskedForReview(getApplicationContext());
	}

}
