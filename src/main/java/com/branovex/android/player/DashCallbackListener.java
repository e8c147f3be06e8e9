/*
 * Watches timed metadata for DASH event messages whose scheme starts with the callback URN and,
 * for each one with data, requests the URL carried in that data. Requests run one at a time on a
 * private single-thread executor, so onMetadata returns without waiting on the network and calls
 * are made in arrival order. Failures are only logged.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.util.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class DashCallbackListener implements MetadataListener {
    private static final String TAG = "DashCallbackListener";

    @NonNull
    private Executor executor;

    DashCallbackListener() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onMetadata(List<Metadata.Entry> metadata) {
        for (Metadata.Entry entry : metadata) {
            if (entry instanceof EventMessage) {
                final EventMessage eventMessage = ((EventMessage) entry);
                // Messages without data are skipped, and entries that are not event messages are
                // ignored.
                if (isPlayerCallbackEvent(eventMessage.schemeIdUri, eventMessage.value) && eventMessage.messageData != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection conn = null;
                            try {
                                // The message bytes are decoded as UTF-8 into the URL; a malformed
                                // URL or network error lands in the catch and is logged. Only the
                                // response code is read, and the connection is closed in finally
                                // whenever one was opened.
                                URL url = new URL(Util.fromUtf8Bytes(eventMessage.messageData));
                                Log.d(TAG, "Executing dash callback to:" + url.toString());
                                conn = (HttpURLConnection) url.openConnection();
                                conn.connect();
                                Log.d(TAG, "Dash callback response: " + conn.getResponseCode());
                            } catch (Exception e) {
                                Log.e(TAG, "Error while executing dash callback: " + e.getMessage());
                            } finally {
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Matches on the scheme prefix only, so any value passes.
     */
    private static boolean isPlayerCallbackEvent(@Nullable String schemeIdUri, @Nullable String value) {
        return schemeIdUri != null && schemeIdUri.startsWith("urn:mpeg:dash:event:callback");
    }
}
