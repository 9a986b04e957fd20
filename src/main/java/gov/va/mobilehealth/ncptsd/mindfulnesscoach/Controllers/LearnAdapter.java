/*
 * Lists LearnData subtopics by title in a RecyclerView and hands each tap back to the owning
 * LearnFragment. The activity is used only for the talkback helper, and the fragment decides what
 * a selected subtopic opens. Each bind sets the title, its spoken label and a fresh click
 * listener.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import learn.LearnFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.LearnData;

import java.util.ArrayList;

/**
 * Provides a binding from an app-specific data set to views that are displayed
 * within a RecyclerView.
 */
public class LearnAdapter extends RecyclerView.Adapter<LearnAdapter.LearnViewHolder> {
    private Activity act;
    private LearnFragment fragment;
    private ArrayList<LearnData> items;

    public LearnAdapter(Activity act, LearnFragment fragment, ArrayList<LearnData> items) {
        this.act = act;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LearnViewHolder holder, int position) {
        final LearnData item = items.get(position);
        holder.txt_name.setText(item.getTitle());
        // Passes the title to the shared talkback helper so the row gets a spoken label that
        // matches its visible text.
        AppUtils.setTalkbackAddingButton(act,holder.layout,item.getTitle());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title itself is the analytics event name, so renaming a subtopic changes the
                // event that is tracked.
                AnalyticsTracker.trackEvent(item.getTitle());
                // Navigation is left to the fragment, which receives the whole LearnData item
                // rather than a position.
                fragment.clickedSubtopic(item);
            }
        });
    }

    @Override
    public LearnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learn, parent, false);
        return new LearnViewHolder(v);
    }

    public static class LearnViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txt_name;

        public LearnViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_learn_layout);
            txt_name = v.findViewById(R.id.item_learn_txt);
        }
    }
}
