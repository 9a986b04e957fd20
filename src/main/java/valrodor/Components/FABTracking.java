/*
 * A floating action button that sends an analytics event to AnalyticsTracker whenever it is
 * clicked, then runs the normal click handling. The event name is the "name" entry of the metadata
 * that TrackingConfig returns for trackingId, unless setForceName supplied one. A forced name is
 * also sent when no metadata exists. Both constructors take an AttributeSet and read the
 * trackingId from the StyleAttrs.Tracking attribute; setTrackingId can change it afterwards.
 */
package valrodor.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import analytics.AnalyticsTracker;
import analytics.TrackingConfig;
import styles.StyleAttrs;

import org.json.JSONException;
import org.json.JSONObject;

public class FABTracking extends FloatingActionButton {
    private String trackingId;
    private String forceName = null;

    private void readAttributes(Context context,AttributeSet attributeSet)
    {
        // trackingId is null when the attribute is absent. Recycling returns the TypedArray to the
        // framework after use.
        TypedArray a = context.obtainStyledAttributes(attributeSet, StyleAttrs.Tracking);
        trackingId = a.getString(StyleAttrs.Tracking_trackingId);
        a.recycle();
    }

    public FABTracking(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context,attributeSet);
    }

    public FABTracking(Context context, AttributeSet attributeSet, int style)
    {
        super(context, attributeSet, style);
        readAttributes(context,attributeSet);
    }

    public String getForceName() {
        return forceName;
    }

    @Override
    public boolean performClick() {

        try {

            // When this is null and forceName is also null, no event is sent.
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

            // Raised when the metadata lacks "name"; swallowed so the click is never blocked by
            // tracking.
            e.printStackTrace();
        }
        // The superclass result, including whether a listener handled the click, is returned
        // unchanged.
        return super.performClick();
    }

    public void setForceName(String forceName) {
        this.forceName = forceName;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
