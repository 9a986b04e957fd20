// Stand-in for com.github.pavlospt:circleview's com.github.pavlospt.CircleView
// (not served by the registry): a plain circle, filled with the fill colour and ringed with
// the stroke colour.
package com.github.pavlospt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws one filled circle with a 10 dp ring, shrunk so the ring fits the view; unlike the library
 * view it ignores XML attributes and draws no title text.
 */
public class CircleView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.DKGRAY;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()));
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = strokePaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;
        if (r <= 0) {
            return;
        }
        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);
        canvas.drawCircle(cx, cy, r, fillPaint);
        canvas.drawCircle(cx, cy, r, strokePaint);
    }
}
