/*
 * Handles the mindfulness mastery reminder alarm. If that reminder is still on, it calls
 * ReminderScheduler's toggle with true and posts a notification that opens the splash screen with
 * the mastery flag set. Unlike the daily receivers, it stores no new reminder time here. When the
 * reminder is off, nothing happens.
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

public class AlarmReceiverMastery extends BroadcastReceiver {

	// -------------------------------------------------------- Members
	// ----------------------------------------------------------------------------------------->
	public static final int REQ_CODE = 53;
	/**
	 * Serves as both the notification ID and the PendingIntent request code, so a newer mastery
	 * reminder replaces an unopened one.
	 */
	public static final int NOTIFICATION_ID = 5;

	// -------------------------------------------------------- Base Methods
	// ------------------------------------------------------------------------------------->


	@Override
	public void onReceive(Context ctx, Intent i) {
		
		if(ReminderScheduler.isMasteryReminderActive(ctx)){
			// Called with true while the reminder is already active; no stored time is changed
			// first.
			ReminderScheduler.toggleMasteryReminder(ctx, true);
			// create the notification
			//Notification prepare
			NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(ctx, Act_splash.class);
			// SINGLE_TOP reuses a splash screen already on top; the extras mark a notification
			// launch, carry its ID and ask for the mastery screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("onNotificationStart", true);
			intent.putExtra("notification_id", NOTIFICATION_ID);
			intent.putExtra("openMindfulnessMastery", true);
			// FLAG_UPDATE_CURRENT refreshes the extras of a pending tap target; from Android 12
			// on, mutability must be stated.
			PendingIntent pIntent = PendingIntent.getActivity(ctx, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
			// Before Android 8, sound, vibration, lights and priority go on the notification;
			// later versions take them from the channel.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Notification n = new NotificationCompat.Builder(ctx)
						.setSmallIcon(R.drawable.icon_notif)
						.setContentTitle(ctx.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.take_mindfulness_mastery_today)))
						.setVibrate(new long[1000])
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setLights(ContextCompat.getColor(ctx, R.color.background), 1500, 2500)
						.setPriority(Notification.PRIORITY_HIGH)
						.setContentIntent(pIntent)
						.setContentText(ctx.getString(R.string.take_mindfulness_mastery_today))
						.build();
				// Also turns on the system default sound and vibration.
				n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				notificationManager.notify(NOTIFICATION_ID, n);
			} else {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, ctx.getString(R.string.notif_channel_id));
				builder.setSmallIcon(R.drawable.icon_notif)
						.setContentTitle(ctx.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.take_mindfulness_mastery_today)))
						.setAutoCancel(true)
						.setContentText(ctx.getString(R.string.take_mindfulness_mastery_today))
						.setContentIntent(pIntent);
				notificationManager.notify(NOTIFICATION_ID, builder.build());
			}
		}
	}

}
