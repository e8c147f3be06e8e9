package com.solrivan.mobile.playback.sdk.downloader;

import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;

import java.io.File;

/**
 * Helpers for the player's open parameters and the download folders.
 */
public class Util {

    /** The folder a download with this id is stored in. */
    public static String getDownloadFolder(String id) {
        return new File(Environment.getExternalStorageDirectory(), "downloads/" + id).getAbsolutePath();
    }

    /** Builds the Bundle the player screen is opened with. */
    public static class BundleBuilder {
        private final Bundle bundle = new Bundle();

        public BundleBuilder put(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public BundleBuilder put(String key, Parcelable value) {
            bundle.putParcelable(key, value);
            return this;
        }

        public Bundle get() {
            return bundle;
        }
    }
}
