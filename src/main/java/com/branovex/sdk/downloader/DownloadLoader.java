package com.branovex.sdk.downloader;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.IOException;
import java.util.List;

/**
 * Internal interface used to abstract single-threaded and multi-threaded
 * downloader.
 *
 * @hide
 */
interface DownloadLoader {
    /**
     * False once the maximum number of parallel loads is running.
     */
    boolean hasCapacity();

    boolean isLoading();

    /**
     * Number of loads in flight; used as the count of completions to wait for.
     */
    int count();

    @NonNull
    List<Loader.Loadable> getLoadableList();

    void cancelLoading();

    void release();

    /** Told how a load ended, with the retry counter of its attempts (ExoPlayer 2.14's Loader.Callback has none). */
    interface Callback {
        void onLoadCompleted(Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, RetryCounter retryCounter);

        void onLoadCanceled(Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released, RetryCounter retryCounter);

        Loader.LoadErrorAction onLoadError(Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, RetryCounter retryCounter);
    }

    void startLoading(
            Looper callbackLooper,
            Loader.Loadable loadable,
            Callback callback,
            @NonNull RetryCounter retryCounter);
}
