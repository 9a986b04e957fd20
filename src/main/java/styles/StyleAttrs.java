package styles;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

/**
 * The declare-styleable Tracking (attr trackingId) that the *Tracking views read.
 */
public class StyleAttrs {
    public static final int[] Tracking = R.styleable.Tracking;
    public static final int Tracking_trackingId = R.styleable.Tracking_trackingId;
}
