/*
 * Shows a list of Reflection goals in a RecyclerView for the Act_goals screen, one item_goal row
 * per entry. Each bind reads the goal's text, its last completion record and its last-edit time to
 * pick one of three status lines. It then wires a long press to the activity's delete prompt and a
 * tap to Act_edit_goal. The adapter keeps the list it was given rather than a copy of it, so the
 * activity must call the adapter's notify methods after changing that list.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_edit_goal;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals.Act_goals;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.CompletionRecord;
import model.Reflection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Provides a binding from an app-specific data set to views that are displayed
 * within a RecyclerView.
 */
public class GoalAdapter extends RecyclerView.Adapter<GoalAdapter.GoalViewHolder> {
    private Act_goals act;
    private ArrayList<Reflection> items;
    /**
     * Formats the completion date as two-digit month/day/year. It is built once and reused for
     * every bind.
     */
    private SimpleDateFormat format;
    /**
     * Passed unchanged to Act_edit_goal as the "fromTraining" extra; this adapter does not read it
     * for anything else.
     */
    private boolean fromTraining;

    public GoalAdapter(Act_goals act, ArrayList<Reflection> items, boolean fromTraining) {
        this.act = act;
        this.items = items;
        this.fromTraining = fromTraining;
        format = new SimpleDateFormat("MM/dd/yy");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GoalViewHolder holder, final int position) {
        final Reflection item = items.get(position);
        holder.txt_name.setText(item.getContent());
        // The newest record is taken to be the last one in the successes list. A goal with an
        // empty list would throw here, so each goal needs at least one record.
        CompletionRecord last_update = item.getSuccesses().get(item.getSuccesses().size()-1);
        // Completion wins over recency: a goal at 100 percent shows the green completed line even
        // if it was edited today. Only below 100 does the today check apply, and anything else
        // gets the blue update prompt.
        if(last_update.getPerc()== 100){
            holder.img_last_update.setVisibility(View.VISIBLE);
            holder.txt_last_update.setTextColor(ContextCompat.getColor(act, R.color.green));
            holder.txt_last_update.setText(act.getString(R.string.completed_on)+": "+format.format(item.getLastEdit()));
        }else if(DateUtils.isToday(item.getLastEdit())){
            holder.img_last_update.setVisibility(View.VISIBLE);
            holder.txt_last_update.setTextColor(ContextCompat.getColor(act, R.color.updated_today_color));
            holder.txt_last_update.setText(act.getString(R.string.updated_today));
        }else{
            // Each branch sets visibility, color and text, because a recycled holder may still
            // carry the previous row's state.
            holder.img_last_update.setVisibility(View.GONE);
            holder.txt_last_update.setTextColor(ContextCompat.getColor(act, R.color.blue));
            holder.txt_last_update.setText(R.string.update_now);
        }
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                act.showReallyDelete(position);
                // Returning true consumes the long press so the tap listener does not also fire.
                return true;
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(act.getString(R.string.goal_clicked));
                Intent intent = new Intent(act, Act_edit_goal.class);
                // The whole Reflection goes into the intent, so it must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("goal",item);
                intent.putExtra("fromTraining",fromTraining);
                act.startActivity(intent);
            }
        });
    }

    @Override
    public GoalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goal, parent, false);
        return new GoalViewHolder(v);
    }

    public static class GoalViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txt_name;
        protected TextView txt_last_update;
        protected ImageView img_last_update;

        public GoalViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_goal_layout);
            txt_name = v.findViewById(R.id.item_goal_txt);
            txt_last_update = v.findViewById(R.id.item_goal_txt_last_update);
            img_last_update = v.findViewById(R.id.item_goal_img_last_updated);
        }
    }
}
