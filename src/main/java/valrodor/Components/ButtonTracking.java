/*
 * A button that reports an analytics event on each click before running the normal click handling.
 * The click looks up metadata for its trackingId through TrackingConfig and sends the metadata's
 * "name" to AnalyticsTracker. A name set with setForceName overrides that name, and it is still
 * sent when no metadata is found. The trackingId comes from the StyleAttrs.Tracking layout
 * attribute, and setTrackingId can replace it later. Every constructor clears the state list
 * animator.
 */
package valrodor.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import analytics.AnalyticsTracker;
import analytics.TrackingConfig;
import styles.StyleAttrs;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonTracking extends AppCompatButton{
    private String trackingId;
    private String forceName=null;


    public ButtonTracking(Context context) {
        super(context);

        // Removes the state-driven press animation the default button style would apply.
        this.setStateListAnimator(null);

    }

    private void readAttributes(Context context,AttributeSet attributeSet)
    {
        // getString returns null when the layout omits the attribute, so trackingId can stay null
        // until setTrackingId is called. The TypedArray is recycled once the value is copied out.
        TypedArray a = context.obtainStyledAttributes(attributeSet, StyleAttrs.Tracking);
        trackingId = a.getString(StyleAttrs.Tracking_trackingId);
        a.recycle();
    }

    public ButtonTracking(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        this.setStateListAnimator(null);

        readAttributes(context,attributeSet);
    }

    public ButtonTracking(Context context, AttributeSet attributeSet, int style)
    {
        super(context, attributeSet, style);

        this.setStateListAnimator(null);

        readAttributes(context,attributeSet);
    }

    public String getForceName() {
        return forceName;
    }

    @Override
    public boolean performClick() {

        try {
            // A null result sends only the forced name, if one is set.
            JSONObject gaMetaData = TrackingConfig.getMetaData(getContext(), trackingId);
            // A forced name takes precedence over the configured event name
            if (gaMetaData != null) {
                AnalyticsTracker.trackEvent(forceName == null ? gaMetaData.getString("name") : forceName);
            } else {
                if (forceName != null) {
                    AnalyticsTracker.trackEvent(forceName);
                }
            }
        } catch (JSONException e) {

            // A missing "name" entry lands here; it is printed and dropped, so the click still
            // goes through.
            e.printStackTrace();
        }
        // Called after tracking, so the event is sent before any click listener runs.
        return super.performClick();
    }

    public void setForceName(String forceName) {
        this.forceName = forceName;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
