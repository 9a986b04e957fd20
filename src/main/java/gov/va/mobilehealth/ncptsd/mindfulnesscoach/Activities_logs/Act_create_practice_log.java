/*
 * Lets the user create or edit one practice log entry (exercise, date, time of day, duration,
 * comments) and write it to AppDatabase. onCreate reads the intent extras; a serialized "log"
 * extra switches the screen to edit mode, where updateUI copies that log into the fields, while
 * otherwise the date and time default to now. Clicks on the three rows open a popup menu, a date
 * picker or a duration picker, using the TalkBack-oriented picker variants when TalkBack is
 * active. Every picker callback writes into shared fields (exercise_name, dateMillis, chosenHour,
 * chosenMinute, durationInMinutes), where -1 marks a value as unset, and save checks them and
 * merges them into one timestamp. A new entry that extends a streak past one day shows a dialog,
 * and dismissing that dialog closes this screen and the exercise selection screen.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import contextwrap.LocaleContextWrapper;
import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.DatePickerDialog2;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.DurationPickerDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import model.ExerciseItem;
import model.ExerciseLog;

import valrodor.Components.Activity_Tracking;

/************ Exercise log Creation activity *****************
 * This activity is used to add and to edit an exercise log
 * The exercise, date and duration chosen is showed to
 * the user and there is a comments input field. The user
 * can press save to put the log in the database
 ********************************************************* */

public class Act_create_practice_log extends Activity_Tracking implements View.OnClickListener {

    /**
     * Name of the chosen exercise. It is null until an intent extra, the popup menu or updateUI
     * sets it, and save refuses to store the log while it is null.
     */
    private String exercise_name;
    /**
     * Only the calendar day of this value matters on save, because save overwrites its hour and
     * minute with chosenHour and chosenMinute.
     */
    private long dateMillis = -1; // the timestamp for the date field, in milliseconds
    /**
     * Day and zero-based month (Calendar.MONTH) of the chosen date. mMonth indexes
     * Constants.labels_months to build the date label.
     */
    private int mDayOfMonth;
    private int mMonth;
    /**
     * Duration in minutes, or -1 when no duration is chosen yet. It is also handed to the duration
     * picker as the starting value.
     */
    private int durationInMinutes = -1;
    /**
     * Time of day that save applies to the chosen date. It is set from the current time for a new
     * log and from the stored timestamp for an edited one.
     */
    private int chosenHour = 0;
    private int chosenMinute = 0;

    private ImageView img_cancel;
    private TextView txt_exercise;
    private TextView txt_date;
    private TextView txt_duration;
    private TextView txt_title;
    private LinearLayout layout_exercise;
    private LinearLayout layout_date;
    private LinearLayout layout_duration;
    private EditText edt_comments;
    private Button btn_delete;

    private Toolbar toolbar;

    /**
     * Exercises sorted by name in onCreate. A popup menu item's id is its index in this list, so
     * the list must not be reordered while the menu is open.
     */
    private ArrayList<ExerciseItem> tools;

    /**
     * Log passed in through the "log" extra. Non-null means edit mode: save updates this log's row
     * and delete removes it.
     */
    private ExerciseLog edit_log;

    /**
     * Wraps the base context before the superclass attaches it, so resources and strings load in
     * the locale that LocaleContextWrapper picks.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));

    }

    /**
     * Records the back navigation in analytics before the default back handling finishes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        analytics.AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    /**
     * Sends each click on a row, the delete button or the cancel icon to its handler by comparing
     * view ids. The checks are separate ifs, not else-ifs, but one click matches only one view.
     */
    @Override
    public void onClick(View v) {

        // Opens a menu of every exercise, anchored to the exercise text. Picking one also copies
        // that exercise's default duration into durationInMinutes, replacing any duration chosen
        // earlier.
        if (v.getId() == layout_exercise.getId()) {
            // create and populate the popup
            PopupMenu popup_menu = new PopupMenu(Act_create_practice_log.this, txt_exercise, Gravity.RIGHT);
            for (int i = 0; i < tools.size(); i++) {
                // Group -1 and item id i with order i tie each item back to tools.get(i). Because
                // the list is already sorted, for example, the third alphabetical exercise gets id
                // 2.
                popup_menu.getMenu().add(-1, i, i, tools.get(i).getName());
            }

            // set the onclick interface for the menu items
            popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // set the content description
                    StringBuilder str = new StringBuilder(item.getTitle()).append(" ").append(getString(R.string.exercise));
                    // The item id is the list index set when the menu was filled, so this reads
                    // the chosen ExerciseItem directly.
                    exercise_name = tools.get(item.getItemId()).getName();
                    durationInMinutes = tools.get(item.getItemId()).getDuration();
                    txt_exercise.setContentDescription(str);

                    // Set the text and announce for accessibility the contents of the text view
                    txt_exercise.setText(item.getTitle());
                    txt_exercise.setContentDescription(item.getTitle() + " " + getString(R.string.exercise));
                    txt_exercise.announceForAccessibility(getString(R.string.clicked) + " " + item.getTitle() + " " + getString(R.string.exercise));
                    // Refreshes the duration row for the default duration just copied from the
                    // chosen exercise.
                    setDurationForExercise();

                    // Moves TalkBack focus back to the row after a choice. The dismiss listener
                    // below does the same when the menu closes without a choice.
                    CommonUtils.focusTalkbackOn(layout_exercise);

                    return true;
                }
            });

            // set the on dismiss listener to focus Talkback on the linear layout
            popup_menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    CommonUtils.focusTalkbackOn(layout_exercise);
                }
            });

            // show the popup menu
            popup_menu.show();
        }


        // Builds listeners for both date pickers, and showDatePicker uses the one that matches the
        // TalkBack state. Both end in setDate.
        if (v.getId() == layout_date.getId()) {

            DatePickerDialog.OnDateSetListener date_set_listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The picked year is kept, so a late-December date picked in early January
                    // stays in the previous year.
                    setDate(year, month, dayOfMonth);
                    CommonUtils.focusTalkbackOn(layout_date);
                }
            };

            DatePickerDialog2.OnDateChosenListener date_chosen_listener = new DatePickerDialog2.OnDateChosenListener() {
                @Override
                public void onDateChosen(int month, int day) {
                    // This picker has no year, so the date is built on the current year.
                    setDate(Calendar.getInstance().get(Calendar.YEAR), month, day);
                    CommonUtils.focusTalkbackOn(layout_date);
                }
            };

            showDatePicker(getString(R.string.date), layout_date, date_set_listener, date_chosen_listener);
        }

        if (v.getId() == layout_duration.getId()) {

            // This listener goes with the util.DurationPickerDialog used when TalkBack is off. The
            // next one goes with the imported pickers.DurationPickerDialog used when TalkBack is
            // on. Both store the minutes and refresh the row the same way.
            gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.DurationPickerDialog.OnDurationChosenListener chosen_listener = new gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.DurationPickerDialog.OnDurationChosenListener() {
                @Override
                public void onChosen(int duration_in_mins) {
                    durationInMinutes = duration_in_mins;
                    setDurationTexts(duration_in_mins, txt_duration);
                    CommonUtils.focusTalkbackOn(layout_duration);
                    // use AppUtils to set the talkback for the button
                    AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_duration, AppUtils.getFormattedDuration(getApplicationContext(), duration_in_mins));
                }
            };

            DurationPickerDialog.OnDurationChosenListener talkback_chosen_listener = new DurationPickerDialog.OnDurationChosenListener() {
                @Override
                public void onChosen(int duration_in_mins) {
                    durationInMinutes = duration_in_mins;
                    setDurationTexts(duration_in_mins, txt_duration);
                    CommonUtils.focusTalkbackOn(layout_duration);
                    // use AppUtils to set the talkback for the button
                    AppUtils.setTalkbackAddingButton(getApplicationContext(), layout_duration, AppUtils.getFormattedDuration(getApplicationContext(), duration_in_mins));
                }
            };

            // Passes the current durationInMinutes as the starting value, so the picker opens on
            // -1 when no duration was chosen yet.
            showDurationPicker(getString(R.string.duration), durationInMinutes, layout_duration, chosen_listener, talkback_chosen_listener);
        }

        // deletes the exercise log
        if (v.getId() == btn_delete.getId()) {
            // Only asks for confirmation here. The database row is deleted only when the user
            // confirms in the dialog.
            showReallyDeleteLog();
        }

        if (v.getId() == img_cancel.getId()) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Reads the extras before the layout is inflated. "duration" defaults to -1, meaning
        // unset, and edit_log stays null when no "log" extra was sent.
        if (getIntent().getExtras() != null) {
            edit_log = (ExerciseLog) getIntent().getSerializableExtra("log");
            exercise_name = getIntent().getStringExtra("exercise_name");
            durationInMinutes = getIntent().getIntExtra("duration", -1);
        }

        setContentView(R.layout.act_create_practice_log);

        toolbar = findViewById(R.id.create_mindfulness_log_toolbar);
        txt_exercise = findViewById(R.id.create_mindfulness_txt_exercise);
        txt_date = findViewById(R.id.create_mindfulness_txt_date);
        txt_duration = findViewById(R.id.create_mindfulness_txt_duration);
        layout_exercise = findViewById(R.id.create_mindfulness_layout_exercise);
        layout_date = findViewById(R.id.create_mindfulness_layout_date);
        layout_duration = findViewById(R.id.create_mindfulness_layout_duration);
        edt_comments = findViewById(R.id.create_mindfulness_edt_comments);
        btn_delete = findViewById(R.id.create_mindfulness_btn_delete);
        txt_title = findViewById(R.id.create_mindfulness_log_txt_title);
        img_cancel = findViewById(R.id.create_mindfulness_log_img_cancel);

        // Uses the layout's toolbar as the action bar and hides its title and up arrow. The title
        // shows in txt_title instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        img_cancel.setOnClickListener(this);
        layout_exercise.setOnClickListener(this);
        layout_date.setOnClickListener(this);
        layout_duration.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        // Loads the exercises with their default durations. They are sorted next so the popup
        // lists them by name.
        tools = ContentRepository.parseToolsAndDurations(getApplicationContext());

        // sort the tools by name
        Collections.sort(tools, new Comparator<ExerciseItem>() {

            // Plain String.compareTo gives a case-sensitive order, so every uppercase initial
            // sorts before any lowercase one.
            public int compare(ExerciseItem first, ExerciseItem second) {
                return first.getName().compareTo(second.getName());
            }

        });

        // In edit mode every field comes from the stored log. Otherwise the date and time start at
        // now and the exercise and duration come from the extras.
        if (edit_log != null) {
            updateUI();
            txt_title.setText(R.string.edit_entry);
            setTitle(R.string.edit_entry);
        } else {
            // we're adding a new exercise log, so default to the current date and time

            final Calendar calendar = Calendar.getInstance();
            mMonth = calendar.get(Calendar.MONTH);
            mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            chosenHour = calendar.get(Calendar.HOUR_OF_DAY);
            chosenMinute = calendar.get(Calendar.MINUTE);
            dateMillis = calendar.getTimeInMillis();
            // Pads the day to two digits. With zero-based month 2 and day 5 the label is
            // labels_months[2] + " 05".
            final DecimalFormat f = new DecimalFormat("00");

            // set the text view for date
            txt_date.setText(Constants.labels_months[mMonth] + " " + f.format(mDayOfMonth));
            // Set the content description for date
            layout_date.setContentDescription(getString(R.string.date) + " " + Constants.labels_months[mMonth] + " " + f.format(mDayOfMonth) + " ");

            // set the text view for exercise and create the content description
            txt_exercise.setText(exercise_name);
            StringBuilder str = new StringBuilder(exercise_name).append(" ").append(getString(R.string.exercise)).append(" ").append(getString(R.string.button));
            layout_exercise.setContentDescription(str);

            txt_title.setText(R.string.new_entry);
            // Shows a duration only when the caller passed one. Otherwise the row stays empty
            // until the user picks one or picks an exercise.
            if (durationInMinutes != -1) {
                txt_duration.setText(CommonUtils.getDurationFromMinutes(this, durationInMinutes));
                layout_duration.setContentDescription(CommonUtils.getDurationFromMinutesTalkback(getApplicationContext(), durationInMinutes));
            }
        }

        // Runs after setSupportActionBar in both modes, so the font is applied to the toolbar that
        // is in use.
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_create_log, whose action_save item onOptionsItemSelected sends to save.
        getMenuInflater().inflate(R.menu.menu_create_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemID = item.getItemId();
        // action_save runs the checks and storage in save. The home id records a back navigation
        // and then closes the screen.
        switch (itemID) {
            case R.id.action_save:
                save();
                return true;
            case android.R.id.home:
                analytics.AnalyticsTracker.trackBackNavigation();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks the fields in a fixed order (exercise, date, time, duration) and shows the error
     * dialog for the first one that is unset, so only one message appears per attempt. When all
     * are set, it builds the log timestamp, stores the log and normally closes the screen.
     */
    public void save() {
        // Stays true unless a streak dialog is shown. In that case the dialog's own listeners
        // close the screens instead of this method.
        boolean save_actually_done = true; // false when the streak dialog will close the screen
        if (exercise_name != null) {
            if (dateMillis != -1) {
                if (chosenMinute != -1) {
                    if (durationInMinutes != -1) {
                        // we actually have data, so make a db and do the actual save

                        final AppDatabase db = new AppDatabase(this);
                        // Takes the calendar day from dateMillis and replaces the hour and minute.
                        // For example, a day picked at 15:42 with chosenHour 9 and chosenMinute 5
                        // is stored at 9:05 on that day, still carrying the seconds of the moment
                        // it was picked.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateMillis);
                        cal.set(Calendar.HOUR_OF_DAY, chosenHour);
                        cal.set(Calendar.MINUTE, chosenMinute);

                        if (edit_log != null) {
                            // we editing an existing log, so set the edit log item to what was edited
                            ExerciseLog new_log = new ExerciseLog(-1, cal.getTimeInMillis(), exercise_name, durationInMinutes, edt_comments.getText().toString());
                            db.editMindfulLog(new_log, edit_log.getId());
                            // send the edit to analytics
                            AnalyticsTracker.trackEditPracticeLog(getApplicationContext(), edit_log.getExercise_name(), edit_log.getDate(), edit_log.getDuration(), new_log.getExercise_name(), new_log.getDate(), new_log.getDuration());
                            Toast.makeText(this, R.string.log_edited, Toast.LENGTH_LONG).show();
                        } else {
                            ExerciseLog new_log = new ExerciseLog(-1, cal.getTimeInMillis(), exercise_name, durationInMinutes, edt_comments.getText().toString());

                            // The streak is computed from new_log before the log is added to the
                            // database.
                            int streak = MindfulHelpers.checkForStreak(getApplicationContext(), new_log);


                            // A streak of one day is not announced. The dialog appears without
                            // waiting, so the lines below still store the log and show the toast
                            // while it is on screen.
                            if (streak > 1) {
                                showStreak(streak);
                                save_actually_done = false;
                            }

                            db.addMindfulLog(new_log);
                            // send log to analytics
                            AnalyticsTracker.trackNewPracticeLog(getApplicationContext(), new_log.getExercise_name(), new_log.getDate(), new_log.getDuration());

                            Toast.makeText(this, R.string.log_saved, Toast.LENGTH_LONG).show();
                        }
                        // RESULT_OK is set before finishing, so the calling activity can refresh
                        // its list of logs.
                        setResult(RESULT_OK);
                        if (save_actually_done) {
                            // Also closes the exercise selection screen held in the static
                            // Act_select_exercise.act, when it is set, so the user does not return
                            // to it.
                            Activity act = Act_select_exercise.act;
                            if (act != null) {
                                act.finish();
                            }
                            finish();
                        }
                    } else {
                        AppUtils.showAlertDialogForError(this, getString(R.string.please_select_duration_to_save));
                    }
                } else {
                    AppUtils.showAlertDialogForError(this, getString(R.string.please_select_time_to_save));
                }
            } else {
                AppUtils.showAlertDialogForError(this, getString(R.string.please_select_date_to_save));
            }
        } else {
            AppUtils.showAlertDialogForError(this, getString(R.string.please_select_a_tool_to_save));
        }
    }


    /**
     * Stores the day and month, rebuilds the date label and its content description, and saves the
     * date as dateMillis. The month is zero-based because it goes into Calendar.MONTH and is used
     * as an index into labels_months.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        final DecimalFormat f = new DecimalFormat("00");
        mDayOfMonth = dayOfMonth;
        mMonth = month;

        // get the calendar to set the dateMillis

        Calendar cal = Calendar.getInstance();
        // The time of day comes from the current moment. save later replaces hour and minute,
        // but seconds and milliseconds stay from now.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.DAY_OF_MONTH, mDayOfMonth);

        // update the date text views

        txt_date.setText(Constants.labels_months[mMonth] + " " + f.format(mDayOfMonth));
        layout_date.setContentDescription(getString(R.string.date) + " " + Constants.labels_months[mMonth] + " " + f.format(mDayOfMonth) + " ");
        // Assigned last, after the labels are updated. showDatePicker reads it to open the next
        // picker on this date.
        dateMillis = cal.getTimeInMillis();

    }


    /**
     * Shows durationInMinutes as the formatted text and the TalkBack description. It expects the
     * field to be already set, as the popup menu does just before calling it.
     */
    public void setDurationForExercise() {
        txt_duration.setText(CommonUtils.getDurationFromMinutes(this, durationInMinutes));
        layout_duration.setContentDescription(CommonUtils.getDurationFromMinutesTalkback(getApplicationContext(), durationInMinutes));

    }

    /**
     * Formats minutes as hours plus minutes. 125 gives "2 hours 5 minutes", 60 gives "1 hour 0
     * minutes", 45 gives "45 minutes", and -1 clears the text. The minutes part is always shown,
     * even when it is zero.
     */
    public void setDurationTexts(int duration_in_mins, TextView txt_duration) {
        if (duration_in_mins == -1) {
            txt_duration.setText("");
        } else {
            int hours = duration_in_mins / 60;
            int mins = duration_in_mins % 60;
            StringBuilder txt = new StringBuilder();

            // The hours part is left out when it is zero, and hour or hours is chosen from the
            // count.
            if (hours != 0) {
                txt.append(Integer.toString(hours) + " ");
                if (hours == 1) {
                    txt.append(getString(R.string.hour));
                } else {
                    txt.append(getString(R.string.hours));
                }
                txt.append(" ");
            }
            txt.append(Integer.toString(mins) + " ");
            if (mins == 1) {
                txt.append(getString(R.string.minute));
            } else {
                txt.append(getString(R.string.minutes));
            }
            txt_duration.setText(txt);
        }
    }

    /**
     * Opens the picker on the chosen date, or on today when no date is set. With TalkBack active
     * it uses DatePickerDialog2 with date_chosen_listener. Otherwise it uses the platform
     * DatePickerDialog with date_set_listener. Either way, closing the dialog returns TalkBack
     * focus to v_to_focus.
     */
    public void showDatePicker(String title, final View v_to_focus, DatePickerDialog.OnDateSetListener date_set_listener, DatePickerDialog2.OnDateChosenListener date_chosen_listener) {
        Calendar cal = Calendar.getInstance();
        if (dateMillis != -1) {
            // if it was set already, set it now
            cal.setTimeInMillis(dateMillis);
        }
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        if (CommonUtils.isTalkbackActive(getApplicationContext())) {
            DatePickerDialog2 picker = new DatePickerDialog2(this);

            // This picker only gets the month and day. Its listener supplies the current year in
            // onClick.
            picker.initialize(title, m, d, -1, System.currentTimeMillis(), date_chosen_listener);

            // when the DatePickerDialog2 is dismissed and onDateChosen hasn't been called,
            // set focus of the accessibility cursor to the picker button
            picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });

            // when the DatePickerDialog2 is canceled the accessibility cursor focus on the picker button
            picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });

            picker.show();
        } else {

            DatePickerDialog picker = new DatePickerDialog(this, date_set_listener, y, m, d);

            // when the native DatePickerDialog is dismissed and onDateSet hasn't been called,
            // set focus of the accessibility cursor to the picker button
            picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });

            // when the native DatePickerDialog is canceled the accessibility cursor focus on the picker button
            picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            
            DatePicker datePicker = picker.getDatePicker();
            // Dates after now cannot be picked in the platform picker, so a log cannot be dated in
            // the future.
            datePicker.setMaxDate(System.currentTimeMillis());
            picker.show();

        }
    }

    /**
     * Opens the duration picker that matches the TalkBack state: the imported
     * pickers.DurationPickerDialog with a title, or util.DurationPickerDialog without one. Each
     * receives its own listener type, and either dialog returns TalkBack focus to v_to_focus when
     * it closes.
     */
    public void showDurationPicker(String title, int current_duration, final View v_to_focus, gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.DurationPickerDialog.OnDurationChosenListener chosen_listener,
                                          DurationPickerDialog.OnDurationChosenListener talkback_chosen_listener) {

        if (CommonUtils.isTalkbackActive(getApplicationContext())) {
            DurationPickerDialog picker = new DurationPickerDialog(this);
            picker.initialize(title, current_duration, talkback_chosen_listener);

            // when the DurationPickerDialog is dismissed and onChosen hasn't been called,
            // set focus of the accessibility cursor to the picker button
            picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });

            // when the DurationPickerDialog is canceled the accessibility cursor focus on the picker button
            picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            picker.show();
        } else {
            gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.DurationPickerDialog picker = new gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.DurationPickerDialog(this);
            picker.initialize(current_duration, chosen_listener);

            // when the DurationPickerDialog is dismissed and onChosen hasn't been called,
            // set focus of the accessibility cursor to the picker button
            picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });

            // when the DurationPickerDialog is canceled the accessibility cursor focus on the picker button
            picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });

            picker.show();
        }
    }

    // stops editing an exercise log and asks the user if they really want to delete it
    public void showReallyDeleteLog() {

        // Yes deletes the row of edit_log by its id, so this is only usable in edit mode, where
        // updateUI has made the delete button visible. No keeps the screen open and returns
        // TalkBack focus to the button.
        AppUtils.getAlertDialogBuilder(this, getString(R.string.really_delete_log))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AppDatabase db = new AppDatabase(Act_create_practice_log.this);
                        db.deleteLog(edit_log.getId());
                        Toast.makeText(Act_create_practice_log.this, R.string.log_deleted, Toast.LENGTH_LONG).show();
                        // Sets RESULT_OK after the delete so the caller can refresh, then closes
                        // the screen.
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss the alert dialog, focus the accessibility cursor on the edit activity view
                        dialog.dismiss();
                        CommonUtils.focusTalkbackOn(btn_delete);
                    }
                })
                .create()
                .show();
    }

    // tells the user how many days in a row they practiced, then closes the screen
    public void showStreak(final int streak) {

        // The OK button and the dismiss listener both close this screen and the exercise selection
        // screen. Leaving the dialog by OK, back or an outside tap therefore always ends the flow
        // that save left open.
        AppUtils.getAlertDialogBuilder(this, getString(R.string.you_practiced_mindfulness) + " " + Integer.toString(streak) + " " + getString(R.string.days_in_a_row_streak))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity act = Act_select_exercise.act;
                        if (act != null) {
                            act.finish();
                        }
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Activity act = Act_select_exercise.act;
                        if (act != null) {
                            act.finish();
                        }
                        finish();
                    }
                })

                .create()
                .show();
    }


    /**
     * Fills every field and label from edit_log and shows the delete button. chosenHour and
     * chosenMinute come from the stored timestamp, so a later save keeps the original time of day
     * unless another value replaces it.
     */
    public void updateUI() {

        exercise_name = edit_log.getExercise_name();
        dateMillis = edit_log.getDate();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateMillis);
        mMonth = cal.get(Calendar.MONTH);
        mDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        durationInMinutes = edit_log.getDuration();
        txt_exercise.setText(exercise_name);

        // set the content description for exercise
        StringBuilder str = new StringBuilder(exercise_name).append(" ").append(getString(R.string.exercise)).append(" ").append(getString(R.string.button));
        layout_exercise.setContentDescription(str);

        // Edit mode shows the date as MM/dd/yy, while new entries and setDate show a month label
        // and a two-digit day. Choosing a new date switches the label to that format.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(edit_log.getDate());
        txt_date.setText(format.format(cal1.getTime()));

        // set the content description for date
        layout_date.setContentDescription(getString(R.string.date) + " " + format.format(cal1.getTime()) + " ");

        chosenHour = cal1.get(Calendar.HOUR_OF_DAY);
        chosenMinute = cal1.get(Calendar.MINUTE);
        durationInMinutes = edit_log.getDuration();
        txt_duration.setText(CommonUtils.getDurationFromMinutes(this, edit_log.getDuration()));

        // set the content description for duration set
        layout_duration.setContentDescription(CommonUtils.getDurationFromMinutesTalkback(getApplicationContext(), durationInMinutes));

        // Comments are copied only when present, so a log saved without comments leaves the input
        // empty.
        if (edit_log.getComments() != null) {
            edt_comments.setText(edit_log.getComments());
        }

        // Shows the delete button here. This is the only place in the activity that sets its
        // visibility.
        btn_delete.setVisibility(View.VISIBLE);
    }

}
