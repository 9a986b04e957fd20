/*
 * A fragment that measures how long it stays started and reports that time, with a screen title
 * and a parent name, to AnalyticsTracker when it stops. onStart schedules a task that runs 100 ms
 * later and sets the start time. Unless set earlier, that task also fills the parent name from the
 * host intent's "parent_activity" extra and the title from the activity title. onStop reports the
 * elapsed whole seconds and flushes the tracker. Starting another activity from this fragment
 * writes the cleaned title into that intent's "parent_activity" extra, which the next screen reads
 * as its parent.
 */
package valrodor.Components;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import analytics.AnalyticsTracker;

import java.util.concurrent.TimeUnit;

public class PageTrackingFragment extends Fragment {
    /**
     * Either value can be preset with its setter; the delayed task in onStart only fills a value
     * that is still null.
     */
    private String actTitle, parent_name;
    private long startTime;
    /**
     * When true, the parent name is never read from the intent.
     */
    private boolean noParent=false;

    public String getActTitle() {
        return actTitle;
    }

    public String getParent_name() {
        return parent_name;
    }

    public boolean isNoParent() {
        return noParent;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {

        // The Handler uses the current thread's looper, and the task runs 100 ms after onStart.
        // startTime is set only when it runs, so the first 100 ms are not counted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only when the host activity and its intent extras exist, no parent name is
                // set yet, and noParent is false. getStringExtra gives null if the extra is
                // absent.
                if (getActivity()!=null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null && parent_name == null && !noParent) {
                    parent_name = getActivity().getIntent().getStringExtra("parent_activity");
                }
                if (actTitle == null && getActivity() != null && getActivity().getTitle() != null) {
                    actTitle = getActivity().getTitle().toString();
                }
                startTime = System.currentTimeMillis();
            }
        },100);
        super.onStart();
    }

    @Override
    public void onStop() {
        long endTime = System.currentTimeMillis();
        long mills = endTime - startTime;
        // toSeconds truncates; for example, 2,999 ms reports as 2 seconds.
        long timeSpent = TimeUnit.MILLISECONDS.toSeconds(mills);
        // Without a title no screen time is sent. Otherwise "heading" and "Heading" are removed
        // and the result is trimmed, so "Heading News " becomes "News".
        if (actTitle != null)
            AnalyticsTracker.trackScreenTime(getActivity(),
                    actTitle.replaceAll("heading", "").replaceAll("Heading", "").trim(),
                    parent_name, timeSpent);
        // The flush runs even when nothing was reported above.
        AnalyticsTracker.flush();
        super.onStop();
    }

    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }

    public void setNoParent(boolean noParent) {
        this.noParent = noParent;
    }

    public void setParent_name(String parent_name) {
        // A null argument is ignored and keeps the current value. Otherwise the same heading
        // cleanup as the title is applied.
        if(parent_name!=null)
            this.parent_name = parent_name.replaceAll("heading", "").replaceAll("Heading", "").trim();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (actTitle == null) {
            if (getActivity() != null && getActivity().getTitle() != null) {
                actTitle = getActivity().getTitle().toString();
            }
        }
        // Passes this screen's cleaned title as the parent name that the launched screen's
        // fragment reads in onStart.
        intent.putExtra("parent_activity", actTitle.replaceAll("heading", "").replaceAll("Heading", "").trim());
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Falls back to the activity title when no title was set, as startActivity does.
        if (actTitle == null) {
            if (getActivity() != null && getActivity().getTitle() != null) {
                actTitle = getActivity().getTitle().toString();
            }
        }
        // Stores the same extra as startActivity, so launches that expect a result also carry the
        // parent name.
        intent.putExtra("parent_activity", actTitle.replaceAll("heading", "").replaceAll("Heading", "").trim());
        super.startActivityForResult(intent, requestCode, options);
    }
}
