package com.branovex.android.player.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents a video track.
 * <p>
 * Every video track has a bunch of qualities, all of which represent the same media but with
 * different resolutions/bitrates. These are sorted by bitrate, highest first.
 * </p>
 *
 * @noinspection unused
 */
public class VideoTrack extends Track
{

    /**
     * List storing the elements we're managing here.
     */
    @NonNull
    private final List<VideoTrackQuality> qualities = new ArrayList<>();

    private long durationUs;
    @Nullable
    private String mimeType;
    @Nullable
    private String id;

    public VideoTrack()
    {
        this( -1 );

    }

    public VideoTrack( long durationUs )
    {
        setDurationUs( durationUs );
    }

    /**
     * Keeps the list sorted highest bitrate first and renumbers every quality's trackIndex by its
     * new position. Each add costs a full sort.
     */
    public void addQuality( @NonNull VideoTrackQuality videoTrackQuality )
    {
        this.qualities.add( videoTrackQuality );
        Collections.sort( this.qualities );
        for (int i = 0; i < this.qualities.size(); i++)
        {
            this.qualities.get( i ).setTrackIndex( i );
        }
    }

    /**
     * Sorted list of qualities that is read-only
     *
     * @return List of qualities.
     */
    public List<VideoTrackQuality> getQualities()
    {
        // Read-only view of the live list; it reflects qualities added later.
        return Collections.unmodifiableList( qualities );
    }

    /**
     * Returns the duration of video represented by this track, in microseconds.
     *
     * @return The duration value in microseconds, or -1 if the duration is unknown.
     */
    public long getDurationUs()
    {
        return durationUs;
    }

    public void setDurationUs( long durationUs )
    {
        // Any negative value means the duration is unknown
        this.durationUs = durationUs < 0 ? -1 : durationUs;
    }

    /**
     * The mime type of the clip.
     */
    @Nullable
    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType( @Nullable String mimeType )
    {
        this.mimeType = mimeType;
    }

    @Nullable
    public String getId()
    {
        return id;
    }

    public void setId( @Nullable String id )
    {
        this.id = id;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (Long.valueOf( this.durationUs ).hashCode());
        result = 31 * result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + this.qualities.hashCode();
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (!super.equals( obj ))
        {
            return false;
        }

        VideoTrack other = (VideoTrack) obj;
        if (this.durationUs != other.durationUs)
        {
            return false;
        }
        if (!Util.areEqual( this.mimeType, other.mimeType ))
        {
            return false;
        }
        if (!Util.areEqual( this.id, other.id ))
        {
            return false;
        }

        // Compare list content
        //noinspection SuspiciousToArrayCall
        VideoTrackQuality[] lList = this.qualities.toArray( new VideoTrackQuality[this.qualities.size()] );
        //noinspection SuspiciousToArrayCall
        VideoTrackQuality[] rList = other.qualities.toArray( new VideoTrackQuality[other.qualities.size()] );

        return Arrays.equals( lList, rList );
    }


}
