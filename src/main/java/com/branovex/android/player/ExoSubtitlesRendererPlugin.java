/*
 * Supplies subtitle rendering for the player through ExoPlayer's TextRenderer, paired with a
 * component that lets the renderer find its SubtitleView. Constructing the plugin also registers a
 * controller plugin that creates an ExoSubtitleComponent. createRenderer requires that component
 * in the PlayerController, sets the default caption style on the view, and wires an
 * ExoTextRenderer as both cue output and component view listener. Decoders are looked up by MIME
 * type through reflection, so a format whose decoder class cannot be loaded is reported as
 * unsupported.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.utils.ViewScanner;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Collection;
import java.util.List;

public class ExoSubtitlesRendererPlugin implements TrackRendererPlugin {
    private static final String TAG = "DefaultSubtitles";
    /**
     * Maps a sample MIME type to an ExoPlayer decoder class by name. supportsFormat and
     * createDecoder share that lookup, so they agree on which formats work.
     */
    private SubtitleDecoderFactory subtitleDecoderFactory = new SubtitleDecoderFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            return getDecoderClass(format.sampleMimeType) != null;
        }

        @Override
        public SubtitleDecoder createDecoder(Format format) {
            // CEA-608 decoders take the MIME type and accessibility channel as constructor
            // arguments; every other decoder is built through its no-argument constructor. Any
            // failure here, including the unsupported-format check thrown inside the try, surfaces
            // as IllegalStateException.
            try {
                Class<?> clazz = getDecoderClass(format.sampleMimeType);

                if (clazz == null) {
                    throw new IllegalArgumentException("Attempted to create decoder for unsupported format");
                }

                if (format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608) || format.sampleMimeType.equals(MimeTypes.APPLICATION_MP4CEA608)) {
                    return clazz.asSubclass(SubtitleDecoder.class)
                            .getConstructor(String.class, int.class)
                            .newInstance(format.sampleMimeType, format.accessibilityChannel);
                } else {
                    return clazz.asSubclass(SubtitleDecoder.class).getConstructor().newInstance();
                }
            } catch (Exception e) {
                throw new IllegalStateException("Unexpected error instantiating decoder", e);
            }
        }

        // Returns null for a null or unlisted MIME type and when the class cannot be loaded;
        // callers treat null as unsupported.
        private Class<?> getDecoderClass(String mimeType) {
            if (mimeType == null) {
                return null;
            }

            try {
                switch (mimeType) {
                    case MimeTypes.TEXT_VTT:
                        Class<?> webVttDecoderClass = Class.forName("com.google.android.exoplayer2.text.webvtt.WebvttDecoder");
                        return webVttDecoderClass;
                    case MimeTypes.APPLICATION_TTML:
                        Class<?> ttmlDecoderClass = Class
                                .forName("com.google.android.exoplayer2.text.ttml.RelaxedTtmlDecoder");
                        return ttmlDecoderClass;
                    case MimeTypes.APPLICATION_MP4VTT:
                        Class<?> mp4VttDecoderClass = Class
                                .forName("com.google.android.exoplayer2.text.webvtt.Mp4WebvttDecoder");
                        return mp4VttDecoderClass;
                    case MimeTypes.APPLICATION_SUBRIP:
                        return Class.forName("com.google.android.exoplayer2.text.subrip.SubripDecoder");
                    case MimeTypes.APPLICATION_TX3G:
                        return Class.forName("com.google.android.exoplayer2.text.tx3g.Tx3gDecoder");
                    case MimeTypes.APPLICATION_CEA608:
                    // Both CEA-608 MIME types share one decoder class, and createDecoder passes
                    // the actual MIME type to the constructor.
                    case MimeTypes.APPLICATION_MP4CEA608:
                        return Class.forName("com.google.android.exoplayer2.text.cea.Cea608Decoder");
                    default:
                        return null;
                }
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    };

    public ExoSubtitlesRendererPlugin() {
        // Register the controller plugin that provides the subtitle component
        PlayerSDK.register(new ExoSubtitlesControllerPlugin());
    }

    @NonNull
    @Override
    public TrackRendererBuilder create() {
        return new Builder();
    }

    /**
     * Handles only the Subtitle type, whatever the DRM configuration.
     */
    class Builder implements TrackRendererBuilder {
        @Override
        public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            return type == Type.Subtitle;
        }

        @Nullable
        @Override
        public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                return this.createTextRenderer(null, null, null);
            }
            return null;
        }

        @Override
        @Nullable
        public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) {
            if (isTypeSupported(type, drmConfiguration)) {
                // A missing view only logs a warning, but the component must exist, because it
                // delivers later view changes to the renderer.
                SubtitleView subtitleView = (SubtitleView) playerController.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);

                ExoSubtitleComponent subtitleComponent = playerController.getComponent(ExoSubtitleComponent.class);
                if (subtitleComponent == null) {
                    throw new IllegalStateException("ExoSubtitleComponent not found in PlayerController");
                }

                if (subtitleView == null) {
                    Log.w(TAG, "SubtitleView component View not found.");
                } else {
                    subtitleView.setStyle(new CaptionStyleCompat(
                            SubtitlesStyle.DEFAULT_FOREGROUND_COLOR,
                            SubtitlesStyle.DEFAULT_BACKGROUND_COLOR,
                            SubtitlesStyle.DEFAULT_WINDOW_COLOR,
                            SubtitlesStyle.DEFAULT_EDGE_TYPE,
                            SubtitlesStyle.DEFAULT_EDGE_COLOR,
                            SubtitlesStyle.DEFAULT_TYPEFACE
                    ));
                }
                // The renderer is given the controller's main handler looper, so cues are
                // delivered on that thread.
                TextRenderer textRenderer = this.createTextRenderer(subtitleView, playerController.getMainHandler().getLooper(), subtitleComponent);
                return new TrackRendererContainer(textRenderer, DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
            }
            return null;
        }

        @NonNull
        private TextRenderer createTextRenderer(@Nullable SubtitleView view, @Nullable Looper handlerLooper, @Nullable ExoSubtitleComponent subtitleComponent) {
            ExoTextRenderer renderer = new ExoTextRenderer(view);
            if (subtitleComponent != null) {
                subtitleComponent.setComponentViewListener(renderer);
            }
            return new TextRenderer(renderer, handlerLooper, subtitleDecoderFactory);
        }

        @Override
        public boolean isDefault() {
            return false;
        }

        /**
         * Holds the current SubtitleView, which may be null or replaced when component views
         * change. Cues that arrive while there is no view are logged and dropped.
         */
        private class ExoTextRenderer implements TextOutput, PlayerControllerPlugin.ComponentViewListener {
            @Nullable
            private SubtitleView view;

            ExoTextRenderer(@Nullable SubtitleView view) {
                this.view = view;
            }

            @Override
            public void onCues(@Nullable List<Cue> cues) {
                if (view != null) {
                    this.view.setCues(cues);
                } else {
                    Log.i(TAG, "onCues with null SubtitleView");
                }
            }

            @Override
            public void onComponentViewsChanged(@NonNull PlayerController controller) {
                // Rereads the view from the controller, so the renderer draws on whatever view is
                // currently registered under the subtitle id.
                view = (SubtitleView) controller.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
            }

            @Nullable
            @Override
            public Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup container) {
                return ViewScanner.scanComponentView(container, DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID, SubtitleView.class);
            }
        }
    }

    private class ExoSubtitlesControllerPlugin implements PlayerControllerPlugin {
        @Override
        @Nullable
        public Component create(PlayerController playerController) {
            // Creates a new component for each PlayerController; createRenderer later looks it up
            // by class.
            return new ExoSubtitleComponent();
        }
    }

    /**
     * Identified by its own class, which is the class createRenderer passes to getComponent.
     */
    public static class ExoSubtitleComponent extends VisualComponentProxy {
        @Override
        public @NonNull
        Class id() {
            return ExoSubtitleComponent.class;
        }
    }
}
