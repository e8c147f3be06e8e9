/*
 * Buffers the transfer callbacks of a wrapped HTTP source so the rate-limiting data source can
 * release them in step with its throttled reads. Start, byte and end callbacks are only queued.
 * The data source calls fireStartEvents after open, fireBytesEvents or prepareDelayedChunkEvents
 * plus fireDelayedChunkEvent during read, and fireEndEvents on close. Each fire method replays its
 * queue to the delegate and then to every added listener before clearing it. openTimeMs is shared
 * state: it is set on each transfer start here, reset by the data source when its byte counter
 * resets, and read by it to compute delays.
 */
package com.branovex.sdk.debug;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class RateLimitTransferListener implements TransferListener {

    /**
     * The caller's listener; when it is null, the fire methods return at once, notify no added
     * listener and leave their queue as is.
     */
    private final TransferListener delegate;
    /**
     * Copy-on-write, so iteration in the fire methods sees a snapshot even if a listener is added
     * at the same time.
     */
    private final CopyOnWriteArrayList<TransferListener> listeners = new CopyOnWriteArrayList<>();
    long openTimeMs;

    private final List<TransferStart> startEvents = new ArrayList<>();
    private final List<TransferEnd> endEvents = new ArrayList<>();
    private final List<TransferBytes> bytesEvents = new ArrayList<>();

    private final Clock clock;

    /**
     * If there is a chunk to delay, it's information should go here
     */
    private TransferBytes delayChunksEvent;

    RateLimitTransferListener(TransferListener delegate) {
        this.delegate = delegate;
        clock = Clock.DEFAULT;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Forwarded at once instead of being queued, and added listeners do not receive it.
        if (delegate != null) delegate.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Time base that the data source measures its delays from.
        this.openTimeMs = clock.elapsedRealtime();
        startEvents.add(new TransferStart(source, dataSpec, isNetwork));
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        bytesEvents.add(new TransferBytes(source, dataSpec, bytesTransferred, isNetwork));
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        endEvents.add(new TransferEnd(source, dataSpec, isNetwork));
    }

    void fireStartEvents() {
        if (delegate == null) return;

        for (TransferStart transferStart : startEvents) {
            delegate.onTransferStart(transferStart.source, transferStart.dataSpec, transferStart.isNetwork);
            for (TransferListener listener : listeners) {
                listener.onTransferStart(transferStart.source, transferStart.dataSpec, transferStart.isNetwork);
            }
        }
        startEvents.clear();
    }

    void fireBytesEvents() {
        if (delegate == null) return;

        for (TransferBytes byteEvents : bytesEvents) {
            delegate.onBytesTransferred(byteEvents.source, byteEvents.dataSpec, byteEvents.isNetwork, byteEvents.bytesTransferred);
            for (TransferListener listener : listeners) {
                listener.onBytesTransferred(byteEvents.source, byteEvents.dataSpec, byteEvents.isNetwork, byteEvents.bytesTransferred);
            }
        }
        bytesEvents.clear();
    }

    /**
     * Reports the given byte count under the saved template's source and spec. The template is
     * kept rather than cleared, so it serves every chunk of one delayed read; nothing is reported
     * while no template has been saved.
     */
    void fireDelayedChunkEvent(int bytesTransferred) {
        if (delegate == null) return;
        if (delayChunksEvent != null) {
            delegate.onBytesTransferred(delayChunksEvent.source, delayChunksEvent.dataSpec, delayChunksEvent.isNetwork, bytesTransferred);
            for (TransferListener listener : listeners) {
                listener.onBytesTransferred(delayChunksEvent.source, delayChunksEvent.dataSpec, delayChunksEvent.isNetwork, bytesTransferred);
            }
        }
    }

    void fireEndEvents() {
        if (delegate == null) return;

        for (TransferEnd transferEnd : endEvents) {
            delegate.onTransferEnd(transferEnd.source, transferEnd.dataSpec, transferEnd.isNetwork);
            for (TransferListener listener : listeners) {
                listener.onTransferEnd(transferEnd.source, transferEnd.dataSpec, transferEnd.isNetwork);
            }
        }
        endEvents.clear();
    }

    /**
     * Decides which bytes events are to be delayed for distribution.
     * The last pending bytes event is kept as template for the delayed chunk events,
     * all pending bytes events are dropped.
     */
    void prepareDelayedChunkEvents() {
        // When no bytes event is pending, the previous template stays in place.
        if (bytesEvents.size() > 0) {
            delayChunksEvent = bytesEvents.get(bytesEvents.size() - 1);
        }
        bytesEvents.clear();
    }

    void addTransferListener(TransferListener listener) {
        listeners.add(listener);
    }


    class TransferStart {
        DataSource source;
        DataSpec dataSpec;
        boolean isNetwork;

        TransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            this.source = source;
            this.dataSpec = dataSpec;
            this.isNetwork = isNetwork;
        }
    }

    class TransferBytes {
        private final DataSource source;
        private final DataSpec dataSpec;
        private final int bytesTransferred;
        private final boolean isNetwork;

        TransferBytes(DataSource source, DataSpec dataSpec, int bytesTransferred, boolean isNetwork) {
            this.source = source;
            this.dataSpec = dataSpec;
            this.bytesTransferred = bytesTransferred;
            this.isNetwork = isNetwork;
        }
    }

    class TransferEnd {
        private final DataSource source;
        private final DataSpec dataSpec;
        private final boolean isNetwork;

        TransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            this.source = source;
            this.dataSpec = dataSpec;
            this.isNetwork = isNetwork;
        }
    }
}
