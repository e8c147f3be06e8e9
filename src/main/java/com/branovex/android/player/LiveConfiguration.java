/*
 * Mutable live settings held in public fields, copied by apply and parcelled in a fixed order. The
 * two nested objects are Parcelable themselves and are written through their own creators, so a
 * null timing element survives the round trip.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Live stream settings: edge latency (-1: the manifest's), DASH timing and catch-up. */
public final class LiveConfiguration implements Parcelable {
    public int liveEdgeLatencyMs = -1;
    public boolean snapToSegmentStart = true;
    /**
     * Zero by default, like timesyncSafetyMs.
     */
    public long availabilityStartTimeOffsetOverwriteMs;
    public long timesyncSafetyMs;
    /**
     * -1 by default, like liveEdgeLatencyMs.
     */
    public long minManifestUpdatePeriodMs = -1;
    @Nullable public CustomUtcTimingElement customUtcTimingElement;
    /**
     * Starts as the no-catch-up default.
     */
    @NonNull public CatchupConfiguration catchupConfiguration = new CatchupConfiguration();

    public LiveConfiguration() {
    }

    /** Copies every value of another configuration into this one. */
    public void apply(@NonNull LiveConfiguration o) {
        liveEdgeLatencyMs = o.liveEdgeLatencyMs;
        snapToSegmentStart = o.snapToSegmentStart;
        availabilityStartTimeOffsetOverwriteMs = o.availabilityStartTimeOffsetOverwriteMs;
        timesyncSafetyMs = o.timesyncSafetyMs;
        minManifestUpdatePeriodMs = o.minManifestUpdatePeriodMs;
        // The two nested objects are shared, not copied. Their fields are final, so neither
        // configuration can alter them through the other.
        customUtcTimingElement = o.customUtcTimingElement;
        catchupConfiguration = o.catchupConfiguration;
    }

    private LiveConfiguration(Parcel in) {
        // Reads in the order that writeToParcel writes; a change to one side must be made to the
        // other.
        liveEdgeLatencyMs = in.readInt();
        snapToSegmentStart = in.readInt() != 0;
        availabilityStartTimeOffsetOverwriteMs = in.readLong();
        timesyncSafetyMs = in.readLong();
        minManifestUpdatePeriodMs = in.readLong();
        // Each nested object is read with its own class's loader, so its CREATOR can be found.
        customUtcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        catchupConfiguration = in.readParcelable(CatchupConfiguration.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(liveEdgeLatencyMs);
        dest.writeInt(snapToSegmentStart ? 1 : 0);
        dest.writeLong(availabilityStartTimeOffsetOverwriteMs);
        dest.writeLong(timesyncSafetyMs);
        dest.writeLong(minManifestUpdatePeriodMs);
        dest.writeParcelable(customUtcTimingElement, flags);
        dest.writeParcelable(catchupConfiguration, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only the latency and the catch-up mode appear; the other fields are left out of the
        // text.
        return "LiveConfiguration{latency=" + liveEdgeLatencyMs + "ms, catchup=" + catchupConfiguration.type + "}";
    }

    public static final Creator<LiveConfiguration> CREATOR = new Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel in) {
            return new LiveConfiguration(in);
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };
}
