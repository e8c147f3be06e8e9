/*
 * A source of raw licence bytes; an implementation may fail with any Exception.
 */
package com.branovex;

/** Gives the SDK licence the player registers views with. */
public interface LicenseLoader {
    byte[] getLicenseData() throws Exception;
}
