/*
 * Holds an immutable DASH UTCTiming scheme and value with a force flag, and moves them through a
 * parcel in write order.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

/** A DASH UTCTiming element to use instead of (or, with force, over) the manifest's own. */
public final class CustomUtcTimingElement implements Parcelable {
    public final String schemeIdUri;
    public final String value;
    public final boolean force;

    public CustomUtcTimingElement(String schemeIdUri, String value, boolean force) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.force = force;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so a missing scheme or value
        // survives the round trip as null.
        dest.writeString(schemeIdUri);
        dest.writeString(value);
        dest.writeInt(force ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomUtcTimingElement> CREATOR = new Creator<CustomUtcTimingElement>() {
        @Override
        public CustomUtcTimingElement createFromParcel(Parcel in) {
            // The arguments evaluate left to right, matching the string, string, int write order;
            // any non-zero int reads back as force.
            return new CustomUtcTimingElement(in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public CustomUtcTimingElement[] newArray(int size) {
            return new CustomUtcTimingElement[size];
        }
    };
}
