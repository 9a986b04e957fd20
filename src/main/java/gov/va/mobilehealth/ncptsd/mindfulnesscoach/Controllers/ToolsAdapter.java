/*
 * Shows the app's tools in a RecyclerView, mixing section headers with tappable tool rows from one
 * list of Tool objects. getItemViewType marks any Tool whose id is -1 as a header,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Tapping a
 * downloadable tool hands it to Act_tabs for its download check. Tapping any other tool opens
 * Act_generic_tool directly, passing the tool and a cleaned screen title.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_tabs;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_generic_tool;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.Tool;

import java.util.ArrayList;

/**
 * Provides a binding from an app-specific data set to views that are displayed
 * within a RecyclerView.
 */
public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder to choose a
     * layout.
     */
    public static final int TYPE_TOOL = 0;
    public static final int TYPE_HEADER = 1;

    private ArrayList<Tool> items;
    private Act_tabs act;

    public ToolsAdapter(Act_tabs act, ArrayList<Tool> items) {
        this.act = act;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Tool item = items.get(position);
        // An id of -1 is the header marker; every other id is a normal tool row.
        if(item.getId()==-1)
            return TYPE_HEADER;
        return TYPE_TOOL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Tool item = items.get(position);
        if(holder instanceof ToolViewHolder) {
            ToolViewHolder tool_holder = (ToolViewHolder) holder;
            tool_holder.txt_name.setText(item.getName());
            AppUtils.setTalkbackAddingButton(act,tool_holder.layout,item.getName());
            // The folder icon shows only for downloadable tools whose content count is not exactly
            // one, so a single-track tool looks like a plain row. A tool that is not downloadable
            // never shows it. Every path sets visibility, because holders are recycled.
            if(item.isDownloadable()) {
                if(item.getContents().size() == 1)
                    tool_holder.img_folder.setVisibility(View.GONE);
                else
                    tool_holder.img_folder.setVisibility(View.VISIBLE);
            }else
                tool_holder.img_folder.setVisibility(View.GONE);
            tool_holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackEvent(item.getName());
                    // Downloadable tools go to the activity first, which decides what happens
                    // next; all others open Act_generic_tool at once.
                    if(item.isDownloadable())
                        act.checkForDownloadableTool(item);
                    else {
                        Intent intent = new Intent(act, Act_generic_tool.class);
                        // Drops "heading" and "Heading" from the activity title and trims it, so
                        // "Tools Heading" becomes "Tools".
                        String parent_activity = act.getTitle().toString().replaceAll("heading","").replaceAll("Heading","").trim();
                        intent.putExtra("parent_activity",parent_activity);
                        intent.putExtra("tool", item);
                        act.startActivity(intent);
                    }
                }
            });
        }else {
            // Any holder that is not a ToolViewHolder is treated as a header, which matches the
            // two branches of onCreateViewHolder.
            HeaderViewHolder header_holder = (HeaderViewHolder) holder;
            header_holder.txt_name.setText(item.getName());
            // Appends the header string resource to the name so talkback announces the row as a
            // header.
            header_holder.txt_name.setContentDescription(item.getName()+" "+act.getString(R.string.header));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_TOOL gets the header layout.
        if (viewType == TYPE_TOOL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false);
            return new ToolViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(v);
        }
    }

    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txt_name;
        protected ImageView img_folder;

        public ToolViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_tool_layout);
            txt_name = v.findViewById(R.id.item_tool_txt);
            img_folder = v.findViewById(R.id.item_tool_img_folder);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_name;

        public HeaderViewHolder(View v) {
            super(v);
            txt_name = v.findViewById(R.id.item_header_txt);
        }
    }
}
