/*
 * Lists training tasks and their section headers in a RecyclerView, using one row layout for both.
 * A LevelItem with a header string is shown as a header line, with the task area hidden and
 * unclickable. Any other item shows its title and, on tap, opens that training task at the user's
 * current level through MindfulHelpers. Because holders are recycled, each branch resets both
 * views' visibility and the click listener.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.RedoTrainingFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.LevelItem;

import java.util.ArrayList;

/**
 * Provides a binding from an app-specific data set to views that are displayed
 * within a RecyclerView.
 */
public class TrainingTaskAdapter extends RecyclerView.Adapter<TrainingTaskAdapter.TrainingTaskViewHolder> {
    private Activity act;
    private ArrayList<LevelItem> items;
    private RedoTrainingFragment fragment;

    public TrainingTaskAdapter(Activity act, RedoTrainingFragment fragment, ArrayList<LevelItem> items) {
        this.act = act;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TrainingTaskViewHolder holder, int position) {
        final LevelItem item = items.get(position);
        // A non-null header decides the row kind, and the title is not read for headers.
        if(item.getHeader()!=null){
            holder.layout.setVisibility(View.GONE);
            holder.txt_header.setVisibility(View.VISIBLE);
            holder.txt_header.setText(item.getHeader());
            holder.txt_header.setContentDescription(item.getHeader()+" "+act.getString(R.string.header));
            // Clearing the listener matters, because a holder last bound as a task would otherwise
            // keep its old click action.
            holder.layout.setOnClickListener(null);
        }else {
            // Showing the task area again is needed when this holder was last bound as a header.
            holder.layout.setVisibility(View.VISIBLE);
            holder.txt_header.setVisibility(View.GONE);
            holder.txt_name.setText(item.getTitle());
            AppUtils.setTalkback(act,holder.layout,item.getTitle());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(item.getTitle());
                    // The level is read at tap time rather than bind time, so a level change after
                    // the list was drawn still applies.
                    int curLevel = MindfulHelpers.getCurLevel(act);
                    MindfulHelpers.openMindfulnessTrainingTask(act, curLevel, item, false);
                }
            });
        }
    }

    @Override
    public TrainingTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_training_task, parent, false);
        return new TrainingTaskViewHolder(v);
    }

    public static class TrainingTaskViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txt_name;
        protected TextView txt_header;
        protected ImageView img_check;

        public TrainingTaskViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_training_task_layout);
            txt_name = v.findViewById(R.id.item_training_task_txt);
            txt_header = v.findViewById(R.id.item_training_task_header);
            img_check = v.findViewById(R.id.item_training_task_img_check);
            // The check icon is hidden when each holder is built, and binding does not change it.
            img_check.setVisibility(View.GONE);
        }
    }
}
