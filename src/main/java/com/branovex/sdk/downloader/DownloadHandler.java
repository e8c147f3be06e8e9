package com.branovex.sdk.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.DrmLicenseLoader;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.FileHelper;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;

/**
 * Handles downloads and manages the download state.
 *
 * @hide
 */
class DownloadHandler implements Handler.Callback {
    /**
     * All work runs on the single handler thread, so the fields below are only touched from it,
     * except currentDownloadId, which is volatile.
     */
    private static final String TAG = "DownloadHandler";
    private static final long MIN_PROGRESS_PERIOD_MS = 1000;
    /**
     * Message codes for handleMessage; 6 is unused, so new codes must not reuse an existing value.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 0;
    private static final int MSG_DOWNLOAD_START = 1;
    private static final int MSG_DOWNLOAD_DELETE = 2;
    private static final int MSG_DOWNLOAD_RESUME = 3;
    private static final int MSG_DOWNLOAD_PAUSE = 4;
    private static final int MSG_DOWNLOAD_NEXT = 5;
    private static final int MSG_DOWNLOAD_SHUTDOWN = 7;


    private final HandlerThread handlerThread;
    @NonNull
    private final MessageHandler messageHandler;
    private final Handler handler;
    @NonNull
    private final DownloadStorage downloadStorage;
    @NonNull
    private final DownloadLoader.Callback downloadHandlerCallback = new LoaderCallback();
    @NonNull
    private DefaultDataSourceFactory dataSourceFactory;
    private final DownloadLoader loader;
    @NonNull
    private final NetworkConfiguration networkConfiguration;

    // Progress Reporting
    private long lastProgressReportTimestampMs;
    /**
     * Used only when METADATA_PERSIST_INTERVAL_MS is nonzero, to rate-limit persisting metadata
     * between chunk completions.
     */
    private long lastMetadataPersistedTimestampMs;

    /**
     * Set once a queued download is found and cleared when the queue drains, so
     * fireDownloadCompletedAll fires once per run and not on every idle check.
     */
    private boolean isRunning;

    // ID of the download that is currently in progress.
    private volatile String currentDownloadId;

    // Set this flag to true to wait for all chunks to complete and to determine when the download is complete or not.
    // 0: No tasks to wait for.
    // > 0: Number of tasks remaining.
    private int waitingForTasksCount;
    /**
     * While true, each completed chunk decrements waitingForTasksCount, and the download is marked
     * complete when the count reaches 0; error and cancel paths reset both fields together.
     */
    private boolean waitingForTasks;


    /**
     * Creates a new DownloadHandler.
     */
    DownloadHandler(@NonNull Context context
            , @NonNull DownloadStorage downloadStorage
            , @NonNull NetworkConfiguration networkConfiguration
            , @NonNull MessageHandler messageHandler) {
        Log.d(TAG, "Created");
        this.downloadStorage = downloadStorage;
        this.messageHandler = messageHandler;
        this.dataSourceFactory = new DefaultDataSourceFactory(context);
        // Every handler message and every loader callback is delivered on this thread's looper,
        // which serialises all state changes.
        this.handlerThread = new HandlerThread("Download-Handler", 4);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper(), this);
        // Several chunks load in parallel, up to NUM_PARALLEL_DOWNLOADS; hasCapacity turns false
        // once that many are in flight.
        this.loader = new MultiThreadedLoader("Offline-Downloader", DownloaderPlugin.NUM_PARALLEL_DOWNLOADS, DownloaderPlugin.DOWNLOADER_THREADS_PRIORITY);
        this.networkConfiguration = networkConfiguration;

    }

    /**
     * Tries to start the download with the provided id.
     */
    void startDownload(@NonNull String downloadId) {
        Message message = this.handler.obtainMessage(MSG_DOWNLOAD_START);
        message.obj = downloadId;
        message.sendToTarget();
    }

    /**
     * Posted rather than called directly, so callbacks and error paths can schedule the next
     * download without re-entering the current step.
     */
    void startNextDownload() {
        Message message = this.handler.obtainMessage(MSG_DOWNLOAD_NEXT);
        message.sendToTarget();
    }

    /**
     * Tries to delete the download with the given id.
     */
    void deleteDownload(@NonNull String downloadId) {
        Message message = this.handler.obtainMessage(MSG_DOWNLOAD_DELETE);
        message.obj = downloadId;
        message.sendToTarget();
    }

    /**
     * Tries to resume the download with the given id.
     */
    void resumeDownload(@NonNull String downloadId) {
        Message message = this.handler.obtainMessage(MSG_DOWNLOAD_RESUME);
        message.obj = downloadId;
        message.sendToTarget();
    }

    /**
     * Tries to pause the download with the given id.
     *
     * @param downloadId  The download to pause or null if the current download should be paused.
     * @param targetState The new state
     */
    void pauseDownload(@Nullable String downloadId, boolean startNext, int targetState) {
        // The Message can only carry ints, so startNext is packed into arg1 as 1 or 0 and decoded
        // again in handleMessage.
        Message message = this.handler.obtainMessage(MSG_DOWNLOAD_PAUSE);
        message.obj = downloadId;
        message.arg1 = startNext ? 1 : 0;
        message.arg2 = targetState;
        message.sendToTarget();
    }

    /**
     * Tries to stop the currently running download and stops all `DownloadHandler` tasks.
     */
    void stop() {
        Message message = this.handler.obtainMessage(MSG_DOWNLOAD_SHUTDOWN);
        message.sendToTarget();
    }

    /**
     * Report chunk progress.
     */
    void reportProgress(String downloadId, int bytes, boolean chunkComplete) {
        Message message = this.handler.obtainMessage(MSG_DOWNLOAD_PROGRESS);
        message.obj = downloadId;
        message.arg1 = chunkComplete ? 1 : 0;
        // Bytes travel in an int, so a single progress report must stay below Integer.MAX_VALUE
        // bytes.
        message.arg2 = bytes;
        message.sendToTarget();
    }

    /**
     * @return True if the message was handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DOWNLOAD_SHUTDOWN:
                onShutdown();
                break;
            case MSG_DOWNLOAD_START:
                onStartDownload((String) msg.obj);
                break;
            case MSG_DOWNLOAD_RESUME:
                // Resume takes the same path as start: both are accepted only from states 4 or 2
                // and re-queue the download.
                onStartDownload((String) msg.obj);
                break;
            case MSG_DOWNLOAD_PAUSE:
                String downloadId = (String) msg.obj;
                onPauseDownload(downloadId, msg.arg1 == 1, msg.arg2);
                break;
            case MSG_DOWNLOAD_DELETE:
                onDeleteDownload((String) msg.obj);
                break;
            case MSG_DOWNLOAD_NEXT:
                onStartNext();
                break;
            case MSG_DOWNLOAD_PROGRESS:
                onChunkProgress((String) msg.obj, msg.arg1 > 0, msg.arg2);
                break;

        }
        return true;
    }

    /**
     * Loader release comes before quitting the thread, so cancel callbacks can still be posted to
     * a live looper.
     */
    private void onShutdown() {
        loader.release();
        handlerThread.quit();
    }

    /**
     * Tries to start the download for the given id.
     */
    private void onStartDownload(@NonNull String downloadId) {
        try {
            Download download = this.downloadStorage.getDownload(downloadId);
            if (download == null) {
                Log.w(TAG, "Download with ID " + downloadId + " not found! Can not start download");
                return;
            } else if (download.getState() != 4
                    && download.getState() != 2) {
                Log.w(TAG, "Download " + downloadId + " is in state " + download.getState() + " and can not be started!");
                return;
            } else {
                // Only the state changes to 0 (queued); loading begins in maybeStartNextDownload,
                // and only when the loader has capacity.
                this.downloadStorage.setDownloadState(downloadId, 0);
                if (DownloaderPlugin.DEBUG) {
                    Log.i(TAG, "Queued download " + download.getId());
                }
                this.messageHandler.fireDownloadStarted(downloadId);
                maybeStartNextDownload();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error starting download: " + downloadId + ", " + e.toString());
            messageHandler.fireDownloadError(downloadId, e);
        }
    }

    /**
     * Tries to delete the download given by the id. If the download is currently running
     * the download is paused and deleted.
     */
    private void onDeleteDownload(@NonNull String downloadId) {
        try {
            Download download = this.downloadStorage.getDownload(downloadId);
            if (download == null) {
                Log.w(TAG, "Download with ID " + downloadId + " not found! Can not delete download");
                return;
            } else {
                // Read before cancelLoad, because cancelling changes the answer; the next download
                // is started only if something was loading.
                boolean isLoading = isLoading();
                // Check if the download is currently running
                if (isCurrentDownload(download)) {
                    cancelLoad();
                }

                // Delete the downloaded data
                FileHelper.deleteRecursive(download.getLocalBaseFolder());

                // and the download from the storage.
                this.downloadStorage.delete(downloadId);
                this.messageHandler.fireDownloadDeleted(downloadId);
                Log.i(TAG, "Deleted download " + downloadId);
                if (isLoading) {
                    maybeStartNextDownload();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error deleting download: " + downloadId + ", " + e.toString());
            messageHandler.fireDownloadError(downloadId, e);
        }
    }

    private void onPauseDownload(@NonNull String downloadId, boolean next, int targetState) {
        try {
            Download download = this.downloadStorage.getDownload(downloadId);
            if (download == null) {
                Log.w(TAG, "Download with ID " + downloadId + " not found! Can not pause download");
                return;
            }
            // Only states 0 and 1 can be paused, and any other state is ignored without an event.
            if (download.getState() == 0
                    || download.getState() == 1) {
                // Check if the download is currently running
                if (isCurrentDownload(download)) {
                    cancelLoad();
                }
                // Persist the new state
                this.downloadStorage.setDownloadState(downloadId, targetState);
                messageHandler.fireDownloadStopped(downloadId);
                Log.i(TAG, (targetState == 4 ? "Paused" : "Queued") + " download " + downloadId);

                // Start the next download if we have one
                if (next) {
                    maybeStartNextDownload();
                } else {
                    // Send out an event that all downloads were completed after stopping the last download,
                    // if there are no other downloads left.
                    Download nextDownload = findNextDownload(false);
                    if (nextDownload == null) {
                        messageHandler.fireDownloadCompletedAll();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error pausing download: " + downloadId + ", " + e.toString());
            messageHandler.fireDownloadError(downloadId, e);
        }
    }

    /**
     * Processes downloads queued in the storage and starts the download loaders.
     */
    private void onStartNext() {
        try {
            this.maybeStartNextDownload();
        } catch (IOException e) {
            Log.e(TAG, "Error starting next download: " + e.toString());
        }
    }

    /**
     * Handles Chunk progress messages.
     */
    private void onChunkProgress(String downloadId, boolean finished, int bytesLoaded) {

        boolean persistMetadata;
        long now = System.currentTimeMillis();
        // An interval of 0 persists on every report; otherwise it persists on chunk completion or
        // once the interval has passed, for example with a 5000 ms interval, at most once per 5 s
        // between completions.
        if (DownloaderPlugin.METADATA_PERSIST_INTERVAL_MS != 0) {
            // The number of milliseconds during which to wait between each download metadata modification.
            persistMetadata = finished || (now - lastMetadataPersistedTimestampMs >= DownloaderPlugin.METADATA_PERSIST_INTERVAL_MS);
            if (persistMetadata) {
                lastMetadataPersistedTimestampMs = now;
            }
        } else {
            persistMetadata = true;
        }
        // Progress events are throttled to at most one per second, but the bytes are still counted
        // on every report.
        boolean reportNow = now - lastProgressReportTimestampMs >= MIN_PROGRESS_PERIOD_MS;
        if (reportNow) {
            lastProgressReportTimestampMs = now;
        }

        try {
            downloadStorage.incrementDownloadedBytes(downloadId, persistMetadata, bytesLoaded);
        } catch (IOException ex) {
            Log.e(TAG, "Error while storing download state after progress: " + ex.getMessage(), ex);
        }

        // Check if we paused
        try {
            Download download = downloadStorage.getDownload(downloadId);
            if (download != null) {
                // No progress event fires for a download that was paused (4) or failed (2) while
                // chunks were still reporting.
                if (download.getState() == 4
                        || download.getState() == 2) {
                    return;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to access download while checking progress: " + e.getMessage(), e);
            // Continue
        }
        if (reportNow) {
            messageHandler.fireProgress(downloadId);
        }
    }

    /// Loading

    /**
     * Starts loading the given chunk.
     */
    private void startLoadingChunk(DownloadChunkLoadable chunkLoadable, DownloadLoader.Callback downloadHandlerCallback) {
        // If no slot is free, the running loads are cancelled to make room; callers normally check
        // hasCapacity first.
        if (!loader.hasCapacity()) {
            loader.cancelLoading();
        }
        // Set before startLoading, so load callbacks and isCurrentDownload already see the new
        // download.
        currentDownloadId = chunkLoadable.getDownloadId();
        loader.startLoading(handlerThread.getLooper(), chunkLoadable, downloadHandlerCallback, networkConfiguration.segmentsRetryConfiguration.toCounter());
    }

    /**
     * @return True if the download loader is currently loading. False otherwise.
     */
    private boolean isLoading() {
        return (loader != null && loader.isLoading());
    }

    /**
     * @return True if the download loader can take more chunks. False otherwise.
     */
    private boolean hasCapacity() {
        return (loader != null && loader.hasCapacity());
    }

    /**
     * Checks if the given download is the current active download.
     *
     * @param download the download
     * @return true if the download is the current download.
     */
    private boolean isCurrentDownload(@NonNull Download download) {
        return (currentDownloadId != null && currentDownloadId.equals(download.getId()));
    }

    /**
     * Cancels the currently running download.
     */
    private void cancelLoad() {
        currentDownloadId = null;
        if (loader != null && loader.isLoading()) {
            loader.cancelLoading();
        }
    }

    /**
     * Starts the next download.
     *
     * @throws IOException
     */
    private void maybeStartNextDownload() throws IOException {
        // Returns when all slots are busy; each completed chunk posts startNextDownload, which
        // re-enters here to fill freed slots.
        if (!hasCapacity()) {
            return;
        }
        Download download = findNextDownload(false);
        // Check disk space - we check only for the download which would be selected.
        if (download != null && ! DiskSpaceUtils.isEnoughDiskSpaceAvailable(download.getLocalBaseFolder())) {
            messageHandler.fireStorageLow(true);
            return;
        }

        if (download == null) {
            // Check if we need to stop/reset the foreground service(s):
            if (isRunning) {
                // Send out an event that all downloads were completed after stopping the last download
                messageHandler.fireDownloadCompletedAll();
                // We found no more downloads and can stop the service if it is not in foreground.
                Log.i(TAG, "No more downloads found in queue, stopping service");
                isRunning = false;
            }
            return;
        }

        isRunning = true;

        // While the last chunks of the current download finish, no new download is started.
        if (waitingForTasksCount > 0) {
            return;
        }
        this.downloadStorage.setDownloadState(download.getId(), 1);
        // Header and query parameters are cleared so values from the previous download do not
        // carry over to this one.
        this.dataSourceFactory.clearHeaderParameters();
        this.dataSourceFactory.clearQueryParameters();
        Downloader.setDataSourceFactoryParams(this.dataSourceFactory, download.getHeaderParams(), download.getQueryParams());
        // The license is fetched first, and chunks load only after it; onLicenseLoaded posts
        // another start, which returns here with the license loaded.
        boolean licenseFetchChecked = download.getDrmConfiguration() == null || download.drmLicenseLoaded();
        if (!licenseFetchChecked) {
            Log.d(TAG, "Fetching license, download id: " + download.getId());
            DrmLicenseLoader.Builder builder = new DrmLicenseLoader.Builder(
                        PlayerSDK.getContext(),
                        download.getRemoteUrl(),
                        download.getDrmConfiguration(),
                        new DrmLicenseLoaderCallback(download.getId()))
                        .contentType(download.getContentType())
                        .mergeVideoTracks(download.getMergeVideoTracks())
                        .dataSourceFactory(dataSourceFactory);
            builder.get().load();
            return;
        }
        // Run in a loop and pick chunks to download as long as we have open slots
        while (hasCapacity()) {
            try {
                DownloadChunk chunk = download.getNextDownloadChunk(dataSourceFactory);
                // A null chunk means none is left to start; completion either waits for the loads
                // still in flight or happens at once.
                if (chunk == null) {
                    // No more chunks: wait for the running tasks if there are any,
                    // otherwise mark the download as completed.
                    int loadingCount = loader.count();
                    if (loadingCount > 0) {
                        // Counts the loads currently in flight, for example 3 running chunks need
                        // 3 completions before the state becomes 3 (completed).
                        waitingForTasksCount = loadingCount;
                        waitingForTasks = true;
                    } else {
                        this.downloadStorage.setDownloadState(download.getId(), 3);
                        this.messageHandler.fireDownloadCompleted(download.getId());
                        this.currentDownloadId = null;
                        startNextDownload();
                    }
                    break;
                }
                // Marked as started before loading, so getNextDownloadChunk will not return this
                // chunk again.
                chunk.started = true;
                DownloadChunkLoadable loadable
                        = new DownloadChunkLoadable(dataSourceFactory.createDataSource(), download, chunk, this);
                if (DownloaderPlugin.DEBUG) {
                    Log.d(TAG, "Chunk download queued: " + loadable);
                }
                startLoadingChunk(loadable, downloadHandlerCallback);
            } catch (Exception ex) {

                Log.e(TAG, "Error while searching for next dynamic chunk: " + ex.getMessage(), ex);
                // Reset the flag since we were raising an error.
                this.waitingForTasks = false;
                this.waitingForTasksCount = 0;
                // Any failure while picking chunks marks the whole download failed (2) and cancels
                // its running loads.
                this.downloadStorage.setDownloadState(download.getId(), 2);
                cancelLoad();
                this.messageHandler.fireDownloadError(download.getId(), ex);
                startNextDownload();
                break;
            }
        }
    }

    /**
     * Finds the next download waiting in the queue.
     *
     * @param isntLast true in order to also return a paused download if no other download is found
     */
    Download findNextDownload(boolean isntLast) throws IOException {
        Download download = null;
        if (currentDownloadId != null) {
            download = this.downloadStorage.getDownload(currentDownloadId);
            // A non-null currentDownloadId must still exist in storage.
            Assertions.checkNotNull(download);
            // The current download is preferred only while it is running or queued; otherwise the
            // search falls back to storage, running (1) first, then queued (0).
            if (download != null && download.getState() != 1
                    && download.getState() != 0) {
                download = null;
            }
        }
        if (download == null) {
            download = this.downloadStorage.getDownloadByState(1);
        }
        if (download == null) {
            download = this.downloadStorage.getDownloadByState(0);
        }
        if (download == null && isntLast) {
            download = this.downloadStorage.getDownloadByState(4);
        }
        return download;
    }

    private class LoaderCallback implements DownloadLoader.Callback {

        @Override
        public void onLoadCompleted(Loader.Loadable loadable, long elapsedRealtimeMillis, long loadDurationMillis, RetryCounter retryCounter) {
            DownloadChunkLoadable downloadLoadable = (DownloadChunkLoadable) loadable;
            if (DownloaderPlugin.DEBUG) {
                Log.i(TAG, "Chunk download complete: " + downloadLoadable);
            }
            // Just report it to the trackers
            if (downloadLoadable.getChunk().track != null) {
                DownloadChunk chunk = downloadLoadable.getChunk();
                // Get the minimum
                for (Loader.Loadable l : loader.getLoadableList()) {
                    DownloadChunk c = ((DownloadChunkLoadable) l).getChunk();
                    if (chunk.chunkType == c.chunkType && chunk.mediaStartUs > c.mediaStartUs) {
                        chunk = c;
                    }
                }
                downloadLoadable.getChunk().track.chunkDownloadCompleted(downloadLoadable.getChunk(), chunk);
            }
            // We report no progress for range requests since the range might have been already downloaded
            // which would lead to incorrect progress calculations.
            if (!downloadLoadable.getChunk().rangeRequest && !downloadLoadable.getChunk().cached) {
                onChunkProgress(downloadLoadable.getDownloadId(), true, (int) downloadLoadable.getChunk().bytesRead);
            }
            try {
                downloadStorage.finishedChunkDownload(downloadLoadable.getDownloadId(), downloadLoadable.getChunk().index);
            } catch (IOException ex) {
                Log.e(TAG, "Error while saving download state: " + ex.getMessage(), ex);
            }

            try {
                Download download = downloadStorage.getDownload(downloadLoadable.getDownloadId());
                // Check if we were waiting for download complete tasks - we merge all tasks from threads
                if (download != null) {
                    if (waitingForTasks) {
                        // Only completions after the last chunk was handed out are counted toward
                        // finishing the download.
                        waitingForTasksCount = waitingForTasksCount - 1;
                        if (waitingForTasksCount == 0) {
                            waitingForTasks = false;
                            // We are done
                            downloadStorage.setDownloadState(download.getId(), 3);
                            messageHandler.fireDownloadCompleted(download.getId());
                            currentDownloadId = null;
                        }
                    }
                }
            } catch (IOException ex) {
                Log.e(TAG, "Unable to get download from storage!", ex);
            }

            // Start new downloads
            startNextDownload();
        }

        @Override
        public void onLoadCanceled(Loader.Loadable loadable, long elapsedRealtimeMillis, long loadDurationMillis, boolean released, RetryCounter retryCounter) {
            DownloadChunkLoadable downloadLoadable = (DownloadChunkLoadable) loadable;
            if (DownloaderPlugin.DEBUG) {
                Log.i(TAG, "Chunk download canceled: " + downloadLoadable);
            }
            if (downloadLoadable.getChunk().track != null) {
                downloadLoadable.getChunk().track.chunkDownloadFailed(downloadLoadable.getChunk());
            }
            try {
                Download download = downloadStorage.getDownload(downloadLoadable.getDownloadId());
                if (download != null) {
                    // Keep a failed or queued download in its failed or queued state
                    if (download.getState() != 2
                            && download.getState() != 0) {
                        downloadStorage.setDownloadState(downloadLoadable.getDownloadId(), 4);
                    }
                }

                // Mark the download as finished anyway.
                waitingForTasks = false;
                waitingForTasksCount = 0;
                // Everything else needs to be cleared, no matter what - request or loadable will be cleared by cancel
                cancelLoad();

            } catch (IOException ex) {
                Log.e(TAG, "Error while saving download state: " + ex.getMessage(), ex);
            }

            // Start new downloads
            startNextDownload();
        }

        @Override
        public Loader.LoadErrorAction onLoadError(Loader.Loadable loadable, long elapsedRealtimeMillis, long loadDurationMillis, IOException error, RetryCounter retryCounter) {
            DownloadChunkLoadable downloadLoadable = (DownloadChunkLoadable) loadable;
            // Inform the trackers
            if (downloadLoadable.getChunk().track != null) {
                downloadLoadable.getChunk().track.chunkDownloadFailed(downloadLoadable.getChunk());
            }
            try {
                Download download = downloadStorage.getDownload(downloadLoadable.getDownloadId());
                // Check if the download related error occurred due to no sufficient disk space.
                if (DiskSpaceUtils.isCausedByNoDiskSpace(error)) {
                    Log.e(TAG, "Chunk download aborted due to low disk space!");
                    if (download != null) {
                        downloadStorage.save(download);
                    }
                    cancelLoad();
                } else {
                    Log.e(TAG, "Chunk download error: " + downloadLoadable + ": " + error.getMessage(), error);

                    // Retries follow the counter from segmentsRetryConfiguration; only after the
                    // last attempt does the download become failed (2).
                    if (retryCounter.hasMoreAttempts()) {
                        Log.d(TAG, "Current attempt: " + retryCounter.getCurrentAttempt() + ", max attempts: " + retryCounter.maxAttempts);
                        return Loader.RETRY;
                    }
                    // Set the download to error state
                    downloadStorage.setDownloadState(downloadLoadable.getDownloadId(), 2);
                    // Dispatch the error to the user
                    cancelLoad();
                    messageHandler.fireDownloadError(downloadLoadable.getDownloadId(), error);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Error while saving download state: " + ex.getMessage(), ex);
            }

            // Start new downloads
            waitingForTasks = false;
            waitingForTasksCount = 0;
            startNextDownload();
            // Retrying happened earlier, so reaching this point always ends this loadable.
            return Loader.DONT_RETRY;
        }


    }

    /**
     * Callback for when the DrmLicenseLoader is done.
     *
     */
    private class DrmLicenseLoaderCallback implements DrmLicenseLoader.Callback {

        @NonNull
        private String downloadId;

        DrmLicenseLoaderCallback(@NonNull String downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void onError(BranovexPlayerException error) {
            Log.e(TAG, "Error while fetching license: " + error.getMessage(), error);
            try {
                waitingForTasks = false;
                waitingForTasksCount = 0;
                downloadStorage.setDownloadState(downloadId, 2);
                cancelLoad();
                messageHandler.fireDownloadError(downloadId, error);
            } catch (IOException ex) {
                Log.e(TAG, "Error while retrieving download by state: " + ex.getMessage(), ex);
            }
            startNextDownload();
        }

        @Override
        public void onLicenseLoaded() {
            Log.d(TAG, "License loaded");
            startNextDownload();
        }

        /**
         * A removed license starts nothing new.
         */
        @Override
        public void onLicenseRemoved() {
            Log.d(TAG, "License removed");
        }
    }
}
