/*
 * Starts the app under Robolectric and checks two effects of startup: views inflated through the
 * global ViewPump get the Lato regular typeface, and a process-wide ON_START marks the app as
 * running with a positive session start time.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.InflateRequest;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithLatoDefaultFontAndObservesTheProcess() {
        App app = (App) RuntimeEnvironment.getApplication();
        // ViewPump is set up: a TextView inflated through it gets the default font from assets/fonts.
        TextView view = new TextView(app);
        // The fallback creator returns the prebuilt view unchanged, so any typeface it ends up
        // with must come from ViewPump's interceptors, which app startup installs.
        ViewPump.get().inflate(InflateRequest.builder().name("TextView").context(app)
                .fallbackViewCreator((parent, name, context, attrs) -> view).build());
        assertTrue(view.getTypeface() != null);
        assertEquals(TypefaceCache.get(app, "fonts/Lato-Regular.ttf"), view.getTypeface());

        // AppLifecycleListener observes the whole process: coming to the foreground marks the app running.
        ProcessLifecycleOwner.get().getLifecycle();
        ((androidx.lifecycle.LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle())
                .handleLifecycleEvent(Lifecycle.Event.ON_START);
        // ON_START is pushed straight into the process lifecycle registry, so no activity has to
        // start for the listener to run.
        assertTrue(app.isRunning());
        assertTrue(app.getSession_start_time() > 0);
    }
}
