/*
 * Gives the player a BandwidthMeter whose underlying meter can be swapped at runtime. Data sources
 * report transfers to the wrapper, which forwards each callback to the current delegate's transfer
 * listener. The delegate's bandwidth samples come back through a private listener and are
 * re-dispatched to listeners registered on the wrapper, so those registrations survive a delegate
 * change. With no delegate set, transfer events are dropped and the estimate is zero.
 */
package com.branovex.android.player;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Disposable;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener.EventDispatcher;

public class BandwidthMeterWrapper implements BandwidthMeter, TransferListener {

    /**
     * The current delegate delivers its samples to delegateListener on this handler; the
     * dispatcher then posts each sample to every external listener on that listener's own handler.
     */
    private final Handler eventHandler;
    @NonNull
    private final EventDispatcher eventDispatcher;
    @Nullable
    private BandwidthMeter delegate;

    /**
     * One listener instance is reused across delegates so that removeEventListener can detach it
     * from the outgoing meter by identity.
     */
    private final BandwidthMeter.EventListener delegateListener = new BandwidthMeter.EventListener() {
        @Override
        public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
            eventDispatcher.bandwidthSample(elapsedMs, bytes, bitrate);
        }
    };

    BandwidthMeterWrapper(Handler eventHandler) {
        this.eventHandler = eventHandler;
        this.eventDispatcher = new EventDispatcher();
    }

    @Override
    public long getBitrateEstimate() {
        // Zero is returned as the estimate while no delegate is set.
        return delegate != null ? delegate.getBitrateEstimate() : 0L;
    }

    public void setDelegate(@Nullable BandwidthMeter delegate) {
        // The outgoing delegate is detached before disposal so it forwards no further samples, and
        // it is disposed only if it implements Disposable.
        if (this.delegate != null) {
            this.delegate.removeEventListener(delegateListener);
            if (this.delegate instanceof Disposable) ((Disposable) this.delegate).dispose();
        }

        this.delegate = delegate;

        if (this.delegate != null) {
            this.delegate.addEventListener(eventHandler, delegateListener);
        }
    }

    @Override
    public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(BandwidthMeter.EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    @Nullable
    public TransferListener getTransferListener() {
        // Returning itself rather than the delegate's listener lets data sources keep one
        // reference that follows later setDelegate calls.
        return this;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (delegate != null) {
            // The delegate's transfer listener is looked up on every callback rather than cached,
            // so a swap applies from the next event; if the delegate has none, the event is
            // dropped.
            TransferListener l = delegate.getTransferListener();
            if (l != null) {
                l.onTransferInitializing(source, dataSpec, isNetwork);
            }
        }
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (delegate != null) {
            TransferListener l = delegate.getTransferListener();
            if (l != null) {
                l.onTransferStart(source, dataSpec, isNetwork);
            }
        }
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (delegate != null) {
            TransferListener l = delegate.getTransferListener();
            if (l != null) {
                l.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
            }
        }
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (delegate != null) {
            TransferListener l = delegate.getTransferListener();
            if (l != null) {
                l.onTransferEnd(source, dataSpec, isNetwork);
            }
        }
    }

    /**
     * Returns the current meter, or null when none is set.
     */
    @Nullable
    public BandwidthMeter getDelegate() {
        return delegate;
    }
}
