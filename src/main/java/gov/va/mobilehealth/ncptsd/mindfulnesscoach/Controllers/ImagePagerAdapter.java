/*
 * Pages through a list of image Uris in a ViewPager. It creates a full-size, center-cropped
 * ImageView for each page and loads the image into it with Glide. Each page's key object is that
 * ImageView itself, which is why isViewFromObject compares by identity and destroyItem removes the
 * same view.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private Context context;
    private ArrayList<Uri> images;
    private int pos = 0;

    public ImagePagerAdapter(Context context, ArrayList<Uri> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        // Every branch returns images.size(), so an empty list gives zero pages.
        if (images.size() == 0)
            return 0;
        else if (images.size() == 1)
            return 1;
        else
            return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // thumbnail(0.75f) makes Glide show a copy at 75% of the target size first, then replace
        // it with the full load.
        Glide.with(context).load(images.get(position)).thumbnail(0.75f).into(imageView);

        // Adding at index 0 puts the new page's view first among the container's children.
        container.addView(imageView, 0);

        return imageView;
    }
}
