/*
 * Runs download loadables on a fixed pool of worker threads and reports each outcome on the looper
 * passed to startLoading, with one LoadTask per loadable. Each task joins a shared list under its
 * lock before it is submitted, and leaves the list when it completes, gives up after an error, or
 * is cancelled; isLoading, hasCapacity, count and getLoadableList all read that list. A task's run
 * executes on a pool thread and posts a message to itself, and handleMessage then calls the
 * callback on the looper thread, where a retry is submitted again either at once or after a
 * delayed start message. cancelLoading quits tasks one by one, and release does that before
 * shutting the pool down.
 */
package com.branovex.sdk.downloader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Multi threaded {@link Loader}
 */
class MultiThreadedLoader implements DownloadLoader {

    /**
     * Message codes posted from the worker thread to the looper thread; MSG_START is only sent by
     * start() to run a retry after a delay.
     */
    private static final int MSG_END_OF_SOURCE = 0;
    private static final int MSG_IO_EXCEPTION = 1;
    private static final int MSG_FATAL_ERROR = 2;
    private static final int MSG_START = 3;

    /**
     * Holds tasks that are queued, running or waiting for a retry; every access synchronizes on
     * the list itself because pool threads, the looper thread and callers all touch it.
     */
    private final List<LoadTask> loaderTasks;
    private final int numberOfThreads;
    private final ExecutorService downloadExecutorService;

    MultiThreadedLoader(final String threadName, int downloaderThreads, int downloaderThreadsPriority) {
        this.numberOfThreads = downloaderThreads;
        loaderTasks = new ArrayList<>();
        // Threads are named from threadName plus a counter starting at 1, so a threadName of "dl"
        // gives "dl-1", "dl-2" and so on, each with the given priority.
        downloadExecutorService = Executors.newFixedThreadPool(downloaderThreads, new ThreadFactory() {
            int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, threadName + "-" + ++count);
                thread.setPriority(downloaderThreadsPriority);
                return thread;
            }
        });
    }

    @Override
    public void startLoading(Looper downloaderThreadLooper, Loader.Loadable loadable, DownloadLoader.Callback callback, @NonNull RetryCounter retryCounter) {
        // The task is a Handler bound to the given looper, so every callback for this loadable
        // runs on that looper's thread.
        LoadTask task = new LoadTask(downloaderThreadLooper, loadable, callback, retryCounter);
        // Added before submit so that onFinished, which can run as soon as the load ends, finds
        // the task to remove.
        synchronized (loaderTasks) {
            loaderTasks.add(task);
        }
        downloadExecutorService.submit(task);
    }

    @Override
    public boolean isLoading() {
        synchronized (loaderTasks) {
            return loaderTasks.size() > 0;
        }
    }

    @Override
    public boolean hasCapacity() {
        synchronized (loaderTasks) {
            // Counts listed tasks, including ones only waiting for a delayed retry, not busy
            // threads; with 3 threads and 3 listed tasks this returns false.
            return loaderTasks.size() < numberOfThreads;
        }
    }

    @Override
    public int count() {
        synchronized (loaderTasks) {
            return loaderTasks.size();
        }
    }

    @Override
    public void cancelLoading() {
        // The first task is read under the lock but quit runs outside it, because quit can wait up
        // to 30 s for the load and may call onFinished, which takes the same lock; the removal
        // afterwards lets the loop advance even when quit left the task listed.
        while (count() > 0) {
            LoadTask task = null;
            synchronized (loaderTasks) {
                if (loaderTasks.size() > 0) {
                    task = loaderTasks.get(0);
                }
            }
            if (task != null) {
                task.quit();
                synchronized (loaderTasks) {
                    loaderTasks.remove(task);
                }
            }
        }
    }

    @Override
    public void release() {
        if (isLoading()) {
            cancelLoading();
        }
        downloadExecutorService.shutdown();
    }


    @SuppressLint("HandlerLeak")
    private final class LoadTask extends Handler implements Runnable {
        private static final long MAX_WAIT_TIME_MS = 30000L;

        private static final String TAG = "LoadTask";

        private final Loader.Loadable loadable;
        private final DownloadLoader.Callback callback;
        private final RetryCounter retryCounter;
        /**
         * Volatile because quit writes it on the caller's thread while run and handleMessage read
         * it on the pool and looper threads.
         */
        private volatile boolean isCancellingLoad;
        private volatile Thread executorThread;
        /**
         * run releases a permit each time it exits, which is what quit waits for after
         * interrupting the load.
         */
        private Semaphore quitSemaphore = new Semaphore(0);

        LoadTask(Looper looper, Loader.Loadable loadable, DownloadLoader.Callback callback, @NonNull RetryCounter retryCounter) {
            super(looper);
            this.loadable = loadable;
            this.callback = callback;
            this.retryCounter = retryCounter;
            this.isCancellingLoad = false;
        }

        void start(long delayMs) {
            // A positive delay posts MSG_START so handleMessage submits the task later; zero or a
            // negative delay submits it right away.
            if (delayMs > 0) {
                this.sendEmptyMessageDelayed(MSG_START, delayMs);
            } else {
                downloadExecutorService.submit(this);
            }
        }

        @Override
        public void run() {
            try {
                // Invoke loadable.load on the current thread to demarcate this section in traceviews.
                executorThread = Thread.currentThread();
                // A task cancelled before a pool thread picked it up skips the load but still
                // posts end of source, which handleMessage turns into a cancel report.
                if (!isCancellingLoad) {
                    TraceUtil.beginSection(loadable.getClass().getSimpleName() + ".load()");
                    loadable.load();
                    TraceUtil.endSection();
                }
                sendEmptyMessage(MSG_END_OF_SOURCE);
            } catch (java.io.InterruptedIOException e) {
                // A canceled load is reported as an IOException by ExoPlayer 2.14's loadables; an
                // interrupted I/O without a cancel, such as a socket timeout, is a normal load error.
                if (isCancellingLoad) {
                    sendEmptyMessage(MSG_END_OF_SOURCE);
                } else {
                    obtainMessage(MSG_IO_EXCEPTION, e).sendToTarget();
                }
            } catch (IOException e) {
                obtainMessage(MSG_IO_EXCEPTION, e).sendToTarget();
            } catch (Exception e) {
                // This should never happen, but handle it anyway.
                Log.e(TAG, "Unexpected exception loading stream", e);
                obtainMessage(MSG_IO_EXCEPTION, new Loader.UnexpectedLoaderException(e)).sendToTarget();
            } catch (Error e) {
                // We'd hope that the platform would kill the process if an Error is thrown here, but the
                // executing thread is a free-floating thread managed by ThreadPoolExecutor, and the
                // ThreadPoolExecutor's behavior may be to allow the work queue to continue to be processed.
                // An Error may leave the currently loading media chunk in an undefined state, so we want to
                // be sure that the Error isn't lost. To do this we catch it and rethrow it after posting its
                // message to the playback thread.
                Log.e(TAG, "Unexpected error loading stream", e);
                obtainMessage(MSG_FATAL_ERROR, e).sendToTarget();
                throw e;
            } finally {
                executorThread = null;
                // In finally so quit's wait ends on every outcome, including an Error that is
                // rethrown.
                quitSemaphore.release();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FATAL_ERROR) {
                // Rethrowing on the looper thread makes the Error surface there instead of staying
                // inside the pool.
                throw (Error) msg.obj;
            }
            // We don't need to actually do any loading, we can just break
            if (isCancellingLoad) {
                // Any message arriving after a cancel, whether a late end of source or an error,
                // becomes one cancel report; the time and byte arguments are passed as 0.
                callback.onLoadCanceled(loadable, 0, 0, false, retryCounter);
                onFinished();
                return;
            }
            switch (msg.what) {
                case MSG_START:
                    downloadExecutorService.submit(this);
                    break;
                case MSG_END_OF_SOURCE:
                    callback.onLoadCompleted(loadable, 0, 0, retryCounter);
                    onFinished();
                    break;
                case MSG_IO_EXCEPTION:
                    // The callback's answer decides whether the task is retried or ends here.
                    Loader.LoadErrorAction action = callback.onLoadError(loadable, 0, 0, (IOException) msg.obj, retryCounter);

                    if (action == Loader.RETRY_RESET_ERROR_COUNT) {
                        // Resetting first makes attempt() return the delay for a first retry
                        // rather than a later one.
                        retryCounter.reset();
                        // The task stays in the list while it waits, so isLoading stays true and
                        // the slot is not freed for another load.
                        start(retryCounter.attempt());
                    } else if (action == Loader.RETRY) {
                        long delay = retryCounter.attempt();
                        start(delay);
                    } else {
                        // Any other action leaves the list without a further callback.
                        onFinished();
                    }
                    break;
            }
        }

        private void onFinished() {
            synchronized (loaderTasks) {
                loaderTasks.remove(this);
            }
        }

        void quit() {
            // The flag is set before the interrupt, so the InterruptedIOException branch in run()
            // finds it true and reports a cancel.
            isCancellingLoad = true;
            // cancelLoad lets the loadable stop its own I/O, and the interrupt below breaks
            // blocking calls on the pool thread.
            loadable.cancelLoad();
            // Only a task whose run has set executorThread is waited for; a queued task that has
            // not started returns at once.
            if (executorThread != null) {
                executorThread.interrupt();
                try {
                    // The result of tryAcquire is ignored, so after 30 s quit returns even if the
                    // load is still running.
                    quitSemaphore.tryAcquire(MAX_WAIT_TIME_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted when canceling task: " + e.getMessage());
                }
            }
            // A retry waiting as a delayed start message would never reach run, so it is cancelled
            // and removed here directly.
            if (hasMessages(MSG_START)) {
                removeMessages(MSG_START);
                callback.onLoadCanceled(loadable, 0, 0, false, retryCounter);
                onFinished();
            }
        }

        @NonNull
        Loader.Loadable getLoadable() {
            return loadable;
        }
    }

    @NonNull
    @Override
    public List<Loader.Loadable> getLoadableList() {
        // Builds a copy under the lock, so callers can iterate it without holding the lock.
        List<Loader.Loadable> loadableList = new ArrayList<>();
        synchronized (loaderTasks) {
            for (LoadTask task : loaderTasks) {
                loadableList.add(task.getLoadable());
            }
            return loadableList;
        }
    }
}
