package com.branovex.android.player;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * An override specify which renderer and renderer index should be selected by the track selector.
 */
public class TrackIndexOverride {

    public final int trackGroupIndex;
    public final int trackIndex;

    public TrackIndexOverride(int trackGroupIndex, int trackIndex) {
        this.trackGroupIndex = trackGroupIndex;
        this.trackIndex = trackIndex;
    }

    /**
     * Checks whether the given override is valid by checking whether the specified track group index is within range,
     * and if the track index within the track group is withing range.
     *
     * @param trackGroups the track groups, the override refers to.
     * @return true if both indices refer to a value which is within range. If one of those values is out of range, false is returned.
     */
    public boolean isValid(@NonNull TrackGroupArray trackGroups) {
        final boolean trackGroupIndexValid = this.trackGroupIndex >= 0 && this.trackGroupIndex < trackGroups.length;
        final boolean trackIndexValid;
        if (trackGroupIndexValid) {
            TrackGroup group = trackGroups.get(this.trackGroupIndex);
            // A null group counts as invalid and does not throw.
            if (group != null) {
                trackIndexValid = this.trackIndex >= 0 && this.trackIndex < group.length;
            } else {
                trackIndexValid = false;
            }
        } else {
            trackIndexValid = false;
        }
        return trackGroupIndexValid && trackIndexValid;
    }
}
