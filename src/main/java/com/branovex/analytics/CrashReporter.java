/*
 * Takes throwables, tagged log lines, and keys whose values are strings, ints, doubles or booleans
 * through the overloaded set.
 */
package com.branovex.analytics;

/** A crash-reporting service Crashlog forwards its reports, logs and keys to. */
public interface CrashReporter {
    void report(Throwable e);

    void log(String tag, String message);

    void set(String key, String value);

    void set(String key, int value);

    void set(String key, double value);

    void set(String key, boolean value);
}
