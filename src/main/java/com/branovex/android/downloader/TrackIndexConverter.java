/*
 * For example, toCompositeIndex(3, 5) is 196613, and the arithmetic shift and the short cast
 * restore 3 and 5. Both halves round-trip, -1 included, for values from -32768 to 32767.
 */
package com.branovex.android.downloader;

/** Packs a track group index and a track index into one int (group in the high 16 bits). */
public final class TrackIndexConverter {
    private TrackIndexConverter() {}

    public static int toCompositeIndex(int trackGroupIndex, int trackIndex) {
        return (trackGroupIndex << 16) | (trackIndex & 0xFFFF);
    }

    public static int toTrackGroupFromCompositeIndex(int compositeIndex) {
        return compositeIndex >> 16;
    }

    public static int toTrackFromCompositeIndex(int compositeIndex) {
        return (short) (compositeIndex & 0xFFFF);
    }
}
