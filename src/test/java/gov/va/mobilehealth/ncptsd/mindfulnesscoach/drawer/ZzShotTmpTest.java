package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzShotTmpTest {
    private void shot(Act_start a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/drawer-shot-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shots() throws Exception {
        Act_start a = DrawerHome.open(R.id.start_drawer_layout_reminders);
        a.findViewById(R.id.reminders_layout_practice).performClick();
        a.findViewById(R.id.reminders_layout_m_mastery).performClick();
        shot(a, "reminders");
        a.findViewById(R.id.start_drawer_layout_settings).performClick(); shot(a, "settings");
        a.findViewById(R.id.start_drawer_layout_get_support).performClick(); shot(a, "support");
        a.findViewById(R.id.start_drawer_layout_export_data).performClick(); shot(a, "export");
        a.findViewById(R.id.start_drawer_layout_share).performClick(); shot(a, "share");
        a.findViewById(R.id.start_drawer_layout_how_use_app).performClick(); shot(a, "howuse");
    }
}
