/*
 * Accepts only unencrypted content of type 3 and builds its playback pieces with
 * BasePlayerModelBuilder. It supplies renderer capabilities for format checks, then video, audio
 * and subtitle renderers, then a progressive media source. That source's load events reach a
 * ChunkSampleSourceListener on the controller's main handler. No DRM init data is provided because
 * DRM content is never accepted.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.ArrayList;
import java.util.List;

/** Plays progressive files (content type 3: mp4 and the other containers ExoPlayer extracts) without DRM. */
class ExtractorPlayerPlugin implements PlayerPlugin {

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return null;
    }

    @Nullable
    @Override
    public RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration drmConfiguration) {
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<RendererCapabilities> capabilities = new ArrayList<>();
        for (TrackRendererPlugin.Type type : new TrackRendererPlugin.Type[]{TrackRendererPlugin.Type.Video, TrackRendererPlugin.Type.Audio, TrackRendererPlugin.Type.Subtitle}) {
            // A type for which the builder returns null is left out rather than stored as a null
            // entry.
            RendererCapabilities c = builder.getRendererCapabilities(context, type, drmConfiguration);
            if (c != null) capabilities.add(c);
        }
        // An empty result is returned as null, not as an empty array, so callers must handle null.
        return capabilities.isEmpty() ? null : capabilities.toArray(new RendererCapabilities[0]);
    }

    @Override
    public boolean isFormatSupported(int type, @Nullable DrmConfiguration drmConfiguration) {
        // Any DrmConfiguration, even one for clear content, makes the stream unsupported.
        return type == 3 && drmConfiguration == null;
    }

    @NonNull
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> renderers = new ArrayList<>();
        // Always three containers, in the order video, audio, subtitle, which is the same order
        // the capability list uses.
        renderers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Video));
        renderers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Audio));
        renderers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Subtitle));
        return renderers;
    }

    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull PlayerConfig config, @NonNull PlayerController controller) {
        // Uses factory index 1, the one HlsPlayerPlugin gives to segments; the whole progressive
        // file loads through it.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(controller.getModifierDataSourceFactory(1))
                .createMediaSource(MediaItem.fromUri(Uri.parse(config.contentUrl)));
        // Events are posted to the controller's main handler, so the listener runs on that
        // handler's thread.
        mediaSource.addEventListener(controller.getMainHandler(), new ChunkSampleSourceListener(controller));
        return mediaSource;
    }
}
