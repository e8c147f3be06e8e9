/*
 * Static formatters for display text. All of them use Locale.ENGLISH, so decimals always use a dot
 * whatever the device language.
 */
package com.branovex.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Text helpers of the SDK: joins and human readable sizes, bitrates and times. */
public final class StringUtils {
    private StringUtils() {}

    public static String join(Iterable<?> parts, String separator) {
        StringBuilder b = new StringBuilder();
        for (Object part : parts) {
            // The separator is skipped while the builder is empty, so leading parts that print as
            // "" add none. ["", "a"] gives "a", and ["a", "", "b"] with "," gives "a,,b".
            if (b.length() > 0) b.append(separator);
            b.append(part);
        }
        return b.toString();
    }

    public static String stringForBitrate(long bps) {
        // Decimal steps: 1500000 gives "1.50 Mbps", 2500 gives "2.5 kbps", and 999 stays "999
        // bps".
        if (bps >= 1000000) return String.format(Locale.ENGLISH, "%.2f Mbps", bps / 1000000.0);
        if (bps >= 1000) return String.format(Locale.ENGLISH, "%.1f kbps", bps / 1000.0);
        return bps + " bps";
    }

    public static String stringForComputerSize(long bytes) {
        // Binary steps of 1024: 1536 gives "1.5 KB".
        if (bytes >= 1024L * 1024 * 1024) return String.format(Locale.ENGLISH, "%.2f GB", bytes / (1024.0 * 1024 * 1024));
        if (bytes >= 1024L * 1024) return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024.0 * 1024));
        if (bytes >= 1024) return String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024.0);
        return bytes + " B";
    }

    public static String stringForTime(long time, TimeUnit unit) {
        // Hours appear only when needed, and milliseconds always appear: 90 seconds gives
        // "01:30.000".
        return stringForTimeMs(unit.toMillis(time), false, true);
    }

    /** A time in seconds as h:mm:ss, or mm:ss when shorter than an hour and hours are not forced. */
    public static String stringForTime(int seconds, boolean forceHours) {
        return stringForTimeMs(seconds * 1000L, forceHours, false);
    }

    /** h:mm:ss (hours only when needed), optionally forced, with or without milliseconds. */
    public static String stringForTimeMs(long timeMs, boolean forceHours, boolean showMs) {
        String sign = timeMs < 0 ? "-" : "";
        long t = Math.abs(timeMs);
        // Example: -3723004 ms gives the sign "-", 1 h, 2 min, 3 s and 4 ms, so "-1:02:03.004"
        // with showMs.
        long hours = t / 3600000, minutes = (t / 60000) % 60, seconds = (t / 1000) % 60, ms = t % 1000;
        String s = hours > 0 || forceHours
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        return sign + (showMs ? s + String.format(Locale.ENGLISH, ".%03d", ms) : s);
    }
}
