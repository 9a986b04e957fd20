/*
 * Lists the AudioTrack entries of one downloadable Tool and opens Act_generic_downloadable_tool
 * for the track the user taps. The parent Tool is shared by every row and travels with the chosen
 * track. A subtool flag and a cleaned form of the current screen title go along with it. Only one
 * view type exists, so every holder is a SubToolViewHolder.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_downloadable_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_list_downloadable_tools;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.AudioTrack;
import model.Tool;

import java.util.ArrayList;

/**
 * Provides a binding from an app-specific data set to views that are displayed
 * within a RecyclerView.
 */
public class SubToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AudioTrack> items;
    private Act_generic_list_downloadable_tools act;
    private Tool tool;

    public SubToolAdapter(Act_generic_list_downloadable_tools act, Tool tool, ArrayList<AudioTrack> items) {
        this.act = act;
        this.tool = tool;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AudioTrack item = items.get(position);
        // onCreateViewHolder only ever builds a SubToolViewHolder, so this check passes for every
        // row.
        if(holder instanceof SubToolViewHolder) {
            SubToolViewHolder tool_holder = (SubToolViewHolder) holder;
            tool_holder.txt_name.setText(item.getName());
            AppUtils.setTalkbackAddingButton(act,tool_holder.layout,item.getName());
            tool_holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes "heading" and "Heading" from the activity title and trims it, so a
                    // title of "Audio Heading" becomes "Audio". It is computed at tap time, so it
                    // reflects the title shown at that moment.
                    String parent_activity = act.getTitle().toString().replaceAll("heading","").replaceAll("Heading","").trim();
                    Intent intent = new Intent(act, Act_generic_downloadable_tool.class);
                    // Four extras go together: the shared parent tool, the tapped track under
                    // "toolContent", a true subtool flag and the cleaned title.
                    intent.putExtra("tool", tool);
                    intent.putExtra("toolContent", item);
                    intent.putExtra("subtool",true);
                    intent.putExtra("parent_activity",parent_activity);
                    act.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false);
        return new SubToolViewHolder(v);
    }

    public static class SubToolViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txt_name;

        public SubToolViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_tool_layout);
            txt_name = v.findViewById(R.id.item_tool_txt);
        }
    }
}
