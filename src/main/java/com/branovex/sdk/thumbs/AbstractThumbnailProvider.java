/*
 * Serves thumbnails for playback positions from an index and an image cache that subclasses fill
 * through loadIndex. The first getThumbnail call starts one loader task that loads the index and
 * then each entry's image into imageDataCache. Requests the index cannot answer yet are parked,
 * one at a time, and re-issued after each image loads. Other requests run on the provider executor
 * and reach their callback on the player's main handler only if no newer request arrived
 * meanwhile. The index also lists the files to download, and destroying the player disposes the
 * loader and stops both executors.
 */
package com.branovex.sdk.thumbs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.downloader.DownloadableResource;
import com.branovex.android.player.AbstractPlayerControllerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

/**
 * Generic base class for the thumbnail provider implementation.
 */
abstract class AbstractThumbnailProvider implements ThumbnailProvider {

    @Nullable
    protected final Uri sourceUri;
    protected ThumbnailLoader loader;
    @NonNull
    protected final PlayerController playerController;

    private static final String TAG = "ThumbnailProvider";
    private final ExecutorService backgroundLoader;
    private final ExecutorService backgroundProvider;
    @NonNull
    protected final ImageDataCache imageDataCache;
    @NonNull
    protected final ThumbnailIndex index;
    private boolean initialized;

    /**
     * Only the latest request that cannot be answered is kept, and a newer one replaces it.
     * Together with lastRequestedPositionUs it is guarded by parkedRequestLock, and a position of
     * -1 means none is parked.
     */
    private Callback lastRequestedCallback;
    private long lastRequestedPositionUs = -1;
    private final Object parkedRequestLock = new Object();
    private final Object currentPositionLock = new Object();
    /**
     * Position of the most recent request handed to the provider executor. maybeTriggerCallback
     * drops results for any other position.
     */
    private long currentRequestedPositionUs = -1;

    AbstractThumbnailProvider(@NonNull final ThumbnailLoader loader, @NonNull PlayerController playerController, @Nullable Uri sourceUri) {
        this.loader = loader;
        this.sourceUri = sourceUri;
        this.playerController = playerController;
        // Two single-thread executors keep loading apart from serving. A request can be answered
        // while later images are still loading, and requests are answered in the order they were
        // submitted.
        backgroundLoader = Util.newSingleThreadExecutor("Thumbnail-Loader");
        backgroundProvider = Util.newSingleThreadExecutor("Thumbnail-Provider");
        imageDataCache = new ImageDataCache();
        index = new ThumbnailIndex();

        // shutdownNow interrupts running tasks, and the loops and callbacks check
        // Thread.interrupted, so they stop instead of posting results.
        playerController.addPlayerControllerListener(new AbstractPlayerControllerListener() {
            @Override
            public void onDestroy(PlayerController playerController) {
                synchronized (loader) {
                    loader.dispose();
                }
                backgroundLoader.shutdownNow();
                backgroundProvider.shutdownNow();
            }
        });
    }

    @Nullable
    @Override
    public DownloadableResource[] getDownloadableResources(String cacheIdentifier, File globalRootDir, Bundle metaData) {
        try {
            final ThumbnailDataTrack thumbnailDataTrack = metaData.getParcelable("com.branovex.thumbnail.data");
            // Load the index to know all image URIs that need to be downloaded
            loadIndex();

            // Collect data
            final Set<Uri> targetUris = new TreeSet<>();
            for (int i = 0; i < index.size(); i++) {
                final ThumbnailEntry value = index.getByIndex(i);
                if (value != null) {
                    targetUris.add(value.imageUri);
                }
            }
            final boolean relativeUrl = thumbnailDataTrack != null && thumbnailDataTrack.isRelativeUrl();
            int offset = 0;
            // The source file, if any, takes slot 0 and the images follow it. Example: five
            // entries pointing at two distinct images, plus a source URI, give an array of three,
            // with the source at 0 and the images at 1 and 2.
            final DownloadableResource[] downloadableResources = new DownloadableResource[targetUris.size() + (sourceUri != null ? 1 : 0)];
            if (sourceUri != null) {
                downloadableResources[0] = new DownloadableResource();
                downloadableResources[0].uri = sourceUri;
                downloadableResources[0].length = -1;
                downloadableResources[0].type = 4;
                downloadableResources[0].target = DownloadableResource
                        .createTarget(sourceUri, globalRootDir, cacheIdentifier, relativeUrl).toString();
            }
            offset = sourceUri != null ? 1 : 0;
            for (Uri uri : targetUris) {

                DownloadableResource res = new DownloadableResource();
                res.length = -1;
                res.type = 4;
                res.uri = uri;
                res.target = DownloadableResource.createTarget(res.uri, globalRootDir, cacheIdentifier, relativeUrl).toString();
                downloadableResources[offset] = res;
                offset++;
            }

            return downloadableResources;
        } catch (final Exception e) {
            Log.e(TAG, "Error while loading index to generate downloadable resources");
            return null;
        }
    }

    @Override
    public void getThumbnail(final long positionUs, final Callback callback) {
        // The flag is set on the first call only, so the load task is submitted once. The loader
        // executor is shut down when that task ends.
        if (!initialized) {
            initialized = true;
            backgroundLoader.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadIndex();

                        final int size = index.size();
                        for (int i = 0; i < size; i++) {
                            if (Thread.interrupted()) {
                                break;
                            }
                            final ThumbnailEntry entry = index.getByIndex(i);
                            imageDataCache.load(entry, loader);
                            // Runs after each image, so a parked request is retried as soon as
                            // more data exists. With -1, any parked request qualifies.
                            maybeRetrigger(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (playerController != null) {
                            playerController.getPlayerListeners().fireError(
                                    new BranovexPlayerException(1, 24,
                                            "Error while downloading thumbnail data.", e));
                        }
                    } finally {
                        backgroundLoader.shutdown();
                    }
                }
            });
        }

        final boolean parked;
        synchronized (parkedRequestLock) {
            // A request the index cannot answer yet is parked rather than queued.
            parked = !index.contains(positionUs, true);
            if (parked) {
                lastRequestedCallback = callback;
                lastRequestedPositionUs = positionUs;
            }
        }
        if (parked) {
            return;
        } else {
            synchronized (currentPositionLock) {
                // This is set before the task is submitted. A task for an earlier position that
                // finishes later then sees a different current position and posts nothing.
                currentRequestedPositionUs = positionUs;
            }
            backgroundProvider.submit(new Runnable() {
                @Override
                public void run() {
                    final ThumbnailEntry entry = index.get(positionUs, true);
                    if (entry == null) {
                        return;
                    }
                    try {
                        final Bitmap data = imageDataCache.get(entry);
                        maybeTriggerCallback(data, positionUs, callback);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while loading thumbnail data: " + e.getMessage(), e);
                    }
                }
            });
        }
    }

    private void maybeTriggerCallback(final Bitmap data, final long positionUs, final Callback callback) {
        final boolean isCurrentRequest;
        synchronized (currentPositionLock) {
            // Example: requests for 2 s and then 3 s arrive. When the 2 s bitmap is ready, the
            // current position is already 3 s, so only the 3 s result reaches its callback.
            isCurrentRequest = (positionUs == currentRequestedPositionUs);
        }
        if (!Thread.interrupted() && isCurrentRequest && data != null) {
            playerController.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onThumbnailLoaded(positionUs, data);
                }
            });
        }
    }

    private void maybeRetrigger(final long positionNeeded) {
        final Callback temp;
        final long tempPos;
        synchronized (parkedRequestLock) {
            // Nothing happens unless a request is parked and, when positionNeeded is not negative,
            // that request asks for a position no later than positionNeeded. This class only
            // passes -1.
            if (!(lastRequestedCallback != null && lastRequestedPositionUs >= 0 && (positionNeeded < 0 || lastRequestedPositionUs <= positionNeeded))) {
                return;
            }
            // we have a outstanding request
            temp = lastRequestedCallback;
            tempPos = lastRequestedPositionUs;
            lastRequestedCallback = null;
            lastRequestedPositionUs = -1;
        }
        // The slot is cleared before this call and the call runs outside the lock, so getThumbnail
        // can park the request again if it still cannot be answered.
        getThumbnail(tempPos, temp);
    }

    /**
     * Must fill index. It runs on the caller's thread from getDownloadableResources and on the
     * loader task from getThumbnail. An exception from it becomes a null result in the first case
     * and a player error in the second.
     */
    protected abstract void loadIndex() throws Exception;
}
