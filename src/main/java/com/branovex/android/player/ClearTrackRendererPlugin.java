/*
 * Supplies renderers for unencrypted audio and video: the plugin hands out a builder that accepts
 * only Audio or Video types without a DRM configuration and returns null for anything else. The
 * builder can build a bare renderer just to report its capabilities, using a default codec
 * selector and no event handler, or a full renderer wired to the PlayerController's context, codec
 * selector, main handler and listener adapters. It reports itself as the default builder.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Default implementation for non-encrypted Content.
 */
public class ClearTrackRendererPlugin implements TrackRendererPlugin {
    @NonNull
    @Override
    public TrackRendererBuilder create() {
        // Each call returns a new builder.
        return new Builder();
    }

    class Builder implements TrackRendererBuilder {

        @Override
        public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            // A non-null DRM configuration makes every type unsupported here.
            return (type == Type.Audio || type == Type.Video) && drmConfiguration == null;
        }

        @Nullable
        @Override
        public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            // The renderer built here has no handler or listener and uses a new
            // DefaultMediaCodecSelector instead of the controller's, so it serves only as a
            // RendererCapabilities object.
            if (isTypeSupported(type, drmConfiguration)) {
                switch (type) {
                    case Audio:
                        return createAudioRenderer(context, new DefaultMediaCodecSelector(), null, null);
                    case Video:
                        return createVideoRenderer(context, new DefaultMediaCodecSelector(), null, null, null);
                    default:
                        break;
                }
            }
            return null;
        }

        @Nullable
        @Override
        public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController,
                                                     @Nullable DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                switch (type) {
                    case Audio:
                        // Audio events go to the player's listeners through an AudioTrackListener,
                        // posted on the controller's main handler.
                        return new TrackRendererContainer(
                                createAudioRenderer(playerController.getContext(), playerController.getMediaCodecSelector(),
                                        playerController.getMainHandler(), new AudioTrackListener(playerController.getPlayerListeners())), null);
                    case Video:
                        return new TrackRendererContainer(
                                createVideoRenderer(playerController.getContext(), playerController.getMediaCodecSelector(),
                                        playerController.getMainHandler(), new VideoTrackListener(playerController.getPlayerListeners()), playerController), null);
                    default:
                        break;
                }
            }
            return null;
        }

        @NonNull
        private BaseRenderer createAudioRenderer(@NonNull Context context, @NonNull MediaCodecSelector codecSelector,
                                                 @Nullable Handler eventHandler, @Nullable AudioRendererEventListener eventListener) {
            // Audio output capabilities come from AudioCapabilitiesManager.getInstance for this
            // context.
            return new MediaCodecAudioRenderer(context, codecSelector,
                    eventHandler, eventListener,
                    AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
        }

        @NonNull
        private BaseRenderer createVideoRenderer(@NonNull Context context, @NonNull MediaCodecSelector codecSelector,
                                                 @Nullable Handler eventHandler, @Nullable VideoRendererEventListener eventListener,
                                                 @Nullable PlayerController playerController) {
            // Stays false when there is no controller, as in capability queries, or no player
            // config; otherwise it follows the config.
            boolean pushBlackScreenOnDispose = false;
            if (playerController != null) {
                PlayerConfig config = playerController.getPlayerConfig();
                if(config != null) {
                    pushBlackScreenOnDispose = config.pushBlackScreenOnDispose;
                }
            }
            return new ExtendedMediaCodecVideoTrackRenderer(context, codecSelector, 5000, null, true,
                    eventHandler, eventListener, 50,
                    pushBlackScreenOnDispose);
        }

        @Override
        public boolean isDefault() {
            return true;
        }
    }
}
