/*
 * Drives FirebaseMessService directly: a RemoteMessage is built from a Bundle in wire form, passed
 * to onMessageReceived, and the NotificationManager shadow is inspected. The first test follows
 * the posted notification's content intent into Act_tabs to see which fragment it shows and with
 * which arguments. The second test sends only data and expects that no notification is posted.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.PracticeNowFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Push.FirebaseMessService;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

/** J22: a push message becomes a notification that opens the Practice tab with the tools. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aMessageNotifiesAndOpensPracticeWithTools() {
        // setupService creates the service and runs its onCreate, so getSystemService can be
        // called on it below.
        FirebaseMessService service = Robolectric.setupService(FirebaseMessService.class);
        // What the messaging service hands on: the notification part (gcm.n.*) and the data.
        Bundle wire = new Bundle();
        wire.putString("gcm.n.e", "1");
        wire.putString("gcm.n.body", "A new practice is waiting for you.");
        wire.putString("openTools", "true");

        // The message is passed straight to onMessageReceived, so the test sees only what this
        // method does with it.
        service.onMessageReceived(new RemoteMessage(wire));

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("A new practice is waiting for you.", shadowOf(n).getContentText().toString());
        // getSavedIntent reads the intent held by the notification's PendingIntent; this same
        // intent is used below to build Act_tabs.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Act_tabs.class.getName(), open.getComponent().getClassName());
        // The -1 default makes a missing cur_tab extra fail instead of reading as 0.
        assertEquals(1, open.getIntExtra("cur_tab", -1));
        assertTrue(open.getBooleanExtra("openTools", false));

        // Tapping it opens the tabs screen on Practice, with the tools.
        Act_tabs tabs = Robolectric.buildActivity(Act_tabs.class, open).setup().get();
        // The fragment in home_container must be PracticeNowFragment, and its arguments must still
        // carry openTools from the intent.
        Fragment shown = tabs.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(shown instanceof PracticeNowFragment);
        assertTrue(shown.getArguments().getBoolean("openTools"));
    }

    @Test
    public void aDataOnlyMessageIsTakenWithoutANotification() {
        FirebaseMessService service = Robolectric.setupService(FirebaseMessService.class);
        Bundle wire = new Bundle();
        // With no gcm.n.* keys the message has only a data part, which the service must accept
        // without notifying.
        wire.putString("openTools", "true");

        service.onMessageReceived(new RemoteMessage(wire));

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
