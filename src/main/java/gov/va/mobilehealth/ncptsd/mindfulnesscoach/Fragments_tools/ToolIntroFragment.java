/*
 * Shows a tool's intro screen. The tool arrives in the fragment arguments, onCreateView loads its
 * content module by file name, and the description and image are drawn into the layout. The start
 * button launches the exercise for a result. When it returns RESULT_OK, or when the fragment is
 * created with the done flag, setToolDone replaces the description with a prompt to log, shows the
 * log button and turns start into a done button. While resumed, a receiver flips the favorite
 * state in the database on each favorite broadcast. The host activity must be Act_generic_tool or
 * Act_tool_log, because onCreate casts to one or the other.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import model.Module;
import model.Tool;

import valrodor.Components.ButtonTracking;
import valrodor.Components.PageTrackingFragment;

public class ToolIntroFragment extends PageTrackingFragment implements View.OnClickListener {
	/**
	 * Request code that links the exercise started from onClick to the result checked in
	 * onActivityResult.
	 */
	private static final int REQ_EXERCISE = 21;
	private static final String DATA_TOOL_DONE = "tool_done";
	private static final String DATA_TOOL = "tool";
	private static final String DATA_FROM_TRAINING = "fromTraining";
	/**
	 * The same key is used in the arguments bundle and in the extra sent to the log screen, so the
	 * log gets the duration this fragment resolved.
	 */
	private static final String DATA_TOOL_DURATION = "duration";
	// -------------------------------------------------------- Members
	// ----------------------------------------------------------------------------------------->

	private Tool tool; // we'll get this from the arguments, to later show in log
	/**
	 * Stays null when the content file cannot be loaded; the start button is then hidden and
	 * updateUI is never run.
	 */
	private Module toolContent; // loaded from the tool's content file
	private Act_tool_log activity_log;
	private Act_generic_tool activity_generic;
	private BroadcastReceiver bRec;
	private ImageView img;
	private LinearLayout layout_description;
	private ButtonTracking btn_start, btn_log;
	/**
	 * Only the first factory stores this flag; fragments made by the done-state factory keep
	 * false.
	 */
	private boolean fromTraining = false;
	/**
	 * -1 means no duration was passed in; onCreateView then falls back to the tool's own duration.
	 */
	private int duration = -1;
	private boolean toolFavorite = false;
	/**
	 * Once true, tapping start leaves the screen instead of starting the exercise again.
	 */
	private boolean toolDone = false;

	// -------------------------------------------------------- Base Methods
	// ------------------------------------------------------------------------------------->
	public static ToolIntroFragment newInstance(Tool tool, boolean fromTraining) {
		// Builds a fresh intro that stores no done flag and no duration, so onCreate reads the
		// defaults false and -1.
		ToolIntroFragment frag = new ToolIntroFragment();
		Bundle args = new Bundle();
		args.putSerializable(DATA_TOOL, tool);
		args.putBoolean(DATA_FROM_TRAINING, fromTraining);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled results leave the intro unchanged.
		if (requestCode == REQ_EXERCISE && resultCode == Activity.RESULT_OK) {
			// toolDone is true because user stepped through all exercise
			setToolDone();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_start.getId()) {
			// After the exercise is done, start just backs out. Before that, it passes toolContent
			// to MindfulHelpers with REQ_EXERCISE so the result comes back to this fragment.
			if (toolDone)
				getActivity().onBackPressed();
			else
				MindfulHelpers.startTool(this, toolContent, REQ_EXERCISE, fromTraining);
		}

		if (v.getId() == btn_log.getId()) {
			// Opens the practice log prefilled with this exercise's id, display name and resolved
			// duration, then backs out of the host.
			Intent i = new Intent(getActivity(), Act_create_practice_log.class);
			i.putExtra("exercise_id", toolContent.getId());
			i.putExtra("exercise_name", tool.getDisplay_name());
			i.putExtra("audio_guided", true);
			i.putExtra(DATA_TOOL_DURATION, duration);
			startActivity(i);

			// Only one host field is set in onCreate, so a null generic host means the log host is
			// the one to back out of.
			if (activity_generic != null)
				activity_generic.onBackPressed();
			else
				activity_log.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class must match exactly; any other host, including a subclass of Act_generic_tool,
		// goes to the else branch, and the cast to Act_tool_log throws unless the host is one.
		if (getActivity().getClass().equals(Act_generic_tool.class))
			activity_generic = (Act_generic_tool) getActivity();
		else
			activity_log = (Act_tool_log) getActivity();

		if (getArguments() != null) {
			tool = (Tool) getArguments().getSerializable(DATA_TOOL);
			fromTraining = getArguments().getBoolean(DATA_FROM_TRAINING);
			// The defaults cover bundles from the first factory, which stores neither key.
			toolDone = getArguments().getBoolean(DATA_TOOL_DONE, false);
			duration = getArguments().getInt(DATA_TOOL_DURATION, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_tool_intro, container, false);
		img = v.findViewById(R.id.tool_intro_img);
		layout_description = v.findViewById(R.id.tool_intro_layout_description);
		btn_log = v.findViewById(R.id.tool_intro_btn_create_log);
		btn_start = v.findViewById(R.id.tool_intro_btn_start_exercise);
		btn_log.setOnClickListener(this);
		btn_start.setOnClickListener(this);

		// The image height is half the screen width, for example 540 px on a screen 1080 px wide.
		img.getLayoutParams().height = AppUtils.getScreenWidth(getActivity()) / 2;
		toolContent = ContentRepository.getToolContent(getActivity(), tool.getFile_content());
		if (toolContent == null) {
			AppUtils.showAlertDialogForError(getActivity(), getString(R.string.tool_not_set_yet));
			btn_start.setVisibility(View.GONE);
		} else {
			// Seeds toolFavorite from the database, so the first favorite broadcast flips the
			// right starting value.
			AppDatabase db = new AppDatabase(getActivity());
			if (db.isToolFavorite(toolContent.getId()))
				toolFavorite = true;
			updateUI();
		}
		// Falls back to the tool's stored duration when no duration argument was given.
		if (duration == -1)
			duration = tool.getDuration();
		// Done-state fragments go straight to the feedback view; this runs after updateUI, so it
		// clears the description that updateUI just drew.
		if (toolDone)
			setToolDone();
		return v;
	}

	@Override
	public void onPause() {
		// Each resume registers a new receiver, so each pause must release it; otherwise two live
		// receivers would each flip the favorite on a single broadcast.
		getActivity().unregisterReceiver(bRec);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_FAV_TOOL);
		bRec = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Constants.ACTION_FAV_TOOL)) {
					AppDatabase db = new AppDatabase(getActivity());
					// The broadcast's contents are not read, so each ACTION_FAV_TOOL broadcast
					// alternates between add and delete, starting from the state seeded in
					// onCreateView.
					toolFavorite = !toolFavorite;
					if (toolFavorite) {
						db.addFavoriteTool(toolContent);
						if (activity_generic != null)
							activity_generic.showFavicon(true, true);
					} else {
						db.deleteFavorite(toolContent.getId());
						if (activity_generic != null)
							activity_generic.showFavicon(false, true);
					}
					AnalyticsTracker.trackSwitch(getString(R.string.favorite), toolFavorite, false);
				}
			}
		};
		// From Android 13 on, registration must state whether other apps may send to the receiver;
		// this one is registered as exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// For Android 13 and above
			getActivity().registerReceiver(bRec, filter, Context.RECEIVER_EXPORTED);

		} else {
			// For Android 12 and below
			getActivity().registerReceiver(bRec, filter);
		}
		super.onResume();

	}

	// -------------------------------------------------------- Helper Methods
	// -------------------------------------------------------------------------------->

	public void setToolDone() {
		// For example, "Intro Body Scan" becomes "Body Scan" followed by a space and the feedback
		// string; every "Intro " in the title is removed. With no stored title, the activity title
		// is used as is before the suffix.
		if (getActTitle() != null)
			setActTitle(getActTitle().replaceAll("Intro ", "") + " " + getString(R.string.feedback));
		else
			setActTitle(getActivity().getTitle().toString() + " " + getString(R.string.feedback));
		setParent_name(tool.getDisplay_name());

		// The parsed description is discarded and replaced by one styled prompt to log the
		// practice.
		layout_description.removeAllViews();
		int padLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
		int textSize = getResources().getDimensionPixelSize(R.dimen.txt_xnormal);
		TextView tvCongrats = new TextView(getActivity());
		tvCongrats.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tvCongrats.setText(R.string.good_to_log);
        tvCongrats.setContentDescription(getString(R.string.good_to_log));
		tvCongrats.setPadding(padLarge, 0, padLarge, 0);
		tvCongrats.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tvCongrats.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
		tvCongrats.setTypeface(TypefaceCache.get(getActivity(), "fonts/Lato-Regular.ttf"));
		// Adds 4 dp of extra space between lines, converted to pixels for this screen's density.
		tvCongrats.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), 1f);
		layout_description.addView(tvCongrats);
		btn_log.setVisibility(View.VISIBLE);
		btn_start.setText(R.string.done);
        btn_start.setContentDescription(getString(R.string.done));
        btn_start.setTrackingId("18972");
		// Set last, so the next start tap closes the screen.
		toolDone = true;
	}

	public void updateUI() {
		// Needs toolContent to be non-null and the views bound in onCreateView; it fills
		// layout_description from the content markup, then sets the image found by its resource
		// name.
		ContentLayoutBuilder.parseContentInLayout(getActivity(), getLayoutInflater(), layout_description, toolContent.getDescription(), R.dimen.txt_xnormal, R.dimen.padding_large, android.R.color.black);
		int resId = AppUtils.getResourceDrawableFromName(getActivity(), toolContent.getImage());
		img.setImageResource(resId);
		AppDatabase db = new AppDatabase(getActivity());
		// Only the generic host shows a favorite icon; in the log host this lookup has no visible
		// effect.
		if (db.isToolFavorite(toolContent.getId())) {
			if (activity_generic != null)
				activity_generic.showFavicon(true, false);
		} else {
			if (activity_generic != null)
				activity_generic.showFavicon(false, false);
		}
	}

	/**
	 * Reopens the intro in the done state with a known duration; fromTraining is not stored, so it
	 * reads back as false.
	 */
	public static ToolIntroFragment newInstance(Tool t, boolean toolDone, int duration) {
		ToolIntroFragment frag = new ToolIntroFragment();
		Bundle args = new Bundle();
		args.putSerializable(DATA_TOOL, t);
		args.putBoolean(DATA_TOOL_DONE, toolDone);
		args.putInt(DATA_TOOL_DURATION, duration);
		frag.setArguments(args);
		return frag;
	}
}
