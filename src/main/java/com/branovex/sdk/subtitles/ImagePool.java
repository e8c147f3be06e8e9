/*
 * Caches decoded subtitle bitmaps under an id or URI and draws them onto the current subtitle
 * canvas. Embedded images arrive as base64 and are decoded at once. A URI image starts an
 * ImageDownloadTask instead and can only be drawn after addImageFromBitmap stores it.
 * addImageFromBitmap also clears the URI from the pending set. The cache holds at most ten entries
 * and is read and written under this object's lock. Drawing does nothing until setCanvas supplies
 * a non-null canvas.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.branovex.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ImagePool {

    /**
     * Limit on cached bitmaps; once it is passed, the entry inserted first is evicted.
     */
    private static final int IMAGE_POOL_SIZE = 10;
    private static final Paint IMAGE_PAINT = new Paint();

    private static final String TAG = "ImagePool";

    @Nullable
    private Canvas subtitlesCanvas;

    /**
     * The map keeps insertion order, so the 11th put evicts the 1st. Reading an entry does not
     * protect it from eviction.
     */
    private Map<String, Bitmap> imagePool = new LinkedHashMap<String, Bitmap>(IMAGE_POOL_SIZE) {
        @Override
        protected boolean removeEldestEntry(final Map.Entry eldest) {
            return size() > IMAGE_POOL_SIZE;
        }
    };
    /**
     * URIs whose download has started but whose bitmap is not stored yet. The map is concurrent
     * because addImageFromBitmap removes entries outside the lock.
     */
    private ConcurrentHashMap<String, String> pendingDownloadURLs
            = new ConcurrentHashMap<>();

    /**
     * Passing null turns drawing off; renderImage checks the canvas on every call.
     */
    void setCanvas(@Nullable Canvas canvas) {
        subtitlesCanvas = canvas;
    }

    private void drawImageFromURI(String imageURI, int left, int top, int right, int bottom) {
        Bitmap img;

        synchronized (this) {
            img = imagePool.get(imageURI);
        }

        if (img != null) {
            renderImage(left, top, right, bottom, img);
        }
    }

    private void drawImageFromId(String id, int left, int top, int right, int bottom) {
        Bitmap img;
        synchronized (this) {
            img = imagePool.get(id);
        }
        if (img != null) {
            renderImage(left, top, right, bottom, img);
        }
    }

    /**
     * Scales the whole bitmap into the destination box, e.g. a 100x50 image drawn into
     * (0,0,200,100) appears at double size.
     */
    private void renderImage(int left, int top, int right, int bottom, Bitmap img) {
        if (subtitlesCanvas != null && img != null) {
            Rect src = new Rect(0, 0, img.getWidth(), img.getHeight());
            Rect dst = new Rect(left, top, right, bottom);
            subtitlesCanvas.drawBitmap(img, src, dst, IMAGE_PAINT);
        }
    }

    /**
     * Returns the image size and decodes only on a cache miss; a bitmap already stored under the
     * id is reused without decoding the base64 again. A decode failure is logged and returns null.
     */
    private Point storeImageFromData(String id, String base64) {
        Bitmap img;
        synchronized (this) {
            img = imagePool.get(id);
        }
        if (img == null) {
            try {
                byte[] imgBytes = Base64.decode(base64, Base64.DEFAULT);
                img = addImageFromByteArray(id, imgBytes, imgBytes.length);
                return img != null ? new Point(img.getWidth(), img.getHeight()) : null;
            } catch (Exception e) {
                Log.e(TAG, "Error while decoding embedded image " + id + ": " + e.getMessage(), e);
                return null;
            }
        } else {
            return new Point(img.getWidth(), img.getHeight());
        }
    }

    /**
     * On a cache miss this starts a download and returns null; a call made after the bitmap has
     * been stored returns its size.
     */
    private Point storeImageFromURI(String imageURI) {
        Bitmap img;
        synchronized (this) {
            img = imagePool.get(imageURI);
        }
        if (img == null) {
            addImageFromURI(imageURI);
            return null; // dimensions not known until image is downloaded
        } else {
            return new Point(img.getWidth(), img.getHeight());
        }
    }

    private boolean addImageFromURI(String imageURI) {
        synchronized (this) {
            // A URI that is already pending or cached is not fetched again; the method returns
            // true either way.
            if (pendingDownloadURLs.containsKey(imageURI) ||
                    imagePool.containsKey(imageURI)) {
                return true;
            }
        }
        pendingDownloadURLs.put(imageURI, imageURI);
        synchronized (this) {
            new ImageDownloadTask(ImagePool.this).execute(imageURI);
            return true;
        }
    }


    /**
     * byteCount is cast to int for BitmapFactory; if decoding gives null, the failure is logged
     * and nothing is cached.
     */
    private Bitmap addImageFromByteArray(String id, byte[] byteArray, long byteCount) {
        Bitmap img = BitmapFactory.decodeByteArray(byteArray, 0, (int) byteCount);
        if (img == null) {
            Log.e(TAG, "addImageFromByteArray() - Image is null after decode!!");
            return null;
        }
        addImageFromBitmap(id, img);
        return img;
    }

    /**
     * Clears any pending mark for the id, then caches the bitmap, which may evict the oldest
     * entry.
     */
    void addImageFromBitmap(String id, Bitmap img) {
        pendingDownloadURLs.remove(id);
        synchronized (this) {
            imagePool.put(id, img);
        }
    }

}
