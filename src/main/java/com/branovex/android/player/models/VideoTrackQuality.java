/*
 * Holds the properties of one encoded rendition of a video track (bitrate, size, frame rate,
 * codecs, MIME type), together with indices that locate it in the player's track groups.
 * VideoTrack.addQuality sorts its list with compareTo, which puts the highest bitrate first, and
 * then overwrites each quality's trackIndex with its position in the list. A quality is created
 * from an ExoPlayer Format or from a bare bitrate, matched back against a Format with
 * matchesFormat, turned into a new video Format with getFormat, and passed between components as a
 * Parcelable.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

/**
 * Represents an individual track quality of a {@link VideoTrack}.
 *
 * @noinspection unused
 */
public class VideoTrackQuality implements Comparable<VideoTrackQuality>, Parcelable
{

    @Nullable
    private String id;
    /**
     * Format.NO_VALUE marks a numeric property as unknown until the constructor or a setter fills
     * it in.
     */
    private int bitrate = Format.NO_VALUE;
    private int width = Format.NO_VALUE;
    private int height = Format.NO_VALUE;

    private float frameRate = Format.NO_VALUE;
    private float maxPlayoutRate = Format.NO_VALUE;

    @Nullable
    private String codecs;
    @Nullable
    private String mimeType;
    @Nullable
    private String label;

    /**
     * The video track index under which this format will appear.
     */
    private int trackIndex = Track.UNKNOWN_INDEX;
    /**
     * Stores the original track index for this representation.
     */
    private int originalTrackIndex = Track.UNKNOWN_INDEX;

    private int originalGroupIndex = Track.UNKNOWN_INDEX;

    public VideoTrackQuality( int bitrate )
    {
        this.bitrate = bitrate;
    }

    /**
     * Copies every descriptive field from the format except the playout rate, which is always
     * reset to NO_VALUE. The label is assigned directly rather than through a setter.
     */
    public VideoTrackQuality( @NonNull Format format )
    {
        this( format.bitrate );
        this.label = format.label;
        setId( format.id );
        setWidth( format.width );
        setHeight( format.height );
        setCodecs( format.codecs );
        setFrameRate( format.frameRate );
        setMaxPlayoutRate( Format.NO_VALUE );
        setMimeType( format.sampleMimeType );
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

    public int getBitrate()
    {
        return bitrate;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth( int width )
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight( int height )
    {
        this.height = height;
    }

    public float getFrameRate()
    {
        return frameRate;
    }

    public void setFrameRate( float frameRate )
    {
        this.frameRate = frameRate;
    }

    public float getMaxPlayoutRate()
    {
        return maxPlayoutRate;
    }

    public void setMaxPlayoutRate( float maxPlayoutRate )
    {
        this.maxPlayoutRate = maxPlayoutRate;
    }

    @Nullable
    public String getCodecs()
    {
        return codecs;
    }

    public void setCodecs( @Nullable String codecs )
    {
        this.codecs = codecs;
    }

    @Nullable
    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType( @Nullable String mimeType )
    {
        this.mimeType = mimeType;
    }

    public int getTrackIndex()
    {
        return trackIndex;
    }

    public void setTrackIndex( int index )
    {
        this.trackIndex = index;
    }

    public int getOriginalTrackIndex()
    {
        return originalTrackIndex;
    }

    public void setOriginalTrackIndex( int originalTrackIndex )
    {
        this.originalTrackIndex = originalTrackIndex;
    }

    public int getOriginalGroupIndex()
    {
        return this.originalGroupIndex;
    }

    public void setOriginalGroupIndex( int originalGroupIndex )
    {
        this.originalGroupIndex = originalGroupIndex;
    }

    /**
     * True when bitrate, size, frame rate and codecs equal the format's values and no playout rate
     * has been set. The MIME check passes either on an equal sample MIME type or whenever the
     * format's container type is the HLS playlist type application/x-mpegURL. Example: a quality
     * built from format F matches F unless setMaxPlayoutRate was called afterwards.
     */
    public boolean matchesFormat( @NonNull Format format )
    {
        return this.bitrate == format.bitrate
                && this.width == format.width
                && this.height == format.height
                && this.frameRate == format.frameRate
                && this.maxPlayoutRate == Format.NO_VALUE
                && Util.areEqual( this.codecs, format.codecs )
                && ( Util.areEqual( this.mimeType, format.sampleMimeType )
                || "application/x-mpegURL".equals( format.containerMimeType ) );
    }

    /**
     * Builds a new video sample Format with an empty id that carries only the MIME type, codecs,
     * bitrate, size and frame rate. The label, id, playout rate and the other positional arguments
     * are left as null or NO_VALUE.
     */
    @NonNull
    public Format getFormat()
    {
        return Format.createVideoSampleFormat( "", // id
                this.mimeType, // mimeType
                this.codecs, // codecs
                this.bitrate, // bitrate
                Format.NO_VALUE,
                this.width, // width
                this.height, // height
                this.frameRate, // frameRate
                null,
                Format.NO_VALUE,
                Format.NO_VALUE,
                null,
                Format.NO_VALUE,
                null,
                null
        );
    }

    /**
     * Example: with no label, a width of 1280 and a height of 720 give "1280 x 720". If neither
     * size was ever set, the result is "-1 x -1".
     */
    public String getLabel()
    {
        if (this.label != null && !this.label.isEmpty())
        {
            return this.label;
        }
        return width + " x " + height;
    }

    @Override
    public int compareTo( @NonNull VideoTrackQuality another )
    {
        // Reverses the natural order so that larger bitrates sort first. Example: this 1000000
        // against another 2500000 gives 1500000, a positive result, which places this after the
        // other.
        return another.bitrate - bitrate;
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        // The label and the three index fields are left out of both hashCode and equals. Two
        // qualities describing the same rendition therefore compare equal whatever their position
        // or display name.
        result = 31 * result + (Integer.valueOf( this.bitrate ).hashCode());
        result = 31 * result + (Integer.valueOf( this.width ).hashCode());
        result = 31 * result + (Integer.valueOf( this.height ).hashCode());
        result = 31 * result + (Float.valueOf( this.frameRate ).hashCode());
        result = 31 * result + (Float.valueOf( this.maxPlayoutRate ).hashCode());
        result = 31 * result + (this.codecs != null ? this.codecs.hashCode() : 0);
        result = 31 * result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals( @Nullable Object obj )
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        // The cast cannot fail, because the getClass check above has already ruled out any other
        // type.
        VideoTrackQuality other = (VideoTrackQuality) obj;

        return this.bitrate == other.bitrate
                && this.width == other.width
                && this.height == other.height
                && this.frameRate == other.frameRate
                && this.maxPlayoutRate == other.maxPlayoutRate
                && Util.areEqual( this.codecs, other.codecs )
                && Util.areEqual( this.mimeType, other.mimeType )
                && Util.areEqual( this.id, other.id );
    }

    @Override
    public String toString()
    {
        // Lists the fields used by equals; the label and the indices are not printed.
        return "VideoTrackQuality {"
                + "bitrate = " + bitrate
                + ", width = " + width +
                ", height = " + height +
                ", frameRate = " + frameRate +
                ", maxPlayoutRate = " + maxPlayoutRate +
                ", codecs = " + codecs +
                ", mimeType = " + mimeType +
                ", id = " + id +
                '}';
    }

    /**
     * Reads values in the same order writeToParcel writes them. A change to either side must be
     * mirrored on the other, or later fields pick up the wrong data.
     */
    protected VideoTrackQuality( Parcel in )
    {
        this.bitrate = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.frameRate = in.readFloat();
        this.maxPlayoutRate = in.readFloat();
        this.codecs = in.readString();
        this.mimeType = in.readString();
        this.label = in.readString();
        this.trackIndex = in.readInt();
        this.originalTrackIndex = in.readInt();
        this.originalGroupIndex = in.readInt();
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( this.bitrate );
        dest.writeInt( this.width );
        dest.writeInt( this.height );
        dest.writeFloat( this.frameRate );
        dest.writeFloat( this.maxPlayoutRate );
        dest.writeString( this.codecs );
        dest.writeString( this.mimeType );
        dest.writeString( this.label );
        dest.writeInt( this.trackIndex );
        dest.writeInt( this.originalTrackIndex );
        dest.writeInt( this.originalGroupIndex );
    }

    @Override
    public int describeContents()
    {
        // Nothing written holds file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<VideoTrackQuality> CREATOR = new Parcelable.Creator<VideoTrackQuality>()
    {
        @Override
        public VideoTrackQuality createFromParcel( Parcel source )
        {
            return new VideoTrackQuality( source );
        }

        @Override
        public VideoTrackQuality[] newArray( int size )
        {
            return new VideoTrackQuality[size];
        }
    };
}
