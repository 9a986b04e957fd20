package gov.va.mobilehealth.ncptsd.mindfulnesscoach.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.*;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShots {
    static void shot(Activity act, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = act.getWindow().getDecorView();
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap b = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/shot_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AndroidHost.serveBoundServices();
        AppUtils.setFirstTimeApp(ctx);
        for (int l = 1; l <= 4; l++) { AppUtils.getSharedPreferencesEditor(ctx).putInt(Constants.PROPERTY_LEVEL, l).commit(); MindfulHelpers.saveNewLevel(ctx); }
        shot(Robolectric.buildActivity(Act_welcome.class).setup().get(), "welcome");
        shot(Robolectric.buildActivity(Act_training_tutorial.class).setup().get(), "tutorial");
        Act_start s = Robolectric.buildActivity(Act_start.class).setup().get();
        shot(s, "home");
        Act_tabs t = Robolectric.buildActivity(Act_tabs.class, new Intent().putExtra("cur_tab", 3)).setup().get();
        shot(t, "expertise");
        t.findViewById(R.id.expertise_learn_mindfulness).performClick();
        shot(t, "learn");
        shot(Robolectric.buildActivity(Act_tabs.class, new Intent().putExtra("cur_tab", 2)).setup().get(), "track");
        shot(Robolectric.buildActivity(Act_badges.class).setup().get(), "badges");
        shot(Robolectric.buildActivity(Act_redo_training.class, new Intent().putExtra("n_level", 2)).setup().get(), "redo");
        shot(Robolectric.buildActivity(Act_about.class).setup().get(), "about");
        shot(Robolectric.buildActivity(Act_subtopic_myth.class, new Intent().putExtra("data", gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository.getLearnData(ctx, 202))).setup().get(), "myth");
        shot(Robolectric.buildActivity(Act_subtopic.class, new Intent().putExtra("data", gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository.getLearnData(ctx, 102))).setup().get(), "subtopic");
    }
}
