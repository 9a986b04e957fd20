/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

public interface ActionCallback {
    public void callback();
}
