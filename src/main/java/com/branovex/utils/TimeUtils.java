/*
 * Integer division truncates toward zero: 1999 us gives 1 ms, and -1500 us gives -1.
 */
package com.branovex.utils;

/** Time unit conversions of the SDK. */
public final class TimeUtils {
    private TimeUtils() {}

    public static long us2ms(long us) { return us / 1000; }

    public static long ns2ms(long ns) { return ns / 1000000; }
}
