/*
 * Lets the user turn four reminders on and off and set when they fire: daily practice, daily goal
 * tracking, daily training-plan checks, and a mastery check that repeats weekly or monthly on a
 * chosen day. onCreateView binds the views, paints each block from ReminderScheduler's stored
 * state, asks for notification permission on newer Android, and only then attaches the switch
 * listeners. A switch change, a picked time, a picked day or a picked frequency each writes
 * through ReminderScheduler or shared preferences, then calls the matching updateUI method, which
 * rereads the stored state and redraws that block and its TalkBack labels. Mastery settings share
 * the "mastery_frequency" and "last_day" preference keys and one stored instant under
 * "mastery_check_time", whose date part carries the chosen day and whose clock part carries the
 * time.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;
import valrodor.Components.PageTrackingFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.TimePickerDialog2;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.NumberPickerDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ReminderScheduler;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the click listener for every tappable row, routing taps in onClick by view id. All
 * fields below are filled in onCreateView and read later by the listeners and refresh methods, so
 * none of them may be used before the view has been created.
 */
public class ReminderFragment extends PageTrackingFragment implements View.OnClickListener {

    /**
     * Permission set passed to ActivityCompat.requestPermissions in onCreateView.
     */
    public static String[] notificationPermissions = { Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Scroll container moved down after a switch is turned on, so the newly shown settings come
     * into view.
     */
    private ScrollView sview;

    /**
     * Tappable rows: the four reminder headers flip their switches, the three daily rows open a
     * time picker, and the mastery frequency, day and time rows open a popup menu, a day picker or
     * a time picker.
     */
    private LinearLayout layout_mindfulness_reminder;
    private LinearLayout layout_mindfulness_reminder_daily;
    private LinearLayout layout_check_reminder;
    private LinearLayout layout_check_reminder_daily;
    private LinearLayout layout_mastery_reminder;
    private LinearLayout layout_mastery_frequency;
    private LinearLayout layout_mastery_day;
    private LinearLayout layout_mastery_time;
    private LinearLayout layout_track_reminder;
    private LinearLayout layout_track_reminder_daily;

    /**
     * Labels for the stored times, the mastery frequency and the mastery day, rewritten by the
     * updateUI methods from persisted values.
     */
    private TextView txt_mindfulness_reminder_time;
    private TextView txt_mastery_frequency;
    private TextView txt_mastery_day;
    private TextView txt_mastery_time;
    private TextView txt_track_reminder_time;
    private TextView txt_check_reminder_time;

    /**
     * On/off state of each reminder. Listeners are attached only after the first updateUI, so the
     * initial sync neither reschedules nor logs anything.
     */
    private SwitchCompat switch_mindfulness;
    private SwitchCompat switch_track;
    private SwitchCompat switch_check;
    private SwitchCompat switch_mastery;

    /**
     * Section titles, set in bold and enlarged in onCreateView.
     */
    private TextView txt_mindfulness_title;
    private TextView txt_mindfulness_track;
    private TextView txt_mindfulness_check;
    private TextView txt_mindfulness_mastery;

    /**
     * Short time format in the default locale for reminder times, and the full weekday name in the
     * default locale for the weekly mastery day. Both format the stored millisecond value
     * directly.
     */
    private DateFormat sdfTime;
    private SimpleDateFormat sdfDay;

    /**
     * Containers holding each reminder's detail rows. They are shown while the reminder is active
     * and set to GONE otherwise, and a GONE view receives no taps.
     */
    private LinearLayout layout_mindfulness_reminder_layout_daily;
    private LinearLayout layout_track_reminder_layout_daily;
    private LinearLayout layout_check_reminder_layout_daily;
    private LinearLayout layout_mastery_control_layout;

    /**
     * Each check is a separate if rather than else-if, so a tap runs every branch whose row id
     * matches. Setting a switch in code still fires its OnCheckedChangeListener, so a header tap
     * goes through the same scheduling, scrolling, announcing and logging as a direct toggle.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == layout_mindfulness_reminder.getId())
            switch_mindfulness.setChecked(!switch_mindfulness.isChecked());
        if (view.getId() == layout_track_reminder.getId())
            switch_track.setChecked(!switch_track.isChecked());
        if (view.getId() == layout_check_reminder.getId())
            switch_check.setChecked(!switch_check.isChecked());
        if (view.getId() == layout_mastery_reminder.getId())
            switch_mastery.setChecked(!switch_mastery.isChecked());

        // Each time row passes its own preference key, which setTimeSchedule later uses to decide
        // how to compute and store the picked time, and passes itself as the view handed to
        // ReminderScheduler.showTimePicker.
        if (view.getId() == layout_mindfulness_reminder_daily.getId())
            this.showTimePicker("reminder_practice_time", getString(R.string.practice_mindfulness_reminder), layout_mindfulness_reminder_daily);
        if (view.getId() == layout_track_reminder_daily.getId())
            this.showTimePicker("reminder_track_time", getString(R.string.track_goals_reminder), layout_track_reminder_daily);
        if (view.getId() == layout_check_reminder_daily.getId())
            this.showTimePicker("reminder_check_time", getString(R.string.check_training_plans), layout_check_reminder_daily);

        // Mastery day and mastery time share the key mastery_check_time, because one stored
        // instant holds both the day and the time of day.
        if (view.getId() == layout_mastery_day.getId())
            this.showDayPicker("mastery_check_time");
        if (view.getId() == layout_mastery_time.getId())
            this.showTimePicker("mastery_check_time", getString(R.string.mastery_reminder), layout_mastery_time);
        if (view.getId() == layout_mastery_frequency.getId())
            this.showFrequencyPopup(layout_mastery_frequency);
    }

    /**
     * Builds the screen in a fixed order: look up views, create formats, set titles, register
     * click handlers, paint from stored state, request permission, then attach the switch
     * listeners. The formats must exist before updateUI, which uses them to fill the time and day
     * labels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the returned view is added by the fragment
        // framework.
        View view = inflater.inflate(R.layout.frag_reminders, container, false);

        sview = view.findViewById(R.id.reminders_sview);

        layout_mindfulness_reminder = view.findViewById(R.id.reminders_layout_practice);
        layout_track_reminder = view.findViewById(R.id.reminders_layout_track);
        layout_check_reminder = view.findViewById(R.id.reminders_layout_check);
        layout_mastery_reminder = view.findViewById(R.id.reminders_layout_m_mastery);

        layout_mindfulness_reminder_daily = view.findViewById(R.id.reminders_practice_layout_daily_layout);
        layout_track_reminder_daily = view.findViewById(R.id.reminders_track_layout_daily_layout);
        layout_check_reminder_daily = view.findViewById(R.id.reminders_check_layout_daily_layout);

        layout_mindfulness_reminder_layout_daily = view.findViewById(R.id.reminders_practice_layout_daily);
        layout_track_reminder_layout_daily = view.findViewById(R.id.reminders_track_layout_daily);
        layout_check_reminder_layout_daily = view.findViewById(R.id.reminders_check_layout_daily);
        layout_mastery_control_layout = view.findViewById(R.id.reminders_m_mastery_control_layout);

        layout_mastery_frequency = view.findViewById(R.id.reminders_m_mastery_frequency);
        layout_mastery_time = view.findViewById(R.id.reminders_m_mastery_time);
        layout_mastery_day = view.findViewById(R.id.reminders_m_mastery_day);

        txt_mindfulness_reminder_time = view.findViewById(R.id.reminders_practice_layout_daily_txt_time);
        txt_mastery_frequency = view.findViewById(R.id.reminders_m_mastery_txt_frequency);
        txt_mastery_day = view.findViewById(R.id.reminders_practice_txt_day);
        txt_mastery_time = view.findViewById(R.id.reminders_practice_txt_time);
        txt_track_reminder_time = view.findViewById(R.id.reminders_track_layout_daily_txt_time);
        txt_check_reminder_time = view.findViewById(R.id.reminders_check_layout_daily_txt_time);

        switch_mindfulness = view.findViewById(R.id.reminders_switch_practice);
        switch_track = view.findViewById(R.id.reminders_switch_track);
        switch_check = view.findViewById(R.id.reminders_switch_check);
        switch_mastery = view.findViewById(R.id.reminders_switch_m_mastery);

        txt_mindfulness_title = view.findViewById(R.id.reminders_title_practice);
        txt_mindfulness_track = view.findViewById(R.id.reminders_title_track);
        txt_mindfulness_check = view.findViewById(R.id.reminders_title_check);
        txt_mindfulness_mastery = view.findViewById(R.id.reminders_title_m_mastery);

        sdfTime = DateFormat.getTimeInstance(DateFormat.SHORT);
        sdfDay = new SimpleDateFormat("EEEE", Locale.getDefault());

        // Bold comes from wrapping each title in b tags and rendering it through
        // AppUtils.fromHtml.
        txt_mindfulness_title.setText(AppUtils.fromHtml("<b>" +getString(R.string.practice_mindfulness) + "</b>"));
        txt_mindfulness_track.setText(AppUtils.fromHtml("<b>" +getString(R.string.track_goals) + "</b>"));
        txt_mindfulness_check.setText(AppUtils.fromHtml("<b>" +getString(R.string.check_training_plans) + "</b>"));
        txt_mindfulness_mastery.setText(AppUtils.fromHtml("<b>" +getString(R.string.assess_mindfulness_mastery) + "</b>"));

        // Titles are sized 10% above the txt_xnormal dimension, in raw pixels. For example, a 40
        // px dimension gives 44 px titles, and the float cast keeps any fraction.
        int txtSize = getResources().getDimensionPixelSize(R.dimen.txt_xnormal);

        txt_mindfulness_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (txtSize * 1.1));
        txt_mindfulness_track.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (txtSize * 1.1));
        txt_mindfulness_check.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (txtSize * 1.1));
        txt_mindfulness_mastery.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (txtSize * 1.1));

        // The fragment handles every row tap itself, through onClick.
        layout_mindfulness_reminder.setOnClickListener(this);
        layout_track_reminder.setOnClickListener(this);
        layout_check_reminder.setOnClickListener(this);
        layout_mastery_reminder.setOnClickListener(this);

        layout_mindfulness_reminder_daily.setOnClickListener(this);
        layout_track_reminder_daily.setOnClickListener(this);
        layout_check_reminder_daily.setOnClickListener(this);

        layout_mastery_day.setOnClickListener(this);
        layout_mastery_time.setOnClickListener(this);
        layout_mastery_frequency.setOnClickListener(this);

        // Runs before any switch listener is attached. Checking a switch here only mirrors stored
        // state and does not call a toggle method, scroll, announce or log analytics.
        this.updateUI();

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so the check is
        // skipped below that. Until the permission is granted, the request is made again each time
        // the view is created.
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if ( ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED ) {
                // Because the request goes through the activity, the result is delivered to the
                // activity under request code 1.
                ActivityCompat.requestPermissions(getActivity(), notificationPermissions, 1);
            }
        }


        // A switch change updates the stored reminder through ReminderScheduler, then redraws the
        // block with first=false, so the switch is not set again from inside its own listener.
        switch_mindfulness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReminderScheduler.togglePracticeReminder(getActivity(), isChecked);
                updateUIMindfulness(false);

                if ( isChecked) {
                    // Scroll once the newly shown reminder settings are laid out
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The fragment may have left its activity during the delay.
                            if (getActivity() == null)
                                return;
                            // The scroll is run through the activity's UI thread because it reads
                            // view sizes and moves the scroll view.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // y is the midpoint of the visible window in scroll
                                    // coordinates: with scrollY 300 and height 1000, y is 800. A
                                    // daily row whose bottom is above that point gives a one-row
                                    // scroll; otherwise the scroll is twice the row height.
                                    int y = sview.getScrollY() + sview.getHeight() / 2;

                                    if (layout_mindfulness_reminder_daily.getBottom() < y)
                                        sview.smoothScrollBy(0, layout_mindfulness_reminder_daily.getHeight());
                                    else
                                        sview.smoothScrollBy(0, layout_mindfulness_reminder_daily.getHeight() * 2);
                                }
                            });
                        }
                    }, 200);

                    // Speaks the new state through accessibility services, built from the reminder
                    // name plus the on or off string.
                    layout_mindfulness_reminder.announceForAccessibility(getString(R.string.practice_mindfulness_reminder) + " " + getString(R.string.on));
                }
                else {
                    layout_mindfulness_reminder.announceForAccessibility(getString(R.string.practice_mindfulness_reminder) + " " + getString(R.string.off));
                }


                // Logs the change under the reminder name, for both on and off.
                AnalyticsTracker.trackSwitch(getString(R.string.practice_mindfulness_reminder), isChecked, false);
            }
        });

        // Same flow as the practice switch, except the scroll amount is measured from the header
        // row itself rather than from its daily row.
        switch_track.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReminderScheduler.toggleTrackReminder(getActivity(), isChecked);
                updateUITrack(false);

                if ( isChecked) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() == null)
                                return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    int y = sview.getScrollY() + sview.getHeight() / 2;

                                    if (layout_track_reminder.getBottom() < y)
                                        sview.smoothScrollBy(0, layout_track_reminder.getHeight());
                                    else
                                        sview.smoothScrollBy(0, layout_track_reminder.getHeight() * 2);
                                }
                            });
                        }
                    }, 200);

                    layout_track_reminder.announceForAccessibility(getString(R.string.track_goals_reminder) + " " + getString(R.string.on));
                }
                else {
                    layout_track_reminder.announceForAccessibility(getString(R.string.track_goals_reminder) + " " + getString(R.string.off));
                }

                AnalyticsTracker.trackSwitch(getString(R.string.track_goals_reminder), isChecked, false);
            }
        });

        // Same flow for the plan-check reminder. Its spoken text adds the reminder word between
        // the title and the state.
        switch_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReminderScheduler.toggleCheckReminder(getActivity(), isChecked);
                updateUICheck(false);

                if ( isChecked) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() == null)
                                return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    int y = sview.getScrollY() + sview.getHeight() / 2;

                                    if (layout_check_reminder.getBottom() < y)
                                        sview.smoothScrollBy(0, layout_check_reminder.getHeight());
                                    else
                                        sview.smoothScrollBy(0, layout_check_reminder.getHeight() * 2);
                                }
                            });
                        }
                    }, 200);

                    layout_check_reminder.announceForAccessibility(getString(R.string.check_training_plans) + " " + getString(R.string.reminder) + " " + getString(R.string.on));
                }
                else {
                    layout_check_reminder.announceForAccessibility(getString(R.string.check_training_plans) + " " +  getString(R.string.reminder) + " " + getString(R.string.off));
                }

                AnalyticsTracker.trackSwitch(getString(R.string.check_training_plans), isChecked, false);
            }
        });

        // Mastery scrolls by three header heights instead of two when its header sits at or below
        // the midpoint; the block it reveals holds the frequency, day and time rows.
        switch_mastery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReminderScheduler.toggleMasteryReminder(getActivity(), isChecked);
                updateUIMastery(false);

                if ( isChecked) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() == null)
                                return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    int y = sview.getScrollY() + sview.getHeight() / 2;

                                    if (layout_mastery_reminder.getBottom() < y)
                                        sview.smoothScrollBy(0, layout_mastery_reminder.getHeight());
                                    else
                                        sview.smoothScrollBy(0, layout_mastery_reminder.getHeight() * 3);
                                }
                            });
                        }
                    }, 200);

                    layout_mastery_reminder.announceForAccessibility(getString(R.string.mindfulness_mastery_reminder) + getString(R.string.is_switch) + getString(R.string.on));
                }
                else {
                    layout_mastery_reminder.announceForAccessibility(getString(R.string.mindfulness_mastery_reminder) + getString(R.string.is_switch) + getString(R.string.off));
                }

                AnalyticsTracker.trackSwitch(getString(R.string.mindfulness_mastery_reminder), isChecked, false);
            }
        });

        return view;
    }

    /**
     * Stores a picked hour and minute under timeProperty and forces that reminder on. The three
     * daily keys are matched exactly, and any other key falls into the mastery branch, so mastery
     * callers must pass mastery_check_time. Each branch stores the time before refreshing, so the
     * refresh reads the new value.
     */
    public void setTimeSchedule(int hour, int minute, String timeProperty) {
        long millis;
        if ( timeProperty.equals("reminder_practice_time")) {
            millis = ReminderScheduler.setMillisForReminderDaily(hour, minute);
            ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);
            ReminderScheduler.togglePracticeReminder(getActivity(), true);
            updateUIMindfulness(false);
        }
        else if (timeProperty.equals("reminder_track_time")) {
            millis = ReminderScheduler.setMillisForReminderDaily(hour, minute);
            ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);
            ReminderScheduler.toggleTrackReminder(getActivity(), true);
            updateUITrack(false);
        }
        else if (timeProperty.equals("reminder_check_time")) {
            millis = ReminderScheduler.setMillisForReminderDaily(hour, minute);
            ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);
            ReminderScheduler.toggleCheckReminder(getActivity(), true);
            updateUICheck(false);
        }
        else {
            // The mastery branch keeps the day already stored under mastery_check_time and
            // replaces only the time of day. The frequency, which defaults to weekly when unset,
            // picks the weekly or monthly calculation.
            String masteryFrequency =  AppUtils.getSharedPreferences(getActivity()).getString("mastery_frequency", "weekly");
            long millisDay = ReminderScheduler.getTimeReminder(getActivity(), "mastery_check_time");
            // Any frequency other than the exact string weekly is treated as monthly.
            if ( masteryFrequency.equals("weekly") )
                millis = ReminderScheduler.setMillisForReminderWeekly(millisDay, hour, minute);
            else
                millis = ReminderScheduler.setMillisForReminderMonthly(getActivity(), millisDay, hour, minute);

            ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);
            ReminderScheduler.toggleMasteryReminder(getActivity(), true);
            updateUIMastery(false);
        }
    }

    /**
     * Opens a day chooser for the mastery reminder, preselecting the stored day. The frequency is
     * read once here and captured by the listeners, so the frequency at the moment the picker
     * opened decides how a chosen position is read.
     */
    public void showDayPicker(final String timeProperty) {
        final String freq =  AppUtils.getSharedPreferences(getActivity()).getString("mastery_frequency", "weekly");

        // This listener serves both frequencies through the pickers package dialog, while the one
        // below serves only the weekly picker from the util package. Both end by forcing the mastery
        // reminder on and refreshing the mastery block.
        gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.NumberPickerDialog.OnNumberChosenListener action2 = new gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.NumberPickerDialog.OnNumberChosenListener() {

            @Override
            public void onChosen(int position) {

                // Weekly: the position indexes Constants.days, and the chosen weekday is combined
                // with the stored time reminder.
                if ( freq.equals("weekly") ) {
                    long millis = ReminderScheduler.setMillisForReminderWeekly(Constants.days[position], ReminderScheduler.getTimeReminder(getActivity(), timeProperty));
                    ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);
                }
                else {
                    // Monthly: position 29 is the last-day entry. It sets last_day, so later
                    // refreshes show the last day of the month whatever the stored date. Any other
                    // position clears the flag. The flag is committed synchronously before the new
                    // time is computed and stored.
                    if (position == 29) {
                        AppUtils.getSharedPreferencesEditor(getActivity()).putBoolean("last_day", true).commit();
                        long millis = ReminderScheduler.setMillisForReminderMonthly(getActivity(), position, ReminderScheduler.getTimeReminder(getActivity(), timeProperty));
                        ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);
                    }
                    else {
                        AppUtils.getSharedPreferencesEditor(getActivity()).putBoolean("last_day", false).commit();
                        long millis = ReminderScheduler.setMillisForReminderMonthly(getActivity(), position, ReminderScheduler.getTimeReminder(getActivity(), timeProperty));
                        ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);

                    }
                }
                // Picking a day also turns the reminder on and redraws the mastery block, whatever
                // state the switch showed before.
                ReminderScheduler.toggleMasteryReminder(getActivity(), true);
                updateUIMastery(false);
            }
        };

        // Weekly-only listener with the same effect as action2's weekly branch. It is passed
        // alongside action2 to the weekday picker.
        NumberPickerDialog.OnNumberChosenListener action = new NumberPickerDialog.OnNumberChosenListener() {

            @Override
            public void onChosen(int position) {
                long millis = ReminderScheduler.setMillisForReminderWeekly(Constants.days[position], ReminderScheduler.getTimeReminder(getActivity(), timeProperty));
                ReminderScheduler.setTimeReminder(getActivity(), timeProperty, millis);
                ReminderScheduler.toggleMasteryReminder(getActivity(), true);
                updateUIMastery(false);
            }
        };

        // The stored mastery instant supplies the preselection: its weekday when weekly, its day
        // of month when monthly.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ReminderScheduler.getTimeReminder(getActivity(), timeProperty));

        if ( freq.equals("weekly")) {
            // DAY_OF_WEEK is converted through CommonUtils.getNumberDayOfWeek into the position
            // handed to the weekday picker.
            int position = CommonUtils.getNumberDayOfWeek(c.get(Calendar.DAY_OF_WEEK));
            // Both listeners go to the weekday picker. The monthly picker below gets only action2,
            // whose monthly branch handles its positions.
            ReminderScheduler.showWeekDaysPicker(getActivity(), getString(R.string.mastery_reminder), layout_mastery_day, position, action, action2);
        }
        else {
            boolean lastDay = AppUtils.getSharedPreferences(getActivity()).getBoolean("last_day", false);
            // With last_day set, the picker opens on position 29, the last-day entry, instead of
            // the stored date's day.
            if (lastDay) {
                ReminderScheduler.showNumberDaysPicker(getActivity(), getString(R.string.mastery_reminder), layout_mastery_day, 29, action2);
            }
            else {
                // The picker takes the day itself, the same number its listener reports.
                int position = c.get(Calendar.DAY_OF_MONTH);
                ReminderScheduler.showNumberDaysPicker(getActivity(), getString(R.string.mastery_reminder), layout_mastery_day, position, action2);
            }
        }


    }

    /**
     * Shows a weekly/monthly menu anchored to the frequency row. A choice saves mastery_frequency,
     * redraws the block and forces the mastery reminder on. The stored mastery time is left as is,
     * so the refresh reads it under the new frequency: switching to monthly with a stored date on
     * the 30th and last_day unset makes updateUIMastery show the last day of the month and set
     * last_day.
     */
    public void showFrequencyPopup(final LinearLayout layout) {
        PopupMenu popup = new PopupMenu(getActivity(), layout, Gravity.RIGHT);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_frequency, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items other than the two frequencies change nothing, but they are still
                // announced and the click is reported as handled.
                switch (item.getItemId()) {
                    default:
                        break;
                    case R.id.fr_weekly:
                    {
                        AppUtils.getSharedPreferencesEditor(getActivity()).putString("mastery_frequency", "weekly").commit();
                        updateUIMastery(false);
                        ReminderScheduler.toggleMasteryReminder(getActivity(), true);
                        break;
                    }
                    case R.id.fr_monthly:
                    {
                        AppUtils.getSharedPreferencesEditor(getActivity()).putString("mastery_frequency", "monthly").commit();
                        updateUIMastery(false);
                        ReminderScheduler.toggleMasteryReminder(getActivity(), true);
                        break;
                    }
                };

                // After any selection the chosen title is spoken, and CommonUtils.focusTalkbackOn
                // is called on the frequency row.
                layout.announceForAccessibility(getString(R.string.selected) + " " + getString(R.string.frequency) + " " + item.getTitle());
                CommonUtils.focusTalkbackOn(layout);
                return true;
            }
        });

        popup.show();
    }

    /**
     * Builds two listeners of different dialog types that both forward to setTimeSchedule with the
     * same key. Both are handed to ReminderScheduler.showTimePicker together with the stored time
     * for that key as the starting value.
     */
    public void showTimePicker(final String timeProperty, String title, View el) {
        TimePickerDialog.OnTimeSetListener action = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                setTimeSchedule(hour, minute, timeProperty);
            }
        };

        TimePickerDialog2.OnTimeChosenListener action2 = new TimePickerDialog2.OnTimeChosenListener() {
            @Override
            public void onTimeChosen(int hour, int minute) {
                setTimeSchedule(hour, minute, timeProperty);
            }
        };

        ReminderScheduler.showTimePicker(getActivity(), title, el, action, action2, ReminderScheduler.getTimeReminder(getActivity(), timeProperty));
    }

    /**
     * Redraws all four blocks with first=true, the only mode that sets a switch. It can check a
     * switch but never unchecks one, so switches for inactive reminders keep whatever state they
     * already had.
     */
    public void updateUI() {
        updateUIMindfulness(true);
        updateUITrack(true);
        updateUICheck(true);
        updateUIMastery(true);
    }

    /**
     * Shows or hides the plan-check details from the stored active flag. When active, the time
     * label and the accessibility text of the header and daily row are rebuilt from the stored
     * reminder time. When inactive, only the header text changes and the detail container is
     * hidden.
     */
    public void updateUICheck(boolean first) {
        if ( ReminderScheduler.isCheckReminderActive(getActivity())) {

            if ( first)
                switch_check.setChecked(true);

            AppUtils.setTalkbackAddingButton(getActivity(), layout_check_reminder, getString(R.string.check_training_plans) + " " + getString(R.string.is_switch)+ " " + getString(R.string.on));

            layout_check_reminder_layout_daily.setVisibility(View.VISIBLE);
            txt_check_reminder_time.setText(sdfTime.format(ReminderScheduler.getTimeReminder(getActivity(), "reminder_check_time")));
            AppUtils.setTalkbackAddingButton(getActivity(), layout_check_reminder_daily, getString(R.string.check_training_plans_daily) + " " + getString(R.string.at)  + " " + AppUtils.getFormattedHourForTalkback(ReminderScheduler.getTimeReminder(getActivity(), "reminder_check_time")));
        }
        else {
            AppUtils.setTalkbackAddingButton(getActivity(), layout_check_reminder, getString(R.string.check_training_plans) + " " + getString(R.string.is_switch) + " " + getString(R.string.off));
            layout_check_reminder_layout_daily.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the mastery block from stored state: the frequency label, the time, and the day,
     * shown as a weekday name for weekly or as a day number or last-day text for monthly. last_day
     * is read before the day branch, so a flag set later in this call takes effect from the next
     * refresh on.
     */
    public void updateUIMastery(boolean first) {
        if ( ReminderScheduler.isMasteryReminderActive(getActivity())) {

            if ( first)
                switch_mastery.setChecked(true);


            boolean lastDay = AppUtils.getSharedPreferencesBoolean(getActivity(), "last_day", false);

            AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_reminder, getString(R.string.check_mastery_reminder) + " " + getString(R.string.is_switch)  + " " + getString(R.string.on));

            layout_mastery_control_layout.setVisibility(View.VISIBLE);

            String masteryFrequency =  AppUtils.getSharedPreferences(getActivity()).getString("mastery_frequency", "weekly");

            if ( masteryFrequency.equals("weekly"))
            {
                txt_mastery_frequency.setText(R.string.weekly);
                AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_frequency, getString(R.string.mastery_reminder) + " " + getString(R.string.frequency) +  getString(R.string.weekly));
            }
            else
            {
                txt_mastery_frequency.setText(R.string.monthly);
                AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_frequency, getString(R.string.mastery_reminder) + " " + getString(R.string.frequency) + getString(R.string.monthly));
            }

            // The time label shows only the clock part of the stored instant; the same instant
            // also supplies the day below.
            txt_mastery_time.setText(sdfTime.format(ReminderScheduler.getTimeReminder(getActivity(), "mastery_check_time")));
            AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_time, getString(R.string.mastery_reminder) + " " + getString(R.string.at)  + " " + AppUtils.getFormattedHourForTalkback(ReminderScheduler.getTimeReminder(getActivity(), "mastery_check_time")));


            if ( masteryFrequency.equals("weekly")) {
                // Weekly shows the full weekday name of the stored instant, passed through
                // AppUtils.capitalize, for both the label and the spoken text.
                txt_mastery_day.setText(AppUtils.capitalize(sdfDay.format(ReminderScheduler.getTimeReminder(getActivity(), "mastery_check_time"))));
                AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_day, getString(R.string.mastery_reminder) + " " + getString(R.string.on) + " " + AppUtils.capitalize(sdfDay.format(ReminderScheduler.getTimeReminder(getActivity(), "mastery_check_time"))));
            }
            else {
                long timeMillis = ReminderScheduler.getTimeReminder(getActivity(), "mastery_check_time");

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timeMillis);

                if (lastDay) {
                    txt_mastery_day.setText(R.string.last_day_of_month);
                    AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_day, getString(R.string.mastery_reminder) + " " + getString(R.string.on) + " " + getString(R.string.last_day_of_month));
                }
                else {
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // Days past the 28th are treated as the last day of the month
                    if (day > 28) {
                        txt_mastery_day.setText(R.string.last_day_of_month);
                        // A stored day of 29, 30 or 31 without the flag sets last_day and turns
                        // the reminder on again, so this refresh writes preferences and calls the
                        // scheduler. The next refresh then takes the lastDay branch above.
                        AppUtils.getSharedPreferencesEditor(getActivity()).putBoolean("last_day", true).commit();
                        ReminderScheduler.toggleMasteryReminder(getActivity(), true);
                        AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_day, getString(R.string.mastery_reminder) + " " + getString(R.string.on) + " " + getString(R.string.last_day_of_month));
                    }
                    else {
                        // Days 1 to 28 are shown as the plain number. For example, a stored date
                        // on the 12th shows 12, and the spoken text ends with on and 12.
                        txt_mastery_day.setText(Integer.toString(day));
                        AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_day, getString(R.string.mastery_reminder) + " " + getString(R.string.on) + " " + Integer.toString(day));
                    }
                }
            }
        }
        else
        {
            // When inactive, only the header text changes and the whole mastery control block is
            // hidden.
            AppUtils.setTalkbackAddingButton(getActivity(), layout_mastery_reminder, getString(R.string.check_mastery_reminder) + " " + getString(R.string.is_switch) + " " + getString(R.string.off));
            layout_mastery_control_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as updateUICheck for the practice reminder, reading reminder_practice_time.
     */
    public void updateUIMindfulness(boolean first) {
        if ( ReminderScheduler.isPracticeReminderActive(getActivity())) {

            if ( first)
                switch_mindfulness.setChecked(true);

            AppUtils.setTalkbackAddingButton(getActivity(), layout_mindfulness_reminder, getString(R.string.practice_mindfulness_reminder) + " " + getString(R.string.is_switch) + " " + getString(R.string.on));

            layout_mindfulness_reminder_layout_daily.setVisibility(View.VISIBLE);
            txt_mindfulness_reminder_time.setText(sdfTime.format(ReminderScheduler.getTimeReminder(getActivity(), "reminder_practice_time")));
            AppUtils.setTalkbackAddingButton(getActivity(), layout_mindfulness_reminder_daily, getString(R.string.practice_mindfulness_reminder_daily) + " " + getString(R.string.at) + " " + AppUtils.getFormattedHourForTalkback(ReminderScheduler.getTimeReminder(getActivity(), "reminder_practice_time")));
        }
        else {
            AppUtils.setTalkbackAddingButton(getActivity(), layout_mindfulness_reminder, getString(R.string.practice_mindfulness_reminder) + " " + getString(R.string.is_switch) + " " + getString(R.string.off));
            layout_mindfulness_reminder_layout_daily.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for the goal-tracking reminder, reading reminder_track_time. first=true comes
     * only from updateUI.
     */
    public void updateUITrack(boolean first) {
        if ( ReminderScheduler.isTrackReminderActive(getActivity())) {
            if (first)
                switch_track.setChecked(true);


            AppUtils.setTalkbackAddingButton(getActivity(), layout_track_reminder, getString(R.string.track_goals_reminder) + " " + getString(R.string.is_switch) + " " + getString(R.string.on));

            layout_track_reminder_layout_daily.setVisibility(View.VISIBLE);
            txt_track_reminder_time.setText(sdfTime.format(ReminderScheduler.getTimeReminder(getActivity(), "reminder_track_time")));
            AppUtils.setTalkbackAddingButton(getActivity(), layout_track_reminder_daily, getString(R.string.track_goals_reminder_daily) + " " + getString(R.string.at) + " " + AppUtils.getFormattedHourForTalkback(ReminderScheduler.getTimeReminder(getActivity(), "reminder_track_time")));
        }
        else {
            AppUtils.setTalkbackAddingButton(getActivity(), layout_track_reminder, getString(R.string.track_goals_reminder) + " " + getString(R.string.is_switch) + " " + getString(R.string.off));
            layout_track_reminder_layout_daily.setVisibility(View.GONE);
        }
    }
}
