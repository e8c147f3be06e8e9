/*
 * Holds license bytes given at construction and returns that same array from getLicenseData.
 */
package com.branovex;

import androidx.annotation.NonNull;

public class SimpleLicenseLoader implements LicenseLoader {

    private final byte[] licenseData;

    public SimpleLicenseLoader(@NonNull String licenseData) {
        // String.getBytes() encodes with the platform default charset before delegating to the
        // byte-array constructor.
        this(licenseData.getBytes());
    }

    public SimpleLicenseLoader(@NonNull byte[] licenseData) {
        this.licenseData = licenseData;
    }

    @Override
    public byte[] getLicenseData() throws Exception {
        return licenseData;
    }
}
