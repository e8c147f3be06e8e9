/*
 * Static helpers for the app's downloads: a fluent builder for the extras bundle, a
 * storage-permission request before Android 10, and the path of each download's folder.
 */
package com.solrivan.mobile.playback.sdk.downloader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.branovex.android.PlayerSDK;

import java.io.File;

/** Helpers of the app's downloads: play/download bundles, storage permission and download folders. */
public final class Util {
    /** The request code of the storage permission request (see IbakaDownloader#onRequestPermissionsResult). */
    static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Private constructor, so the class cannot be instantiated.
     */
    private Util() {}

    /** Builds the "INTENT_*" extras bundle the player and the downloader read. */
    public static final class BundleBuilder {
        /**
         * Each builder owns one bundle, and get returns that same instance, so puts made after get
         * still change it.
         */
        private final Bundle bundle = new Bundle();

        public BundleBuilder put(@NonNull String key, String value) {
            // Both overloads return this so calls chain, for example new
            // BundleBuilder().put("INTENT_URL", url).get().
            bundle.putString(key, value);
            return this;
        }

        public BundleBuilder put(@NonNull String key, Parcelable value) {
            bundle.putParcelable(key, value);
            return this;
        }

        public Bundle get() {
            return bundle;
        }
    }

    /** Asks for storage access, which the downloads need before Android 10, when it is not granted yet. */
    public static void checkAndAskPermissions(@NonNull Activity activity) {
        // On Android 10 and later nothing is requested, even when the permission is missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /** The folder a download's files go to: downloads/&lt;id&gt; in the app's files, through the player SDK's context. */
    @NonNull
    public static String getDownloadFolder(@NonNull String id) {
        Context context = PlayerSDK.getContext();
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files dir is then used. Example: id "m1" gives <base>/downloads/m1. The folder is only
        // named here, not created.
        File base = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        return new File(new File(base, "downloads"), id).getAbsolutePath();
    }
}
