/*
 * Static pass-through logging: every method calls the android.util.Log method with the same name
 * and arguments. All SDK logging therefore goes through this one class, where it can be changed in
 * one place.
 */
package com.branovex.utils;

/** The SDK's logger: forwards to android.util.Log. */
public final class Log {
    private Log() {}

    public static void v(String tag, String msg) { android.util.Log.v(tag, msg); }
    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void d(String tag, String msg, Throwable t) { android.util.Log.d(tag, msg, t); }
    public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }
    public static void i(String tag, String msg, Throwable t) { android.util.Log.i(tag, msg, t); }
    public static void w(String tag, String msg) { android.util.Log.w(tag, msg); }
    public static void w(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }
    public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
    public static void e(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
}
