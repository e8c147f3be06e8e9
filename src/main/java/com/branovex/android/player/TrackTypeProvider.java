package com.branovex.android.player;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.Format;

/**
 * This class is responsible in providing information for a track or a track group.
 */
public abstract class TrackTypeProvider {
    /**
     * Returned by getTrackType when the type of a format cannot be determined.
     */
    public static final int TYPE_UNDEFINED = 0;

    /**
     * Gets the track type for the given track group.
     *
     * @param rendererType The type of the renderer the group was created for.
     * @param trackGroup   The track group.
     * @return The type of all the tracks within the group.
     */
    public abstract int getGroupType(int rendererType, int trackGroup);

    /**
     * Gets the type of the given track.
     *
     * @param format the track format to be analyzed.
     * @return The type of the track. TYPE_UNDEFINED if the type could not be determined.
     */
    public abstract int getTrackType(@NonNull Format format);

    /**
     * Returns the weight of the track type.
     *
     * @param trackType the type for which the weight should be returned.
     * @return the weight or -1 in case unknown or no weight matters.
     */
    public abstract float getTrackTypeWeight(int trackType);

    /**
     * Whether the two track types overlap or not. Order does not matter.
     *
     * @param type1 the first type to be compared.
     * @param type2 the second type to be compared.
     * @return true in case they are overlapping or may potentially overlap, false otherwise.
     */
    public abstract boolean typesOverlap(int type1, int type2);
}
