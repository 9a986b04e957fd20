// Stand-in for com.romandanylyk:pageindicatorview's com.rd.PageIndicatorView
// (not served by the registry): plain dots, one per page of a ViewPager, the selected one in
// another colour. The pager is given by setViewPager, or in the layout by app:piv_viewPager
// (the id of a ViewPager in the same window).
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one dot per page of the attached pager's adapter and gives the selected page's dot the
 * other colour. It keeps the count and selection in step through page and adapter change listeners
 * and a data set observer. If no pager has been set, a pager id from the layout is looked up on
 * attach, first under the parent and then from the root. Of the layout attributes, this stub reads
 * only piv_viewPager. The 4dp radius, 8dp gap and both colours are fixed, and nothing is animated.
 * The library instead takes such settings from attributes like piv_radius and piv_selectedColor.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener,
        ViewPager.OnAdapterChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int unselectedColor = Color.parseColor("#33000000");
    private int selectedColor = Color.parseColor("#FF1E88E5");
    private int count;
    private int selection;
    private int viewPagerId = View.NO_ID;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(attrs);
    }

    private void readAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("piv_viewPager".equals(attrs.getAttributeName(i))) {
                viewPagerId = attrs.getAttributeResourceValue(i, View.NO_ID);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager == null && viewPagerId != View.NO_ID) {
            View root = getRootView();
            ViewParent parent = getParent();
            View found = parent instanceof View ? ((View) parent).findViewById(viewPagerId) : null;
            if (found == null && root != null) {
                found = root.findViewById(viewPagerId);
            }
            if (found instanceof ViewPager) {
                setViewPager((ViewPager) found);
            }
        }
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeOnAdapterChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(this);
            observe(pager.getAdapter());
            selection = pager.getCurrentItem();
        }
        updateCount();
    }

    private void observe(PagerAdapter adapter) {
        if (observedAdapter != null) {
            try {
                observedAdapter.unregisterDataSetObserver(observer);
            } catch (IllegalStateException ignored) {
                // it was not registered
            }
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    private void updateCount() {
        count = (viewPager != null && viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
        if (selection >= count) {
            selection = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        if (position < 0) {
            position = 0;
        } else if (count > 0 && position > count - 1) {
            position = count - 1;
        }
        selection = position;
        invalidate();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int radius = (int) dp(4);
        int padding = (int) dp(8);
        int w = getPaddingLeft() + getPaddingRight() + count * radius * 2 + Math.max(0, count - 1) * padding;
        int h = getPaddingTop() + getPaddingBottom() + radius * 2;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dp(4);
        float padding = dp(8);
        float total = count * radius * 2 + Math.max(0, count - 1) * padding;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + padding;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        observe(newAdapter);
        updateCount();
    }
}
