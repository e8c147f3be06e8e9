/*
 * Estimates bandwidth by feeding byte and time samples from network transfers into the
 * DefaultBandwidthMeter estimator it extends, and reports each sample to ExoPlayer bandwidth
 * listeners. A streaming event listener registered on the PlayerController records loads in
 * transferObjects when they start and drops them when they complete, are canceled or fail. The
 * transfer callbacks look up the same entry by URI, position and length to accumulate bytes per
 * load. Without a PlayerController nothing is recorded, so the transfer callbacks find no entry
 * and push no samples. Access to transferObjects is guarded by this instance's monitor.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.DefaultBandwidthMeter;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.utils.Disposable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

public final class BranovexBandwidthMeter extends DefaultBandwidthMeter implements BandwidthMeter, TransferListener, Disposable {

    /**
     * With the default 3 MiB (3,145,728 bytes) and 1500 ms, a load delivering 64 KiB chunks pushes
     * a sample after 48 chunks, or after 1500 ms since the last submission, whichever comes first.
     */
    private static final int DEFAULT_THRESHOLD_BYTES = 3 * 1024 * 1024;
    private static final int DEFAULT_THRESHOLD_TIME_MS = 1500;

    @Nullable
    private final DownloadProgressListener downloadProgressListener;

    @Nullable
    private final PlayerController playerController;
    private final EventDispatcher eventDispatcher;
    private final int bytesThreshold;
    private final int timeThresholdMs;

    @NonNull
    private final Clock clock;

    @NonNull
    private long lastSegmentDownloadMs;

    /**
     * Maps each key to itself so that a lookup with a freshly built wrapper returns the stored
     * instance that carries the mutable counters. Entries are added and removed by the streaming
     * listener and read by the transfer callbacks.
     */
    private final Map<DataSpecWrapper, DataSpecWrapper> transferObjects = new HashMap<>();

    private BranovexBandwidthMeter(@NonNull Configuration config,
                                   int bytesThreshold,
                                   int timeThresholdMs,
                                   @Nullable DownloadProgressListener downloadProgressListener,
                                   @Nullable PlayerController playerController) {
        super(config);

        this.downloadProgressListener = downloadProgressListener;
        this.playerController = playerController;
        this.eventDispatcher = new EventDispatcher();
        this.bytesThreshold = bytesThreshold;
        this.timeThresholdMs = timeThresholdMs;
        this.clock = Clock.DEFAULT;

        // The listener field initializer runs before this constructor body, so
        // streamingEventListener is already non-null when it is registered here.
        if ( playerController != null ) {
            playerController.addStreamingEventListener(streamingEventListener);
        }
    }

    private StreamingEventListener streamingEventListener = new AbstractStreamingEventListener() {
        @Override
        public void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, int shouldReplace, int mediaLoadDataType) {
            // Only loads whose track type is 0 and data type is 1 are tracked; every other load is
            // ignored by the transfer callbacks. Start times are set here and are reset again when
            // the network transfer actually starts.
            if (trackType == 0 && dataType == 1) {
                DataSpecWrapper dataSpecWrapper = new DataSpecWrapper(dataSpec, dataType, trackType);
                dataSpecWrapper.startTimeMs = clock.elapsedRealtime();
                dataSpecWrapper.lastSubmissionTimeMs = dataSpecWrapper.startTimeMs;
                synchronized (BranovexBandwidthMeter.this) {
                    // A second load with the same URI, position and length replaces the earlier
                    // entry and its counters.
                    transferObjects.put(dataSpecWrapper, dataSpecWrapper);
                }
            }
        }

        @Override
        public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int shouldReplace, int mediaLoadDataType) {
            synchronized (BranovexBandwidthMeter.this) {
                // The lookup wrapper matches the stored entry regardless of type and track values,
                // because equality uses only URI, position and length. The same holds for the
                // cancel and error removals below.
                transferObjects.remove(new DataSpecWrapper(dataSpec, dataType, trackType));
            }
        }

        @Override
        public void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int shouldReplace, int mediaLoadDataType) {
            synchronized (BranovexBandwidthMeter.this) {
                transferObjects.remove(new DataSpecWrapper(dataSpec, dataType, trackType));
            }
        }

        @Override
        public void onLoadError(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int shouldReplace, int mediaLoadDataType, @Nullable DownloadException downloadException) {
            synchronized (BranovexBandwidthMeter.this) {
                transferObjects.remove(new DataSpecWrapper(dataSpec, dataType, trackType));
            }
        }
    };

    @Override
    public void dispose() {
        // Unregistering stops new entries from being recorded; clearing the map makes later
        // transfer callbacks find nothing.
        if (playerController != null) {
            playerController.removeStreamingEventListener(streamingEventListener);

            transferObjects.clear();
        }
    }

    public long getLastSegmentDownloadMs() {
        return lastSegmentDownloadMs;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return getEstimateBps();
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Non-network transfers, such as cache reads, are excluded so they do not inflate the
        // estimate.
        if (!isNetwork) {
            return;
        }
        DataSpecWrapper dataSpecWrapper = transferObjects.get( new DataSpecWrapper(dataSpec) );
        if ( dataSpecWrapper != null ) {
            // Restarting the clock here measures download time from the first network byte rather
            // than from when the load was announced.
            dataSpecWrapper.startTimeMs = clock.elapsedRealtime();
            dataSpecWrapper.lastSubmissionTimeMs = dataSpecWrapper.startTimeMs;
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork,
                                                int bytesTransferred) {
        if (!isNetwork) {
            return;
        }


        DataSpecWrapper dataSpecWrapper = transferObjects.get( new DataSpecWrapper(dataSpec) );
        if ( dataSpecWrapper != null ) {
            dataSpecWrapper.transferedBytes += bytesTransferred;
            dataSpecWrapper.sampleBytes += bytesTransferred;
            long nowMs = clock.elapsedRealtime();
            long sampleDurationMs = nowMs - dataSpecWrapper.lastSubmissionTimeMs;
            // A sample is flushed when either threshold is reached. sampleBytes then resets, but
            // transferedBytes keeps counting for the whole load so progress reports stay
            // cumulative.
            if (sampleDurationMs >= timeThresholdMs || dataSpecWrapper.sampleBytes >= bytesThreshold) {

                pushSample(sampleDurationMs, dataSpecWrapper.sampleBytes, false);

                dataSpecWrapper.sampleBytes = 0;
                dataSpecWrapper.lastSubmissionTimeMs = nowMs;

                if (downloadProgressListener != null) {
                    long downloadedTotal = nowMs - dataSpecWrapper.startTimeMs;
                    // Reports the elapsed time since the transfer started, the total bytes so far
                    // and the length declared by the DataSpec, only at sample flushes.
                    downloadProgressListener.onDownloadProgress(downloadedTotal, dataSpecWrapper.transferedBytes, dataSpecWrapper.length);
                }
            }
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork) {
            return;
        }

        DataSpecWrapper dataSpecWrapper = transferObjects.get( new DataSpecWrapper(dataSpec) );
        if ( dataSpecWrapper != null ) {
            long nowMs = clock.elapsedRealtime();
            long sampleDurationMs = nowMs - dataSpecWrapper.lastSubmissionTimeMs;
            // Flushes any bytes left below the thresholds. A zero duration is skipped, which keeps
            // the estimator from getting a zero-length interval.
            if (sampleDurationMs > 0 && dataSpecWrapper.sampleBytes > 0) {
                pushSample(sampleDurationMs, dataSpecWrapper.sampleBytes, false);
            }

            // The entry is not removed here; removal waits for the streaming listener's
            // completion, cancel or error event.
            lastSegmentDownloadMs = nowMs - dataSpecWrapper.startTimeMs;
        }
    }

    private void pushSample(final long sampleDurationMs, final long sampleBytes, boolean x) {
        // Note the argument order: the estimator's push takes bytes first, then duration. Every
        // caller in this class passes false as the last flag.
        push(sampleBytes, sampleDurationMs, x);

        notifyEventListeners(sampleDurationMs, sampleBytes);
    }

    private void notifyEventListeners(final long sampleDurationMs, final long sampleBytes) {
        final long bitrateEstimate = getEstimateBps();

        // The duration is narrowed to int for the dispatcher, and the estimate is read after the
        // push so listeners see the updated value.
        eventDispatcher.bandwidthSample((int) sampleDurationMs, sampleBytes, bitrateEstimate);
    }

    @Nullable
    @Override
    public TransferListener getTransferListener() {
        // Returning this makes data sources that ask the meter for a listener deliver their
        // transfer callbacks to this instance.
        return this;
    }

    interface DownloadProgressListener {
        void onDownloadProgress(long downloadedMs, long downloadedBytes, long downloadLength);
    }

    /**
     * Collects the sample thresholds, which this class applies itself, and the estimator
     * parameters, which are passed by name to the superclass through a Configuration.
     */
    public static final class Builder {

        private static final int DEFAULT_PERCENTILE_WEIGHT = 2000;
        private static final float DEFAULT_PERCENTILE = 0.5F;
        private static final float DEFAULT_ALPHA = 0.4f;
        private static final long DEFAULT_MIN_SAMPLED_BYTES = 1024 * 256;
        private static final long DEFAULT_BITRATE_ESTIMATE = 500000;
        private static final float DEFAULT_ESTIMATE_FRACTION = 1;

        private int bytesThreshold = DEFAULT_THRESHOLD_BYTES;
        private int timeThresholdMs = DEFAULT_THRESHOLD_TIME_MS;

        @Nullable
        private DownloadProgressListener downloadProgressListener;

        @Nullable
        private PlayerController playerController;

        private int percentileWeight = DEFAULT_PERCENTILE_WEIGHT;
        private float percentile = DEFAULT_PERCENTILE;
        private float alpha = DEFAULT_ALPHA;
        private long minSampledBytes = DEFAULT_MIN_SAMPLED_BYTES;
        private long defaultBitrateEstimate = DEFAULT_BITRATE_ESTIMATE;
        private float estimateFraction = DEFAULT_ESTIMATE_FRACTION;

        public Builder setBytesThreshold(int bytesThreshold) {
            this.bytesThreshold = bytesThreshold;
            return this;
        }

        public Builder setTimeThresholdMs(int timeThresholdMs) {
            this.timeThresholdMs = timeThresholdMs;
            return this;
        }

        /**
         * How heavy is the weight of the percentile.
         * @param percentileWeight the percentile weight
         * @return this
         */
        public Builder setPercentileWeight(int percentileWeight) {
            this.percentileWeight = percentileWeight;
            return this;
        }

        /**
         * Which percentile is considered default.
         * @param percentile the percentile
         * @return this
         */
        public Builder setPercentile(float percentile) {
            this.percentile = percentile;
            return this;
        }

        /**
         * How heavy is the weight of most recent sample.
         * @param alpha the weight of the most recent sample
         * @return this
         */
        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setMinSampledBytes(long minSampledBytes) {
            this.minSampledBytes = minSampledBytes;
            return this;
        }

        public Builder setDefaultBitrateEstimate(long defaultBitrateEstimate) {
            this.defaultBitrateEstimate = defaultBitrateEstimate;
            return this;
        }

        public Builder setEstimateFraction(float estimateFraction) {
            this.estimateFraction = estimateFraction;
            return this;
        }

        public Builder setPlayerController(PlayerController playerController) {
            this.playerController = playerController;
            return this;
        }

        public Builder setDownloadProgressListener(@Nullable DownloadProgressListener downloadProgressListener) {
            this.downloadProgressListener = downloadProgressListener;
            return this;
        }

        public BranovexBandwidthMeter build() {
            Configuration config = new Configuration();
            // Values are stored as strings. For example, the defaults become "2000", "0.5", "0.4",
            // "262144", "500000" and "1.0".
            config.put("percentileWeight", String.valueOf(percentileWeight));
            config.put("percentile", String.valueOf(percentile));
            config.put("alpha", String.valueOf(alpha));
            config.put("minSampledBytes", String.valueOf(minSampledBytes));
            config.put("defaultBitrateEstimate", String.valueOf(defaultBitrateEstimate));
            config.put("estimateFraction", String.valueOf(estimateFraction));

            return new BranovexBandwidthMeter(config, bytesThreshold, timeThresholdMs, downloadProgressListener, playerController);
        }
    }

    private static class DataSpecWrapper {
        private final Uri uri;
        private final long position;
        private final long length;
        private final int type;
        private final int trackId;

        private long lastSubmissionTimeMs;
        private long sampleBytes;
        private long transferedBytes;
        private long startTimeMs;

        DataSpecWrapper(DataSpec dataSpec) {
            this.uri = dataSpec.uri;
            this.position = dataSpec.position;
            this.length = dataSpec.length;
            this.type = -1;
            this.trackId = -1;
        }

        DataSpecWrapper(DataSpec dataSpec, int type, int trackType) {
            this.uri = dataSpec.uri;
            this.position = dataSpec.position;
            this.length = dataSpec.length;
            this.type = type;
            this.trackId = trackType;
        }

        // Type and track id are not part of the identity.
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataSpecWrapper that = (DataSpecWrapper) o;

            // Position and length are compared in full, while hashCode truncates them to int. Two
            // keys can therefore share a hash yet differ, which only costs a collision.
            return position == that.position && length == that.length && uri.equals(that.uri);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + uri.hashCode();
            result = 31 * result + ((int) position);
            result = 31 * result + ((int) length);
            return result;
        }
    }
}
