/*
 * Runs one download off the main thread: doInBackground reads and decodes the first url, and
 * onPostExecute adds a non-null bitmap to the pool under that url.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;

import java.io.InputStream;
import java.net.URL;

/** Downloads an image a subtitle cue refers to and stores it in the {@link ImagePool} under its url. */
class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ImageDownloadTask";

    @NonNull
    private final ImagePool pool;
    /**
     * This is set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private String url;

    ImageDownloadTask(@NonNull ImagePool pool) {
        this.pool = pool;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        url = urls[0];
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            byte[] data = IOUtils.toByteArray(in);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            // On any failure null is returned and the pool is left unchanged. Bytes that
            // BitmapFactory cannot decode also end as null.
            Log.e(TAG, "Unable to download subtitle image " + url + ": " + e.getMessage());
            return null;
        } finally {
            // The stream is null when opening failed; otherwise toByteArray has already closed it.
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            pool.addImageFromBitmap(url, bitmap);
        }
    }
}
