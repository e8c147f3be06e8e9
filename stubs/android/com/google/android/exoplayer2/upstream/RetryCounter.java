/*
 * Stand-in for RetryCounter of the vendor's ExoPlayer 2.9.6 fork (not served; 2.14.2 has no such
 * type), written from the SDK's callers: counts the attempts of a load and gives the back-off
 * delay before the next one.
 */
package com.google.android.exoplayer2.upstream;

public final class RetryCounter {
    /** Three attempts, 1 s doubling up to 5 s, for on-demand streams. */
    public static final RetryCounter DEFAULT_VOD = new RetryCounter(3, 1000, 5000);
    /** Unlimited attempts, 1 s doubling up to 5 s, for live streams. */
    public static final RetryCounter DEFAULT_LIVE = new RetryCounter(Integer.MAX_VALUE, 1000, 5000);

    public final int maxAttempts;
    public final long baseDelayMs;
    public final long maxDelayMs;
    private int currentAttempt;

    public RetryCounter(int maxAttempts, long baseDelayMs, long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.baseDelayMs = baseDelayMs;
        this.maxDelayMs = maxDelayMs;
    }

    public boolean hasMoreAttempts() {
        return currentAttempt < maxAttempts;
    }

    public int getCurrentAttempt() {
        return currentAttempt;
    }

    /** Counts one more attempt and returns the delay in ms to wait before it. */
    public long attempt() {
        long delay = currentAttempt == 0 ? 0 : Math.min(maxDelayMs, baseDelayMs << Math.min(30, currentAttempt - 1));
        currentAttempt++;
        return delay;
    }

    public void reset() {
        currentAttempt = 0;
    }
}
