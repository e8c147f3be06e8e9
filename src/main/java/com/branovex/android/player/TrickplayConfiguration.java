/*
 * Holds the settings for fast playback: speed-up mode, speed, track preference, a bitrate cap,
 * whether audio stays on, and an optional fixed track. Instances come from the no-argument or full
 * constructor, from Builder, or from a Parcel, and all four fill the same six fields. The defaults
 * live in shared constants, so the no-argument constructor and a fresh Builder agree. Parcel
 * writing and reading must keep the same field order, and equals and hashCode cover all six
 * fields.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.util.Util;

public final class TrickplayConfiguration implements Parcelable {
    public enum SpeedupMode {
        DECODER,
        SEEK
    }

    /**
     * These defaults are shared by the no-argument constructor and Builder, so changing one
     * changes both.
     */
    private static final float DEFAULT_SPEED = 2f;
    private static final boolean DEFAULT_PREFER_TRICKPLAY_TRACKS = false;
    private static final int DEFAULT_MAX_TRACK_BITRATE = 0;
    private static final VideoTrackQuality DEFAULT_TRICKPLAY_TRACK = null;
    private static final TrickplayConfiguration.SpeedupMode DEFAULT_SPEEDUP_MODE = TrickplayConfiguration.SpeedupMode.DECODER;
    private static final boolean DEFAULT_KEEP_AUDIO_ENABLED = false;

    /**
     * Fields are public and mutable; since equals and hashCode read all of them, changing one
     * after the instance is stored in a hash-based collection leaves it filed under its old hash.
     */
    public TrickplayConfiguration.SpeedupMode speedupMode;

    public float speed;

    public boolean preferTrickPlayTracks;

    public int maxTrackBitrate;

    public boolean keepAudioEnabled;

    @Nullable
    public VideoTrackQuality trickplayTrack;

    public TrickplayConfiguration() {
        this(DEFAULT_SPEEDUP_MODE, DEFAULT_SPEED, DEFAULT_PREFER_TRICKPLAY_TRACKS, DEFAULT_KEEP_AUDIO_ENABLED, DEFAULT_MAX_TRACK_BITRATE, DEFAULT_TRICKPLAY_TRACK);
    }

    /**
     * Argument order differs from the field and parcel order: keepAudioEnabled comes before
     * maxTrackBitrate and trickplayTrack is last, and the two adjacent booleans would still
     * compile if swapped by mistake.
     */
    public TrickplayConfiguration(@NonNull TrickplayConfiguration.SpeedupMode speedupMode, float speed, boolean preferTrickPlayTracks, boolean keepAudioEnabled, int maxTrackBitrate, @Nullable VideoTrackQuality trickplayTrack) {
        this.speedupMode = speedupMode;
        this.speed = speed;
        this.preferTrickPlayTracks = preferTrickPlayTracks;
        this.keepAudioEnabled = keepAudioEnabled;
        this.maxTrackBitrate = maxTrackBitrate;
        this.trickplayTrack = trickplayTrack;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
     * later value.
     */
    protected TrickplayConfiguration(Parcel in) {
        // The stored ordinal indexes values(), so DECODER reads back from 0 and SEEK from 1, and a
        // number outside that range throws ArrayIndexOutOfBoundsException.
        speedupMode = TrickplayConfiguration.SpeedupMode.values()[in.readInt()];
        speed = in.readFloat();
        preferTrickPlayTracks = in.readByte() != 0;
        // The VideoTrackQuality class loader lets the nested parcelable be rebuilt; a track
        // written as null reads back as null.
        trickplayTrack = in.readParcelable(VideoTrackQuality.class.getClassLoader());
        maxTrackBitrate = in.readInt();
        keepAudioEnabled = in.readByte() != 0;
    }

    private TrickplayConfiguration(@NonNull TrickplayConfiguration.Builder builder) {
        this.speedupMode = builder.speedupMode;
        this.speed = builder.speed;
        this.preferTrickPlayTracks = builder.preferTrickPlayTracks;
        this.trickplayTrack = builder.trickplayTrack;
        this.maxTrackBitrate = builder.maxTrackBitrate;
        this.keepAudioEnabled = builder.keepAudioEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Storing the ordinal ties parcels to the declaration order of SpeedupMode; reordering its
        // constants changes which mode a stored number means.
        dest.writeInt(speedupMode.ordinal());
        dest.writeFloat(speed);
        // Booleans are written as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (preferTrickPlayTracks ? 1 : 0));
        dest.writeParcelable(trickplayTrack, flags);
        dest.writeInt(maxTrackBitrate);
        dest.writeByte((byte) (keepAudioEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<TrickplayConfiguration> CREATOR = new Creator<TrickplayConfiguration>() {
        @Override
        public TrickplayConfiguration createFromParcel(Parcel in) {
            return new TrickplayConfiguration(in);
        }

        @Override
        public TrickplayConfiguration[] newArray(int size) {
            return new TrickplayConfiguration[size];
        }
    };

    @Override
    public int hashCode() {
        // Combines the fields in the same order equals checks them, multiplying by 31 at each
        // step; boxed booleans add 1231 for true or 1237 for false, and a null trickplayTrack adds
        // 0.
        int result = 0;
        result = 31 * result + Integer.valueOf((speedupMode.ordinal())).hashCode();
        result = 31 * result + Float.valueOf(speed).hashCode();
        result = 31 * result + Boolean.valueOf(preferTrickPlayTracks).hashCode();
        result = 31 * result + (trickplayTrack != null ? trickplayTrack.hashCode() : 0);
        result = 31 * result + Integer.valueOf(maxTrackBitrate).hashCode();
        result = 31 * result + Boolean.valueOf(keepAudioEnabled).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrickplayConfiguration that = (TrickplayConfiguration) o;

        if (this.speedupMode != that.speedupMode) return false;
        if (this.speed != that.speed) return false;
        if (this.preferTrickPlayTracks != that.preferTrickPlayTracks) return false;
        // Util.areEqual treats two null tracks as equal and never calls equals on null.
        if (!Util.areEqual(this.trickplayTrack, that.trickplayTrack)) return false;
        if (this.maxTrackBitrate != that.maxTrackBitrate) return false;
        return this.keepAudioEnabled == that.keepAudioEnabled;
    }

    /**
     * Starts from the same defaults as the no-argument constructor; each setter returns this for
     * chaining.
     */
    public static final class Builder {
        private TrickplayConfiguration.SpeedupMode speedupMode = DEFAULT_SPEEDUP_MODE;

        private float speed = DEFAULT_SPEED;

        private boolean preferTrickPlayTracks = DEFAULT_PREFER_TRICKPLAY_TRACKS;

        private int maxTrackBitrate = DEFAULT_MAX_TRACK_BITRATE;

        private boolean keepAudioEnabled = DEFAULT_KEEP_AUDIO_ENABLED;

        @Nullable
        private VideoTrackQuality trickplayTrack = DEFAULT_TRICKPLAY_TRACK;

        public Builder() {
            // Nothing to do.
        }

        /**
         * Copies all six fields; trickplayTrack is assigned by reference, so both the source
         * configuration and the builder point at the same VideoTrackQuality.
         */
        public Builder(@NonNull TrickplayConfiguration trickplayConfiguration) {
            this.speedupMode = trickplayConfiguration.speedupMode;
            this.speed = trickplayConfiguration.speed;
            this.preferTrickPlayTracks = trickplayConfiguration.preferTrickPlayTracks;
            this.trickplayTrack = trickplayConfiguration.trickplayTrack;
            this.maxTrackBitrate = trickplayConfiguration.maxTrackBitrate;
            this.keepAudioEnabled = trickplayConfiguration.keepAudioEnabled;
        }

        @NonNull
        public TrickplayConfiguration.Builder speedupMode(@NonNull TrickplayConfiguration.SpeedupMode speedupMode) {
            this.speedupMode = speedupMode;
            return this;
        }

        @NonNull
        public TrickplayConfiguration.Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        @NonNull
        public TrickplayConfiguration.Builder preferTrickPlayTracks(boolean preferTrickPlayTracks) {
            this.preferTrickPlayTracks = preferTrickPlayTracks;
            return this;
        }

        @NonNull
        public TrickplayConfiguration.Builder trickplayTrack(@Nullable VideoTrackQuality quality) {
            this.trickplayTrack = quality;
            return this;
        }

        @NonNull
        public TrickplayConfiguration.Builder maxTrackBitrate(int maxTrackBitrate) {
            this.maxTrackBitrate = maxTrackBitrate;
            return this;
        }

        @NonNull
        public TrickplayConfiguration.Builder keepAudioEnabled(boolean enabled) {
            this.keepAudioEnabled = enabled;
            return this;
        }

        @NonNull
        public TrickplayConfiguration get() {
            // Each call builds a new instance from the builder's current values, so one builder
            // can produce several configurations, and later setter calls leave the ones already
            // built unchanged.
            return new TrickplayConfiguration(this);
        }
    }
}
