package com.branovex.android.player.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.DashDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base model holding the indices that place a track in the player's list and in the source track
 * groups. -1 means the index is unknown.
 */
public class Track
{

    /**
     * Global, mutable locale for generated labels; null means the device default locale.
     */
    public static Locale LABEL_LOCALE = null;

    public static final int UNKNOWN_INDEX = -1;

    /**
     * The track index under which this format will appear.
     */
    private int trackIndex = -1;

    /**
     * Stores the original track index for the representation.
     */
    private int originalTrackIndex = -1;

    /**
     * Stores the original track-group index that contains the selected Representation.
     */
    private int originalGroupIndex = -1;

    /**
     * An array of IDs from other tracks that are also track trick modes
     * for this track.
     */
    @Nullable
    private int[] trickModeIds;

    /**
     * @hide
     */
    @Nullable
    private List<DashDescriptor> descriptors;

    /**
     * The index under which this format will appear.
     */
    public int getTrackIndex()
    {
        return this.trackIndex;
    }

    public void setTrackIndex( int trackIndex )
    {
        this.trackIndex = trackIndex;
    }

    /**
     * Gives the index of the representation in the {@link com.google.android.exoplayer2.source.TrackGroup}.
     */
    public int getOriginalTrackIndex()
    {
        return this.originalTrackIndex;
    }

    /**
     * @hide
     */
    public void setOriginalTrackIndex( int originalTrackIndex )
    {
        this.originalTrackIndex = originalTrackIndex;
    }

    /**
     * Gives the index of the representation in the
     * {@link com.google.android.exoplayer2.source.TrackGroupArray}.
     */
    public int getOriginalGroupIndex()
    {
        return this.originalGroupIndex;
    }

    /**
     * @hide
     */
    public void setOriginalGroupIndex( int originalGroupIndex )
    {
        this.originalGroupIndex = originalGroupIndex;
    }

    /**
     * Sets an array of IDs of other tracks that are also track trick modes
     * for this track.
     *
     * @hide
     */
    public void setTrickModeIds( @NonNull int[] trickModeIds )
    {
        this.trickModeIds = trickModeIds;
    }

    /**
     * Returns true if the given id is a trick mode for this track.
     *
     * @hide
     */
    public boolean isTrickModeTrack( int id )
    {
        boolean match = false;
        if(trickModeIds != null)
        {
            for (int i = 0; i < trickModeIds.length && !match; i++)
            {
                match = id == trickModeIds[i];
            }
        }
        return match;
    }

    /**
     * Covers only the three indices. Trick-mode IDs and descriptors are not part of equality or
     * the hash.
     */
    @Override
    public int hashCode()
    {
        int result = 0;
        result = 31 * result + (Integer.valueOf( this.trackIndex ).hashCode());
        result = 31 * result + (Integer.valueOf( this.originalTrackIndex ).hashCode());
        result = 31 * result + (Integer.valueOf( this.originalGroupIndex ).hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        Track other = (Track) obj;

        return this.trackIndex == other.trackIndex
                && this.originalTrackIndex == other.originalTrackIndex
                && this.originalGroupIndex == other.originalGroupIndex;
    }

    /**
     * @hide
     */
    public void addDescriptor( @NonNull DashDescriptor descriptor )
    {
        if(descriptors == null)
        {
            descriptors = new ArrayList<>();
        }

        descriptors.add( descriptor );
    }

    @Nullable
    public List<DashDescriptor> getDescriptors()
    {
        return this.descriptors;
    }

    /**
     * @hide
     */
    public void setDescriptors( @Nullable List<DashDescriptor> descriptors )
    {
        this.descriptors = descriptors;
    }

}
