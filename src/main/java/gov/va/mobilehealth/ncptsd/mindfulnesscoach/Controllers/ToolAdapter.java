/*
 * Lists tools by name and shows a folder icon on downloadable tools that hold several contents. A
 * tap logs the tool name and then takes one of two paths. A downloadable tool is handed to
 * Act_tabs.checkForDownloadableTool. Any other tool is looked up again by id in ContentRepository
 * and opened in Act_generic_tool, together with a header built from the activity title.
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
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentRepository;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.Tool;

import java.util.ArrayList;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {
    private ArrayList<Tool> items;
    private Act_tabs act;

    public ToolAdapter(Act_tabs act, ArrayList<Tool> items) {
        this.act = act;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        final Tool item = items.get(position);
        holder.txt_name.setText(item.getName());
        // The spoken label is put on the whole row layout, which is also the view that takes the
        // click.
        AppUtils.setTalkbackAddingButton(act,holder.layout, item.getName());
        // The folder icon shows for downloadable tools unless they hold exactly one content. A
        // downloadable tool with three contents shows it, one with a single content hides it, and
        // a non-downloadable tool never shows it.
        if (item.isDownloadable()) {
            if (item.getContents().size() == 1)
                holder.img_folder.setVisibility(View.GONE);
            else
                holder.img_folder.setVisibility(View.VISIBLE);
        } else {
            holder.img_folder.setVisibility(View.GONE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(item.getName());
                // Downloadable tools are left to the activity, and no screen is opened here for
                // them.
                if (item.isDownloadable())
                    act.checkForDownloadableTool(item);
                else {
                    // The tool passed on is the one ContentRepository.getExercise returns for this
                    // id, not the list item itself.
                    Tool tool = ContentRepository.getExercise(act, item.getId());
                    // This is the activity title with "heading" and "Heading" removed and the
                    // result trimmed, so "Tools heading" becomes "Tools". It is sent under
                    // "parent_activity".
                    String header = act.getTitle().toString().replaceAll("heading", "").replaceAll("Heading", "").trim();

                    Intent intent = new Intent(act, Act_generic_tool.class);
                    intent.putExtra("parent_activity", header);
                    // Passing a Tool as an extra requires Tool to be Parcelable or Serializable,
                    // since putExtra has no overload for arbitrary objects.
                    intent.putExtra("tool", tool);
                    act.startActivity(intent);

                }
            }
        });
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false);
        return new ToolViewHolder(view);
    }

    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_name;
        protected ImageView img_folder;
        protected LinearLayout layout;

        public ToolViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_tool_layout);
            txt_name = itemView.findViewById(R.id.item_tool_txt);
            img_folder = itemView.findViewById(R.id.item_tool_img_folder);
        }
    }
}
