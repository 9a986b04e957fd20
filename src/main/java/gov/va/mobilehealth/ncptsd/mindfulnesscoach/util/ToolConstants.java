/*
 * Declares an empty, final class with no members.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

public final class ToolConstants {
}
