package com.branovex.android.player.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.AudioCapabilitiesManager;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.utils.Codecs;
import com.branovex.utils.LanguageUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * This class represents an audio track received through the manifest.
 */

public class AudioTrack extends Track {


    @Nullable
    private String name;
    private final int bitrate;
    @Nullable
    private String id;
    /**
     * Numeric fields start at Format.NO_VALUE, so a track built only from a bitrate reports them
     * as unknown.
     */
    private float audioSamplingRate = Format.NO_VALUE;
    private int audioChannels = Format.NO_VALUE;
    @Nullable
    private String codecs;
    @Nullable
    private String language;
    @Nullable
    private String mimeType;
    @Nullable
    private String label;


    /**
     * -1 means unknown duration; setDurationUs maps every negative input to this value.
     */
    private long durationUs = -1L;

    public AudioTrack(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * The label comes only from the format here and has no setter, so tracks built from a bitrate
     * alone never have one.
     */
    public AudioTrack(long durationUs, @NonNull Format format) {
        this(format.bitrate);

        label = format.label;
        setDurationUs(durationUs);
        setAudioSamplingRate(format.sampleRate);
        setCodecs(format.codecs);
        setLanguage(format.language);
        setAudioChannels(format.channelCount);
        setMimeType(format.sampleMimeType);
        setId(format.id);
    }

    /**
     * @return the bitrate of the track to identify it
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * @return the duration of the current track in microseconds 1000 * 1000 us = 1 sec
     */
    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        if (durationUs < 0) {
            durationUs = -1L;
        }
        this.durationUs = durationUs;
    }

    /**
     * @return The mime type of the current track
     */
    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(@Nullable String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @return the id of the audio track used by the library
     */
    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    /**
     * @return The number of audio channels the track supports. Example (2 = stereo)
     */
    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }


    /**
     * @return the language of the current track or {@code null} if it is unknown
     */
    @Nullable
    public String getLanguage() {
        return language;
    }

    public void setLanguage(@Nullable String language) {
        this.language = language;
    }

    /**
     * @return The audio sampling rate of the track
     */
    public float getAudioSamplingRate() {
        return audioSamplingRate;
    }

    public void setAudioSamplingRate(float audioSamplingRate) {
        this.audioSamplingRate = audioSamplingRate;
    }

    /**
     * @return a string containing the codings of the audio tracks as specified by RFC 6381 which can be null otherwise
     */
    @Nullable
    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(@Nullable String codecs) {
        this.codecs = codecs;
    }

    /**
     * @return the manifest defined name of the current track. If not defined {@code null} is returned
     */
    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Returns a suitable name to display for this track. If the {@link AudioTrack} has a label,
     * it is returned. Otherwise if the <code>Name</code> is set that is returned.
     * If neither is set, the display name of the language is returned, or the codec name
     * if no language is set.
     *
     * @return a name that is suitable to display for the current {@link AudioTrack}.
     */
    public String getLabel() {

        if (label != null && !label.isEmpty()) {
            return label;
        }

        if (name != null && !name.isEmpty()) {
            return name;
        }


        // First the lang
        if (language != null) {
            // get the description by looking at the language
            Locale result = LanguageUtils.fromString(language);

            // Now check if we have a locale that we want results in
            if (LABEL_LOCALE == null) {
                // With no override locale, the language name is shown in the device's default
                // locale.
                return result.getDisplayLanguage();
            } else {
                // Get the name of the language in the other locale
                return result.getDisplayLanguage(LABEL_LOCALE);
            }
        }

        // Last fallback when no label, name or language is set; the result can be null, which
        // toString turns into "Default".
        final String codecName = Codecs.getCodecName(codecs);

        return codecName;
    }

    /**
     * Either check in the chain is enough; isLocalDecoder can throw while querying the platform
     * codecs, so callers must handle DecoderQueryException.
     */
    public boolean isSupportedCodec() throws MediaCodecUtil.DecoderQueryException {
        return isValidAudio() || isPassthroughSupported() || isLocalDecoder();
    }


    /**
     * @return {@code DtsAudio} for DTS tracks, {@code Audio} otherwise.
     */
    public TrackRendererPlugin.Type getType() {
        // DTS variants go to the DtsAudio renderer type; PlayerModel numbers audio tracks
        // separately per type, so this choice affects track indices.
        final String exoPlayerMimeType = codecToMimeType(codecs);
        boolean isDtsTrack = "audio/vnd.dts".equalsIgnoreCase(exoPlayerMimeType)
            || "audio/vnd.dts.hd".equalsIgnoreCase(exoPlayerMimeType)
            || "audio/vnd.dts.hd;profile=lbr".equalsIgnoreCase(exoPlayerMimeType)
            || "audio/dts".equalsIgnoreCase(exoPlayerMimeType);
        if (isDtsTrack) {
            return TrackRendererPlugin.Type.DtsAudio;
        } else {
            return TrackRendererPlugin.Type.Audio;
        }
    }

    /**
     * @return True if, according to the audio capabilities, the content can be passed through
     */
    private boolean isPassthroughSupported() {
        // Capabilities may not be known yet; a null value means passthrough is reported as
        // unsupported.
        AudioCapabilities audioCapabilities = AudioCapabilitiesManager.getInstance(null).getAudioCapabilities();
        final String exoPlayerMimeType = codecToMimeType(codecs);

        return (audioCapabilities != null && audioCapabilities.supportsEncoding(Codecs.getEncodingForMimeType(exoPlayerMimeType)));
    }

    private boolean isValidAudio() {
        final String exoPlayerMimeType = codecToMimeType(codecs);
        return MimeTypes.isAudio(exoPlayerMimeType) && "audio/x-unknown".equals(exoPlayerMimeType);
    }

    private boolean isLocalDecoder() throws MediaCodecUtil.DecoderQueryException {
        // Is a decoder present on the system?
        final String exoPlayerMimeType = codecToMimeType(codecs);

        final boolean hasLocalDecoder = MediaCodecUtil.getDecoderInfo(exoPlayerMimeType, /* secure decoder */ false, false) != null;

        // Is the mime type listed as supported by a plug-in decoder?
        final boolean hasPluginDecoder = Codecs.PLUGIN_DECODER_SUPPORT.contains(exoPlayerMimeType);

        return hasLocalDecoder || hasPluginDecoder;
    }

    /**
     * Codecs with no mapping, including null, become "audio/x-unknown" so later lookups always get
     * a non-null mime type.
     */
    private String codecToMimeType(String codecs) {
        final String mimeType = Codecs.DASH_CODEC_TO_EXOPLAYER_MIMETYPE.get(codecs);
        if (mimeType == null || mimeType.isEmpty()) {
            return "audio/x-unknown";
        } else {
            return mimeType;
        }
    }

    @Override
    public String toString() {
        String label = getLabel();
        if (label == null) {
            return "Default";
        } else {
            return label;
        }
    }

    /**
     * Unlike equals, this leaves durationUs out; that stays consistent because equal tracks still
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Integer.valueOf(bitrate).hashCode();
        result = 31 * result + Float.valueOf(audioSamplingRate).hashCode();
        result = 31 * result + Integer.valueOf(audioChannels).hashCode();
        result = 31 * result + Integer.valueOf(audioChannels).hashCode();
        result = 31 * result + (codecs != null ? codecs.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // The cast relies on super.equals having already rejected objects of another class.
        AudioTrack that = (AudioTrack) o;
        return this.bitrate == that.bitrate &&
            this.audioSamplingRate == that.audioSamplingRate &&
            this.audioChannels == that.audioChannels &&
            this.durationUs == that.durationUs &&
            Util.areEqual(this.codecs, that.codecs) &&
            Util.areEqual(this.language, that.language) &&
            Util.areEqual(this.mimeType, that.mimeType) &&
            Util.areEqual(this.name, that.name) &&
            Util.areEqual(this.id, that.id);
    }
}
