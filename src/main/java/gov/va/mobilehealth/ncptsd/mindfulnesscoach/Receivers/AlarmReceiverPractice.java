/*
 * Handles the daily practice-reminder alarm. If the reminder is still on, it moves the stored
 * practice time forward one day, calls ReminderScheduler's toggle to re-arm it, and posts a
 * notification that opens the splash screen. When the reminder is off, the broadcast is ignored:
 * no notification is shown and no next time is stored.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_splash;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ReminderScheduler;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.Calendar;

public class AlarmReceiverPractice extends BroadcastReceiver {

	// -------------------------------------------------------- Members
	// ----------------------------------------------------------------------------------------->
	public static final int REQ_CODE = 51;
	/**
	 * Serves as both the notification ID and the PendingIntent request code, so a new practice
	 * reminder replaces an unopened one without touching the other reminders' notifications.
	 */
	public static final int NOTIFICATION_ID = 2;

	// -------------------------------------------------------- Base Methods
	// ------------------------------------------------------------------------------------->

	@Override
	public void onReceive(Context ctx, Intent i) {
		
		if(ReminderScheduler.isPracticeReminderActive(ctx)){
			// schedule the next reminder one day from its stored time, not from a late delivery
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(ReminderScheduler.getTimeReminder(ctx, "reminder_practice_time"));
			// Adding a calendar day keeps the clock time, for example 19:30 on the 5th becomes
			// 19:30 on the 6th.
			c.add(Calendar.DAY_OF_MONTH, 1);
			ReminderScheduler.setTimeReminder(ctx, "reminder_practice_time", c.getTimeInMillis());
			// Runs after the new time is saved, so it sees the next day's value.
			ReminderScheduler.togglePracticeReminder(ctx, true);
			NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(ctx, Act_splash.class);
			// SINGLE_TOP reuses the splash screen if it is on top; the extras mark a notification
			// launch and carry its ID.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("onNotificationStart", true);
			intent.putExtra("notification_id", NOTIFICATION_ID);
			// FLAG_UPDATE_CURRENT refreshes the extras of a pending tap target; from Android 12
			// on, mutability must be stated.
			PendingIntent pIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
			// Before Android 8, sound, vibration, lights and priority are set on the notification;
			// later versions take them from the channel.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Notification n = new NotificationCompat.Builder(ctx)
						.setSmallIcon(R.drawable.icon_notif)
						.setContentTitle(ctx.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.practice_notif_text)))
						.setVibrate(new long[1000])
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setLights(ContextCompat.getColor(ctx, R.color.background), 1500, 2500)
						.setPriority(Notification.PRIORITY_HIGH)
						.setContentIntent(pIntent)
						.setContentText(ctx.getString(R.string.practice_notif_text))
						.build();
				// Also turns on the system default sound and vibration.
				n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				notificationManager.notify(NOTIFICATION_ID, n);
			} else {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, ctx.getString(R.string.notif_channel_id));
				builder.setSmallIcon(R.drawable.icon_notif)
						.setContentTitle(ctx.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.practice_notif_text)))
						.setAutoCancel(true)
						.setContentText(ctx.getString(R.string.practice_notif_text)).setContentIntent(pIntent);
				notificationManager.notify(NOTIFICATION_ID, builder.build());
			}
		}
	}

}
