/*
 * Shows the practice tutorials as swipeable pages, one per Tutorial loaded once in the
 * constructor. instantiateItem inflates a page, sizes its image from the screen width, fills in
 * the title and parses the tutorial text into the page layout. It then adds the page to the
 * container and returns the view itself as the page key. destroyItem removes that view and clears
 * its slot in images, so getImages holds image views only for pages that are currently built.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.Tutorial;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter{
    private Activity activity;
    private ArrayList<Tutorial> tutorials;
    private ArrayList<ImageView> images = new ArrayList<>();

    public TutorialPagerAdapter(Activity activity){
        this.activity = activity;
        tutorials = MindfulHelpers.getPracticeTutorials(activity);
    }

    @Override
    public int getCount() {
        return tutorials.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the page view itself, so a view matches only its
        // own page.
        return view == o;
    }

    /**
     * Positions 0, 1 and 2 get their own descriptions; any later position, such as 3 or 7, falls
     * through to the tall tree.
     */
    public int getCDescForTutorial(int i){
        switch(i){
            case 0:
                return R.string.a_sapling;
            case 1:
                return R.string.short_tree;
            case 2:
                return R.string.medium_tree;
        }

        return R.string.tall_tree;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Tutorial tutorial = tutorials.get(position);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_pager_practice_tutorial, null);

        ImageView img = view.findViewById(R.id.item_pager_practice_tutorial_image);
        LinearLayout layout = view.findViewById(R.id.item_pager_practice_tutorial_txt_layout);
        TextView txt_title = view.findViewById(R.id.item_pager_practice_tutorial_txt_title);

        // Width is the screen width divided by 1.2 and height the screen width divided by 1.5, so
        // a 1080-pixel-wide screen gives a 900 by 720 image, a 5:4 box.
        img.getLayoutParams().width = (int) (AppUtils.getScreenWidth(activity)/1.2);
        img.getLayoutParams().height = (int) (AppUtils.getScreenWidth(activity)/1.5);

        // One entry per position, so getImages().get(position) is this page's image. destroyItem
        // clears the entry again.
        while (images.size() <= position)
            images.add(null);
        images.set(position, img);
        img.setContentDescription(activity.getString(getCDescForTutorial(position)));
        img.setImageResource(tutorial.getImage());
        txt_title.setText(tutorial.getTitle());
        ContentLayoutBuilder.parseContentInLayout(activity, inflater, layout, tutorial.getText(),
                R.dimen.txt_xnormal, R.dimen.padding_small,
                android.R.color.white);

        // The pager expects instantiateItem to attach the page itself; without this call the page
        // would not appear.
        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View)view);
        images.set(position, null);
    }

    public ArrayList<ImageView> getImages(){
        return images;
    }
}
