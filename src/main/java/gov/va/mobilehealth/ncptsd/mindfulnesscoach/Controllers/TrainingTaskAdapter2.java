/*
 * Binds a mixed list of training items to a RecyclerView, where each LevelItem shows either as a
 * section header or as a tappable task row with a done check mark. onCreateViewHolder inflates one
 * shared row layout, and TaskViewHolder looks up its views once. onBindViewHolder then chooses
 * which half of that layout to show for each item. Tapping a task sends its title to analytics and
 * opens it at the current level.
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
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_tabs.MindfulnessTrainingFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.LevelItem;

import java.util.ArrayList;

public class TrainingTaskAdapter2 extends RecyclerView.Adapter<TrainingTaskAdapter2.TaskViewHolder>{
    private Activity act;
    private MindfulnessTrainingFragment fragment;
    private ArrayList<LevelItem> items;


    public TrainingTaskAdapter2(Activity act,
                                MindfulnessTrainingFragment fragment, ArrayList<LevelItem> items){
        this.act = act;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TaskViewHolder taskViewHolder, int i) {
        final LevelItem item = items.get(i);

        // A non-null header marks a header row, so the task layout is hidden and only the header
        // text is shown. Its spoken description is the header followed by the word for header.
        if(item.getHeader()!=null){
            taskViewHolder.layout.setVisibility(View.GONE);
            taskViewHolder.txt_header.setVisibility(View.VISIBLE);
            taskViewHolder.txt_header.setText(item.getHeader());
            taskViewHolder.txt_header.setContentDescription(item.getHeader() + " " +
                    act.getString(R.string.header));
            // Rows are recycled, so a view last bound as a task would keep its old click listener;
            // clearing it stops a header row from opening a task.
            taskViewHolder.layout.setOnClickListener(null);
        }else{
            taskViewHolder.layout.setVisibility(View.VISIBLE);
            taskViewHolder.txt_header.setVisibility(View.GONE);
            taskViewHolder.txt_name.setText(item.getTitle());
            // The check mark is made INVISIBLE rather than GONE when not done, so it keeps its
            // space. TalkBack reads the title followed by the done or not-done state.
            if(item.isDone()){
                taskViewHolder.img_check.setVisibility(View.VISIBLE);
                AppUtils.setTalkback(act, taskViewHolder.layout, item.getTitle() + " " +
                        act.getString(R.string.done));
            }
            else{
                taskViewHolder.img_check.setVisibility(View.INVISIBLE);
                AppUtils.setTalkback(act, taskViewHolder.layout, item.getTitle() + " " +
                        act.getString(R.string.not_done));
            }

            // item is final, so the listener captures the item bound here; each bind replaces the
            // listener, so a recycled row opens the task it currently shows.
            taskViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(item.getTitle());
                    // The current level is looked up when the row is tapped, not when it is bound.
                    MindfulHelpers.openMindfulnessTrainingTask(act, MindfulHelpers.getCurLevel(act), item, true);
                }
            });
        }
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_training_task, viewGroup, false);

        return new TaskViewHolder(itemView);
    }

    /**
     * Holds the four views of item_training_task, so a bind does not repeat findViewById.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder{
        protected LinearLayout layout;
        protected TextView txt_name, txt_header;
        protected ImageView img_check;

        public TaskViewHolder(View v) {
            super(v);

            layout = v.findViewById(R.id.item_training_task_layout);
            txt_name = v.findViewById(R.id.item_training_task_txt);
            txt_header = v.findViewById(R.id.item_training_task_header);
            img_check = v.findViewById(R.id.item_training_task_img_check);
        }
    }
}
