/*
 * Decodes image bytes at a reduced size in two passes: a bounds-only pass reads the width, then a
 * second pass decodes with the chosen power-of-two sample size.
 */
package com.branovex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

/** Bitmap helpers of the SDK. */
public final class ImageUtils {
    private ImageUtils() {}

    /**
     * Decodes an image, sampled down by powers of two while it stays at least width pixels wide
     * (width <= 0: full size); null when the data is no image.
     */
    @Nullable
    public static Bitmap downsizeBitmap(byte[] data, int width) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // Example: a 1920-wide image with width 400 doubles sample to 2 (960), then to 4 (480),
        // and stops before 8 (240), so it decodes 480 wide. Non-image data leaves outWidth
        // negative, so sample stays 1 and the second decode returns null.
        int sample = 1;
        while (width > 0 && bounds.outWidth / (sample * 2) >= width) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
