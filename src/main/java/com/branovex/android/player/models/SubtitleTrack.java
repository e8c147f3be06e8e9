/*
 * Describes one subtitle track for the player. Its data either comes from an ExoPlayer Format or
 * is filled in by setters for a sideloaded file. It adds language, MIME type, name, id, url and a
 * sideloaded flag to the index fields held by Track. getLabel picks the text shown for the track,
 * and toString returns that same text. equals and hashCode extend Track's index comparison with
 * the six mutable fields but leave the Format out.
 */
package com.branovex.android.player.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.LanguageUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * @noinspection unused
 */
public class SubtitleTrack extends Track
{
    @Nullable private final Format format;

    private String language;
    private String mimeType;
    private String name;
    private String id;
    private String url;
    private boolean sideloaded;

    public SubtitleTrack()
    {
        format = null;
    }

    /**
     * Copies the id, sample MIME type and language from the format, and keeps the format itself
     * for getLabel and getFormat. Name, url and the sideloaded flag stay unset.
     */
    public SubtitleTrack( @NonNull Format format )
    {
        this.format = format;
        setId( format.id );
        setMimeType( format.sampleMimeType );
        setLanguage( format.language );
    }

    @Nullable
    public Format getFormat()
    {
        return format;
    }

    @Nullable
    public String getLanguage()
    {
        return language;
    }

    public void setLanguage( @Nullable String language )
    {
        this.language = language;
    }

    /**
     * @hide
     */
    public void setSideloaded( boolean sideloaded )
    {
        this.sideloaded = sideloaded;
    }

    public boolean getSideloaded()
    {
        return this.sideloaded;
    }

    @Nullable
    public String getName()
    {
        return name;
    }

    public void setName( @Nullable String name )
    {
        this.name = name;
    }

    @Nullable
    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType( String mimeType )
    {
        this.mimeType = mimeType;
    }

    @Nullable
    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    /**
     * Falls back in this order: a non-empty format label, then a non-empty name, then the
     * language's display name, and finally "Unknown". An empty name is skipped, but an empty
     * language string still goes to the locale lookup.
     */
    public String getLabel()
    {
        // First check for a label value carried by the format
        if (this.format != null && this.format.label != null && !this.format.label.isEmpty())
        {
            return this.format.label;
        }

        if (name != null && !name.isEmpty())
        {
            return this.name;
        }

        if (language != null)
        {
            final Locale locale = LanguageUtils.fromString( this.language );
            // Track.LABEL_LOCALE is one static value shared by all tracks. When it is null, the
            // name is given in the device's default locale; otherwise it is given in the chosen
            // locale, so setting it changes every subtitle label.
            if (LABEL_LOCALE == null)
            {
                return locale.getDisplayLanguage();
            }
            return locale.getDisplayLanguage( LABEL_LOCALE );
        }
        else
        {
            return "Unknown";
        }
    }

    /**
     * Returns the URL for a sideloaded track. Null if no such exists.
     *
     * @return Nullable url of the side-loaded subtitle
     * @hide
     */
    @Nullable
    public String getUrl()
    {
        return this.url;
    }

    /**
     * @hide
     */
    public void setUrl( @Nullable String url )
    {
        this.url = url;
    }


    @Override
    public String toString()
    {
        return getLabel();
    }

    @Override
    public int hashCode()
    {
        // Starts from Track's hash of the three indices, which keeps the hash in step with equals,
        // since equals also checks them through super.equals.
        int result = super.hashCode();
        result = 31 * result + ( Boolean.valueOf( this.sideloaded ).hashCode());
        result = 31 * result + ( this.language != null ? this.language.hashCode() : 0 );
        result = 31 * result + ( this.mimeType != null ? this.mimeType.hashCode() : 0 );
        result = 31 * result + ( this.name != null ? this.name.hashCode() : 0 );
        result = 31 * result + ( this.id != null ? this.id.hashCode() : 0 );
        result = 31 * result + ( this.url != null ? this.url.hashCode() : 0 );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (!super.equals( obj ))
        {
            return false;
        }
        // The cast cannot fail, because Track.equals has already returned false unless obj is of
        // exactly this class.
        SubtitleTrack other = (SubtitleTrack) obj;

        return this.sideloaded == other.sideloaded
                && Util.areEqual( this.language, other.language )
                && Util.areEqual( this.mimeType, other.mimeType )
                && Util.areEqual( this.name, other.name )
                && Util.areEqual( this.id, other.id )
                && Util.areEqual( this.url, other.url );
    }
}
