package com.branovex.sdk.downloader;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RetryCounter;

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

    void startLoading(
            Looper callbackLooper,
            Loader.Loadable loadable,
            Loader.Callback callback,
            @NonNull RetryCounter retryCounter);
}
