/*
 * Lists ExerciseLog entries in a RecyclerView with exercise name, date and duration, and opens
 * Act_create_practice_log with the chosen log on tap. Each bind fills the three text fields. It
 * then sets the row's content description to one spoken sentence built from the same log, so
 * talkback gets a single label for the whole row.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_logs.Act_create_practice_log;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.ExerciseLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Provides a binding from an app-specific data set to views that are displayed
 * within a RecyclerView.
 */
public class PracticeLogAdapter extends RecyclerView.Adapter<PracticeLogAdapter.PracticeLogViewHolder> {
    private Activity act;
    private ArrayList<ExerciseLog> items;
    /**
     * Four-digit-year pattern used only for the visible date; the spoken date comes from the
     * AppUtils talkback formatter instead.
     */
    private SimpleDateFormat formatter;

    public PracticeLogAdapter(Activity act, ArrayList<ExerciseLog> items) {
        this.act = act;
        this.items = items;
        formatter = new SimpleDateFormat("MM/dd/yyyy");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Joins the exercise name, the R.string.on text, the talkback-formatted date, the
     * R.string.is_for text and the duration, separated by single spaces. The duration uses the
     * same minutes-to-text helper as the visible time field, so the two always match.
     */
    public void setContentDescription(PracticeLogViewHolder holder, ExerciseLog log) {
        String accessible = log.getExercise_name() + " " + act.getString(R.string.on) + " "
                + AppUtils.getFormattedDateForTalkback(log.getDate()) + " " + act.getString(R.string.is_for)
                + " " + CommonUtils.getDurationFromMinutes(act,log.getDuration());
        holder.layout.setContentDescription(accessible);
    }

    @Override
    public void onBindViewHolder(PracticeLogViewHolder holder, int position) {
        final ExerciseLog item = items.get(position);
        holder.txt_exercise.setText(item.getExercise_name());
        holder.txt_date.setText(formatter.format(item.getDate()));
        // getDuration is read as minutes and turned into display text by CommonUtils.
        holder.txt_time.setText(CommonUtils.getDurationFromMinutes(act,item.getDuration()));
        setContentDescription(holder, item);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(act.getString(R.string.clicked_log));
                Intent intent = new Intent(act, Act_create_practice_log.class);
                // The whole log is passed under "log", so ExerciseLog must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("log",item);
                act.startActivity(intent);
            }
        });
    }

    @Override
    public PracticeLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practice_log, parent, false);
        return new PracticeLogViewHolder(v);
    }

    public static class PracticeLogViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txt_exercise;
        protected TextView txt_time;
        protected TextView txt_date;

        public PracticeLogViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_practice_log_layout);
            txt_exercise = v.findViewById(R.id.item_practice_log_txt_exercise);
            txt_time = v.findViewById(R.id.item_practice_log_txt_time);
            txt_date = v.findViewById(R.id.item_practice_log_txt_date);
        }
    }
}
