/*
 * Registers the OMA plugin with the player SDK: a track renderer factory, the Oma DRM type, a
 * native library and a user agent entry. The renderer builder accepts audio and video only when
 * the DRM configuration names Oma for that track type, or when there is no DRM and clear playback
 * was allowed at construction. createRenderer builds one OmaDrmSessionManager per builder from a
 * DrmToday configuration and shares it between the audio and video renderers.
 * getRendererCapabilities builds separate renderers with a default codec selector and no session
 * manager. Static helpers clear cached licenses and pick a working directory.
 */
package com.branovex.sdk.oma;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.AudioCapabilitiesManager;
import com.branovex.android.player.AudioTrackListener;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.DefaultMediaCodecSelector;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.VideoTrackListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.io.File;

public class OmaPlugin extends Plugin {

    private static final String TAG = "OmaPlugin";
    /**
     * These timeouts are public, static and changed by the package-private setters, so a change
     * affects every instance.
     */
    public static int HTTP_CONNECTION_TIMEOUT_MS = 5000;
    public static int HTTP_READ_TIMEOUT_MS = 5000;
    /**
     * Decides isTypeSupported only when no DRM configuration is given.
     */
    private final boolean allowClearPlayback;

    public OmaPlugin() {
        this(false);
    }

    public OmaPlugin(boolean allowClearPlayback) {
        this.allowClearPlayback = allowClearPlayback;
    }

    static void setHttpConnectionTimeoutMs(int timeoutMs) {
        OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS = timeoutMs;
    }

    static void setHttpReadTimeoutMs(int timeoutMs) {
        OmaPlugin.HTTP_READ_TIMEOUT_MS = timeoutMs;
    }

    @Override
    protected void register() {
        // Registers the renderer factory, the DRM type, the native library name and a user agent
        // entry, in that order.
        PlayerSDK.register(new OmaTrackRendererPlugin());
        PlayerSDK.register(Drm.Oma);
        CLLibraryLoader.register("omaplugin");
        UserAgent.register("Oma", "Universal");
        Log.i(TAG, "Registered OMA Plugin version " + "4.2.11" + " with keys for: " + "Universal");
    }

    /**
     * Delete all locally stored Oma licenses
     */
    public static void deleteLocalLicenses() {
        // A manager with null configuration and controller is created only to clear its cache.
        OmaDrmSessionManager manager = new OmaDrmSessionManager(null, null);
        manager.clearCache();
    }

    /**
     * Prefers the app's external files directory and falls back to internal storage; returns null
     * when both are unavailable.
     */
    static String getWorkingDirectory() {
        String path = null;

        File directory =  PlayerSDK.getContext().getExternalFilesDir(null);
        if (directory != null) {
            path = directory.getAbsolutePath();
        } else {
            directory = PlayerSDK.getContext().getFilesDir();
            if (directory != null) {
                path = directory.getAbsolutePath();
            }
        }

        return path;
    }

    private class OmaTrackRendererPlugin implements TrackRendererPlugin {

        @NonNull
        @Override
        public TrackRendererBuilder create() {
            return new Builder();
        }

        /**
         * One builder keeps one session manager across createRenderer calls, so audio and video
         * from the same builder share DRM state.
         */
        class Builder implements TrackRendererBuilder {

            private OmaDrmSessionManager drmSessionManager;

            @Override
            public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drm) {
                // Text and other track types are never handled.
                if ((type != Type.Audio) && (type != Type.Video)) {
                    return false;
                }
                // Audio checks audioDrm and video checks drm, so a config with audioDrm Oma but
                // another video DRM supports audio only.
                if (drm != null){
                    if (type == Type.Audio) {
                        return (drm.audioDrm == Drm.Oma);
                    }
                    return (drm.drm == Drm.Oma);
                }
                return allowClearPlayback;
            }

            @Nullable
            @Override
            public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
                // Renderers serve as capability objects here; a type that is not supported yields
                // null.
                if (isTypeSupported(type, drmConfiguration)){
                    switch (type) {
                        case Audio:
                            return createAudioRenderer(context, new DefaultMediaCodecSelector(), null, drmConfiguration, null, null);
                        case Video:
                            return createVideoRenderer(context, new DefaultMediaCodecSelector(), null, drmConfiguration, null, null);
                    }
                }
                return null;
            }

            @Nullable
            @Override
            public TrackRendererContainer createRenderer(@NonNull Type type,
                                                         @NonNull PlayerController controller,
                                                         @Nullable DrmConfiguration drm) throws BranovexPlayerException {
                if (isTypeSupported(type, drm)){
                    // Created only once per builder, on the first DrmToday configuration; later
                    // configurations do not replace it, and other configuration types leave it
                    // null.
                    if ((drmSessionManager == null) && (drm != null) && (drm instanceof DrmTodayConfiguration)) {
                        drmSessionManager = new OmaDrmSessionManager((DrmTodayConfiguration) drm, controller);
                    }
                    switch (type) {
                        case Audio:
                            // The audio renderer posts events to the controller's main handler
                            // through a listener wrapping the player listeners.
                            return new TrackRendererContainer(
                                    createAudioRenderer(controller.getContext(),
                                            controller.getMediaCodecSelector(),
                                            drmSessionManager, drm, controller.getMainHandler(), new AudioTrackListener(controller.getPlayerListeners())
                                    ), null
                            );
                        case Video:
                            return new TrackRendererContainer(
                                    createVideoRenderer(controller.getContext(), controller.getMediaCodecSelector(), drmSessionManager, drm, controller.getMainHandler(), new VideoTrackListener(controller.getPlayerListeners())), null
                            );
                    }
                }
                return null;
            }

            @NonNull
            private BaseRenderer createAudioRenderer(@NonNull Context context,
                                                           @NonNull MediaCodecSelector mediaCodecSelector,
                                                           @Nullable OmaDrmSessionManager drmSessionManager,
                                                           @Nullable DrmConfiguration drm,
                                                           @Nullable Handler eventHandler,
                                                           @Nullable AudioTrackListener listener) {
                // Clear samples are playable when there is no DRM configuration or when the
                // configuration allows it.
                return new OmaMediaAudioTrackRenderer(
                        mediaCodecSelector, drmSessionManager, drm == null || drm.playClearSamplesWithoutKeys,
                        eventHandler, listener,
                        AudioCapabilitiesManager.getInstance(context).getAudioCapabilities(),
                        AudioManager.STREAM_MUSIC);

            }

            @NonNull
            private BaseRenderer createVideoRenderer(@NonNull Context context,
                                                           @NonNull MediaCodecSelector mediaCodecSelector,
                                                           @Nullable OmaDrmSessionManager drmSessionManager,
                                                           @Nullable DrmConfiguration drm,
                                                           @Nullable Handler eventHandler,
                                                           @Nullable VideoTrackListener listener) {
                // Video is scaled to fit the surface; the same clear-sample rule as audio applies.
                return new OmaMediaVideoTrackRenderer(
                        context, mediaCodecSelector, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, drmSessionManager, drm == null || drm.playClearSamplesWithoutKeys, eventHandler, listener, 50
                );
            }

            @Override
            public boolean isDefault() {
                // Reports this builder as a default choice.
                return true;
            }
        }

    }

}
