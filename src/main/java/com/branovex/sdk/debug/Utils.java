/*
 * Static helpers that turn player data into short strings and colors for debug output: data types,
 * video formats, media times, byte ranges, clock times, decoder counters and track types. Missing
 * or unset inputs mostly produce an empty string, and the two append helpers skip those so callers
 * can build one line from optional parts.
 */
package com.branovex.sdk.debug;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

    static String dataTypeToString(int dataType) {
        switch (dataType) {
            case C.DATA_TYPE_UNKNOWN:
                return "unknown";
            case C.DATA_TYPE_MEDIA:
                return "media";
            case C.DATA_TYPE_MEDIA_INITIALIZATION:
                return "media-init";
            case C.DATA_TYPE_DRM:
                return "drm";
            case C.DATA_TYPE_MANIFEST:
                return "manifest";
            case C.DATA_TYPE_TIME_SYNCHRONIZATION:
                return "time-sync";
            default:
                // Unlisted types keep their number in the text, for example "unknown-7".
                return "unknown-" + dataType;
        }
    }

    @NonNull
    static String videoFormatToString(@Nullable Format format) {
        // Both dimensions must be positive, so a null format or one without dimensions gives an
        // empty string.
        if (format != null && format.width > 0 && format.height > 0) {
            return format.width + "x" + format.height + " @ " + StringUtils.stringForBitrate(format.bitrate);
        } else {
            return "";
        }
    }

    @NonNull
    static String mediaTimesToString(long ptsStartTimeMs, long ptsEndTimeMs) {
        String mediaTimes = "";
        // A negative start gives an empty string. The end is added only when it is positive, so a
        // start of 0 with an end of 0 prints just the start.
        if (ptsStartTimeMs >= 0) {
            mediaTimes = StringUtils.stringForTime(ptsStartTimeMs, TimeUnit.MILLISECONDS);
            if (ptsEndTimeMs > 0) {
                mediaTimes = mediaTimes + "-" + StringUtils.stringForTime(ptsEndTimeMs, TimeUnit.MILLISECONDS);
            }
        }
        return mediaTimes;
    }

    @NonNull
    static String rangeRequestToString(@NonNull DataSpec loadEventInfo) {
        String rangeRequest = "";
        // A DataSpec at position 0 with an unset length of -1 covers the whole resource, so
        // nothing is printed.
        boolean hasRangeHeaderField = loadEventInfo.position != 0 || loadEventInfo.length != -1;

        if (hasRangeHeaderField) {
            rangeRequest = rangeRequest + loadEventInfo.position + "-";
            if (loadEventInfo.length != -1) {
                // The end is inclusive, as in an HTTP Range header: position 100 and length 50
                // give "100-149", and an unset length leaves the open form "100-".
                rangeRequest = rangeRequest + (loadEventInfo.position + loadEventInfo.length - 1);
            }
        }
        return rangeRequest;
    }

    static String millisecondTimeToString(long milliSeconds) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        // Worked example: 3723456 ms gives 3723 s and 456 ms, so h is 1, m is 2, s is 3, and the
        // result is "01:02:03.456". Under an hour the hours field is dropped, so 65000 gives
        // "01:05.000".
        long seconds = milliSeconds / 1000;
        long ms = milliSeconds % 1000;
        if (seconds < 0) {
            builder.append("-");
            seconds = Math.abs(seconds);
        }
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / 3600;
        if (h > 0) {
            formatter.format("%02d:%02d:%02d.%03d", h, m, s, ms);
        } else {
            formatter.format("%02d:%02d.%03d", m, s, ms);
        }
        return builder.toString();
    }

    static void append(String outputName, Object object, StringBuilder sb) {
        // Nothing is added for a null object or for one whose toString is empty; otherwise "
        // name:value" is appended.
        String value = object == null ? null : object.toString();
        if (object != null && !value.isEmpty()) {
            sb.append(" ").append(outputName).append(":").append(value);
        }
    }

    static void append(String stringToAppend, StringBuilder sb) {
        if (stringToAppend != null && !stringToAppend.isEmpty()) {
            sb.append(" ").append(stringToAppend);
        }
    }

    /**
     * Gets some color to represent the provided format.
     * @param format the desired format
     * @return color to represent the data.
     */
    public static int format2Color(Format format) {
        // derive a semi-transparent color from the hash of the format description
        int i = String.format(Locale.ENGLISH, "%dx%d@%d", format.width, format.height, format.bitrate).hashCode();
        // Red, green and blue come from bits 16–23, 8–15 and 0–7 of the hash, with alpha fixed at
        // 128, so equal width, height and bitrate always map to the same color.
        return Color.argb(128, Color.red(i), Color.green(i), Color.blue(i));
    }

    /**
     * Joins the counters into one comma-separated line in a fixed order.
     */
    static String decoderCountersToString(DecoderCounters counters) {
        return "Init Count " + counters.decoderInitCount +
                ", Release Count " + counters.decoderReleaseCount +
                ", Dropped Out-Buffers " + counters.droppedBufferCount +
                ", Dropped i-Frames " + counters.droppedToKeyframeCount +
                ", Dropped Max Consecutive Buffer " + counters.maxConsecutiveDroppedBufferCount +
                ", Input Buffer " + counters.inputBufferCount +
                ", Output Buffer " + counters.renderedOutputBufferCount +
                ", Skipped Input Buffer " + counters.skippedInputBufferCount +
                ", Skipped Output Buffer " + counters.skippedOutputBufferCount
                ;
    }

    /**
     * Maps the numbers 0 through 4 to names; any other value, including a negative one, gives
     * "unknown".
     */
    static String trackIdToString(int trackType) {
        String trackId;
        switch (trackType) {
            case 0:
                trackId = "video";
                break;
            case 1:
                trackId = "audio";
                break;
            case 2:
                trackId = "text";
                break;
            case 3:
                trackId = "meta-data";
                break;
            case 4:
                trackId = "audio-dts";
                break;
            default:
                trackId = "unknown";
        }
        return trackId;
    }

}
