/*
 * Adds subtitle support to the player by registering three sub-plugins with PlayerSDK, plus a
 * native library name and the SDK-wide subtitle preview builder. During playback, the
 * track-renderer builder answers only for Subtitle tracks, and only while the plugin is enabled.
 * When it builds a renderer, it looks up the subtitles view and the SubtitlesPluginComponent that
 * the controller plugin created for the same PlayerController. It then constructs a
 * SubtitlesTrackRenderer and registers it as that component's view listener, so the renderer can
 * follow later view changes.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.VisualComponentProxy;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;

public class SubtitlesPlugin extends Plugin {
    private static final String TAG = "SubtitlesPlugin";

    @IdRes
    public static final int SUBTITLES_VIEW_ID = R.id.presto_branovex_subtitles_view;

    /**
     * Starts true and is read by Builder.isTypeSupported on every query, so a change only affects
     * builder queries made afterwards, not renderers already created.
     */
    private boolean enabled = true;

    @Override
    protected void register() {
        PlayerSDK.register(new SubtitlesPlayerControllerPlugin());
        PlayerSDK.register(new SubtitlesTrackRendererPlugin());
        PlayerSDK.register(new SubtitlesPlayerViewPlugin(this));
        CLLibraryLoader.register("subtitlesplugin");

        // Assigns a static field on PlayerSDK, so the builder set by the last registered instance
        // is the one the SDK holds.
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new BranovexSubtitlesPreviewBuilder();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    private static class SubtitlesPlayerControllerPlugin implements PlayerControllerPlugin {

        /**
         * Keeps only the most recently created component; each create call overwrites it.
         */
        private SubtitlesPluginComponent subtitlesPluginComponent = null;

        @Override
        public @Nullable Component create(PlayerController playerController) {
            // A fresh component per PlayerController; createRenderer later finds it through
            // getComponent using the class returned by id().
            this.subtitlesPluginComponent = new SubtitlesPluginComponent();

            return subtitlesPluginComponent;
        }
    }

    private static class SubtitlesPluginComponent extends VisualComponentProxy {
        @NonNull
        @Override
        public Class id() {
            // The class object is the lookup key that createRenderer passes to getComponent.
            return SubtitlesPluginComponent.class;
        }
    }

    private static class SubtitlesPlayerViewPlugin implements PlayerViewPlugin {
        @NonNull
        private SubtitlesPlugin subtitlesPlugin;

        public SubtitlesPlayerViewPlugin(@NonNull SubtitlesPlugin subtitlesPlugin) {
            this.subtitlesPlugin = subtitlesPlugin;
        }

        @Nullable
        @Override
        public PlayerViewComponent create() {
            return new SubtitlesViewComponentImpl(subtitlesPlugin);
        }

        @Override
        public String toString() {
            return "SubtitleViewComponent";
        }
    }

    /**
     * Non-static so Builder can read the enclosing plugin's enabled flag through
     * SubtitlesPlugin.this.
     */
    private class SubtitlesTrackRendererPlugin implements TrackRendererPlugin {

        @NonNull
        @Override
        public TrackRendererBuilder create() {
            return new Builder();
        }

        class Builder implements TrackRendererBuilder {

            @Override
            public boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
                // The DRM configuration plays no part; every non-Subtitle type, and every type
                // while disabled, yields false.
                return SubtitlesPlugin.this.isEnabled() && type == Type.Subtitle;
            }

            @Nullable
            @Override
            public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
                if (isTypeSupported(type, drmConfiguration)) {
                    // Returns the renderer's shared static instance, so capabilities are known
                    // before any renderer exists; null signals no support.
                    return SubtitlesTrackRenderer.RENDERER_CAPABILITIES;
                }
                return null;
            }

            @Nullable
            @Override
            public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
                if (isTypeSupported(type, drmConfiguration)) {
                    // Uses the same id that is exposed as SUBTITLES_VIEW_ID.
                    SubtitlesView innerView = (SubtitlesView) playerController.getComponentView(R.id.presto_branovex_subtitles_view);

                    SubtitlesPluginComponent component = playerController.getComponent(SubtitlesPluginComponent.class);
                    // Fails loudly rather than returning null when the controller plugin did not
                    // create a component for this controller.
                    if (component == null) {
                        throw new IllegalStateException("SubtitlesPluginComponent not found in PlayerController");
                    }

                    // The renderer's handler runs on the controller's main looper.
                    SubtitlesTrackRenderer subtitlesTrackRenderer = new SubtitlesTrackRenderer(
                            innerView,
                            playerController.getMainHandler().getLooper(),
                            playerController
                    );
                    // Lets the renderer swap its SubtitlesView when the controller's component
                    // views change.
                    component.setComponentViewListener(subtitlesTrackRenderer);

                    return new TrackRendererContainer(subtitlesTrackRenderer, null);
                }
                return null;
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        }

    }
}
