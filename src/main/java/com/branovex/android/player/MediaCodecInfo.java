/*
 * Holds a decoder's mime type and an optional codec name as an immutable value that can be passed
 * through a Parcel, and compares both fields for equality and hashing.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

/**
 * Lightweight holder for the mime type and the name of a decoder.
 */
public class MediaCodecInfo implements Parcelable {


    public static final Creator<MediaCodecInfo> CREATOR = new Creator<MediaCodecInfo>() {
        @Override
        public MediaCodecInfo createFromParcel(Parcel in) {
            return new MediaCodecInfo(in);
        }

        @Override
        public MediaCodecInfo[] newArray(int size) {
            return new MediaCodecInfo[size];
        }
    };

    /**
     * The underlying mime type of this codec
     */
    @NonNull
    public final String mimeType;

    /**
     * The name of the codec
     */
    @Nullable
    public final String codecName;

    public MediaCodecInfo(@NonNull String mimeType, @Nullable String codecName) {
        this.mimeType = mimeType;
        this.codecName = codecName;
    }

    /**
     * Reads the strings in the same order writeToParcel writes them, mimeType then codecName;
     * changing one order without the other would swap the two values.
     */
    protected MediaCodecInfo(Parcel in) {
        mimeType = in.readString();
        codecName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(codecName);
    }

    @Override
    public int hashCode() {
        // A null field adds 0, so objects that are equal by equals also get equal hashes.
        int result = 0;
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (codecName != null ? codecName.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaCodecInfo that = (MediaCodecInfo) o;

        // Util.areEqual treats two nulls as equal, which matches the null handling in hashCode.
        if (!Util.areEqual(mimeType, that.mimeType)) return false;
        return Util.areEqual(codecName, that.codecName);
    }
}
