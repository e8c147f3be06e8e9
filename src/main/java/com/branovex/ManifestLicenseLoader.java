/*
 * On each getLicenseData call, reads the application's own manifest meta-data through the
 * PackageManager. It returns the stored string as UTF-8 bytes and throws when the string is
 * absent.
 */
package com.branovex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/** Reads the SDK licence from the application manifest's meta-data {@value #META_DATA_KEY}. */
public class ManifestLicenseLoader implements LicenseLoader {
    public static final String META_DATA_KEY = "com.branovex.license";

    @NonNull
    private final Context context;

    public ManifestLicenseLoader(@NonNull Context context) {
        // Keeps the application context when there is one, so the loader holds no activity;
        // otherwise it keeps the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public byte[] getLicenseData() throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        // Null both when the manifest has no meta-data at all and when the key is missing or its
        // value is not a string.
        String license = metaData == null ? null : metaData.getString(META_DATA_KEY);
        if (license == null) {
            throw new IllegalStateException("No license in the manifest meta-data " + META_DATA_KEY);
        }
        return license.getBytes(StandardCharsets.UTF_8);
    }
}
