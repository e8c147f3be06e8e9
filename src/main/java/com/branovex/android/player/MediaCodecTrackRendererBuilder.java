/*
 * Builds ExoPlayer MediaCodec audio and video renderers for a track renderer plugin, while
 * subclasses decide which types and DRM configurations they accept and how the DRM session manager
 * is made. Two private factory methods serve two paths. Capability queries build a throwaway
 * renderer with a default codec selector, a placeholder session manager and no event wiring. Real
 * playback takes the selector, handler, listeners and session manager from the player controller.
 * Both public entry points check isTypeSupported first and return null for unsupported or unlisted
 * types.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

abstract class MediaCodecTrackRendererBuilder implements TrackRendererPlugin.TrackRendererBuilder {

    @Override
    @Nullable
    public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        if (isTypeSupported(type, drmConfiguration)) {
            switch (type) {
                case Audio: {
                    // The renderer itself is returned as the capabilities object. With no handler
                    // or listener it reports no events, and the placeholder session manager keeps
                    // DRM sessions out of the query.
                    return createAudioRenderer(context, new DefaultMediaCodecSelector(), new DummyDrmSessionManager(),drmConfiguration, null, null);
                }
                case Video: {
                    // A null player makes the video factory fall back to false for the
                    // black-screen-on-dispose flag.
                    return createVideoRenderer(context, new DefaultMediaCodecSelector(), new DummyDrmSessionManager(), drmConfiguration, null, null, null);
                }
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public TrackRendererPlugin.TrackRendererContainer createRenderer(@NonNull TrackRendererPlugin.Type type, @NonNull PlayerController player, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        if (isTypeSupported(type, drmConfiguration)) {
            // The session manager is made once, before the switch, and only for supported types.
            // If a subclass throws here, the exception reaches the caller before any renderer is
            // built.
            DrmSessionManager sessionManager = createSessionManager(player, drmConfiguration, type);
            switch (type) {
                case Audio: {
                    // Renderer events are posted on the player's main handler and forwarded to the
                    // controller's player listeners through the track listener adapter.
                    final BaseRenderer audioRenderer = createAudioRenderer(player.getContext(), player.getMediaCodecSelector(), sessionManager, drmConfiguration, player.getMainHandler(), new AudioTrackListener(player.getPlayerListeners()));
                    return new TrackRendererPlugin.TrackRendererContainer(audioRenderer, null);
                }
                case Video: {
                    final BaseRenderer videoRenderer = createVideoRenderer(player.getContext(), player.getMediaCodecSelector(), sessionManager, drmConfiguration, player.getMainHandler(), new VideoTrackListener(player.getPlayerListeners()), player);
                    return new TrackRendererPlugin.TrackRendererContainer(videoRenderer, null);
                }
                default:
                    return null;
            }
        }
        return null;
    }

    @NonNull
    private BaseRenderer createAudioRenderer(@NonNull Context context, @NonNull MediaCodecSelector selector, @Nullable DrmSessionManager drmSessionManager, @Nullable DrmConfiguration drmConfiguration, @Nullable Handler eventHandler, @Nullable AudioRendererEventListener eventListener) {
        return new MediaCodecAudioRenderer(context, selector,
                eventHandler, eventListener,
                AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
    }

    @NonNull
    private BaseRenderer createVideoRenderer(@NonNull Context context, @NonNull MediaCodecSelector selector, @Nullable DrmSessionManager drmSessionManager, @Nullable DrmConfiguration drmConfiguration, @Nullable Handler eventHandler, @Nullable VideoRendererEventListener eventListener, @Nullable PlayerController player) {
        // Stays false when there is no player or no player config, as on the capability path;
        // otherwise it copies pushBlackScreenOnDispose.
        boolean backgroundedVPLogic = false;
        if (player != null) {
            PlayerConfig pc = player.getPlayerConfig();
            if (pc != null) {
                backgroundedVPLogic = pc.pushBlackScreenOnDispose;
            }
        }
        // Clear samples may play without keys when there is no DRM configuration or its
        // playClearSamplesWithoutKeys flag is set. For example, a null configuration gives true,
        // and a configuration with the flag off gives false.
        return new ExtendedMediaCodecVideoTrackRenderer(
                context,
                selector,
                5000L,
                drmSessionManager,
                drmConfiguration == null || drmConfiguration.playClearSamplesWithoutKeys,
                eventHandler,
                eventListener,
                50,
                backgroundedVPLogic
        );
    }

    /**
     * createRenderer calls this for each supported type before building the renderer. The type
     * argument lets a subclass make different managers for audio and video.
     */
    protected abstract DrmSessionManager createSessionManager(@NonNull PlayerController player, @Nullable DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws BranovexPlayerException;

    @Override
    public abstract boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration);

    @Override
    public abstract boolean isDefault();

    /**
     * Throws when the device SDK level is below the minimum, with both levels in the message. For
     * example, a minimum of 21 on an SDK 19 device throws; equal or higher levels return normally.
     */
    void checkApiLevel(int minimumApiLevel) throws BranovexPlayerException {
        if (Build.VERSION.SDK_INT < minimumApiLevel) {
            throw new BranovexPlayerException(2,
                    12,
                    "Expected Android API " + minimumApiLevel + " but found " + Build.VERSION.SDK_INT, null);
        }
    }


    /**
     * Session manager that never opens a session; used only to query renderer capabilities.
     */
    private class DummyDrmSessionManager implements DrmSessionManager {

        @Override
        public DrmSession acquireSession(Looper playbackLooper, @Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
            return null;
        }

        @Override
        public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
            // Formats without DRM init data report no crypto type and are treated as clear. A
            // format carrying init data reports the framework crypto class.
            return format.drmInitData == null ? null : FrameworkMediaCrypto.class;
        }

        /**
         * Accepts any init data, so no format is turned away during a capability query for lack of
         * a session.
         */
        public boolean canAcquireSession(DrmInitData drmInitData) {
            return true;
        }
    }
}
