/*
 * Declares an empty final class with no fields or methods.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

public final class ReservedD {}
