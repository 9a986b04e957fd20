/*
 * Callback that is told, through one boolean, whether a threshold was reached.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

public interface ThresholdListener {
    public void reached(boolean reached);
}
