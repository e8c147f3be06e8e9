/*
 * Describes one externally supplied subtitle or thumbnail track as an immutable value that can be
 * passed between Android components as a Parcelable. Callers usually build it through
 * SubtitleBuilder or ThumbnailBuilder. Each builder fixes the Type, fills the fields the other
 * kind does not use (-1 for the thumbnail values on subtitles, null for language, label and kind
 * on thumbnails), and creates the track in get(). Parcelling writes and reads the nine fields in
 * one fixed order. equals and hashCode cover all nine, so equal tracks hash alike.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

/**
 * Contains details about sideloaded track.
 */
public class SideloadedTrack implements Parcelable {

    @NonNull
    public final Type trackType;
    @NonNull
    public final String url;
    @Nullable
    public final String mimeType;

    /**
     * Thumbnail-only values: SubtitleBuilder always stores -1 here, while ThumbnailBuilder passes
     * 0 for any of the three whose setter was never called.
     */
    public final long intervalMs; // Thumbnails
    public final long gridWidth; // Thumbnails
    public final long gridHeight; // Thumbnails

    @Nullable
    public final String language;
    @Nullable
    public final String label;
    @Nullable
    public final String kind;


    /**
     * Throws IllegalArgumentException for a null type or url, because the NonNull annotations are
     * not checked at runtime. Every other field may be null or take any number.
     */
    public SideloadedTrack(@NonNull Type trackType, @NonNull String url, @Nullable String mimeType, long intervalMs, long gridWidth, long gridHeight, @Nullable String language, @Nullable String label, @Nullable String kind) {
        if (trackType == null) {
            throw new IllegalArgumentException("Track type can't be null");
        }
        if (url == null) {
            throw new IllegalArgumentException("Url can't be null");
        }
        this.trackType = trackType;
        this.url = url;
        this.mimeType = mimeType;
        this.intervalMs = intervalMs;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.language = language;
        this.label = label;
        this.kind = kind;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. The enum type is restored through Java serialization.
     */
    protected SideloadedTrack(Parcel in) {
        this.trackType = (Type) in.readSerializable();
        this.url = in.readString();
        this.mimeType = in.readString();
        this.intervalMs = in.readLong();
        this.gridWidth = in.readLong();
        this.gridHeight = in.readLong();
        this.language = in.readString();
        this.label = in.readString();
        this.kind = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.trackType);
        dest.writeString(this.url);
        dest.writeString(this.mimeType);
        dest.writeLong(this.intervalMs);
        dest.writeLong(this.gridWidth);
        dest.writeLong(this.gridHeight);
        dest.writeString(this.language);
        dest.writeString(this.label);
        dest.writeString(this.kind);
    }

    @Override
    public int describeContents() {
        // Nothing written here holds file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<SideloadedTrack> CREATOR = new Creator<SideloadedTrack>() {
        @Override
        public SideloadedTrack createFromParcel(Parcel source) {
            return new SideloadedTrack(source);
        }

        @Override
        public SideloadedTrack[] newArray(int size) {
            return new SideloadedTrack[size];
        }
    };

    @Override
    public int hashCode() {
        int result = 0;
        // The type contributes through its ordinal, so reordering the Type constants changes hash
        // values but not equality.
        result = 31 * result + (Integer.valueOf(this.trackType.ordinal()).hashCode());
        result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
        result = 31 * result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
        result = 31 * result + (Long.valueOf(this.intervalMs).hashCode());
        result = 31 * result + (Long.valueOf(this.gridWidth).hashCode());
        result = 31 * result + (Long.valueOf(this.gridHeight).hashCode());
        result = 31 * result + (this.language != null ? this.language.hashCode() : 0);
        result = 31 * result + (this.label != null ? this.label.hashCode() : 0);
        result = 31 * result + (this.kind != null ? this.kind.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SideloadedTrack other = (SideloadedTrack) obj;

        // The type is compared by identity, which is exact for enum constants. The strings go
        // through Util.areEqual, which treats two nulls as equal.
        return this.trackType == other.trackType
                && Util.areEqual(this.url, other.url)
                && Util.areEqual(this.mimeType, other.mimeType)
                && this.intervalMs == other.intervalMs
                && this.gridWidth == other.gridWidth
                && this.gridHeight == other.gridHeight
                && Util.areEqual(this.language, other.language)
                && Util.areEqual(this.label, other.label)
                && Util.areEqual(this.kind, other.kind);
    }

    public enum Type
    {
        SUBTITLE,
        THUMBNAIL
    }

    /**
     * Self-typed base builder: T is the concrete subclass, so url and mimeType can be chained
     * together with that subclass's own setters. The private constructor lets only classes nested
     * in SideloadedTrack extend it.
     */
    public static abstract class Builder<T extends Builder>
    {
        protected String url;
        protected String mimeType;

        private Builder()
        {
        }

        public T url(String url)
        {
            this.url = url;
            // Returns the builder cast to T for the two concrete builders, and null for any other
            // subclass.
            return this instanceof SubtitleBuilder
                    || this instanceof ThumbnailBuilder
                    ? (T) this : null;
        }

        public T mimeType(String mimeType)
        {
            this.mimeType = mimeType;
            return (T) this;
        }

        /**
         * Defers to the subclass. A url that was never set reaches the constructor as null and
         * makes it throw.
         */
        public SideloadedTrack get()
        {
            return createTrack();
        }

        protected abstract SideloadedTrack createTrack();
    }

    public static final class SubtitleBuilder extends Builder<SubtitleBuilder>
    {
        private String language;
        private String label;
        private String kind;

        public SubtitleBuilder()
        {
        }

        public SubtitleBuilder language(String language)
        {
            this.language = language;
            return this;
        }

        public SubtitleBuilder label(String label)
        {
            this.label = label;
            return this;
        }

        public SubtitleBuilder kind(String kind)
        {
            this.kind = kind;
            return this;
        }

        protected SideloadedTrack createTrack()
        {
            // Example: new SubtitleBuilder().url(u).language("en").get() yields a SUBTITLE track
            // with a null mimeType and -1 for the interval and both grid sizes.
            return new SideloadedTrack(SideloadedTrack.Type.SUBTITLE, url, mimeType, -1, -1, -1, language, label, kind);
        }
    }

    public static final class ThumbnailBuilder extends Builder<ThumbnailBuilder>
    {
        private long gridWidth;
        private long gridHeight;
        private long intervalMs;

        public ThumbnailBuilder()
        {
        }

        public ThumbnailBuilder gridWidth(long gridWidth)
        {
            this.gridWidth = gridWidth;
            return this;
        }

        public ThumbnailBuilder gridHeight(long gridHeight)
        {
            this.gridHeight = gridHeight;
            return this;
        }

        public ThumbnailBuilder intervalMs(long intervalMs)
        {
            this.intervalMs = intervalMs;
            return this;
        }

        protected SideloadedTrack createTrack()
        {
            // Subtitle-only fields are always null for thumbnails, so two thumbnail tracks are
            // equal when url, mime type and the three numbers match.
            return new SideloadedTrack(SideloadedTrack.Type.THUMBNAIL, url, mimeType, intervalMs, gridWidth, gridHeight, null, null, null);
        }
    }
}
