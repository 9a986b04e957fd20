// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart
// (not served by the registry): a plain view that keeps its LineData and draws it as a line
// with points, a left and a bottom axis, and axis labels from the axes' formatters.
// Touch gestures (drag, scale, highlight) are kept as settings; this view does not react to touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();

    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDoubleTapToZoom = true;
    private boolean mHighlightPerDrag = true;
    private boolean mHighlightPerTap = true;
    private float mExtraTopOffset = 0f;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mXAxis.setPosition(XAxis.XAxisPosition.TOP);
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(1f);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(dp(10));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDrag = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    /** Extra space above the chart, in dp. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    /** The widest x range shown at once; without zooming the whole axis range is shown. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // The value is stored, but no drawing code reads it; the library uses it to stop the user
        // zooming out beyond that x range.
        mVisibleXRangeMaximum = maxXRange;
    }

    private void calcMinMax(LineDataSet set) {
        boolean has = set != null && set.getEntryCount() > 0;
        mXAxis.calculate(has ? set.getXMin() : 0f, has ? set.getXMax() : 0f);
        // The y range is the data's exact minimum and maximum, whereas the library's YAxis by
        // default adds spare space above and below the data.
        mAxisLeft.calculate(has ? set.getYMin() : 0f, has ? set.getYMax() : 0f);
        mAxisRight.calculate(has ? set.getYMin() : 0f, has ? set.getYMax() : 0f);
    }

    /** Label positions: count evenly spaced values when forced, else whole steps when the range allows. */
    private float[] labelValues(AxisBase axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        float range = max - min;
        int count = axis.getLabelCount();
        if (count < 2 || range <= 0) {
            return new float[]{min};
        }
        float step = range / (count - 1);
        if (step >= 1f && !axis.isForceLabelsEnabled()) {
            step = (float) Math.floor(step);
        }
        int n = (int) Math.floor(range / step + 0.001f) + 1;
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = min + i * step;
        }
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first data set is drawn; the library's LineChart draws every data set in its
        // LineData.
        LineDataSet set = (mData != null && mData.getDataSetCount() > 0) ? mData.getDataSetByIndex(0) : null;

        if (set == null) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }

        calcMinMax(set);

        float textH = mTextPaint.getTextSize();
        float left = getPaddingLeft() + (mAxisLeft.isEnabled() ? dp(36) : dp(8));
        // Room on the right for half of the last x label.
        float lastLabel = mXAxis.isEnabled() ? mTextPaint.measureText(mXAxis.getFormattedLabel(mXAxis.getAxisMaximum())) / 2 : 0;
        float right = getWidth() - getPaddingRight() - (mAxisRight.isEnabled() ? dp(36) : Math.max(dp(8), lastLabel + dp(2)));
        float top = getPaddingTop() + dp(mExtraTopOffset) + textH;
        float bottom = getHeight() - getPaddingBottom() - textH * 2 - dp(6);
        if (right <= left || bottom <= top) {
            return;
        }

        float xMin = mXAxis.getAxisMinimum(), xMax = mXAxis.getAxisMaximum();
        float yMin = mAxisLeft.getAxisMinimum(), yMax = mAxisLeft.getAxisMaximum();

        // Grid and labels of the left axis
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v : labelValues(mAxisLeft)) {
            float y = bottom - (v - yMin) / (yMax - yMin) * (bottom - top);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, mGridPaint);
            }
            if (mAxisLeft.isEnabled()) {
                canvas.drawText(mAxisLeft.getFormattedLabel(v), left - dp(4), y + textH / 3, mTextPaint);
            }
        }

        // Grid and labels of the x axis
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        boolean labelsBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP
                && mXAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE;
        for (float v : labelValues(mXAxis)) {
            float x = left + (v - xMin) / (xMax - xMin) * (right - left);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, top, x, bottom, mGridPaint);
            }
            if (mXAxis.isEnabled()) {
                float y = labelsBottom ? bottom + textH + dp(2) : top - dp(4);
                canvas.drawText(mXAxis.getFormattedLabel(v), x, y, mTextPaint);
            }
        }

        // Axis lines
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mAxisPaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()) / 2);
            canvas.drawLine(left, top, left, bottom, mAxisPaint);
        }
        // The right axis only ever gets a line here, never labels or grid lines, while the library
        // draws those from the right axis's own range.
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mAxisPaint.setStrokeWidth(dp(mAxisRight.getAxisLineWidth()) / 2);
            canvas.drawLine(right, top, right, bottom, mAxisPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mAxisPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()) / 2);
            float y = labelsBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, mAxisPaint);
        }

        // The data set: a line through the points, a circle on each point
        Path path = new Path();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
            float y = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, mLinePaint);

        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(set.getCircleColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
            float y = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), mLinePaint);
            if (set.isDrawValuesEnabled()) {
                // Point values are formatted with the left axis's formatter, whereas the library
                // uses the data set's own value formatter.
                canvas.drawText(mAxisLeft.getFormattedLabel(e.getY()), x, y - dp(set.getCircleRadius()) - dp(2), mTextPaint);
            }
        }

        // Legend and description
        float baseline = getHeight() - getPaddingBottom() - dp(2);
        if (mLegend.isEnabled() && set.getLabel() != null && set.getLabel().length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawRect(left, baseline - textH * 0.8f, left + textH * 0.8f, baseline, mLinePaint);
            canvas.drawText(set.getLabel(), left + textH, baseline, mTextPaint);
        }
        if (mDescription != null && mDescription.isEnabled() && mDescription.getText() != null) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), right, baseline, mTextPaint);
        }
    }
}
