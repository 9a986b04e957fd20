/*
 * Tests reminders through the drawer's Reminders page and through ReminderScheduler directly.
 * Alarms are checked with the ShadowAlarmManager and notifications with the NotificationManager
 * shadow. alarmFor finds a scheduled alarm by the receiver class in its PendingIntent, and
 * hourMinute reduces a trigger time to an HHMM number, so times compare without dates. Each test
 * sets setCanScheduleExactAlarms first, since scheduling depends on it, and every click, fired
 * alarm or broadcast is followed by idling the main looper before the asserts.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_splash;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverCheck;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverMastery;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverPractice;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers.AlarmReceiverTrack;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ReminderScheduler;

/** J15: the drawer's reminders set exact alarms; a fired alarm notifies and sets the next one. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, the upper bound for how far ahead
     * a next daily alarm may be.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the given receiver class, or
     * null when none is scheduled, which is how a cancelled reminder shows. getComponent() is
     * dereferenced, so each scheduled alarm needs an explicit component.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                return a;
        }
        return null;
    }

    /**
     * Uses the default Calendar, so the time zone matches the app's; for example 12:30 gives 12 ×
     * 100 + 30 = 1230, and 18:30 gives 1830.
     */
    private static int hourMinute(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    @Test
    public void turnOnSetsAlarmsAndAFiredReminderNotifiesAndSetsTheNext() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Act_start act = DrawerHome.open(R.id.start_drawer_layout_reminders);
        act.findViewById(R.id.reminders_layout_practice).performClick();
        act.findViewById(R.id.reminders_layout_track).performClick();
        act.findViewById(R.id.reminders_layout_m_mastery).performClick();
        // Runs the work the three switch clicks posted, so the alarms exist before alarmFor reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm practice = alarmFor(AlarmReceiverPractice.class);
        assertEquals(1230, hourMinute(practice.triggerAtTime));
        // The alarm must be strictly after now and at most a day ahead, that is, the next 12:30
        // and never one already passed.
        assertTrue(practice.triggerAtTime > now && practice.triggerAtTime <= now + DAY);
        assertEquals(1830, hourMinute(alarmFor(AlarmReceiverTrack.class).triggerAtTime));
        // Track and mastery share request code 53: both alarms stay set.
        ShadowAlarmManager.ScheduledAlarm mastery = alarmFor(AlarmReceiverMastery.class);
        assertEquals(1230, hourMinute(mastery.triggerAtTime));
        assertEquals(View.VISIBLE, act.findViewById(R.id.reminders_practice_layout_daily).getVisibility());

        // Turning track off cancels only its own alarm.
        act.findViewById(R.id.reminders_layout_track).performClick();
        assertNull(alarmFor(AlarmReceiverTrack.class));
        assertNotNull(alarmFor(AlarmReceiverMastery.class));

        // The practice alarm goes off.
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        // fireAlarm delivers the practice PendingIntent to AlarmReceiverPractice; the idle that
        // follows lets the receiver post its notification and set the next alarm.
        shadowOf(am).fireAlarm(practice);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the receiver's own NOTIFICATION_ID, so each reminder
        // kind is found under its own id.
        Notification n = shadowOf(nm).getNotification(AlarmReceiverPractice.NOTIFICATION_ID);
        assertEquals(act.getString(R.string.practice_notif_text), shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Act_splash.class.getName(), open.getComponent().getClassName());
        // Tapping the notification starts Act_splash with the onNotificationStart flag set.
        assertTrue(open.getBooleanExtra("onNotificationStart", false));

        // The next practice alarm keeps its stored time, whenever this one was delivered.
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(AlarmReceiverPractice.class);
        // fired is read after the alarm ran, and the next alarm must be the following 12:30 within
        // one day of it.
        long fired = System.currentTimeMillis();
        assertEquals(1230, hourMinute(next.triggerAtTime));
        assertTrue(next.triggerAtTime > fired && next.triggerAtTime <= fired + DAY);
    }

    @Test
    public void aFiredMasteryReminderShowsTheMasteryText() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context ctx = RuntimeEnvironment.getApplication();
        // Turning the reminder on through ReminderScheduler, with no UI, is enough to schedule the
        // mastery alarm that is fired next.
        ReminderScheduler.toggleMasteryReminder(ctx, true);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(alarmFor(AlarmReceiverMastery.class));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(AlarmReceiverMastery.NOTIFICATION_ID);
        assertEquals(ctx.getString(R.string.take_mindfulness_mastery_today), shadowOf(n).getContentText().toString());
    }

    @Test
    public void aMonthlyMasteryReminderOnTheFirstKeepsItsDay() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context ctx = RuntimeEnvironment.getApplication();
        // The first day of next month at the current time of day; for example, from 31 January,
        // adding a month gives 28 or 29 February, and setting the day gives 1 February.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // commit writes the preferences at once, so the Reminders page reads monthly and on before
        // it opens.
        AppUtils.getSharedPreferencesEditor(ctx).putString("mastery_frequency", "monthly")
                .putBoolean("reminder_mastery", true).commit();
        ReminderScheduler.setTimeReminder(ctx, "mastery_check_time", first.getTimeInMillis());
        Act_start act = DrawerHome.open(R.id.start_drawer_layout_reminders);

        act.findViewById(R.id.reminders_m_mastery_day).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The day picker opens with 1, taken from the stored time, and confirming must keep the
        // stored day at 1 rather than move it.
        assertEquals("1", ((TextView) picker.findViewById(R.id.number_picker_txt)).getText().toString());
        picker.findViewById(R.id.number_picker_txt_confirm).performClick();
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(ReminderScheduler.getTimeReminder(ctx, "mastery_check_time"));
        assertEquals(1, stored.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void withoutExactAlarmPermissionTheSettingsScreenOpensAndTheAlarmIsSetOnceAllowed() {
        // With exact alarms disallowed, turning on the check reminder must open the system
        // settings screen instead of setting an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Act_start act = DrawerHome.open(R.id.start_drawer_layout_reminders);
        act.findViewById(R.id.reminders_layout_check).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, next.getAction());
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        // Nothing is scheduled while exact alarms stay disallowed.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        // The user allows exact alarms: the system's broadcast sets the reminder that is on.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // This broadcast must set the check reminder that the earlier click turned on, now that
        // exact alarms are allowed.
        act.sendBroadcast(new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarmFor(AlarmReceiverCheck.class));
    }

    @Test
    public void afterBootOnlyTheRemindersThatAreOnAreSetAgain() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context ctx = RuntimeEnvironment.getApplication();
        ReminderScheduler.togglePracticeReminder(ctx, true);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // A reboot drops every alarm.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            am.cancel(a.operation);

        // The boot broadcast must set again the reminders whose switches are stored as on.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(alarmFor(AlarmReceiverPractice.class));
        // Exactly one alarm: only practice was turned on, so no other reminder may come back.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }
}
