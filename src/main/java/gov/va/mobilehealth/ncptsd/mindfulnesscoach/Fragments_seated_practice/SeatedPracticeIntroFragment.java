/*
 * Shows the intro screen for a seated mindfulness practice, built from the Tool passed in the
 * fragment arguments, and lets the user pick a duration, an ending tone and whether spoken
 * instructions come first. The start button launches either the instructions activity or the timer
 * activity for a result. When that activity returns RESULT_OK, or when the arguments already mark
 * the practice done, setToolDone turns the screen into a feedback state with a log button. The
 * tone choice and the instructions switch are kept in shared preferences. While the fragment is
 * resumed, a broadcast receiver toggles the favorite flag and writes it to the database.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_seated_practice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_instructions;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_settings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_seated_practice.Act_s_p_timer_exomedia;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_tool_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.DurationPickerDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.NumberPickerDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.ButtonTracking;
import valrodor.Components.PageTrackingFragment;

import model.Tool;
import model.Module;

public class SeatedPracticeIntroFragment extends PageTrackingFragment implements View.OnClickListener {
    /**
     * Bundle keys written by the newInstance factories and read back in onCreate.
     */
    private static final String DATA_DONE = "done";
    private static final String DATA_DURATION = "duration";
    private static final String DATA_TIME = "time";
    private static final String DATA_TOOL = "tool";
    private static final String DATA_FROM_TRAINING = "fromTraining";
    /**
     * Request code for the practice activity, matched again in onActivityResult.
     */
    private static final int REQ_EXERCISE = 21;

    /**
     * onCreate sets exactly one of these three host references, chosen by the host's class; the
     * log button uses whichever one is set to close the host.
     */
    private Act_generic_tool activity_generic;
    private Act_s_p_settings activity_settings;
    private Act_tool_log activity_log;
    /**
     * A new receiver is created on each onResume and unregistered in onPause.
     */
    private BroadcastReceiver bRec;
    private ButtonTracking btn_log, btn_start;
    private LinearLayout layout_data, layout_description, layout_duration,
            layout_instructions, layout_tone;
    private ImageView img;
    private SwitchCompat switch_instructions;
    private TextView txt_duration, txt_tone;
    private Module toolContent;
    private String tone;
    private Tool tool;
    /**
     * Once toolDone is true, the start button only navigates back instead of launching a practice.
     */
    private boolean toolFavorite = false, toolDone = false, fromTraining = false;
    /**
     * duration is the chosen length in minutes, which the arguments overwrite in onCreate;
     * toolDuration is the length last started (or passed in), -1 until known, and is sent to the
     * log screen.
     */
    private int duration = 5, toolDuration = -1;

    /**
     * Builds the normal intro with a starting duration in minutes.
     */
    public static SeatedPracticeIntroFragment newInstance(Tool tool, int time) {
        SeatedPracticeIntroFragment fragment = new SeatedPracticeIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_TOOL, tool);
        bundle.putInt(DATA_TIME, time);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the screen already in the done state; the duration passed here becomes toolDuration
     * for logging, and no time is stored, so duration reads as 0 in onCreate.
     */
    public static SeatedPracticeIntroFragment newInstance(Tool tool, boolean done, int duration) {
        SeatedPracticeIntroFragment fragment = new SeatedPracticeIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_TOOL, tool);
        bundle.putBoolean(DATA_DONE, done);
        bundle.putInt(DATA_DURATION, duration);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the first factory but also stores fromTraining, which onClick forwards to the
     * practice activities.
     */
    public static SeatedPracticeIntroFragment newInstance(Tool tool, int time, boolean fromTraining) {
        SeatedPracticeIntroFragment fragment = new SeatedPracticeIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_TOOL, tool);
        bundle.putInt(DATA_TIME, time);
        bundle.putBoolean(DATA_FROM_TRAINING, fromTraining);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only a result for REQ_EXERCISE with RESULT_OK switches to the feedback state; cancellation
     * or any other code leaves the intro unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_EXERCISE) {
            if (resultCode == Activity.RESULT_OK) {
                setToolDone();
            }
        }
    }

    /**
     * One listener serves every clickable view and dispatches on view id; the checks are
     * independent ifs, so each id is compared in turn.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btn_start.getId()) {
            if (toolDone) {
                getActivity().onBackPressed();
            } else {
                // Records the tone name and duration before the practice activity is launched.
                AnalyticsTracker.trackSeatedPracticeData(MindfulHelpers.getToneNameFromFile(getActivity(), tone), duration);
                // The switch decides whether the instructions activity or the timer comes first;
                // both get the same extras and request code, so either completion reaches
                // setToolDone.
                if (switch_instructions.isChecked()) {
                    Intent intent = new Intent(getActivity(), Act_s_p_instructions.class);
                    intent.putExtra("tone", tone);
                    intent.putExtra("minutes", duration);
                    intent.putExtra("fromTraining", fromTraining);

                    startActivityForResult(intent, REQ_EXERCISE);
                } else {
                    Intent intent = new Intent(getActivity(), Act_s_p_timer_exomedia.class);
                    intent.putExtra("tone", tone);
                    intent.putExtra("minutes", duration);
                    intent.putExtra("fromTraining", fromTraining);

                    startActivityForResult(intent, REQ_EXERCISE);
                }
                // Recorded at launch, so a log created afterward carries the length that was
                // actually started.
                toolDuration = duration;
            }
        }

        if (v.getId() == btn_log.getId()) {
            // Opens the practice-log editor with the content id, display name and toolDuration (-1
            // if no practice was started or passed in), then closes the host; the final else
            // assumes the settings host.
            Intent intent = new Intent(getActivity(), Act_create_practice_log.class);
            intent.putExtra("exercise_id", toolContent.getId());
            intent.putExtra("exercise_name", tool.getDisplay_name());
            intent.putExtra("audio_guided", true);
            intent.putExtra("duration", toolDuration);
            startActivity(intent);
            if (activity_generic != null) {
                activity_generic.onBackPressed();
            } else if (activity_log != null) {
                activity_log.onBackPressed();
            } else {
                activity_settings.onBackPressed();
            }
        }

        if (v.getId() == layout_instructions.getId()) {
            // Tapping the whole row flips the switch, which fires the change listener below and so
            // persists the new value.
            switch_instructions.setChecked(!switch_instructions.isChecked());
        }

        if (v.getId() == layout_duration.getId()) {
            showDurationDialog();
        }

        if (v.getId() == layout_tone.getId()) {
            showToneDialog();
        }
    }

    /**
     * Detects the host by exact class equality, so any host other than the first two is cast to
     * the settings activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity().getClass().equals(Act_generic_tool.class)) {
            activity_generic = (Act_generic_tool) getActivity();
        } else if (getActivity().getClass().equals(Act_tool_log.class)) {
            activity_log = (Act_tool_log) getActivity();
        } else {
            activity_settings = (Act_s_p_settings) getActivity();
        }
        // getInt for DATA_TIME has no default, so it yields 0 when the key is absent;
        // DATA_DURATION falls back to -1 and the flags fall back to false.
        if (getArguments() != null) {
            tool = (Tool) getArguments().getSerializable(DATA_TOOL);
            duration = getArguments().getInt(DATA_TIME);
            toolDone = getArguments().getBoolean(DATA_DONE, false);
            fromTraining = getArguments().getBoolean(DATA_FROM_TRAINING, false);
            toolDuration = getArguments().getInt(DATA_DURATION, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_tool_intro_seated_practice, container, false);

        layout_description = rootView.findViewById(R.id.seated_practice_intro_layout_description);
        img = rootView.findViewById(R.id.seated_practice_intro_img);
        layout_instructions = rootView.findViewById(R.id.seated_practice_intro_layout_instructions);
        layout_duration = rootView.findViewById(R.id.seated_practice_intro_layout_time);
        layout_data = rootView.findViewById(R.id.seated_practice_intro_layout_data);
        layout_tone = rootView.findViewById(R.id.seated_practice_intro_layout_tone);
        txt_duration = rootView.findViewById(R.id.seated_practice_intro_txt_time);
        txt_tone = rootView.findViewById(R.id.seated_practice_intro_txt_tone);
        switch_instructions = rootView.findViewById(R.id.seated_practice_intro_switch_instructions);
        btn_start = rootView.findViewById(R.id.seated_practice_intro_btn_start_exercise);
        btn_log = rootView.findViewById(R.id.seated_practice_intro_btn_create_log);

        layout_instructions.setOnClickListener(this);
        layout_duration.setOnClickListener(this);
        layout_tone.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_log.setOnClickListener(this);

        // When the content cannot be loaded, an error dialog is shown and updateUI is skipped, so
        // the description, image, tone and duration labels keep their layout defaults.
        toolContent = ContentRepository.getToolContent(getActivity(), tool.getFile_content());
        // Sets the image height to half the screen width; for example, a width of 1080 px gives
        // 540 px.
        img.getLayoutParams().height = AppUtils.getScreenWidth(getActivity()) / 2;
        // Reads the same preference key that setTone writes, defaulting to ThreeBells.mp3.
        tone = AppUtils.getSharedPreferences(getActivity()).getString("saeted_tone", "ThreeBells.mp3");

        if (toolContent == null) {
            AppUtils.showAlertDialogForError(getActivity(), getString(R.string.tool_not_set_yet));
        } else {
            // The favorite flag is read once here; the receiver in onResume later toggles it
            // relative to this value.
            if (new AppDatabase(getActivity()).isToolFavorite(toolContent.getId())) {
                toolFavorite = true;
            }
            updateUI();
        }

        boolean instr = AppUtils.getSharedPreferences(getActivity())
                .getBoolean("seated_practice_instr", true);
        // The saved value is applied before the listener is attached, so restoring it does not
        // write the preference again.
        switch_instructions.setChecked(instr);
        if (instr) {
            layout_instructions.announceForAccessibility(getString(R.string.instructions_switch_on));
            layout_instructions.setContentDescription(getString(R.string.instructions_switch_on));
        } else {
            layout_instructions.announceForAccessibility(getString(R.string.instructions_switch_off));
            layout_instructions.setContentDescription(getString(R.string.instructions_switch_off));
        }

        // Each change is written at once with commit, and the row's content description and spoken
        // announcement follow the new state.
        switch_instructions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.getSharedPreferencesEditor(getActivity())
                            .putBoolean("seated_practice_instr", true)
                            .commit();
                    layout_instructions.announceForAccessibility(getString(R.string.instructions_switch_on));
                    layout_instructions.setContentDescription(getString(R.string.instructions_switch_on));
                } else {
                    AppUtils.getSharedPreferencesEditor(getActivity())
                            .putBoolean("seated_practice_instr", false)
                            .commit();
                    layout_instructions.announceForAccessibility(getString(R.string.instructions_switch_off));
                    layout_instructions.setContentDescription(getString(R.string.instructions_switch_off));
                }
            }
        });

        // The done state is applied only after all views are bound, because setToolDone edits
        // them.
        if (toolDone) {
            setToolDone();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Pairs with the registration made in onResume.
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
                    AppDatabase helper = new AppDatabase(getActivity());
                    // The flag is flipped rather than set, so it stays correct only while it
                    // matches the database value read in onCreateView.
                    toolFavorite = !toolFavorite;
                    if (toolFavorite) {
                        helper.addFavoriteTool(toolContent);
                        // Only the generic tool host shows a favorite icon, so the other hosts
                        // just get the database change.
                        if (activity_generic != null) {
                            activity_generic.showFavicon(true, true);
                        }
                    } else {
                        helper.deleteFavorite(toolContent.getId());
                        if (activity_generic != null) {
                            activity_generic.showFavicon(false, true);
                        }
                    }

                    AnalyticsTracker.trackSwitch(getString(R.string.favorite), toolFavorite, false);
                }
            }
        };
        // From TIRAMISU on, registerReceiver takes an explicit export flag; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(bRec, filter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(bRec, filter);
        }
        super.onResume();
    }

    /**
     * Picks singular or plural: duration 1 shows "1 " plus the minute string, and 5 shows "5 "
     * plus the minutes string; the content description appends the duration button label.
     */
    public void setDurationString() {
        if (duration == 1) {
            layout_duration.setContentDescription(
                    new StringBuilder(Integer.toString(duration) + " " + getString(R.string.minute))
                            .append(" " + getString(R.string.duration_btn)).toString()
            );
            txt_duration.setText(Integer.toString(duration) + " " + getString(R.string.minute));

        } else {
            layout_duration.setContentDescription(
                    new StringBuilder(Integer.toString(duration) + " " + getString(R.string.minutes))
                            .append(" " + getString(R.string.duration_btn)).toString()
            );
            txt_duration.setText(Integer.toString(duration) + " " + getString(R.string.minutes));
        }
    }

    /**
     * Stores the tone, persists it under the key read in onCreateView, and refreshes the label and
     * content description from the tone's display name.
     */
    public void setTone(String tone) {
        this.tone = tone;
        AppUtils.getSharedPreferencesEditor(getActivity())
                .putString("saeted_tone", tone)
                .commit();

        String toneName = MindfulHelpers.getToneNameFromFile(getActivity(), tone);
        String toneContDesc = toneName + " " + getString(R.string.ending_tone) + " " + getString(R.string.button);

        layout_tone.setContentDescription(toneContDesc);
        txt_tone.setText(toneName);
    }

    /**
     * Switches to the feedback state: retitles the screen, hides the settings rows, replaces the
     * description with a single message, shows the log button and relabels start as Done.
     */
    public void setToolDone() {
        if (getActTitle() != null) {
            // Removes "Intro " from the current title and appends the feedback string; if no title
            // is set, the host activity's title is used as the base.
            setActTitle(getActTitle().replaceAll("Intro ", "") + " " + getString(R.string.feedback));
        } else {
            setActTitle(getActivity().getTitle().toString() + " " + getString(R.string.feedback));
        }
        setParent_name(tool.getDisplay_name());

        // Removing the description views drops the parsed tool description so only the message
        // below remains.
        layout_data.setVisibility(View.GONE);
        layout_description.removeAllViews();

        // Both values are already pixels, which is why the text size is set with COMPLEX_UNIT_PX.
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        int txt_size = getResources().getDimensionPixelSize(R.dimen.txt_xnormal);

        TextView txt = new TextView(getActivity());
        txt.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        txt.setText(R.string.good_to_log);
        txt.setContentDescription(getString(R.string.good_to_log));
        txt.setPadding(padding, 0, padding, 0);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_size);
        txt.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        txt.setTypeface(TypefaceCache.get(getActivity(), "fonts/Lato-Regular.ttf"));
        // Adds 4 dp of extra line spacing, converted to pixels for this display, with a multiplier
        // of 1.
        txt.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()), 1f);
        layout_description.addView(txt);

        // The log button becomes visible only in this state.
        btn_log.setVisibility(View.VISIBLE);

        btn_start.setText(R.string.done);
        btn_start.setContentDescription(getString(R.string.done));
        // Gives the relabeled button its own tracking id.
        btn_start.setTrackingId("18972");

        // Set last, so every later start click takes the back path in onClick.
        toolDone = true;
    }

    public void showDurationDialog() {
        // With TalkBack a plain number picker (1 to 60 minutes) is offered instead of the duration
        // picker (hours and minutes). Both start from the current value, and both hand focus back
        // to the duration row when closed.
        if (CommonUtils.isTalkbackActive(getActivity())) {
            NumberPickerDialog timeDialog = new NumberPickerDialog(getActivity());
            timeDialog.initialize(getString(R.string.duration),
                    duration,
                    60,
                    new NumberPickerDialog.OnNumberChosenListener() {

                        @Override
                        public void onChosen(int number) {
                            // The picked number replaces duration and the label is refreshed;
                            // toolDuration changes only when a practice starts.
                            duration = number;
                            setDurationString();
                        }
                    });
            // Both dismissal and cancellation move accessibility focus back to the duration row.
            timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(layout_duration);
                }
            });
            timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(layout_duration);
                }
            });
            timeDialog.show();
        } else {
            DurationPickerDialog dialog = new DurationPickerDialog(getActivity());
            dialog.initialize(duration, new DurationPickerDialog.OnDurationChosenListener() {
                @Override
                public void onChosen(int number) {
                    // Same handling as the accessible picker: store the chosen minutes and refresh
                    // the label.
                    duration = number;
                    setDurationString();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(layout_duration);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(layout_duration);
                }
            });
            dialog.show();
        }
    }

    public void showToneDialog() {
        // Hands the dialog this fragment and the current tone, and shows it through the child
        // fragment manager so it belongs to this fragment.
        ToneSelectionDialog tonesDialog = new ToneSelectionDialog();
        tonesDialog.initialize(this, tone);
        tonesDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Requires toolContent to be non-null; onCreateView calls this only after that check.
     */
    public void updateUI() {
        // Builds the description views from the content text into layout_description, using the
        // given text size, padding and color.
        ContentLayoutBuilder.parseContentInLayout(getActivity(),
                getLayoutInflater(),
                layout_description,
                toolContent.getDescription(),
                R.dimen.txt_xnormal,
                R.dimen.padding_large,
                android.R.color.black);

        // Resolves the image drawable from the resource name stored in the content.
        int drawable = AppUtils.getResourceDrawableFromName(getActivity(), toolContent.getImage());
        img.setImageResource(drawable);

        AppDatabase helper = new AppDatabase(getActivity());
        // The favorite icon state is read from the database here, not from toolFavorite.
        if (activity_generic != null) {
            if (helper.isToolFavorite(toolContent.getId())) {
                activity_generic.showFavicon(true, false);
            } else {
                activity_generic.showFavicon(false, false);
            }
        }

        // Same label code as setTone, but this only displays the tone and does not persist it.
        String toneName = MindfulHelpers.getToneNameFromFile(getActivity(), tone);
        String toneContDesc = toneName + " " + getString(R.string.ending_tone) + " " + getString(R.string.button);

        layout_tone.setContentDescription(toneContDesc);
        txt_tone.setText(toneName);
        // Refreshes the duration label from the value set in onCreate.
        setDurationString();
    }
}
