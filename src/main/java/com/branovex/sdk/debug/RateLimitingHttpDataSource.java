package com.branovex.sdk.debug;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;

import java.util.List;
import java.util.Map;

/**
 * Throttles an HttpDataSource by sleeping in read() and, for large reads that would need a long
 * wait, handing the data back in smaller pieces spread over time.
 */
class RateLimitingHttpDataSource implements HttpDataSource {

    private static final String TAG = "RateLimit";
    private static final long MAX_DELAY = 500;
    @NonNull
    private final HttpDataSource delegate;
    @NonNull
    private RateLimiter rateLimiter;
    private RateLimitTransferListener listener;

    private final Clock clock;

    private long totalBytesRead;

    /**
     * When sending chunked we need a bigger cache
     */
    private byte[] delayCache = new byte['\u2000'];
    private int delayCacheSize;
    private int delayChunks;
    private int delayChunksSize;
    private int delayChunksOffset;


    private static final long MILLIS_PER_SECOND = 1000;
    /** Delay size is used here to avoid excessive delaying */
    private static final int MIN_DELAY_BYTES = 1024;
    /**
     * If chunk download takes more then this time we split the chunk to smaller ones
     * that are handed out one by one with a delay in between.
     */
    private static final long CHUNK_DELAY = 500;


    RateLimitingHttpDataSource(@NonNull HttpDataSource delegate, @NonNull RateLimiter rateLimiter, RateLimitTransferListener listener) {
        this.delegate = delegate;
        this.rateLimiter = rateLimiter;
        this.listener = listener;
        clock = Clock.DEFAULT;
    }

    /**
     * Returns rate per milliseconds.
     * Fractions are lost as we want this to be a long number.
     */
    private long getRatePerMillis() {
        return rateLimiter.getLimit() / MILLIS_PER_SECOND;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        this.listener.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        totalBytesRead = 0;
        long open = delegate.open(dataSpec);
        listener.fireStartEvents();
        return open;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        // Pending delayed data is served first; a fresh network read happens only after the cache
        // has been emptied.
        int delayResponse = createDelayChunkResponse(buffer, offset, readLength);
        if (delayResponse >= 0) return delayResponse;

        int numBytes = delegate.read(buffer, offset, readLength);
        boolean immediateFire = true; // will be false when delay should be applied

        if (numBytes > 0) {
            // Delay is computed as if this read had already been counted, so the wait covers these
            // bytes as well.
            long totalBytes = totalBytesRead + numBytes;
            long delay = getDelayTime(totalBytes);
            // this is mainly to avoid too much wait around when downloading e.g. index files initially etc
            // or if segments fit in to our limit.
            if (delay <= MAX_DELAY) {
                immediateFire = maybeDelay(delay);
            } else if (numBytes > MIN_DELAY_BYTES) {
                // delay the chunk!
                if (delayCache.length < numBytes) {
                    delayCache = new byte[numBytes];
                }
                System.arraycopy(buffer, offset, delayCache, 0, numBytes);
                delayCacheSize = numBytes;
                delayChunksOffset = 0;
                // For example a 1800 ms delay gives 3 chunks, and 3000 bytes become 1000-byte
                // pieces. A delay of at least 500 ms here keeps this value at one or more.
                delayChunks = (int) (delay / CHUNK_DELAY);
                delayChunksSize = numBytes / delayChunks;
                if (delayChunksSize == 0) {
                    Log.e(TAG, "Rate limit chunk size 0. Can not delay this!");
                } else {
                    listener.prepareDelayedChunkEvents();
                    return createDelayChunkResponse(buffer, offset, readLength);
                }
            }
            totalBytesRead += numBytes;
            maybeResetCounters();
        }

        // fire these after if needed.
        if (immediateFire) {
            listener.fireBytesEvents();
        }

        return numBytes;
    }

    /**
     * Starts giving delayed chunks.
     * Returns number of bytes read
     */
    private int createDelayChunkResponse(byte[] buffer, int offset, int readLength) {
        // While a read length is known, each piece is capped to both the chunk size and the
        // caller's buffer space.
        int bytesToRead = Math.min(delayChunksSize, delayCacheSize - delayChunksOffset);
        if (readLength > 0) {
            bytesToRead = Math.min(readLength, bytesToRead);
        }
        if (bytesToRead > 0) {
            System.arraycopy(delayCache, delayChunksOffset, buffer, offset, bytesToRead);
            totalBytesRead += bytesToRead;
            delayChunks--;
            delayChunksOffset += bytesToRead;
            // Each piece sleeps for at most CHUNK_DELAY, and the bytes event is forwarded only if
            // that sleep was not interrupted.
            if (maybeDelay(Math.min(CHUNK_DELAY, getDelayTime(totalBytesRead)))) {
                listener.fireDelayedChunkEvent(bytesToRead);
            }
            maybeResetCounters();
            return bytesToRead;
        }
        return -1;
    }

    // periodically reset
    private void maybeResetCounters() {
        // After 128 KiB the counter and reference time are reset, so the rate is measured over a
        // recent window rather than the whole transfer.
        if (totalBytesRead >= 2 * 64 * 1024) {
            totalBytesRead = 0;
            listener.openTimeMs = clock.elapsedRealtime();
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        totalBytesRead = 0;
        delegate.close();
        // Clearing the chunk size makes the next read skip leftover delayed data.
        delayChunksSize = 0; // otherwise we consider this delayed chunk
        listener.fireEndEvents();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        delegate.setRequestProperty(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        delegate.clearRequestProperty(name);
    }

    @Override
    public void clearAllRequestProperties() {
        delegate.clearAllRequestProperties();
    }

    @Override
    public int getResponseCode() {
        return delegate.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return delegate.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return delegate.getUri();
    }

    private boolean maybeDelay(long delay) {
        if (delay <= 0) {
            return true;
        }
        try {
            // Each sleep is capped at MAX_DELAY regardless of the computed delay.
            Thread.sleep(Math.min(delay, MAX_DELAY));
        } catch (InterruptedException e) {
            Log.w(TAG, "Download delay interrupted");
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    /**
     * As we can not easily force a bandwidth limit for our downloader, we need to strangle this here.
     *
     * The thing here is to avoid overloading the bandwidth limit set to this source.
     */
    private long getDelayTime(long totalBytes) {

        long ratePerMillis = getRatePerMillis();
        if (ratePerMillis <= 0) {
            return 0;
        }
        if (totalBytes <= 0) {
            return 0;
        }

        // time since the transfer was opened or the counters were last reset
        double elapsedTimeMs = clock.elapsedRealtime() - listener.openTimeMs;
        // This simplifies to bits/rate - elapsed. At 1000 bits per ms with 100000 bytes after 500
        // ms, the result is 800000/1000 - 500 = 300 ms. Zero elapsed time gives a non-finite
        // intermediate.
        double requiredTimeToTransferAtRateMs = (totalBytes * 8 /* to bits */) / (ratePerMillis * elapsedTimeMs);
        return (long) (requiredTimeToTransferAtRateMs * elapsedTimeMs - elapsedTimeMs);
    }
}
