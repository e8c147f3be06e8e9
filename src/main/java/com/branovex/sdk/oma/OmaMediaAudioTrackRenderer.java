/*
 * Plays one audio track by feeding MediaCodec output buffers into an ExoPlayer DefaultAudioSink,
 * and serves as the playback clock using the sink's position. Format checks choose between a
 * passthrough decoder, used when the sink can output the encoded stream directly, and regular
 * decoders. getDecoderInfos records that choice in passthroughEnabled, which configureCodec and
 * onOutputFormatChanged then read, so decoder selection must come before codec configuration.
 * Input format changes record the PCM encoding, channel count and encoder delay and padding, so
 * the sink can be configured once the codec reports its output format. Sink errors are posted to
 * the listener on the event handler before being rethrown as renderer exceptions.
 */
package com.branovex.sdk.oma;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.AudioTrackListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MediaClock;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Acts as both renderer and MediaClock: getMediaClock returns this object, so the player's
 * position comes from getPositionUs.
 */
@TargetApi(16)
final class OmaMediaAudioTrackRenderer extends OmaMediaTrackRenderer implements MediaClock,
        AudioSink.Listener {

    /**
     * Value returned by {@link AudioSink#getCurrentPositionUs(boolean)} when the position is not set.
     */
    /* package */ static final long END_OF_STREAM_POSITION_US = Long.MIN_VALUE;

    private static final String RAW_DECODER_NAME = "OMX.google.raw.decoder";

    /**
     * May be null, so every notify method checks both this and eventHandler before posting.
     */
    @Nullable
    private final AudioTrackListener eventListener;
    /**
     * Created in the constructor and released in onDisabled; all decoded output and position
     * queries go through it.
     */
    private final AudioSink audioSink;

    /**
     * Zero means tunneling is off; onEnabled chooses enableTunnelingV21 or disableTunneling from
     * this value.
     */
    private int tunnelingAudioSessionId;

    /**
     * When true, the next sink position is taken even if it moves backwards; set after a seek
     * reset and by the sink's discontinuity callback, and cleared once a position is read.
     */
    private boolean allowPositionDiscontinuity;
    /**
     * Recomputed for each codec in configureCodec and read in onOutputFormatChanged.
     */
    private boolean codecNeedsDiscardChannelsWorkaround;
    private boolean passthroughEnabled;
    /**
     * -1 means no output buffer is partly written; otherwise it holds the index whose position and
     * limit were already set, so a retry keeps the advanced position.
     */
    private int lastBufferIndex;
    /**
     * Non-null only while a passthrough codec is configured; it keeps the encoded MIME type so the
     * sink encoding can be derived from it.
     */
    private MediaFormat passthroughMediaFormat;
    /**
     * The fields from here on come from the latest input format and are used when the sink is
     * configured.
     */
    private int pcmEncoding;
    private int channelCount;
    private int encoderDelay;
    private int encoderPadding;

    /**
     * Last reported position, which never decreases unless allowPositionDiscontinuity is set.
     */
    private long currentPositionUs;

    /**
     * Creates a renderer with no DRM session, playable clear samples and no event delivery.
     */
    public OmaMediaAudioTrackRenderer(MediaCodecSelector mediaCodecSelector) {
        this(mediaCodecSelector, null, true);
    }

    public OmaMediaAudioTrackRenderer(MediaCodecSelector mediaCodecSelector,
                                            OmaDrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys) {
        this(mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, null, null);
    }

    public OmaMediaAudioTrackRenderer(MediaCodecSelector mediaCodecSelector, Handler eventHandler,
                                      AudioTrackListener eventListener) {
        this(mediaCodecSelector, null, true, eventHandler, eventListener);
    }

    public OmaMediaAudioTrackRenderer(MediaCodecSelector mediaCodecSelector,
                                            OmaDrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                            Handler eventHandler, AudioTrackListener eventListener) {
        // Delegates with null audio capabilities and stream type 3.
        this(mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys, eventHandler,
                eventListener, null, 3);
    }

    public OmaMediaAudioTrackRenderer(
            MediaCodecSelector mediaCodecSelector,
            OmaDrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys,
            Handler eventHandler,
            AudioTrackListener eventListener,
            AudioCapabilities audioCapabilities,
            int streamType) {
        super(C.TRACK_TYPE_AUDIO, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys,
                eventHandler, eventListener);
        this.eventListener = eventListener;
        // No extra audio processors are added, so output goes to the sink as the codec produced
        // it.
        audioSink = new DefaultAudioSink(audioCapabilities, new AudioProcessor[0]);
        // Sink callbacks for discontinuities and underruns come back to this object.
        audioSink.setListener(this);
        tunnelingAudioSessionId = 0;
    }

    /**
     * Combines adaptive, tunneling and format-support flags. Non-audio gives
     * FORMAT_UNSUPPORTED_TYPE; passthrough is reported as handled. Otherwise only the first listed
     * decoder is checked, so 48000 Hz with 8 channels on a decoder that supports 2 channels gives
     * FORMAT_EXCEEDS_CAPABILITIES.
     */
    @Override
    protected int supportsFormat(MediaCodecSelector mediaCodecSelector, Format format)
            throws MediaCodecUtil.DecoderQueryException {
        String mimeType = format.sampleMimeType;
        if (!MimeTypes.isAudio(mimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        // Tunneling support is decided by API level alone.
        int tunnelingSupport = Util.SDK_INT >= 21 ? TUNNELING_SUPPORTED : TUNNELING_NOT_SUPPORTED;
        if (allowPassthrough(format.channelCount, mimeType)
                && mediaCodecSelector.getPassthroughDecoderInfo() != null) {
            return ADAPTIVE_NOT_SEAMLESS | tunnelingSupport | FORMAT_HANDLED;
        } else {
            List<MediaCodecInfo> audioDecoderInfos = mediaCodecSelector.getDecoderInfos(mimeType, format.codecs,
                    false);
            if (audioDecoderInfos.isEmpty()) {
                return FORMAT_UNSUPPORTED_SUBTYPE;
            }
            MediaCodecInfo audioDecoderInfo = audioDecoderInfos.get(0);
            // Below API 21 the capability queries are not used, so the decoder counts as capable;
            // a NO_VALUE rate or channel count also passes.
            boolean decoderCapable = Util.SDK_INT < 21
                    || ((format.sampleRate == Format.NO_VALUE
                    || audioDecoderInfo.isAudioSampleRateSupportedV21(format.sampleRate))
                    && (format.channelCount == Format.NO_VALUE
                    || audioDecoderInfo.isAudioChannelCountSupportedV21(format.channelCount)));
            int formatSupport = decoderCapable ? FORMAT_HANDLED : FORMAT_EXCEEDS_CAPABILITIES;
            return ADAPTIVE_NOT_SEAMLESS | tunnelingSupport | formatSupport;
        }
    }

    /**
     * Sets passthroughEnabled as a side effect. configureCodec reads it later, so this must run
     * first for each codec.
     */
    @NonNull
    @Override
    protected List<MediaCodecInfo> getDecoderInfos(MediaCodecSelector mediaCodecSelector,
                                                   Format format, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException {
        if (allowPassthrough(format.channelCount, format.sampleMimeType)) {
            MediaCodecInfo passthroughDecoderInfo = mediaCodecSelector.getPassthroughDecoderInfo();
            if (passthroughDecoderInfo != null) {
                passthroughEnabled = true;
                return Collections.singletonList(passthroughDecoderInfo);
            }
        }
        this.passthroughEnabled = false;
        return super.getDecoderInfos(mediaCodecSelector, format, requiresSecureDecoder);
    }

    /**
     * Returns whether encoded audio passthrough for an input format should be allowed.
     *
     * @param channelCount The format channel count.
     * @param mimeType     The format sample MIME type.
     */
    protected boolean allowPassthrough(int channelCount, String mimeType) {
        // Maps the MIME type to an encoding and asks the sink whether it can output that encoding
        // at this channel count.
        return audioSink.supportsOutput(channelCount, MimeTypes.getEncoding(mimeType));
    }

    /**
     * The workaround flag is computed from the codec name before configuring. A passthrough codec
     * is configured with the raw MIME type, and the encoded type is then restored in the saved
     * format.
     */
    @Override
    protected void configureCodec(MediaCodecInfo codecInfo, MediaFormat format) {
        String codecMimeType = format.getString(MediaFormat.KEY_MIME);
        codecNeedsDiscardChannelsWorkaround = codecNeedsDiscardChannelsWorkaround(codecInfo.name);
        if (passthroughEnabled) {
            // Override the MIME type used to configure the codec if we are using a passthrough decoder.
            format.setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_RAW);
            codec_configure(format, null, null, 0);
            // The restored MIME type lets onOutputFormatChanged pass the encoded format, not PCM,
            // to the sink.
            format.setString(MediaFormat.KEY_MIME, codecMimeType);
            passthroughMediaFormat = format;
        } else {
            codec_configure(format, null, null, 0);
            passthroughMediaFormat = null;
        }
    }

    @Override
    protected void onInputFormatChanged(Format format) throws ExoPlaybackException {
        super.onInputFormatChanged(format);
        // Non-raw input is decoded by the codec to 16-bit PCM, so that encoding is assumed; raw
        // input keeps its own encoding.
        pcmEncoding = MimeTypes.AUDIO_RAW.equals(format.sampleMimeType)
                ? format.pcmEncoding : C.ENCODING_PCM_16BIT;
        channelCount = format.channelCount;
        // Missing delay or padding counts as 0, so the sink trims nothing.
        encoderDelay = format.encoderDelay != Format.NO_VALUE ? format.encoderDelay : 0;
        encoderPadding = format.encoderPadding != Format.NO_VALUE ? format.encoderPadding : 0;
    }

    /**
     * In passthrough the codec's reported format is replaced by the saved format; otherwise the
     * recorded PCM encoding is used with the codec's channel count and sample rate.
     */
    @Override
    protected void onOutputFormatChanged(MediaFormat format) throws ExoPlaybackException {
        MediaFormat passthroughMediaFormat = this.passthroughMediaFormat;
        int encoding;
        if (passthroughMediaFormat != null) {
            encoding = MimeTypes.getEncoding(passthroughMediaFormat.getString(MediaFormat.KEY_MIME));
            format = passthroughMediaFormat;
        } else {
            encoding = pcmEncoding;
        }
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int[] channelMap = null;
        // When the workaround codec reports 6 channels for input with fewer, the map keeps the
        // first N; for stereo input the map is {0, 1}.
        if (codecNeedsDiscardChannelsWorkaround && channelCount == 6
                && this.channelCount < 6) {
            channelMap = new int[this.channelCount];
            for (int i = 0; i < this.channelCount; i++) {
                channelMap[i] = i;
            }
        }
        try {
            // Buffer size 0 lets the sink pick its own size.
            audioSink.configure(encoding, channelCount, sampleRate, 0, channelMap,
                    encoderDelay, encoderPadding);
        } catch (AudioSink.ConfigurationException e) {
            // The listener is told before the exception ends playback.
            notifyAudioTrackConfigurationError(e);
            throw ExoPlaybackException.createForRenderer(e, getIndex());
        }
    }

    @Override
    protected void onCodecInitialized(String name, long initializedTimestampMs,
                                      long initializationDurationMs) {}

    @Override
    public void onPositionDiscontinuity() {
        allowPositionDiscontinuity = true;
    }

    /**
     * The superclass runs first; tunneling is then set on the sink before playback starts.
     */
    @Override
    protected void onEnabled(boolean joining) throws ExoPlaybackException {
        super.onEnabled(joining);
        if (tunnelingAudioSessionId != 0) {
            audioSink.enableTunnelingV21(tunnelingAudioSessionId);
        } else {
            audioSink.disableTunneling();
        }
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
        super.onPositionReset(positionUs, joining);
        // Reset drops audio queued in the sink. lastBufferIndex -1 makes the next buffer get fresh
        // bounds, and the discontinuity flag lets the position jump backwards after a seek.
        audioSink.reset();
        currentPositionUs = positionUs;
        allowPositionDiscontinuity = true;
        lastBufferIndex = -1;
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        audioSink.play();
    }

    @Override
    protected void onStopped() {
        // Pauses the sink before the superclass stops.
        audioSink.pause();
        super.onStopped();
    }

    @Override
    protected void onDisabled() {
        // The finally block makes the superclass disable and the counter update run even if
        // release throws.
        try {
            audioSink.release();
        } finally {
            super.onDisabled();
            decoderCounters.ensureUpdated();
        }
    }

    @Override
    public boolean isEnded() {
        // Ended only once the codec side has ended and the sink has played out everything queued.
        return super.isEnded() && !audioSink.hasPendingData();
    }

    @Override
    public boolean isReady() {
        // Queued sink audio keeps the renderer ready even when the codec has no output.
        return audioSink.hasPendingData() || super.isReady();
    }

    @Override
    public long getPositionUs() {
        // If the position is 1,000,000 us and the sink reports 990,000 with no discontinuity
        // allowed, 1,000,000 is kept; after a seek reset any value is accepted once.
        long newCurrentPositionUs = audioSink.getCurrentPositionUs(isEnded());
        // When the sink has no position, the previous value is returned unchanged.
        if (newCurrentPositionUs != END_OF_STREAM_POSITION_US) {
            currentPositionUs = allowPositionDiscontinuity ? newCurrentPositionUs
                    : Math.max(currentPositionUs, newCurrentPositionUs);
            allowPositionDiscontinuity = false;
        }
        return currentPositionUs;
    }

    @Override
    public PlaybackParameters setPlaybackParameters(PlaybackParameters playbackParameters) {
        return audioSink.setPlaybackParameters(playbackParameters);
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return audioSink.getPlaybackParameters();
    }

    /**
     * Returns true when the buffer was released to the codec, and false when it must be offered
     * again later.
     */
    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs,
                                          MediaCodec.BufferInfo bufferInfo, int bufferIndex,
                                          boolean shouldSkip)
            throws ExoPlaybackException {
        if (passthroughEnabled && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Discard output buffers from the passthrough (raw) decoder containing codec specific data.
            codec_releaseOutputBuffer(bufferIndex, false);
            return true;
        }

        // Skipped buffers are released unplayed; handleDiscontinuity lets the sink realign
        // timestamps of the buffers after the gap.
        if (shouldSkip) {
            codec_releaseOutputBuffer(bufferIndex, false);
            decoderCounters.skippedOutputBufferCount++;
            audioSink.handleDiscontinuity();
            return true;
        }

        try {
            ByteBuffer buffer = codec_getOutputBuffer(bufferIndex);
            // First attempt after a release or reset: the buffer is limited to the bytes the codec
            // wrote.
            if (this.lastBufferIndex == -1) {
                this.lastBufferIndex = bufferIndex;
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
            }

            // Bounds are applied only when the index differs from the previous call or the previous
            // buffer was fully consumed. A buffer the
            // sink only partly consumed is retried with its advanced position, so its data is not
            // written twice.
            if (this.lastBufferIndex != bufferIndex) {
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                this.lastBufferIndex = bufferIndex;
            }

            // handleBuffer returns true only once the whole buffer is consumed; only then is it
            // released and the index cleared.
            if (audioSink.handleBuffer(buffer, bufferInfo.presentationTimeUs)) {
                codec_releaseOutputBuffer(bufferIndex, false);
                this.lastBufferIndex = -1;
                decoderCounters.renderedOutputBufferCount++;
                return true;
            }
        } catch (AudioSink.WriteException e) {
            notifyAudioTrackWriteError(e);
            throw ExoPlaybackException.createForRenderer(e, getIndex());
        } catch (AudioSink.InitializationException e) {
            notifyAudioTrackInitializationError(e);
            throw ExoPlaybackException.createForRenderer(e, getIndex());
        }
        // The sink is full, so the same index is retried on a later call with its position kept.
        return false;
    }

    @Override
    protected void renderToEndOfStream() throws ExoPlaybackException {
        try {
            // Plays out the sink's remaining data after the codec hits end of stream; a write
            // failure is reported and rethrown.
            audioSink.playToEndOfStream();
        } catch (AudioSink.WriteException e) {
            notifyAudioTrackWriteError(e);
            throw ExoPlaybackException.createForRenderer(e, getIndex());
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Volume arrives as a Float and attributes as AudioAttributes; other message types go to
        // the superclass.
        switch (messageType) {
            case C.MSG_SET_VOLUME:
                audioSink.setVolume((Float) message);
                break;
            case C.MSG_SET_AUDIO_ATTRIBUTES:
                AudioAttributes audioAttributes = (AudioAttributes) message;
                audioSink.setAudioAttributes(audioAttributes);
                break;
            default:
                super.handleMessage(messageType, message);
                break;
        }
    }

    @Override
    public MediaClock getMediaClock() {
        return this;
    }

    // AudioSink.Listener implementation.

    @Override
    public void onAudioSessionId(int audioSessionId) {
    }

    /**
     * Posts the underrun details to the listener on the event handler's thread; nothing is sent
     * when either is null.
     */
    @Override
    public void onUnderrun(final int bufferSize, final long bufferSizeMs,
                           final long elapsedSinceLastFeedMs) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onAudioSinkUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
                }
            });
        }
    }

    /**
     * All conditions must hold: SDK below 24, an exact codec name, an exact manufacturer string
     * and one of three device-name prefixes.
     */
    private static boolean codecNeedsDiscardChannelsWorkaround(String codecName) {
        // Only the Samsung AAC decoder on a few devices before API 24 needs the workaround.
        return Util.SDK_INT < 24 && "OMX.SEC.aac.dec".equals(codecName)
                && "samsung".equals(Util.MANUFACTURER)
                && (Util.DEVICE.startsWith("zeroflte") || Util.DEVICE.startsWith("herolte")
                || Util.DEVICE.startsWith("heroqlte"));
    }

    /**
     * This helper and the two that follow post one sink error each to the listener on the handler
     * thread, capturing the exception for the Runnable.
     */
    private void notifyAudioTrackInitializationError(final AudioSink.InitializationException e) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onAudioTrackInitializationError(e);
                }
            });
        }
    }

    private void notifyAudioTrackWriteError(final AudioSink.WriteException e) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onAudioTrackWriteError(e);
                }
            });
        }
    }

    private void notifyAudioTrackConfigurationError(final AudioSink.ConfigurationException e) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onAudioTrackConfigurationError(e);
                }
            });
        }
    }

    /**
     * Native accessor for a codec output buffer; processOutputBuffer sets its position and limit.
     */
    protected native ByteBuffer codec_getOutputBuffer(int index);
}
