/*
 * Static broadcast hub that forwards report, log and set calls to every CrashReporter registered
 * through addReporter, in registration order. When no reporter is registered, each call does
 * nothing. The KEY_ constants are attribute names that callers pass to set. The registry is a
 * plain static ArrayList with no synchronization here, so reporters should be added before other
 * threads start reporting. An ArrayList iterator throws ConcurrentModificationException if the
 * list is modified while it is being walked.
 */
package com.branovex.analytics;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple logging facility that provides a pluggable logging capability.
 */
public final class Crashlog {

    /**
     * Display-related attribute keys, handed to reporters unchanged through set.
     */
    public static final String KEY_DISPLAY_COUNT = "CL-Display-Count";
    public static final String KEY_PRESENTATION_DISPLAY_COUNT = "CL-Presentation-Display-Count";
    public static final String KEY_DISPLAY_SETTING = "CL-Display-Setting";
    public static final String KEY_DISPLAY_SECURE = "CL-Display-Secure";
    public static final String KEY_DISPLAY_REMOTE = "CL-Display-Remote";

    /**
     * DRM and playback attribute keys, handed to reporters unchanged through set.
     */
    public static final String KEY_AUDIO_DRM = "CL-DRM-Audio-Type";
    public static final String KEY_STATE = "CL-Playback-State";
    public static final String KEY_POSITION = "CL-Playback-PositionMS";
    public static final String KEY_VARIANT_ID = "CL-DRM-VariantID";
    public static final String KEY_DRM_URL = "CL-DRM-URL";
    public static final String KEY_DEVICE_SECURITY_LEVEL = "CL-DRM-Device-Level";
    public static final String KEY_DRM = "CL-DRM-Type";
    public static final String KEY_ASSET_ID = "CL-DRM-AssetID";
    public static final String KEY_REQUEST_ID = "CL-DRM-RequestID";
    public static final String KEY_VERSION = "CL-SDK-Version";
    public static final String KEY_OFFLINE_ID = "CL-DRM-Offline-Id";
    /**
     * The currently used video size.
     */
    public static final String KEY_VIDEO_SIZE = "CL-Playback-Video";
    /**
     * The currently active media file url.
     */
    public static final String KEY_URL = "CL-Playback-URL";
    /**
     * The current video bitrate
     */
    public static final String KEY_VIDEO_BITRATE = "CL-Playback-Video-Bitrate";
    /**
     * The current audio bitrate.
     */
    public static final String KEY_AUDIO_BITRATE = "CL-Playback-Audio-Bitrate";

    /**
     * Entries are only ever added, never removed. Duplicates are allowed, so a reporter registered
     * twice receives each call twice.
     */
    private static final List<CrashReporter> CONNECTIONS = new ArrayList<>();

    /**
     * The private constructor prevents instances; the class is used only through its static
     * methods.
     */
    private Crashlog() {
    }

    /**
     * With no reporters registered, the throwable is dropped silently.
     */
    public static void report(Throwable e) {
        for (CrashReporter c : CONNECTIONS) {
            c.report(e);
        }
    }

    /**
     * Both strings are passed through unchanged, and their meaning is left to each reporter.
     */
    public static void log(String s1, String s2) {
        for (CrashReporter c : CONNECTIONS) {
            c.log(s1, s2);
        }
    }

    /**
     * Each set overload forwards to the matching CrashReporter.set overload, so every reporter
     * decides how to store each value type.
     */
    public static void set(String key, String value) {
        for (CrashReporter c : CONNECTIONS) {
            c.set(key, value);
        }
    }

    public static void set(String key, int value) {
        for (CrashReporter c : CONNECTIONS) {
            c.set(key, value);
        }
    }

    public static void set(String key, double value) {
        for (CrashReporter c : CONNECTIONS) {
            c.set(key, value);
        }
    }

    public static void set(String key, boolean value) {
        for (CrashReporter c : CONNECTIONS) {
            c.set(key, value);
        }
    }

    public static void addReporter(@NonNull CrashReporter connection) {
        // The check is needed because @NonNull is not enforced at runtime, and a null entry would
        // make every later broadcast throw a NullPointerException.
        if(connection == null)throw new NullPointerException("NULL connection can not be added");
        CONNECTIONS.add(connection);
    }

}
