package com.branovex.sdk.thumbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps raw image bytes per URI and one decoded bitmap, the most recently used image, so cells of
 * the same grid image are cut without decoding again.
 */
class ImageDataCache {
    private final Map<Uri, byte[]> imageDataCache = new HashMap<>();
    private final Object currentBitmapLock =  new Object();
    private Bitmap currentBitmap;
    private Uri currentBitmapUrl;


    /**
     * Returns true if the cache contains the given ThumbnailEntry
     * @param entry A {@link ThumbnailEntry}
     * @return true if contained
     */
    boolean contains(@NonNull ThumbnailEntry entry) {
        if (entry == null) {
            return false;
        }

        synchronized (imageDataCache) {
            return imageDataCache.containsKey(entry.imageUri);
        }
    }

    /**
     * Decodes the cached image of the entry and cuts out the entry's thumbnail.
     * @param entry A {@link ThumbnailEntry}
     * @return The thumbnail, or null if no image data is cached or it could not be decoded
     */
    @Nullable
    Bitmap get(@NonNull ThumbnailEntry entry) throws Exception {
        if (entry == null) {
            return null;
        }

        boolean bitmapPresent;

        synchronized (currentBitmapLock) {
            // Reuses the decoded bitmap when the entry points to the same image.
            bitmapPresent = currentBitmapUrl != null && currentBitmapUrl.equals(entry.imageUri);
        }

        if (!bitmapPresent) {

            byte[] imageData = null;
            synchronized (imageDataCache) {
                imageData = imageDataCache.get(entry.imageUri);

            }

            if (imageData == null) {
                return null;
            }

            synchronized (currentBitmapLock) {
                // Decoding happens under the lock, so a concurrent get never sees a URL paired
                // with another bitmap.
                currentBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                currentBitmapUrl = entry.imageUri;
                if (currentBitmap == null) {
                    // Bitmap actually could not be decoded
                    currentBitmapUrl = null;
                    return null;
                }
            }
        }

        synchronized (currentBitmapLock) {
            Bitmap thumb = currentBitmap;

            if (entry.gridSize != null) {
                // A 1x1 grid returns the whole image.
                if ((entry.gridSize.x > 1) || (entry.gridSize.y > 1)) {
                    // Cell size from integer division, e.g. 1000 px over 3 columns gives 333 px,
                    // and leftover pixels are ignored.
                    int thumbWidth = thumb.getWidth() / entry.gridSize.x;
                    int thumbHeight = thumb.getHeight() / entry.gridSize.y;
                    thumb = Bitmap.createBitmap(thumb, entry.x * thumbWidth, entry.y * thumbHeight, thumbWidth, thumbHeight);
                }
            } else if (entry.x >= 0) {
                thumb = Bitmap.createBitmap(thumb, entry.x, entry.y, entry.w, entry.h);
            }

            return thumb;
        }
    }

    /**
     * Loads the image data of the entry into the cache unless it is already cached,
     * and marks the entry as loaded.
     * @param entry A {@link ThumbnailEntry}
     * @param loader The loader used to fetch the image data
     */
    @Nullable
    public void load(@NonNull ThumbnailEntry entry, @NonNull ThumbnailLoader loader) throws Exception {

        if (!contains(entry)) {
            byte[] newData = null;
            // Calls on the same loader are serialised.
            synchronized (loader) {
                newData = loader.load(entry.imageUri);
            }

            if (newData != null) {
                synchronized (imageDataCache) {
                    imageDataCache.put(entry.imageUri, newData);
                }
            } else {
                // Could not load, return without notifying the entry that data is loaded
                return;
            }
        }
        // Set only once data is in the cache, so ThumbnailIndex lookups that require loaded data
        // can rely on it.
        entry.setDataLoaded(true);
    }
}
