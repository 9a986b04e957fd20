/*
 * Lists guided exercises by name. When a name is tapped, it logs an analytics event with that name
 * and opens Act_create_practice_log for the exercise. The click is taken by the name text itself
 * rather than by a row container. Everything the next screen receives travels as intent extras
 * built from the ExerciseItem.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.ExerciseItem;

import java.util.ArrayList;

public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseViewHolder> {
    private Activity act;
    private ArrayList<ExerciseItem> items;
    private boolean openList;
    public ExerciseAdapter(Activity act, ArrayList<ExerciseItem> items, boolean openList) {
        this.act = act;
        this.items = items;
        this.openList = openList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ExerciseViewHolder holder, int position) {
        final ExerciseItem item = items.get(position);

        holder.txt_name.setText(item.getName());
        // The spoken label is the exercise name, set on the same view that takes the click.
        AppUtils.setTalkbackAddingButton(act,holder.txt_name, item.getName());
        // The listener is set again on each bind because the holder is recycled and must capture
        // the item now shown at this position.
        holder.txt_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is named after the exercise, so two exercises with the same
                // name are logged as one event.
                AnalyticsTracker.trackEvent(item.getName());
                Intent intent = new Intent(act, Act_create_practice_log.class);
                // These extra keys must match the ones Act_create_practice_log reads.
                // "audio_guided" is true for every entry started from this list.
                intent.putExtra("exercise_id", item.getId());
                intent.putExtra("exercise_name", item.getName());
                intent.putExtra("audio_guided", true);
                // The duration is copied from the ExerciseItem as it is, with no conversion here.
                intent.putExtra("duration",item.getDuration());
                act.startActivity(intent);
            }
        });
    }

    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise, parent, false);
        return new ExerciseViewHolder(view);
    }

    public static class ExerciseViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_name;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.item_exercise_txt);
        }
    }
}
