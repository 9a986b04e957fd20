/*
 * Turns incoming push messages that carry a notification part into a local notification that opens
 * the tabs screen. onMessageReceived reads the openTools data flag and passes the notification
 * body to sendNotification. sendNotification builds the notification to suit the running Android
 * version and posts it under a fixed ID.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

public class FirebaseMessService extends FirebaseMessagingService {
    /**
     * Used as both the notification ID and the PendingIntent request code, so each new message
     * replaces the previous notification and its tap target.
     */
    private static final int NOTIFICATION_ID = 23;


    private void sendNotification(String messText, boolean openTools) {
        Intent intent = new Intent(this, Act_tabs.class);
        // Tab index 1 and the openTools flag are read by the tabs screen; CLEAR_TOP closes any
        // screens above an existing tabs screen.
        intent.putExtra("cur_tab", 1);
        intent.putExtra("openTools", openTools);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT puts this intent's extras into the reused PendingIntent; Android 12
        // and later require an explicit mutability flag, so IMMUTABLE is added there.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID
                , intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));
        // Before Android 8, sound, vibration, lights and priority are set on the notification
        // itself. From 8 on they come from the channel named by notif_channel_id, which has to
        // exist for the notification to show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.icon_notif)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messText))
                    .setVibrate(new long[1000])
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLights(ContextCompat.getColor(getApplicationContext(), R.color.background), 1500, 2500)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pIntent)
                    .setContentText(messText).build();
            // Also turns on the system default sound and vibration for this notification.
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notif_channel_id));
            builder.setSmallIcon(R.drawable.icon_notif)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messText))
                    .setAutoCancel(true)
                    .setContentText(messText)
                    .setContentIntent(pIntent);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String openTools = remoteMessage.getData().get("openTools");
        // Only the exact lowercase string "true" opens tools; a missing key gives null and so
        // false.
        boolean openToolsBoolean = "true".equals(openTools);
        // A data-only message has no notification part and so no text to show.
        if (remoteMessage.getNotification() != null)
            sendNotification(remoteMessage.getNotification().getBody(), openToolsBoolean);
    }

    @Override
    public void onNewToken(String token) {
        // Nothing beyond the base behaviour is done with the new token.
        super.onNewToken(token);
    }
}
