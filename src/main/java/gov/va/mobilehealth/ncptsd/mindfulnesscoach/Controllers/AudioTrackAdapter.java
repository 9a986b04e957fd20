/*
 * Shows the audio tracks of Act_mindful_listening as rows labelled with readable track names, and
 * highlights whichever AudioFile reports itself selected. Taps go back to the activity through
 * clickedTrack. The adapter never changes selection itself, so the activity must update the items
 * and have the rows rebound before the highlight moves. The focusTalkback flag is a one-shot
 * request that the activity sets before such a rebind.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_mindful_listening;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.AudioFile;

import java.util.ArrayList;

public class AudioTrackAdapter extends RecyclerView.Adapter<AudioTrackAdapter.TrackViewHolder> {
    private ArrayList<AudioFile> items;
    private Act_mindful_listening act;
    /**
     * One-shot flag. When it is true, the next selected row to be bound is handed to
     * CommonUtils.focusTalkbackOn and the flag is cleared.
     */
    private boolean focusTalkback = false;
    public AudioTrackAdapter(Act_mindful_listening act, ArrayList<AudioFile> items) {
        this.act = act;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isFocusTalkback() {
        return focusTalkback;
    }

    public void setFocusTalkback(boolean focusTalkback) {
        this.focusTalkback = focusTalkback;
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        final AudioFile item = items.get(position);
        // Underscores become spaces and the extension is dropped, so "body_scan.mp3" shows as
        // "body scan". The same text is rebuilt below for the spoken label.
        holder.txt_name.setText(item.getFile().replaceAll("_", " ").replaceAll(".mp3",""));
        if (item.isSelected()) {
            if (focusTalkback) {
                CommonUtils.focusTalkbackOn(holder.layout);
                // Clearing the flag here means later rebinds of the selected row, such as
                // scrolling it back into view, do not request focus again.
                focusTalkback = false;
            }
            holder.layout.setBackgroundColor(ContextCompat.getColor(act, R.color.colorAccentLight));
            // The selected row's spoken label gets the localized "selected" word appended, so
            // screen-reader users hear the state that the background colour shows.
            AppUtils.setTalkbackAddingButton(act,holder.layout,item.getFile().replaceAll("_", " ").replaceAll(".mp3","")+" "+act.getString(R.string.selected));
        } else {
            // Holders are recycled, so this branch must reset a background that a previously
            // selected row may still carry.
            holder.layout.setBackgroundResource(R.drawable.custom_bg_white);
            AppUtils.setTalkbackAddingButton(act,holder.layout,item.getFile().replaceAll("_", " ").replaceAll(".mp3",""));
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped item is reported. Any change in highlight comes later, from the
                // activity updating the items and rebinding.
                act.clickedTrack(item);
            }
        });
    }

    @Override
    public AudioTrackAdapter.TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
        return new AudioTrackAdapter.TrackViewHolder(view);
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_name;
        protected LinearLayout layout;

        public TrackViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_audio_layout);
            txt_name = itemView.findViewById(R.id.item_audio_txt);
        }
    }
}
