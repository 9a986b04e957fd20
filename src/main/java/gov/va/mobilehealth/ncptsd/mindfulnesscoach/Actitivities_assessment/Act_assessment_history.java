/*
 * Runs the assessment history screen, where the user turns a periodic assessment reminder on or
 * off, sets its frequency, day and time, and can start a new assessment or open the graph screen.
 * The frequency and the last-day flag live in shared preferences ("mastery_frequency",
 * "last_day"). The date and time live in one timestamp that ReminderScheduler keeps under
 * "mastery_check_time". Each picker or popup callback writes its setting, switches the reminder on
 * through ReminderScheduler and calls updateUIMastery, which redraws every label and TalkBack
 * description from the stored values. onCreate must run first, because it finds the views and
 * creates the database helper that onResume reads.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Actitivities_assessment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ReminderScheduler;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.NumberPickerDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.TimePickerDialog2;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import model.MindfulnessRecord;
import valrodor.Components.Activity_Tracking;

/**
 * Implements View.OnClickListener itself, so one onClick handles all four reminder rows that
 * onCreate registers.
 */
public class Act_assessment_history extends Activity_Tracking implements View.OnClickListener {

	// GUI
	private Toolbar toolbar;
	private LinearLayout layout_reminder;
	private LinearLayout layout_reminder_control;
	private SwitchCompat switch_reminder;
	private LinearLayout layout_reminder_frequency;
	private LinearLayout layout_reminder_day;
	private LinearLayout layout_reminder_time;
	private TextView txt_reminder_frequency;
	private TextView txt_reminder_day;
	private TextView txt_reminder_time;
	/**
	 * Reloaded from the database on every resume.
	 */
	private ArrayList<MindfulnessRecord> masteries;

	// Other
	private AppDatabase helper;
	private SimpleDateFormat sdfDay; // extract day of the week

	private DateFormat sdfTime; // extract time

	/**
	 * Holds the most recently created instance. It is set at the end of onCreate and cleared in
	 * onDestroy while it still holds this instance.
	 */
	public static Activity act;

	/**
	 * Wraps the base context before the activity uses it, so the strings and formats loaded here
	 * resolve through LocaleContextWrapper.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.trackBackNavigation();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		// Each row is matched by view id. Tapping the reminder row only flips the switch, and the
		// switch's own listener then does the scheduling and analytics.
		if (v.getId() == layout_reminder.getId()) {
			switch_reminder.setChecked(!switch_reminder.isChecked());
		}

		if (v.getId() == layout_reminder_day.getId()) {
			// The day and time pickers both edit the same "mastery_check_time" timestamp, so
			// changing one keeps the other part of that stored moment.
			showDayPicker("mastery_check_time");
		}

		if (v.getId() == layout_reminder_time.getId()) {
			showTimePicker("mastery_check_time", getString(R.string.mastery_reminder),
					layout_reminder_time);
		}

		if (v.getId() == layout_reminder_frequency.getId()) {
			showFrequencyPopup(layout_reminder_frequency);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_assessment_history);

		// Get controls
		toolbar = findViewById(R.id.assessment_history_toolbar);

		layout_reminder = findViewById(R.id.assessment_history_reminder_switch_layout);
		layout_reminder_control = findViewById(R.id.assessment_history_reminder_control_layout);
		switch_reminder = findViewById(R.id.assessment_history_reminder_switch_switch);
		Button btn_take_assessment = findViewById(R.id.assessment_history_btn_taske_assessment);

		layout_reminder_frequency = findViewById(R.id.assessment_history_reminder_frequency);
		layout_reminder_day = findViewById(R.id.assessment_history_reminder_day);
		layout_reminder_time = findViewById(R.id.assessment_history_reminder_time);

		txt_reminder_frequency = findViewById(R.id.assessment_history_reminder_txt_frequency);
		txt_reminder_day = findViewById(R.id.assessment_history_reminder_txt_day);
		txt_reminder_time = findViewById(R.id.assessment_history_reminder_txt_time);

		// Init helpers
		helper = new AppDatabase(this);
		// SHORT style follows the default locale, for example "9:30 AM" or "09:30". "EEEE" gives
		// the full weekday name for the weekly day label.
		sdfTime = DateFormat.getTimeInstance(DateFormat.SHORT);
		sdfDay = new SimpleDateFormat("EEEE", Locale.getDefault());

		// Listeners
		layout_reminder_frequency.setOnClickListener(this);
		layout_reminder_day.setOnClickListener(this);
		layout_reminder_time.setOnClickListener(this);

		layout_reminder.setOnClickListener(this);
		// Runs before the switch listener is attached, so checking the switch here to match the
		// stored state does not re-toggle the reminder or log a switch event.
		updateUIMastery(true);

		// Set listener for switch reminder
		switch_reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				// Stores the new state first, so updateUIMastery reads the updated reminder
				// settings. The control block is then shown or hidden to match the switch.
				ReminderScheduler.toggleMasteryReminder(getApplicationContext(), isChecked);
				updateUIMastery(false);
				if (isChecked) {
					layout_reminder_control.setVisibility(View.VISIBLE);
				} else {
					layout_reminder_control.setVisibility(View.GONE);
				}
				AnalyticsTracker.trackSwitch(getString(R.string.assessment_reminder), isChecked, false);

			}
		});

		btn_take_assessment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), Act_assessment.class);
				startActivity(intent);
			}
		});

		// Setup toolbar in activity
		setSupportActionBar(toolbar);

		// Only valid after setSupportActionBar, which installs the toolbar as the action bar these
		// calls configure.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

		// Assigned last, so the static reference only points to an instance whose views and helper
		// are set up.
		act = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so a newer instance that was created before
		// this one is destroyed keeps its reference.
		if (act == this)
			act = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_assessment_history, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_assessment_graph) {
			// Logs the graph event before the graph screen is launched.
			AnalyticsTracker.trackEvent(getApplicationContext(),"25066");
			Intent intent = new Intent(this, Act_assessment_graph.class);
			startActivity(intent);
			return true;
		}
		else if(id ==  android.R.id.home){
			AnalyticsTracker.trackBackNavigation();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloaded before super.onResume on every return to the screen, so records from an
		// assessment just completed are included.
		masteries = helper.getAllMasteries();
		super.onResume();
	}

	/**
	 * Reads the stored "mastery_check_time" timestamp and passes it, with the chosen hour and
	 * minute, to the weekly or monthly helper. Any frequency other than "weekly", including an
	 * unexpected value, takes the monthly path. The result is stored under timeProperty, the
	 * reminder is switched on and the labels are redrawn.
	 */
	public void setTimeSchedule(int hour, int min, String timeProperty) {
		String frequency_val = AppUtils.getSharedPreferences(getApplicationContext()).getString(
				"mastery_frequency", "weekly");

		long reminderTime = ReminderScheduler.getTimeReminder(getApplicationContext(),
				"mastery_check_time");
		long millis;
		if (frequency_val.equals("weekly")) {
			millis = ReminderScheduler.setMillisForReminderWeekly(reminderTime, hour, min);
		} else {
			millis = ReminderScheduler.setMillisForReminderMonthly(getApplicationContext(),
					reminderTime, hour, min);
		}
		ReminderScheduler.setTimeReminder(getApplicationContext(), timeProperty, millis);
		ReminderScheduler.toggleMasteryReminder(getApplicationContext(), true);
		updateUIMastery(false);
	}

	/**
	 * The frequency is read once, when the picker opens. The weekly picker gets both listeners,
	 * and the monthly picker gets only npMonthlyDay, so npMonthlyDay handles both frequencies
	 * itself.
	 */
	public void showDayPicker(final String timeProperty) {
		// Get frequency
		final String freq = AppUtils.getSharedPreferences(this).getString(
				"mastery_frequency", "weekly");

		// Weekly frequency
		gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.NumberPickerDialog.OnNumberChosenListener npWeekDay = new gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.NumberPickerDialog.OnNumberChosenListener() {
			@Override
			public void onChosen(int number) {
				// Constants.days maps the picker's index to the weekday value that the weekly
				// helper takes. number must be a valid index into that array.
				long millis = ReminderScheduler.setMillisForReminderWeekly(
						Constants.days[number], ReminderScheduler.getTimeReminder(
								getApplicationContext(), timeProperty));
				ReminderScheduler.setTimeReminder(getApplicationContext(), timeProperty, millis);
				ReminderScheduler.toggleMasteryReminder(getApplicationContext(), true);
				updateUIMastery(false);
			}
		};

		// Monthly frequency
		NumberPickerDialog.OnNumberChosenListener npMonthlyDay = new NumberPickerDialog.OnNumberChosenListener() {
			@Override
			public void onChosen(int number) {
				// Uses the frequency captured when the picker opened. Changing the frequency while
				// the picker is open does not affect this choice.
				if (freq.equals("weekly")) {
					long millis = ReminderScheduler.setMillisForReminderWeekly(
							Constants.days[number], ReminderScheduler.getTimeReminder(
									getApplicationContext(), timeProperty));
					ReminderScheduler
							.setTimeReminder(getApplicationContext(), timeProperty, millis);
				} else {
					// 29 stands for the last day of the month. The picker opens at 29 when
					// "last_day" is set, and updateUIMastery shows any day above 28 as the last
					// day. Choosing 15 clears the flag and schedules the 15th. commit writes at
					// once, so updateUIMastery below sees the new flag.
					if (number == 29) {
						AppUtils
								.getSharedPreferencesEditor(getApplicationContext())
								.putBoolean("last_day", true).commit();
						long millis = ReminderScheduler.setMillisForReminderMonthly(
								getApplicationContext(), number, ReminderScheduler
										.getTimeReminder(getApplicationContext(), timeProperty));
						ReminderScheduler.setTimeReminder(getApplicationContext(), timeProperty,
								millis);
					} else {
						AppUtils
								.getSharedPreferencesEditor(getApplicationContext())
								.putBoolean("last_day", false).commit();
						long millis = ReminderScheduler.setMillisForReminderMonthly(
								getApplicationContext(), number, ReminderScheduler
										.getTimeReminder(getApplicationContext(), timeProperty));
						ReminderScheduler.setTimeReminder(getApplicationContext(), timeProperty,
								millis);
					}
				}
				ReminderScheduler.toggleMasteryReminder(getApplicationContext(), true);
				updateUIMastery(false);

			}
		};

		// The stored timestamp sets where the picker starts.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ReminderScheduler.getTimeReminder(getApplicationContext(),
				timeProperty));

		if (freq.equals("weekly")) {
			// Converts Calendar's DAY_OF_WEEK into the numbering the weekday picker uses.
			int day = CommonUtils.getNumberDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
			ReminderScheduler.showWeekDaysPicker(this, getString(R.string.mastery_reminder),
					layout_reminder_day, day, npWeekDay, npMonthlyDay);
		} else {
			boolean lastDay = AppUtils.getSharedPreferences(this).getBoolean(
					"last_day", false);
			// With the flag set, the picker opens at 29, the value its listener treats as the last
			// day.
			if (lastDay) {
				ReminderScheduler.showNumberDaysPicker(this, getString(R.string.mastery_reminder),
						layout_reminder_day, 29, npMonthlyDay);
			} else {
				// The picker takes the day itself, the same number its listener reports.
				int day = cal.get(Calendar.DAY_OF_MONTH);
				ReminderScheduler.showNumberDaysPicker(this, getString(R.string.mastery_reminder),
						layout_reminder_day, day, npMonthlyDay);
			}
		}
	}

	/**
	 * Only the frequency preference changes here. The stored timestamp is kept, so the day label
	 * is then derived from it under the new frequency. Switching the reminder on after the redraw
	 * lets ReminderScheduler schedule with the new frequency.
	 */
	public void showFrequencyPopup(final LinearLayout layout) {
		PopupMenu popup = new PopupMenu(this, layout);
		popup.getMenuInflater().inflate(R.menu.menu_frequency, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int id = item.getItemId();
				switch (id) {
				case R.id.fr_weekly:

					AppUtils.getSharedPreferencesEditor(getApplicationContext())
							.putString("mastery_frequency",
									"weekly").commit();

					updateUIMastery(false);
					ReminderScheduler.toggleMasteryReminder(getApplicationContext(), true);
					break;

				case R.id.fr_monthly:
					AppUtils.getSharedPreferencesEditor(getApplicationContext())
							.putString("mastery_frequency",
									"monthly").commit();

					updateUIMastery(false);
					ReminderScheduler.toggleMasteryReminder(getApplicationContext(), true);
					break;
				}
				// The announcement and TalkBack focus happen for any item selected, using that
				// item's title.
				layout.announceForAccessibility(getString(R.string.selected) + " " + getString(R.string.frequency) + " " + item.getTitle());
				CommonUtils.focusTalkbackOn(layout);
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Passes both a platform TimePickerDialog listener and a TimePickerDialog2 listener, and
	 * ReminderScheduler decides which dialog to show. Both end in setTimeSchedule. The dialog
	 * opens at the stored time.
	 */
	public void showTimePicker(final String timeProperty, String title, View view) {
		ReminderScheduler.showTimePicker(this, title, view, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int min) {
				setTimeSchedule(hour, min, timeProperty);
			}
		}, new TimePickerDialog2.OnTimeChosenListener() {
			@Override
			public void onTimeChosen(int hour, int min) {
				setTimeSchedule(hour, min, timeProperty);
			}
		}, ReminderScheduler.getTimeReminder(getApplicationContext(), timeProperty));
	}

	// Get information for updating UI
	public void updateUIMastery(boolean checkSwitch) {

		// checkSwitch is true only from onCreate, to sync the switch with the stored state. When
		// the reminder is inactive, this method hides the controls and sets the "off" description
		// but does not uncheck the switch.
		if (ReminderScheduler.isMasteryReminderActive(getApplicationContext())) {
			if (checkSwitch) {
				switch_reminder.setChecked(true);
			}

			// Read once at the start. If the branch below sets the flag, this pass has already
			// drawn the matching label.
			boolean lastDay = AppUtils.getSharedPreferencesBoolean(getApplicationContext(), "last_day",
							false);
			AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_reminder,getString(R.string.assessment_reminder) + " " + getString(R.string.is_switch) + " " + getString(R.string.on));
			layout_reminder_control.setVisibility(View.VISIBLE);

			String frequency_val = AppUtils.getSharedPreferences(getApplicationContext()).getString(
					"mastery_frequency", "weekly");
			if (frequency_val.equals("weekly")) {
				txt_reminder_frequency.setText(R.string.weekly);
				AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_reminder_frequency, getString(R.string.assessment_reminder)+ " " + getString(R.string.frequency)
						+ getString(R.string.week));
			} else {
				txt_reminder_frequency.setText(R.string.monthly);
				AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_reminder_frequency,getString(R.string.assessment_reminder)+ " " + getString(R.string.frequency) + getString(R.string.monthly));
			}

			// The time label and the TalkBack text both come from the one stored timestamp.
			txt_reminder_time.setText(sdfTime.format(ReminderScheduler.getTimeReminder(
					getApplicationContext(), "mastery_check_time")));
			AppUtils.setTalkbackAddingButton(getApplicationContext(),layout_reminder_time,getString(R.string.assessment_reminder) + " "+ getString(R.string.at) + " " + AppUtils.getFormattedHourForTalkback(ReminderScheduler.getTimeReminder(getApplicationContext(), "mastery_check_time")));

			if (frequency_val.equals("weekly")) {
				// Weekly mode shows the weekday of the stored timestamp, for example "Monday",
				// with its first letter capitalized.
				txt_reminder_day.setText(AppUtils.capitalize(sdfDay.format(ReminderScheduler
						.getTimeReminder(getApplicationContext(), "mastery_check_time"))));
				AppUtils.setTalkbackAddingButton(getApplicationContext(),layout_reminder_day,getString(R.string.assessment_reminder) + " "+ getString(R.string.on) + " " + AppUtils.capitalize(sdfDay.format(ReminderScheduler
						.getTimeReminder(getApplicationContext(), "mastery_check_time"))));
						
			} else {
				long millis = ReminderScheduler.getTimeReminder(getApplicationContext(),
						"mastery_check_time");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(millis);
				// The stored flag takes priority over the day of month in the timestamp.
				if (lastDay) {
					txt_reminder_day.setText(R.string.last_day_of_month);
					AppUtils.setTalkbackAddingButton(getApplicationContext(),layout_reminder_day,getString(R.string.assessment_reminder) + " "+ getString(R.string.on) + " " + getString(R.string.last_day_of_month));
				} else {
					int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
					// Days 29 to 31 do not exist in every month. A timestamp on the 30th is shown
					// as the last day, the flag is saved, and the reminder is switched on again so
					// it is scheduled under that flag. Days 1 to 28 are shown as numbers, for
					// example "15".
					if (dayOfMonth > 28) {
						txt_reminder_day.setText(R.string.last_day_of_month);
						// Days after the 28th are stored as the last day of the month
						AppUtils
								.getSharedPreferencesEditor(getApplicationContext())
								.putBoolean("last_day", true).commit();
						ReminderScheduler.toggleMasteryReminder(getApplicationContext(), true);
						AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_reminder_day,getString(R.string.assessment_reminder) + " "+ getString(R.string.on) + " " + getString(R.string.last_day_of_month));
					} else {
						txt_reminder_day.setText(Integer.toString(dayOfMonth));
						AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_reminder_day, getString(R.string.assessment_reminder) + " " + getString(R.string.on) + " " + Integer.toString(dayOfMonth));
					}
				}
			}
		} else {
			AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_reminder, getString(R.string.assessment_reminder) + " "+ getString(R.string.is_switch) + " " + getString(R.string.off));
			// Hiding the block hides the frequency, day and time rows together.
			layout_reminder_control.setVisibility(View.GONE);
		}
	}

}
