package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import valrodor.Services.TotalTimeOnAppService;

/** Opens Home and one page of its drawer, as the user does. */
final class DrawerHome {

    static Act_start open(int drawerItemId) {
        // Robolectric binds no service by itself: hand Act_start the running time-on-app service.
        Application app = RuntimeEnvironment.getApplication();
        TotalTimeOnAppService service = Robolectric.setupService(TotalTimeOnAppService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TotalTimeOnAppService.class), service.onBind(null));

        Act_start home = Robolectric.buildActivity(Act_start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(drawerItemId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }
}
