/*
 * Holds an immutable catch-up mode and its thresholds, parcelled field by field. The no-argument
 * form disables catch-up, with zero thresholds and a 1x coefficient.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a live stream that fell behind its edge catches up: not at all, by playing faster
 * ({@link Type#SPEED}, speedCoefficient) or by seeking ({@link Type#SEEK}) once more than
 * upperTimeThresholdMs is buffered ahead; speed returns to 1x at lowerTimeThresholdMs.
 */
public final class CatchupConfiguration implements Parcelable {
    public enum Type { NONE, SPEED, SEEK }

    /**
     * writeToParcel calls ordinal() on this field, so a null type fails when the object is
     * parcelled.
     */
    public final Type type;
    public final long upperTimeThresholdMs;
    public final long lowerTimeThresholdMs;
    public final float speedCoefficient;

    public CatchupConfiguration() {
        this(Type.NONE, 0, 0, 1f);
    }

    public CatchupConfiguration(Type type, long upperTimeThresholdMs, long lowerTimeThresholdMs, float speedCoefficient) {
        this.type = type;
        this.upperTimeThresholdMs = upperTimeThresholdMs;
        this.lowerTimeThresholdMs = lowerTimeThresholdMs;
        this.speedCoefficient = speedCoefficient;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The mode travels as its enum ordinal, so reordering or inserting Type constants changes
        // what a parcelled value reads back as.
        dest.writeInt(type.ordinal());
        dest.writeLong(upperTimeThresholdMs);
        dest.writeLong(lowerTimeThresholdMs);
        dest.writeFloat(speedCoefficient);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CatchupConfiguration> CREATOR = new Creator<CatchupConfiguration>() {
        @Override
        public CatchupConfiguration createFromParcel(Parcel in) {
            // Type.values() is indexed by that ordinal, and an ordinal outside the enum throws
            // ArrayIndexOutOfBoundsException. The remaining reads follow the long, long, float
            // write order because the arguments are evaluated left to right.
            return new CatchupConfiguration(Type.values()[in.readInt()], in.readLong(), in.readLong(), in.readFloat());
        }

        @Override
        public CatchupConfiguration[] newArray(int size) {
            return new CatchupConfiguration[size];
        }
    };
}
