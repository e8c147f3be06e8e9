/*
 * Carries the load-control limits as mutable public fields preset to ExoPlayer's
 * DefaultLoadControl values, so a caller changes only what it needs. apply copies one
 * configuration into another field by field. The parcel constructor and writeToParcel move the
 * same nine values in the same order. The Builder hands out copies rather than its own instance.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;

/** The buffer sizes and watermarks {@link BranovexLoadControl} plays with (ExoPlayer's defaults unless set). */
public final class BufferConfiguration implements Parcelable {
    public int bufferSegmentSize = C.DEFAULT_BUFFER_SEGMENT_SIZE;
    /**
     * Starts as C.LENGTH_UNSET rather than as a byte count.
     */
    public int bufferSizeBytes = C.LENGTH_UNSET;
    public int lowMediaTimeMs = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS;
    public int highMediaTimeMs = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS;
    public int minPlaybackStartMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS;
    public int minRebufferStartMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;
    public boolean prioritizeTimeOverSizeThresholds = DefaultLoadControl.DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
    /**
     * The only field without an ExoPlayer default; it starts false.
     */
    public boolean drainWhileCharging;
    public int backBufferDurationMs = DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS;

    public BufferConfiguration() {
    }

    /** Copies every value of another configuration into this one. */
    public void apply(@NonNull BufferConfiguration o) {
        // Every field is copied here. A field added to the class must also be added here, or apply
        // and the Builder's copies will drop it.
        bufferSegmentSize = o.bufferSegmentSize;
        bufferSizeBytes = o.bufferSizeBytes;
        lowMediaTimeMs = o.lowMediaTimeMs;
        highMediaTimeMs = o.highMediaTimeMs;
        minPlaybackStartMs = o.minPlaybackStartMs;
        minRebufferStartMs = o.minRebufferStartMs;
        prioritizeTimeOverSizeThresholds = o.prioritizeTimeOverSizeThresholds;
        drainWhileCharging = o.drainWhileCharging;
        backBufferDurationMs = o.backBufferDurationMs;
    }

    private BufferConfiguration(Parcel in) {
        // Reads in exactly the order that writeToParcel writes; a mismatch would shift every later
        // value into the wrong field.
        bufferSegmentSize = in.readInt();
        bufferSizeBytes = in.readInt();
        lowMediaTimeMs = in.readInt();
        highMediaTimeMs = in.readInt();
        minPlaybackStartMs = in.readInt();
        minRebufferStartMs = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, so any non-zero value reads back as
        // true.
        prioritizeTimeOverSizeThresholds = in.readInt() != 0;
        drainWhileCharging = in.readInt() != 0;
        backBufferDurationMs = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bufferSegmentSize);
        dest.writeInt(bufferSizeBytes);
        dest.writeInt(lowMediaTimeMs);
        dest.writeInt(highMediaTimeMs);
        dest.writeInt(minPlaybackStartMs);
        dest.writeInt(minRebufferStartMs);
        dest.writeInt(prioritizeTimeOverSizeThresholds ? 1 : 0);
        dest.writeInt(drainWhileCharging ? 1 : 0);
        dest.writeInt(backBufferDurationMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BufferConfiguration> CREATOR = new Creator<BufferConfiguration>() {
        @Override
        public BufferConfiguration createFromParcel(Parcel in) {
            return new BufferConfiguration(in);
        }

        @Override
        public BufferConfiguration[] newArray(int size) {
            return new BufferConfiguration[size];
        }
    };

    public static final class Builder {
        private final BufferConfiguration config = new BufferConfiguration();

        @NonNull
        public BufferConfiguration get() {
            // A fresh copy is made on each get, so changing the returned object never alters the
            // builder's settings or earlier results.
            BufferConfiguration c = new BufferConfiguration();
            c.apply(config);
            return c;
        }
    }
}
