/*
 * Runs as a single Robolectric test so that the app starts inside the Android sandbox, and all
 * results go to standard output and one PNG file. NATIVE graphics mode makes drawing produce real
 * pixels, so the saved picture shows the screen rather than a blank bitmap. The screen to report
 * is the activity that starts no further explicit intent.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_splash;

/**
 * The start command: {@code mvn -B test -Dtest=StartApp}. Robolectric starts the app's Application
 * and the launcher activity as Android does, this follows each activity the app starts next, then
 * prints the title and the visible texts of the screen it lands on and saves a picture of it as
 * target/start-screen.png. Its name does not end in "Test", so a plain {@code mvn test} skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Shows which Application class Robolectric created for the app.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());

        AndroidHost.serveBoundServices();
        // Built like the launcher's own intent, with MAIN and LAUNCHER, so the splash sees the
        // same action and category it would on a device.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Act_splash.class);
        Activity act = Robolectric.buildActivity(Act_splash.class, launch).setup().get();
        System.out.println("Started: " + act.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();

        // Follow the screens the app opens by itself until one stays.
        Intent next;
        // Stops when nothing more is started, or when the next intent has no explicit component,
        // such as one meant for another app. asSubclass throws if the named class is not an
        // Activity.
        while ((next = shadowOf(act).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            act = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started: " + act.getClass().getSimpleName());
        }

        CharSequence title = act.getTitle();
        // An AppCompat screen shows the support action bar's title, so that title replaces the
        // window title when it is set.
        if (act instanceof AppCompatActivity && ((AppCompatActivity) act).getSupportActionBar() != null
                && ((AppCompatActivity) act).getSupportActionBar().getTitle() != null) {
            title = ((AppCompatActivity) act).getSupportActionBar().getTitle();
        }
        System.out.println("Screen: " + act.getClass().getName());
        System.out.println("Title: " + title);
        View root = act.getWindow().getDecorView();
        printTexts(root);

        // Measuring and laying out at the display's size gives the views real bounds that match
        // the bitmap before draw is called.
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The buildDir system property chooses the folder, and a relative path resolves against
        // the working directory.
        File dir = new File(System.getProperty("buildDir", "target"));
        dir.mkdirs();
        File png = new File(dir, "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For PNG the quality value is ignored because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and returns at once for any view whose isShown is false,
     * which also holds when an ancestor is hidden, so whole hidden subtrees are skipped. Text is
     * trimmed, empty text is dropped, and every line gets the same two-space indent whatever its
     * depth.
     */
    private static void printTexts(View v) {
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0)
                System.out.println("  " + text.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                printTexts(g.getChildAt(i));
        }
    }
}
