/*
 * Subclasses FileProvider without adding or overriding anything, so it inherits all of its
 * behavior.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
