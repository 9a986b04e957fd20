/*
 * Schedules, cancels and computes the next firing times of four reminder alarms, keeping each
 * one's on/off flag and chosen time in shared preferences, and shows the pickers used to choose
 * those times. A toggle method writes the flag, reads the stored time or builds and stores a
 * default, and turns it into the next future occurrence with a setMillisFor... method. It then
 * hands that time to setAlarm, which arms a one-shot exact alarm keyed by receiver class and
 * request code. Turning a reminder off goes through clearReminder, which rebuilds the same
 * PendingIntent to cancel it. The monthly calculations also read the "last_day" preference, and
 * the mastery toggle reads "mastery_frequency", but neither key is written here.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.NumberPickerDialog;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers.TimePickerDialog2;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverCheck;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverMastery;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverPractice;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverTrack;

import java.util.Calendar;

public class ReminderScheduler {
    /**
     * Arms a single exact wake-up alarm at time, in epoch millis, that broadcasts to
     * classReceiver. The PendingIntent is identified by requestCode plus the receiver component,
     * so calling again with the same pair replaces the earlier alarm instead of adding a second
     * one.
     */
    private static void setAlarm(Context context, long time, int requestCode, Class classReceiver) {
        Intent intent = new Intent(context, classReceiver);
        int flags;
        // Android 12 and later require each PendingIntent to declare its mutability, so
        // FLAG_IMMUTABLE is added only there; FLAG_UPDATE_CURRENT reuses any matching
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm already set for this PendingIntent before setting the new time. This
        // runs even when the permission branch below sets nothing.
        mgr.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 the app may lack exact-alarm permission, and setExact is called only
            // when canScheduleExactAlarms reports it is granted.
            if (mgr.canScheduleExactAlarms()) {
                mgr.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                // Exact alarms not permitted: open the system screen to grant the permission
                Intent settingsIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // NEW_TASK is needed because context may not be an Activity, for example when
                // called from a receiver.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }
        } else {
            mgr.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Marks the reminder off under pref with an asynchronous apply. It then cancels the alarm that
     * setAlarm registered for the same requestCode and receiver class. Matching depends only on
     * the request code and the intent's component, not on the flags, so this finds the
     * PendingIntent built in setAlarm.
     */
    public static void clearReminder(Context context, String pref, int requestCode, Class classReceiver) {
        SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
        editor.putBoolean(pref, false).apply();

        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,  requestCode, new Intent(context, classReceiver),
                flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * @param dayOfWeek
     * @param reminderTime
     * @return millis for the next occurrence of the given day of week at the time of day of reminderTime
     */
    public static long setMillisForReminderWeekly(int dayOfWeek, long reminderTime) {
        // Only the hour and minute of reminderTime are used. Setting DAY_OF_WEEK moves within the
        // current week, so a past match is pushed one week on. For example, now Wednesday 10:00
        // with Monday 09:00 gives next Monday 09:00.
        Calendar now = Calendar.getInstance();
        // Only reminderTime's hour and minute are read from this calendar; its date is ignored.
        Calendar time = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        time.setTimeInMillis(reminderTime);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The check is strict, so a time equal to now is also moved a week ahead.
        if (!firstAfterSecond(calendar, now)) {
            // Adding one WEEK_OF_MONTH advances the date by exactly seven days and keeps the
            // weekday and time.
            calendar.add(Calendar.WEEK_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * @param hour
     * @param minute
     * @return millis for a daily alarm based on the hour and minute supplied
     */
    public static long setMillisForReminderDaily(int hour, int minute) {
        // Builds today's date at hour:minute. If that is already past it uses tomorrow; for
        // example, now 14:00 with hour 9 and minute 0 gives tomorrow 09:00.
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // The milliseconds still hold the value from getInstance during this comparison and are
        // zeroed only afterwards.
        if (!firstAfterSecond(calendar, now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Same result as the hour/minute overload, but the hour and minute come from millis and its
     * date is dropped. A stored time from any past day therefore yields the next occurrence of
     * that clock time, today or tomorrow.
     */
    public static long setMillisForReminderDaily(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (!firstAfterSecond(calendar, now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Unlike the dayOfWeek overload, the date is kept from milis and only the time of day is
     * replaced. If that moment is not after now, seven days are added once; for example, milis on
     * last Tuesday at 12:30 with now Friday gives next Tuesday 12:30.
     */
    public static long setMillisForReminderWeekly(long milis, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        if (!firstAfterSecond(calendar, now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the date of millis at hour:minute. If that is not after now it moves one month ahead,
     * and it moves to that month's final day when the "last_day" preference is true.
     */
    public static long setMillisForReminderMonthly(Context context, long millis, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Checks for last day of the month
        boolean lastDayOfTheMonth = AppUtils.getSharedPreferencesBoolean(context, "last_day", false);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        if (!firstAfterSecond(calendar, now)) {
            // Calendar clamps the day when the target month is shorter; January 31 plus one month
            // becomes February 28, or February 29 in a leap year.
            calendar.add(Calendar.MONTH, 1);

            // Set to last day of the month even if the month changed
            if (lastDayOfTheMonth) {
                // getActualMaximum uses the month after the add, so a last-day reminder lands on
                // 30, 31, 28 or 29 as that month requires.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            }
        }

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Builds this month's occurrence on dayOfMonth, or on the last day when "last_day" is set, at
     * the hour and minute of reminderTime. If that is not after now, it uses the next month.
     */
    public static long setMillisForReminderMonthly(Context context, int dayOfMonth, long reminderTime) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        time.setTimeInMillis(reminderTime);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);

        // Checks for last day of the month
        boolean lastDayOfTheMonth = AppUtils.getSharedPreferencesBoolean(context, "last_day", false);

        // The last-day check comes first and overrides dayOfMonth for the current month.
        if (lastDayOfTheMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (!firstAfterSecond(calendar, now)) {
            // For example, now March 20 with dayOfMonth 15 at 09:00 gives March 15, which is past,
            // so the result is April 15 09:00. With "last_day" set and now January 31 at 20:00, a
            // 09:00 reminder moves to February and then to February 28 or 29.
            calendar.add(Calendar.MONTH, 1);
            // Set to last day of the month even if the month changed
            if (lastDayOfTheMonth) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                // dayOfMonth is set again after the month change, so Calendar's clamping during
                // the add does not carry a shortened day into the result.
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Returns -1 when prefKey has never been stored; each toggle uses that value to decide whether
     * to create a default time.
     */
    public static long getTimeReminder(Context context, String prefKey) {
        SharedPreferences sharedPreferences = AppUtils.getSharedPreferences(context);
        return sharedPreferences.getLong(prefKey, -1);
    }

    public static void setTimeReminder( Context context, String prefKey, long millis) {
        SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.putLong(prefKey, millis).commit();
    }

    /**
     * Strictly later: equal instants return false, and each caller treats false as "not yet in the
     * future" and advances the date.
     */
    private static boolean firstAfterSecond(Calendar first, Calendar second) {
        long difference = first.getTimeInMillis() - second.getTimeInMillis();
        return difference > 0;
    }

    /**
     * With isChecked true it sets "reminder_track", makes sure "reminder_track_time" exists
     * (default 18:30), and arms the alarm at the next matching time. With false it turns the
     * reminder off and cancels the alarm.
     */
    public static void toggleTrackReminder(Context context, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            editor.putBoolean("reminder_track", true).commit();
            long millisToSchedule = getTimeReminder(context, "reminder_track_time");
            // -1 is the unset value from getTimeReminder, so the default is built and stored only
            // the first time.
            if (millisToSchedule == -1L) {
                Calendar calendar = CommonUtils.getCalendarJustForDate();
                calendar.set(Calendar.HOUR_OF_DAY, 18);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Monday
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                // setMillisForReminderDaily keeps only the hour and minute, so the stored default
                // is the next 18:30 from now, whatever weekday was set above.
                millisToSchedule = setMillisForReminderDaily(calendar.getTimeInMillis());
                SharedPreferences.Editor editor2 = AppUtils.getSharedPreferencesEditor(context);
                editor2.putLong("reminder_track_time", millisToSchedule).commit();
            }

            // The stored time may be in the past; recomputing from its hour and minute gives the
            // next future 18:30 or chosen time before the alarm is set.
            millisToSchedule = setMillisForReminderDaily(millisToSchedule);

            setAlarm(context, millisToSchedule, AlarmReceiverTrack.REQ_CODE, AlarmReceiverTrack.class);
        } else {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            // clearReminder also writes this flag false with apply; this commit makes the write
            // synchronous first.
            editor.putBoolean("reminder_track", false).commit();
            clearReminder(context, "reminder_track", AlarmReceiverTrack.REQ_CODE, AlarmReceiverTrack.class);
        }
    }

    /**
     * Same flow as toggleTrackReminder, using the "reminder_practice" keys, a 12:30 default and
     * the practice receiver's request code.
     */
    public static void togglePracticeReminder(Context context, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            editor.putBoolean("reminder_practice", true).commit();
            long millisToSchedule = getTimeReminder(context, "reminder_practice_time");
            if (millisToSchedule == -1L) {
                Calendar calendar = CommonUtils.getCalendarJustForDate();
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Monday
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                millisToSchedule = setMillisForReminderDaily(calendar.getTimeInMillis());
                SharedPreferences.Editor editor2 = AppUtils.getSharedPreferencesEditor(context);
                editor2.putLong("reminder_practice_time", millisToSchedule).commit();
            }
            // Keeps only the hour and minute of the stored time, so a practice time saved on an
            // earlier day still schedules for today or tomorrow.
            millisToSchedule = setMillisForReminderDaily(millisToSchedule);
            setAlarm(context, millisToSchedule, AlarmReceiverPractice.REQ_CODE, AlarmReceiverPractice.class);

        } else {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            editor.putBoolean("reminder_practice", false).commit();
            clearReminder(context, "reminder_practice", AlarmReceiverPractice.REQ_CODE, AlarmReceiverPractice.class);
        }
    }

    /**
     * Like the other toggles, but the mastery reminder repeats weekly or monthly.
     * "mastery_frequency" defaults to "weekly", and any other stored value takes the monthly path.
     */
    public static void toggleMasteryReminder(Context context, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            editor.putBoolean("reminder_mastery", true).commit();
            long millisToSchedule = getTimeReminder(context, "mastery_check_time");
            SharedPreferences sp = AppUtils.getSharedPreferences(context);
            String mastery_frequency = sp.getString("mastery_frequency", "weekly");
            if (millisToSchedule == -1L) {
                Calendar calendar = CommonUtils.getCalendarJustForDate();
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Monday
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                // The first-time default is the next Monday at 12:30, from the dayOfWeek weekly
                // overload, and it is stored as "mastery_check_time".
                millisToSchedule = setMillisForReminderWeekly(Calendar.MONDAY, calendar.getTimeInMillis());
                SharedPreferences.Editor editor2 = AppUtils.getSharedPreferencesEditor(context);
                editor2.putLong("mastery_check_time", millisToSchedule).commit();
            }
            // The stored time supplies the anchor for the next occurrence: its weekday for a
            // weekly reminder, or its day of month for a monthly one.
            Calendar reminderCal = Calendar.getInstance();
            reminderCal.setTimeInMillis(millisToSchedule);
            if (mastery_frequency.equals("weekly")) {
                millisToSchedule = setMillisForReminderWeekly(reminderCal.get(Calendar.DAY_OF_WEEK), millisToSchedule);

            } else {
                // The monthly path also reads "last_day", so a stored day may be replaced by the
                // end of the target month.
                millisToSchedule = setMillisForReminderMonthly(context, reminderCal.get(Calendar.DAY_OF_MONTH), millisToSchedule);

            }

            setAlarm(context, millisToSchedule, AlarmReceiverMastery.REQ_CODE, AlarmReceiverMastery.class);

        } else {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            editor.putBoolean("reminder_mastery", false).commit();
            clearReminder(context, "reminder_mastery", AlarmReceiverMastery.REQ_CODE, AlarmReceiverMastery.class);
        }
    }

    /**
     * Same flow as toggleTrackReminder, with the "reminder_check" keys, an 18:30 default and the
     * check receiver's request code.
     */
    public static void toggleCheckReminder(Context context, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            editor.putBoolean("reminder_check", true).commit();
            long millisToSchedule = getTimeReminder(context, "reminder_check_time");
            if (millisToSchedule == -1L) {
                Calendar calendar = CommonUtils.getCalendarJustForDate();
                calendar.set(Calendar.HOUR_OF_DAY, 18);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Monday
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                millisToSchedule = setMillisForReminderDaily(calendar.getTimeInMillis());
                SharedPreferences.Editor editor2 = AppUtils.getSharedPreferencesEditor(context);
                editor2.putLong("reminder_check_time", millisToSchedule).commit();
            }
            millisToSchedule = setMillisForReminderDaily(millisToSchedule);

            setAlarm(context, millisToSchedule, AlarmReceiverCheck.REQ_CODE, AlarmReceiverCheck.class);
        } else {
            SharedPreferences.Editor editor = AppUtils.getSharedPreferencesEditor(context);
            editor.putBoolean("reminder_check", false).commit();
            clearReminder(context, "reminder_check", AlarmReceiverCheck.REQ_CODE, AlarmReceiverCheck.class);
        }
    }

    /**
     * Reads the flag written by toggleTrackReminder and clearReminder; it is false if the reminder
     * has never been turned on.
     */
    public static boolean isTrackReminderActive(Context context) {
        SharedPreferences sp = AppUtils.getSharedPreferences(context);
        return sp.getBoolean("reminder_track", false);
    }

    /**
     * Reads "reminder_practice", false when never set.
     */
    public static boolean isPracticeReminderActive(Context context) {
        SharedPreferences sp = AppUtils.getSharedPreferences(context);
        return sp.getBoolean("reminder_practice", false);
    }

    /**
     * Reads "reminder_mastery", false when never set.
     */
    public static boolean isMasteryReminderActive(Context context) {
        SharedPreferences sp = AppUtils.getSharedPreferences(context);
        return sp.getBoolean("reminder_mastery", false);
    }

    /**
     * Reads "reminder_check", false when never set.
     */
    public static boolean isCheckReminderActive(Context context) {
        SharedPreferences sp = AppUtils.getSharedPreferences(context);
        return sp.getBoolean("reminder_check", false);
    }

    /**
     * With TalkBack active a NumberPickerDialog is shown and talkbackCallback receives the choice.
     * Otherwise a NumberPickerDialog is shown and callback receives it. Only the listener for the
     * dialog shown is used.
     */
    public static void showWeekDaysPicker(final Activity a, String prompt, final View v_to_focus, int index, gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.NumberPickerDialog.OnNumberChosenListener callback,
                                          NumberPickerDialog.OnNumberChosenListener talkbackCallback) {
        // The two branches use two classes with the same simple name. The imported one is from the
        // pickers package; the one in this package must be written fully qualified because the
        // single-type import shadows it.
        if (CommonUtils.isTalkbackActive(a)) {
            final NumberPickerDialog npd = new NumberPickerDialog(a);
            npd.initialize(prompt, index, 7, Constants.labels_days, talkbackCallback, false);
            npd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After the dialog closes, accessibility focus is moved back to v_to_focus so
                    // the screen reader resumes at the control that opened it.
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            npd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            npd.show();
        } else {
            // This branch passes callback and ignores talkbackCallback; the TalkBack branch does
            // the reverse.
            gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.NumberPickerDialog dpd = new gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.NumberPickerDialog(a);
            dpd.initialize(index, 6, Constants.labels_days, callback);
            dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Both dismiss and cancel return focus here as well, matching the TalkBack
                    // branch.
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            dpd.show();
        }
    }

    /**
     * The initial hour and minute come from time. With TalkBack active, TimePickerDialog2 reports
     * through talkbackCallback. Otherwise the platform dialog reports through callback.
     */
    public static void showTimePicker(final Activity a, String prompt, final View v_to_focus, TimePickerDialog.OnTimeSetListener callback,
                                      TimePickerDialog2.OnTimeChosenListener talkbackCallback, long time) {
        // The hour and minute are extracted only for the platform dialog; TimePickerDialog2
        // receives the raw time instead.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        if (CommonUtils.isTalkbackActive(a)) {
            final TimePickerDialog2 tpd = new TimePickerDialog2(a);
            tpd.initialize(prompt, time, talkbackCallback);
            tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            tpd.show();
        } else {
            // The final false sets is24HourView, so the platform picker shows a 12-hour clock with
            // AM/PM.
            TimePickerDialog tpd = new TimePickerDialog(a, callback, hourOfDay, minute, false);
            tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Focus is returned to v_to_focus whether the time was set or the dialog was
                    // cancelled.
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommonUtils.focusTalkbackOn(v_to_focus);
                }
            });
            tpd.show();
        }
    }

    /**
     * Always uses the imported pickers dialog, whether or not TalkBack is active, with labels from
     * Constants.labels_days_numbers. The chosen entry reaches callback, and closing the dialog
     * returns focus to v_to_focus.
     */
    public static void showNumberDaysPicker(final Activity a, String prompt, final View v_to_focus,
                                            int index, NumberPickerDialog.OnNumberChosenListener callback) {
        final NumberPickerDialog npd = new NumberPickerDialog(a);
        npd.initialize(prompt, index, 29, Constants.labels_days_numbers, callback, true);
        npd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtils.focusTalkbackOn(v_to_focus);
            }
        });
        npd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommonUtils.focusTalkbackOn(v_to_focus);
            }
        });
        npd.show();

    }

}
