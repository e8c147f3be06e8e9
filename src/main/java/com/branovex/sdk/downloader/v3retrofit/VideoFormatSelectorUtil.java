/*
 * Makes one pass that collects indices passing the container, HD and H.264 decoder-size checks,
 * and meanwhile records the smallest pixel count among kept formats that cover the display. A
 * second pass keeps only those at or below that count, plus any of unknown size. If no kept format
 * covers the display, retainPixels stays Long.MAX_VALUE and every kept format is returned.
 */
package com.branovex.sdk.downloader.v3retrofit;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the video formats a download keeps for this device: of the allowed container types,
 * without HD when asked, no larger than the device's H.264 decoder takes, and no larger than the
 * display (either orientation) except the smallest format above it, so the display is filled.
 */
final class VideoFormatSelectorUtil {
    private VideoFormatSelectorUtil() {}

    /** Indices into formats, in their order. */
    @NonNull
    static int[] selectVideoFormatsForDefaultDisplay(@NonNull Context context, @NonNull List<Format> formats,
                                                     @Nullable String[] allowedContainerMimeTypes, boolean filterHdFormats)
            throws MediaCodecUtil.DecoderQueryException {
        Point display = Util.getCurrentDisplayModeSize(context);
        // Comparing longer side to longer side lets a portrait format match a landscape display
        // and the other way round.
        long maxSide = Math.max(display.x, display.y), minSide = Math.min(display.x, display.y);
        // A value of zero or less switches off the decoder-size check below.
        int maxDecodable = MediaCodecUtil.maxH264DecodableFrameSize();
        List<Integer> kept = new ArrayList<>();
        long retainPixels = Long.MAX_VALUE;
        for (int i = 0; i < formats.size(); i++) {
            Format f = formats.get(i);
            if (allowedContainerMimeTypes != null && !Arrays.asList(allowedContainerMimeTypes).contains(f.containerMimeType)) continue;
            // For example, 1280x540 is dropped, because the width alone reaches the limit.
            if (filterHdFormats && (f.width >= 1280 || f.height >= 720)) continue;
            // Multiplying as long keeps very large dimensions from overflowing int.
            long pixels = (long) f.width * f.height;
            boolean h264 = f.codecs != null && f.codecs.startsWith("avc");
            if (h264 && maxDecodable > 0 && pixels > maxDecodable) continue;
            kept.add(i);
            // the smallest format that covers the display, in either orientation
            if (f.width > 0 && f.height > 0 && Math.max(f.width, f.height) >= maxSide && Math.min(f.width, f.height) >= minSide) {
                // Example: on a 1920x1080 display with 1280x720, 1920x1080 and 3840x2160, only the
                // latter two cover it, so retainPixels is 2073600 and the 4K format is dropped
                // later.
                retainPixels = Math.min(retainPixels, pixels);
            }
        }
        List<Integer> selected = new ArrayList<>();
        for (int i : kept) {
            Format f = formats.get(i);
            // Formats with unknown dimensions are never removed by the display rule.
            if (f.width <= 0 || f.height <= 0 || (long) f.width * f.height <= retainPixels) selected.add(i);
        }
        int[] out = new int[selected.size()];
        for (int i = 0; i < out.length; i++) out[i] = selected.get(i);
        return out;
    }
}
