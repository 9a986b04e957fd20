/*
 * Opens Act_start through its full setup, idles the main looper for a second, clicks the drawer
 * item with the given id, idles another second and returns the activity.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.start.AndroidHost;

/** Opens Home and one page of its drawer, as the user does. */
final class DrawerHome {

    static Act_start open(int drawerItemId) {
        // Must run before the activity is built, so that the services Home binds to are in place
        // during setup.
        AndroidHost.serveBoundServices();

        Act_start home = Robolectric.buildActivity(Act_start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(drawerItemId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }
}
