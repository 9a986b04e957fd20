/*
 * Shows image Uris as a grid of cards for Act_mindful_pictures, loading each one through Glide.
 * Tapping a picture asks the activity to return to that position, while the delete icon asks it to
 * confirm removal of that Uri. Each card's height is fixed when its holder is created and is
 * derived from the screen width, so binds never resize cards.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_tools.Act_mindful_pictures;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.ArrayList;

/**
 * Provides a binding from an app-specific data set to views that are displayed
 * within a RecyclerView.
 */
public class MindfulPicturesAdapter extends RecyclerView.Adapter<MindfulPicturesAdapter.ImageViewHolder> {
    private Act_mindful_pictures activity;
    private ArrayList<Uri> items;

    public MindfulPicturesAdapter(Act_mindful_pictures activity, ArrayList<Uri> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final Uri item = items.get(position);
        // thumbnail(0.35f) first shows a copy at 35 percent of full size while the full image
        // loads into the same view.
        Glide.with(activity).load(item).thumbnail(0.35f).into(holder.img);
        // The spoken label joins the image-number string with this row's adapter position.
        AppUtils.setTalkbackAddingButton(activity,holder.img,activity.getString(R.string.image_number)+" "+Integer.toString(position));
        AppUtils.setTalkbackAddingButton(activity,holder.img_delete,activity.getString(R.string.remove_this_image));
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.returnToPos(position);
            }
        });
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete tap reports the Uri itself, while the picture tap above reports the
                // position.
                activity.showReallyDeleteImage(item);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(v,activity);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        protected CardView card;
        protected ImageView img;
        protected ImageView img_delete;

        public ImageViewHolder(View v, Activity activity) {
            super(v);
            card = v.findViewById(R.id.item_image_card);
            img = v.findViewById(R.id.item_image_img);
            img_delete = v.findViewById(R.id.item_image_img_delete);
            int marginSize = activity.getResources().getDimensionPixelOffset(R.dimen.padding_mlarge);
            // Height is a third of the screen width less two margins. For a 1080 px screen and a
            // 24 px margin, that is 360 - 48 = 312 px.
            card.getLayoutParams().height = AppUtils.getScreenWidth(activity)/3-marginSize*2;
        }
    }
}
