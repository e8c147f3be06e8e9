/*
 * Loads a manifest off the main thread and hands the result back on the main thread. A caller
 * supplies a Callbacks implementation, and loadManifest queues a message on a worker looper.
 * There, onLoadManifest opens the URL through the DataSourceFactory and lets
 * Callbacks.parseManifest build the Download. It then appends chunks from the downloadable plugins
 * and posts onManifestLoaded or onError to the main looper. When no looper is supplied, the
 * handler owns a HandlerThread and quits it right after posting the first result, so such an
 * instance serves a single load.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.downloader.Downloadable;
import com.branovex.android.downloader.DownloadableResource;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ChunkProviderHandler implements Handler.Callback {
    private static final int MSG_LOAD_MANIFEST = 0;
    /**
     * Bound to the main looper; both the model and any error reach the Callbacks through posts on
     * this handler, never on the worker thread.
     */
    private final Handler mainThread;
    private final Handler handler;
    /**
     * Null when the caller supplied a looper, which tells stop to leave that shared looper
     * running.
     */
    private final HandlerThread handlerThread;
    @NonNull
    private final Context context;
    private final DataSourceFactory dataSourceFactory;
    @NonNull
    private final Callbacks callbacks;
    @NonNull
    private final Bundle bundle;

    ChunkProviderHandler(@NonNull Context context, @NonNull DataSourceFactory dataSourceFactory, @NonNull Callbacks callbacks, @NonNull Bundle bundle, Looper downloadLooper) {
        // Keeps the application context, so this handler does not hold on to the Activity or
        // Service context that was passed in.
        this.context = context.getApplicationContext();
        this.bundle = bundle;
        // Without a caller-supplied looper, a dedicated thread is started here and its looper
        // backs the handler.
        if (downloadLooper == null) {
            this.handlerThread = new HandlerThread("downloads", 4);
            this.handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper(), this);
        } else {
            this.handlerThread = null;
            this.handler = new Handler(downloadLooper, this);
        }
        this.dataSourceFactory = dataSourceFactory;
        this.callbacks = callbacks;
        this.mainThread = new Handler(Looper.getMainLooper());
    }

    /**
     * Can be called from any thread; the URL travels in message.obj and is cast back to String in
     * handleMessage.
     */
    void loadManifest(String url) {
        Message message = handler.obtainMessage(MSG_LOAD_MANIFEST);
        message.obj = url;
        message.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_LOAD_MANIFEST:
                onLoadManifest((String) message.obj);
                break;
        }
        // Returns true for every message, including unknown what values, so nothing falls through
        // to other handling.
        return true;
    }

    /**
     * Only quits a thread this instance created; quitting discards messages still queued on it, so
     * later loadManifest calls are not processed.
     */
    private void stop() {
        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }
    }

    private void onLoadManifest(String url) {
        DataSource dataSource = null;
        try {
            // Wait for SDK initialization
            PlayerSDK.waitForInitialization();
            dataSource = dataSourceFactory.createDataSource();
            Uri uri = Uri.parse(url);
            DataSpec dataSpec = new DataSpec(uri);

            // The length returned by open can be unknown; it is passed on only as the stream's
            // estimated size.
            long length = dataSource.open(dataSpec);
            DataSourceInputStream stream = new DataSourceInputStream(dataSource, length);

            // Parsing runs here on the worker thread, so the callback may block on network reads.
            Download model = callbacks.parseManifest(url, stream);
            // Add resources provided by the downloadable plugins
            DownloadChunk[] resources = getResources(model);
            if (resources != null) {
                model.addChunks(resources);
            }
            postModelToMainThread(model);
        } catch (Exception e) {
            postErrorToMainThread(e);
        } catch (Throwable e) {
            postErrorToMainThread(new RuntimeException("Unable to initialize SDK!", e));
        } finally {
            // Runs on success and on failure; a failing close is swallowed so it cannot replace
            // the result already posted.
            closeQuietly(dataSource);
        }
    }

    @Nullable
    private DownloadChunk[] getResources(@NonNull Download model) {
        DownloadChunk[] chunks = null;
        List<DownloadChunk> chunkList = new ArrayList<>();
        for (Downloadable downloadable : PlayerSDK.getDownloadablePlugins()) {
            DownloadableResource[] resources = downloadable.getResources(model.getRemoteUrl(), model.getLocalBaseFolder(), this.bundle);
            if (resources != null) {
                for (DownloadableResource resource : resources) {
                    // Each plugin resource becomes a chunk; its index comes from the model's
                    // generator, so it follows the indices handed out during parseManifest.
                    DownloadChunk chunk = new DownloadChunk(resource.uri, 4, resource.type, -1, -1, 0, resource.length);
                    chunk.index = model.generateChunkIndex();
                    chunk.file = resource.target;
                    chunkList.add(chunk);
                }
            }
        }
        // Returns null rather than an empty array when no plugin offered resources, which makes
        // the caller skip addChunks.
        if (chunkList.size() != 0) {
            chunks = new DownloadChunk[chunkList.size()];
            chunkList.toArray(chunks);
        }
        return chunks;
    }

    private void closeQuietly(DataSource dataSource) {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    private void postModelToMainThread(Download model) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onManifestLoaded(model);
            }
        });
        // The posted runnable still runs on the main looper after the worker thread quits here.
        stop();
    }

    private void postErrorToMainThread(Exception e) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onError(e);
            }
        });
        stop();
    }

    public interface Callbacks {
        void onError(Exception e);

        void onManifestLoaded(Download model);

        Download parseManifest(String url, DataSourceInputStream input) throws IOException, InterruptedException;
    }
}
