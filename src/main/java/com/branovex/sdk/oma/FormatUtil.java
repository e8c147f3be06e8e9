/*
 * Converts an ExoPlayer Format into an Android MediaFormat and copies only the fields that are
 * set. The entry point always writes the MIME type. It passes each optional field to a small
 * helper that skips null or ExoPlayer's NO_VALUE marker. Initialization data becomes numbered csd
 * entries, and colour information is added last when present.
 */
package com.branovex.sdk.oma;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaFormat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.ColorInfo;

import java.nio.ByteBuffer;

public class FormatUtil {
    @SuppressLint("InlinedApi")
    @TargetApi(16)
    public static MediaFormat getFrameworkMediaFormatV16(Format format) {
        MediaFormat result = new MediaFormat();
        result.setString(MediaFormat.KEY_MIME, format.sampleMimeType);
        maybeSetStringV16(result, MediaFormat.KEY_LANGUAGE, format.language);
        maybeSetIntegerV16(result, MediaFormat.KEY_MAX_INPUT_SIZE, format.maxInputSize);
        maybeSetIntegerV16(result, MediaFormat.KEY_WIDTH, format.width);
        maybeSetIntegerV16(result, MediaFormat.KEY_HEIGHT, format.height);
        maybeSetFloatV16(result, MediaFormat.KEY_FRAME_RATE, format.frameRate);
        maybeSetIntegerV16(result, MediaFormat.KEY_ROTATION, format.rotationDegrees);
        maybeSetIntegerV16(result, MediaFormat.KEY_CHANNEL_COUNT, format.channelCount);
        maybeSetIntegerV16(result, MediaFormat.KEY_SAMPLE_RATE, format.sampleRate);
        // ByteBuffer.wrap shares each initialization array without copying it. Two entries give
        // keys csd-0 and csd-1; none sets no csd key.
        for (int i = 0; i < format.initializationData.size(); i++) {
            result.setByteBuffer("csd-" + i, ByteBuffer.wrap(format.initializationData.get(i)));
        }
        maybeSetColorInfoV24(result, format.colorInfo);
        return result;
    }


    @TargetApi(24)
    private static void maybeSetColorInfoV24(MediaFormat format, ColorInfo colorInfo) {
        // Without colour info, all four colour keys stay unset; no defaults are written.
        if (colorInfo == null) {
            return;
        }
        // Each colour field gets its own NO_VALUE or null check, so a partly known ColorInfo sets
        // only the keys it knows.
        maybeSetIntegerV16(format, "color-transfer", colorInfo.colorTransfer);
        maybeSetIntegerV16(format, "color-standard", colorInfo.colorSpace);
        maybeSetIntegerV16(format, "color-range", colorInfo.colorRange);
        maybeSetByteBufferV16(format, "hdr-static-info", colorInfo.hdrStaticInfo);
    }

    @TargetApi(16)
    private static void maybeSetStringV16(MediaFormat format, String key, String value) {
        if (value != null) {
            format.setString(key, value);
        }
    }

    @TargetApi(16)
    private static void maybeSetIntegerV16(MediaFormat format, String key, int value) {
        // Any integer except NO_VALUE is written, including 0 and negatives.
        if (value != Format.NO_VALUE) {
            format.setInteger(key, value);
        }
    }

    @TargetApi(16)
    private static void maybeSetFloatV16(MediaFormat format, String key, float value) {
        // The int marker is widened to float for this comparison, so only an exact match is
        // skipped.
        if (value != Format.NO_VALUE) {
            format.setFloat(key, value);
        }
    }

    @TargetApi(16)
    private static void maybeSetByteBufferV16(MediaFormat format, String key, byte[] value) {
        if (value != null) {
            format.setByteBuffer(key, ByteBuffer.wrap(value));
        }
    }
}
