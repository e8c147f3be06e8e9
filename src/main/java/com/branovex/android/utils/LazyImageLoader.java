package com.branovex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.HashUtils;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class downloads and caches images in the specified directory.
 * Note: You need the android.permission.INTERNET and android.permission.WRITE_EXTERNAL_STORAGE
 * if you are using external storage as specified in the Manifest.
 */
public class LazyImageLoader {

    /**
     * The core pool is one thread per processor and the maximum is at least five. With an
     * unbounded queue, threads beyond the core size are never created.
     */
    private static final int MIN_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static final int MAX_POOL_SIZE = Math.max(5, MIN_POOL_SIZE);
    private static final int KEEP_ALIVE_TIME = 5;
    private static final String TAG = "LazyImageLoader";
    private final Map<String, Bitmap> cache = new HashMap<>();
    private final File cacheDir;
    private final Map<ImageView, ImageLoaderTask> tasks = new HashMap<>();
    private final ExecutorService executor;
    @DrawableRes
    private final int stubId;

    /**
     * This loader will download images into the context's default cache dir.
     * No placeholder is set into the ImageView while the image is loading.
     *
     * @param context application context
     */
    public LazyImageLoader(@NonNull Context context) {
        this(context, -1);
    }

    /**
     * This loader will download images into the context's default cache dir.
     * A placeholder will be set into the ImageView as long as the image is loading.
     *
     * @param context application context
     * @param stubId  the resource id to the placeholder image to be set into the ImageView as long as the image is loading.
     */
    public LazyImageLoader(@NonNull Context context, @DrawableRes int stubId) {
        this(context, null, stubId);
    }

    /**
     * This loader will download images into the given cache dir.
     * A placeholder will be set into the ImageView as long as the image is loading.
     *
     * @param context   application context
     * @param cacheName the name of the directory as part of the external storage directory.
     *                  If you input a name the loader will default to the internal cache dir,
     *                  if no external storage is available.
     *                  If you input null the loader will default to the internal cache dir.
     * @param stubId    the resource id to the placeholder image to be set into the ImageView as long as the image is loading.
     */
    public LazyImageLoader(@NonNull Context context, @Nullable String cacheName, @DrawableRes int stubId) {
        // A stubId of -1 means no placeholder; every placeholder check compares against -1.
        this.stubId = stubId;
        // External storage is used only when a name is given and media is mounted; otherwise the
        // internal cache dir is used and cacheName is ignored.
        if (cacheName != null && isMediaMounted()) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), cacheName);
        } else {
            cacheDir = context.getCacheDir();
        }

        executor = new ThreadPoolExecutor(MIN_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Log.w(TAG, "Unable to create cache dir " + cacheDir.getAbsolutePath());
            }
        }

    }

    /**
     * Returns true if the external storage is available.
     *
     * @return true if the external storage is available.
     */
    private boolean isMediaMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Loads an image for the specified url and shows it in the image view. The image url is used as key as well.
     * If the image was already downloaded, it is taken from local cache.
     *
     * @param url          the URL of the image
     * @param imageView    the view that shows the image
     * @param widthToScale the width the image is scaled to
     */
    public void loadImage(@NonNull String url, @NonNull ImageView imageView, int widthToScale) {
        // The in-memory cache and the disk file are both keyed by the MD5 of the URL.
        final String imageId = HashUtils.md5(url);
        if (cache.containsKey(imageId)) {
            imageView.setImageBitmap(cache.get(imageId));
        } else {
            if (stubId != -1) {
                imageView.setImageResource(stubId);
            }
            queuePhoto(url, imageId, imageView, widthToScale);
        }
    }

    /**
     * Loads an image for the specified url and shows it in the image view.
     * If the image was already downloaded, it is taken from local cache.
     *
     * @param url          the URL of the image
     * @param imageId      identifier for the image itself, e.g. MD5 hash of image url. This is used for local storage on the device.
     * @param imageView    the view that shows the image
     * @param widthToScale the width the image is scaled to
     */
    public void loadImage(@NonNull String url, @NonNull String imageId, @NonNull ImageView imageView, int widthToScale) {
        // imageId serves as both the memory cache key and the disk file name.
        if (cache.containsKey(imageId)) {
            imageView.setImageBitmap(cache.get(imageId));
        } else {
            if (stubId != -1) {
                imageView.setImageResource(stubId);
            }
            queuePhoto(url, imageId, imageView, widthToScale);
        }
    }

    /**
     * Sets the place holder on the image view.
     *
     * @param imageView the view that receives the placeholder
     */
    public void setPlaceHolder(@NonNull ImageView imageView) {
        if (stubId != -1) {
            imageView.setImageResource(stubId);
        }

    }

    // Cancels a pending load for the view and starts a new one
    private void queuePhoto(String url, String imageId, ImageView imageView, int widthToScale) {
        ImageLoaderTask loaderTask = tasks.get(imageView);
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }
        final PhotoToLoad photo = new PhotoToLoad(url, imageId, imageView, widthToScale);
        loaderTask = new ImageLoaderTask(photo);
        tasks.put(imageView, loaderTask);
        loaderTask.executeOnExecutor(executor);
    }

    /**
     * Tries to load the bitmap from the local cache; if loading is not possible the bitmap will be downloaded and
     * decoded.
     * It's up to the caller to handle insufficient memory if the image is too large!
     *
     * @param url          the URL of the image.
     * @param imageId      the identifier of the image, e.g. MD5 hash of the image URL.
     * @param widthToScale the view's width
     * @return the decoded bitmap or null
     * @throws IOException if anything went wrong.
     */
    private Bitmap getBitmap(String url, String imageId, int widthToScale) throws IOException {
        // The disk cache file is checked first; a missing or undecodable file falls through to a
        // fresh download that overwrites it.
        final File f = new File(cacheDir, imageId);

        // Is the bitmap in our cache?
        final Bitmap bitmap = decodeFile(f, widthToScale);
        if (bitmap != null) {
            return bitmap;
        }

        // Nope, not cached - download the image
        Log.i(TAG, "Downloading image " + url);
        InputStream is = null;
        FileOutputStream os = null;

        try {
            final URL imageUrl = new URL(url);
            is = imageUrl.openStream();
            os = new FileOutputStream(f);
            IOUtils.copy(is, os);

            // We've downloaded the file, now decode it
            return decodeFile(f, widthToScale);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    // Decodes and downsizes the file; returns null if it is missing or not a valid image
    private Bitmap decodeFile(File f, int widthToScale) throws IOException {
        // A missing file is treated as a cache miss rather than an error.
        if (f == null || !f.exists()) {
            return null;
        }

        final Bitmap b;
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            b = ImageUtils.downsizeBitmap(IOUtils.toByteArray(in), widthToScale);
            // A null bitmap or zero height counts as undecodable, so the caller downloads again.
            if (b == null || b.getHeight() <= 0) {
                return null;
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
        return b;
    }

    /**
     * Shutdown the image loader, e.g. to clean up the used thread pools.
     */
    public void shutdown() {
        // Interrupts running tasks; the loader cannot queue new work after this call.
        executor.shutdownNow();
    }

    /**
     * Clears the cache.
     * Note: This might clear some cached files we didn't store!
     */
    public void clearCache() {
        // Deletes every file in cacheDir, including ones not written by this loader, because the
        // default is the shared app cache dir.
        cache.clear();
        if (cacheDir == null) {
            return; // No internal cache
        }
        final File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.delete()) {
                Log.w(TAG, "Unable to delete cache file " + f.getAbsolutePath());
            }
        }
    }

    // Item

    /**
     * Describes an image to load.
     */
    private final class PhotoToLoad {
        final String url;
        final String name;
        final ImageView imageView;
        final int widthToScale;

        PhotoToLoad(String url, String name, ImageView imageView, int widthToScale) {
            this.url = url;
            this.name = name;
            this.imageView = imageView;
            this.widthToScale = widthToScale;
        }
    }

    // BitmapLoader

    /**
     * Task that loads the bitmap and sets it into the associated ImageView.
     */
    private final class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        final PhotoToLoad source;

        ImageLoaderTask(PhotoToLoad source) {
            this.source = source;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // IO failures are logged and turned into null, so the view keeps its placeholder.
                return getBitmap(source.url, source.name, source.widthToScale);

            } catch (IOException e) {
                Log.e(TAG, "Error while loading image from " + source.url + ": " + e.getMessage());
                return null;
            }

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Runs on the main thread; the cache and view are only updated on success. A cancelled
            // task never reaches this method.
            if (bitmap != null) {
                cache.put(source.name, bitmap);
                source.imageView.setImageBitmap(bitmap);
            }

        }
    }

}
