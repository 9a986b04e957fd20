/*
 * An image button that, on each click, sends the "name" from TrackingConfig's metadata for its
 * trackingId to AnalyticsTracker, then performs the normal click. There is no forced-name
 * override, so nothing is sent when no metadata is found. The trackingId is read from the
 * StyleAttrs.Tracking layout attribute and can be replaced with setTrackingId.
 */
package valrodor.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import analytics.AnalyticsTracker;
import analytics.TrackingConfig;
import styles.StyleAttrs;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageButtonTracking extends AppCompatImageButton{
    private String trackingId;

    private void readAttributes(Context context,AttributeSet attributeSet)
    {
        TypedArray a = context.obtainStyledAttributes(attributeSet, StyleAttrs.Tracking);
        trackingId = a.getString(StyleAttrs.Tracking_trackingId);
        a.recycle();
    }

    public ImageButtonTracking(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        // Clears the state list animator, as the second constructor also does.
        this.setStateListAnimator(null);
        readAttributes(context,attributeSet);
    }

    public ImageButtonTracking(Context context, AttributeSet attributeSet, int style)
    {
        super(context, attributeSet, style);
        this.setStateListAnimator(null);
        readAttributes(context,attributeSet);
    }

    @Override
    public boolean performClick() {
        try {
            JSONObject gaMetaData = TrackingConfig.getMetaData(getContext(), trackingId);
            // With no metadata the click is simply not tracked.
            if (gaMetaData != null) {
                AnalyticsTracker.trackEvent(gaMetaData.getString("name"));
            }
        } catch (JSONException e) {
            // A missing "name" is printed and ignored; super.performClick still runs.
            e.printStackTrace();
        }
        return super.performClick();
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
