/*
 * Holds the three retry limits as immutable fields and turns them into a new RetryCounter on
 * demand, so one configuration can serve many loads. The values travel through Android parcels in
 * a fixed int, long, long order and compare by value, so two separately built configurations with
 * the same limits are equal.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.RetryCounter;

/** How often and how patiently a failed manifest or segment load is retried. */
public class RetryConfiguration implements Parcelable {
    /**
     * Copies the counter library's own VOD defaults, so this preset holds whatever
     * RetryCounter.DEFAULT_VOD holds when the class loads.
     */
    public static final RetryConfiguration DEFAULT_VOD_CONFIGURATION = new RetryConfiguration(
            RetryCounter.DEFAULT_VOD.maxAttempts, RetryCounter.DEFAULT_VOD.baseDelayMs, RetryCounter.DEFAULT_VOD.maxDelayMs);

    public final int maxAttempts;
    public final long baseDelayMs;
    public final long maxDelayMs;

    public RetryConfiguration(int maxAttempts, long baseDelayMs, long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.baseDelayMs = baseDelayMs;
        this.maxDelayMs = maxDelayMs;
    }

    /** A fresh counter for one load. */
    @NonNull
    public RetryCounter toCounter() {
        // Built on each call, so no counter is handed out twice.
        return new RetryCounter(maxAttempts, baseDelayMs, maxDelayMs);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxAttempts);
        dest.writeLong(baseDelayMs);
        dest.writeLong(maxDelayMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RetryConfiguration)) return false;
        RetryConfiguration r = (RetryConfiguration) o;
        return maxAttempts == r.maxAttempts && baseDelayMs == r.baseDelayMs && maxDelayMs == r.maxDelayMs;
    }

    @Override
    public int hashCode() {
        // Example: maxAttempts 3, baseDelayMs 1000 and maxDelayMs 5000 give 31 * (93 + 1000) +
        // 5000 = 38883 before the cast to int.
        return (int) (31 * (31 * maxAttempts + baseDelayMs) + maxDelayMs);
    }

    public static final Creator<RetryConfiguration> CREATOR = new Creator<RetryConfiguration>() {
        @Override
        public RetryConfiguration createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the int, long, long
            // order that writeToParcel uses.
            return new RetryConfiguration(in.readInt(), in.readLong(), in.readLong());
        }

        @Override
        public RetryConfiguration[] newArray(int size) {
            return new RetryConfiguration[size];
        }
    };
}
