package valrodor.Components;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import analytics.AnalyticsTracker;

import java.util.concurrent.TimeUnit;

/**
 * The activity twin of PageTrackingFragment: reports the time from shortly after onStart to
 * onStop as screen time, together with the screen that opened this one ("parent_activity").
 */
public class Activity_Tracking extends AppCompatActivity {
    private String actTitle, parent_name;
    private long startTime;

    @Override
    protected void onStart() {
        // startTime is set 100 ms later, once the screen has set its title.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent() != null && getIntent().getExtras() != null && parent_name == null) {
                    parent_name = getIntent().getStringExtra("parent_activity");
                }
                if (actTitle == null && getTitle() != null) {
                    actTitle = getTitle().toString();
                }
                startTime = System.currentTimeMillis();
            }
        }, 100);
        super.onStart();
    }

    @Override
    protected void onStop() {
        long timeSpent = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
        if (actTitle != null)
            AnalyticsTracker.trackScreenTime(this, clean(actTitle), parent_name, timeSpent);
        AnalyticsTracker.flush();
        super.onStop();
    }

    /**
     * The title reported for this screen, for screens whose toolbar shows no title of their own.
     */
    public void setAuxiliarTitle(String title) {
        this.actTitle = title;
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        putParent(intent);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        putParent(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    private void putParent(Intent intent) {
        String title = actTitle;
        if (title == null && getTitle() != null)
            title = getTitle().toString();
        // The started screen reads this extra as its parent name.
        if (title != null)
            intent.putExtra("parent_activity", clean(title));
    }

    private static String clean(String title) {
        return title.replaceAll("heading", "").replaceAll("Heading", "").trim();
    }
}
