/*
 * Holds the settings of one thumbnail track and turns them into urls. getAbsoluteUrl resolves a
 * sideloaded url against the content url, and getSegmentUrl maps a grid image index to a DASH
 * segment through the stored representation. Callers fill the track through its setters before
 * use, and getSegmentUrl returns nothing until a representation is set. Parcelling writes the
 * scalar fields as three arrays that the creator reads back by position, so the two must change
 * together.
 */
package com.branovex.android.player.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

/**
 * A thumbnail track: sideloaded (a url to a BIF, VTT or JPG grid; type 0 lets the extension tell,
 * 1 JPG, 2 VTT, 3 BIF) or an image adaptation set of a DASH manifest (a segment template of grid
 * images, gridWidth x gridHeight thumbnails per image, one image per templateDuration seconds).
 * Parcelled without the DASH format and representation.
 */
public class ThumbnailDataTrack extends Track implements Parcelable {
    /**
     * Set only through the Format constructor; no setter replaces it.
     */
    @Nullable private Format format;
    @Nullable private String url;
    private int type;
    private long timeMs;
    /**
     * Grid sizes default to 1 by 1, one thumbnail per image, until set.
     */
    private int gridWidth = 1;
    private int gridHeight = 1;
    private boolean sideloaded;
    /**
     * enableCache starts true and preserveCache false; both are carried through the parcel.
     */
    private boolean enableCache = true;
    private boolean preserveCache;
    private long periodStartMs;
    private long periodDurationMs;
    /**
     * Segment number of the first grid image; getSegmentUrl adds the 1-based image index to it.
     */
    private long startSegmentNumber;
    private long templateDuration;
    @Nullable private Representation.MultiSegmentRepresentation representation;

    public ThumbnailDataTrack() {
    }

    public ThumbnailDataTrack(@NonNull Format format) {
        this.format = format;
    }

    @Nullable public Format getFormat() { return format; }
    @Nullable public String getUrl() { return url; }
    public void setUrl(@Nullable String url) { this.url = url; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    /** Duration one thumbnail of a JPG grid covers. */
    public long getTimeMs() { return timeMs; }
    public void setTimeMs(long timeMs) { this.timeMs = timeMs; }
    public int getGridWidth() { return gridWidth; }
    public void setGridWidth(int gridWidth) { this.gridWidth = gridWidth; }
    public int getGridHeight() { return gridHeight; }
    public void setGridHeight(int gridHeight) { this.gridHeight = gridHeight; }
    public boolean isSideloaded() { return sideloaded; }
    public void setSideloaded(boolean sideloaded) { this.sideloaded = sideloaded; }
    public boolean isEnableCache() { return enableCache; }
    public boolean isPreserveCache() { return preserveCache; }
    public long getPeriodStartMs() { return periodStartMs; }
    public void setPeriodStartMs(long periodStartMs) { this.periodStartMs = periodStartMs; }
    public long getPeriodDurationMs() { return periodDurationMs; }
    public void setPeriodDurationMs(long periodDurationMs) { this.periodDurationMs = periodDurationMs; }
    public void setStartSegmentNumber(long startSegmentNumber) { this.startSegmentNumber = startSegmentNumber; }
    /** Seconds of media one grid image covers. */
    public long getTemplateDuration() { return templateDuration; }
    public void setTemplateDuration(long templateDuration) { this.templateDuration = templateDuration; }
    public void setRepresentation(@Nullable Representation.MultiSegmentRepresentation representation) { this.representation = representation; }

    /** True when the url has no scheme and is resolved against the content url. */
    public boolean isRelativeUrl() {
        // Uri.parse yields a null scheme for a bare path such as thumbs/grid.vtt, and a scheme for
        // any url that starts with one.
        return url != null && Uri.parse(url).getScheme() == null;
    }

    /** The url resolved against baseUrl when it is relative (the given url when this track has none). */
    @NonNull
    public String getAbsoluteUrl(@Nullable String baseUrl) {
        // Falls back to baseUrl when the track has no url; isRelativeUrl is then false, so baseUrl
        // comes back unresolved.
        String u = url != null ? url : baseUrl;
        // Throws only when both the track url and baseUrl are null.
        if (u == null) throw new IllegalStateException("Thumbnail track without url");
        if (baseUrl == null || !isRelativeUrl()) return u;
        // Example: baseUrl media/main.mpd with url thumbs/t.bif resolves to media/thumbs/t.bif.
        return com.google.android.exoplayer2.util.UriUtil.resolve(baseUrl, u);
    }

    /** The url of the fileIndex-th (from 1) grid image of a DASH thumbnail track. */
    @Nullable
    public Uri getSegmentUrl(int fileIndex) {
        // Null for any track that never got a representation, which includes every unparcelled
        // one.
        if (representation == null) return null;
        // fileIndex 1 maps to startSegmentNumber; with startSegmentNumber 5, fileIndex 3 asks for
        // segment 7, whose template url is then resolved against the representation's base url.
        return representation.getSegmentUrl(startSegmentNumber + fileIndex - 1).resolveUri(representation.baseUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // The position of each field in these arrays is the parcel format; createFromParcel reads
        // them back by the same indexes.
        dest.writeIntArray(new int[]{type, gridWidth, gridHeight});
        dest.writeLongArray(new long[]{timeMs, periodStartMs, periodDurationMs, startSegmentNumber, templateDuration});
        dest.writeBooleanArray(new boolean[]{sideloaded, enableCache, preserveCache});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThumbnailDataTrack> CREATOR = new Creator<ThumbnailDataTrack>() {
        @Override
        public ThumbnailDataTrack createFromParcel(Parcel in) {
            // Built with the empty constructor, so format and representation stay null.
            ThumbnailDataTrack t = new ThumbnailDataTrack();
            t.url = in.readString();
            int[] i = in.createIntArray();
            t.type = i[0]; t.gridWidth = i[1]; t.gridHeight = i[2];
            long[] l = in.createLongArray();
            t.timeMs = l[0]; t.periodStartMs = l[1]; t.periodDurationMs = l[2]; t.startSegmentNumber = l[3]; t.templateDuration = l[4];
            boolean[] b = in.createBooleanArray();
            t.sideloaded = b[0]; t.enableCache = b[1]; t.preserveCache = b[2];
            return t;
        }

        @Override
        public ThumbnailDataTrack[] newArray(int size) {
            return new ThumbnailDataTrack[size];
        }
    };
}
