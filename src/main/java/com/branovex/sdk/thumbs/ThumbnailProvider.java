package com.branovex.sdk.thumbs;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.branovex.android.downloader.DownloadableResource;

import java.io.File;

/**
 * Supplies thumbnails for playback positions, asynchronously through a callback.
 */
public interface ThumbnailProvider {
    interface Callback {
        /**
         * Called when the thumb is ready. If no thumb can be produced for this time the thumb will be null.
         * @param time The time for which the information was requested
         * @param thumb The thumbnail.
         */
        void onThumbnailLoaded(long time, @Nullable final Bitmap thumb);
    }

    /**
     * Tries to load a thumb for the given timestamp.
     * @param timestampUs A timestamp in microseconds
     * @param callback A callback.
     */
    void getThumbnail(long timestampUs, Callback callback);

    /**
     * Returns DownloadableResources required to use this ThumbnailProvider offline.
     * @param url the content URL
     * @param cacheDir The folder that represents the root of the download cache.
     * @param resourceOptions Options for the resources
     * @return The DownloadableResources or null
     */
    @Nullable DownloadableResource[] getDownloadableResources(String url, File cacheDir, Bundle resourceOptions);
}
