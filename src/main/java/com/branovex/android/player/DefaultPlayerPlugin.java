/*
 * Registers the SDK's default plugins with PlayerSDK when the plugin is registered: three track
 * renderer plugins, ExoPlayer-based subtitle rendering with its view component and preview
 * builder, and four streaming format plugins for DASH, HLS, Smooth Streaming and extractor-based
 * media. Its nested classes supply the subtitle view component: a factory plugin and an
 * implementation that creates ExoPlayer's SubtitleView and adds it to the player view's root.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.subtitles.ExoSubtitlesPreviewBuilder;
import com.branovex.android.views.SubtitlesViewComponent;
import com.branovex.sdk.R;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.ui.SubtitleView;

public final class DefaultPlayerPlugin extends Plugin {

    /**
     * Resource id under which the subtitle view component is registered, exposed publicly so other
     * code can refer to the same view.
     */
    public static final int EXO_SUBTITLE_VIEW_ID = R.id.presto_exo_subtitle_view;

    @Override
    protected void register() {
        PlayerSDK.register(new ClearTrackRendererPlugin());
        PlayerSDK.register(new WidevineTrackRendererPlugin());
        PlayerSDK.register(new PlayreadyTrackRendererPlugin());

        PlayerSDK.register(new ExoSubtitlesRendererPlugin());
        PlayerSDK.register(new ExoSubtitlesPlayerViewPlugin());
        // The preview builder is a static field on PlayerSDK, so each call to register replaces
        // whatever builder was set before.
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new ExoSubtitlesPreviewBuilder();

        PlayerSDK.register(new DashPlayerPlugin());
        PlayerSDK.register(new HlsPlayerPlugin());
        PlayerSDK.register(new SmoothStreamingPlayerPlugin());
        PlayerSDK.register(new ExtractorPlayerPlugin());
    }

    private static class ExoSubtitlesPlayerViewPlugin implements PlayerViewPlugin {
        @Nullable
        @Override
        public PlayerViewComponent create() {
            // Each call creates a new component, so every player view gets its own subtitle view.
            return new ExoSubtitlesViewComponentImpl();
        }

        @Override
        public String toString() {
            return "DefaultSubtitlesViewComponent";
        }
    }

    private static class ExoSubtitlesViewComponentImpl extends SubtitlesViewComponent<SubtitleView> {
        private static final String TAG = "SubtitlesPlugin";

        ExoSubtitlesViewComponentImpl() {
        }


        @Nullable
        @Override
        public Class id() {
            // Returning the base SubtitlesViewComponent class makes this implementation the one
            // found under the generic subtitles component id.
            return SubtitlesViewComponent.class;
        }

        @Override
        protected int getViewId() {
            return EXO_SUBTITLE_VIEW_ID;
        }

        @Nullable
        @Override
        protected SubtitleView createView(@NonNull PlayerView view) {

            // The subtitle view is built with the player view's context, so it uses that view's
            // theme and resources.
            SubtitleView subtitleView = new SubtitleView(view.getContext());
            return subtitleView;
        }

        @Override
        protected void attachView(@NonNull PlayerView view, @NonNull SubtitleView subtitleView) {
            // The view is added to the player view's root view rather than to the player view, so
            // it sits alongside the player's other children.
            view.getRootView().addView(subtitleView);
        }

        @Override
        public void setSubtitlesMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            Log.w(TAG, "Subtitles margins are not implemented");
        }

        @Override
        public int getViewElevation() {
            return 0;
        }
    }
}
