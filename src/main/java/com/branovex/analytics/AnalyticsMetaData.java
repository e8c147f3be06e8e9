/*
 * Carries per-playback analytics metadata: a live flag, a required asset id, an optional viewer
 * id, a duration and a free-form Bundle of extras. It is Parcelable, so writeToParcel and the
 * Parcel constructor must keep the same field order and types.
 */
package com.branovex.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnalyticsMetaData implements Parcelable {

    public static final Creator<AnalyticsMetaData> CREATOR = new Creator<AnalyticsMetaData>() {
        @Override
        public AnalyticsMetaData createFromParcel(Parcel in) {
            return new AnalyticsMetaData(in);
        }

        @Override
        public AnalyticsMetaData[] newArray(int size) {
            return new AnalyticsMetaData[size];
        }
    };
    public final boolean live;
    @NonNull
    public final String assetId;
    @Nullable
    public String viewerId;
    /**
     * Stays 0 until a caller sets it.
     */
    public int durationSeconds;
    public final Bundle extra;

    public AnalyticsMetaData(boolean live, @NonNull String assetId) {
        // The explicit check is needed because @NonNull is only an annotation and does not stop a
        // null at runtime.
        if (assetId == null) {
            throw new NullPointerException("NULL asset ID not permitted!");
        }
        this.live = live;
        this.assetId = assetId;
        this.extra = new Bundle();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and reordering either side
     * would misread every field after the change.
     */
    protected AnalyticsMetaData(Parcel in) {
        // A stored byte of 1 gives true; any other value gives false.
        live = in.readByte() == 1;
        assetId = in.readString();
        viewerId = in.readString();
        this.durationSeconds = in.readInt();
        // This class's loader is used to rebuild the Bundle's contents.
        this.extra = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeString(assetId);
        dest.writeString(viewerId);
        dest.writeInt(durationSeconds);
        dest.writeBundle(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
