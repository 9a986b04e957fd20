package gov.va.mobilehealth.ncptsd.mindfulnesscoach.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import valrodor.Services.TotalTimeOnAppService;

/**
 * What Android itself does for the app and Robolectric leaves to the test: here, binding Home's
 * TotalTimeOnAppService hands back the binder of a real running instance of the service.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    public static void serveBoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        TotalTimeOnAppService service = Robolectric.setupService(TotalTimeOnAppService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TotalTimeOnAppService.class),
                service.onBind(new Intent(app, TotalTimeOnAppService.class)));
    }
}
