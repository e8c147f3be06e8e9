/*
 * Plugs Smooth Streaming playback into the player. It reports which renderers exist, supplies a
 * provider that pulls DRM init data from the manifest, builds an SsMediaSource wired to the
 * controller's data sources, retry limits, live delay and DRM session manager, and creates the
 * renderer containers. Renderer work goes to a fresh BasePlayerModelBuilder on each call, always
 * asked in the order video, audio, subtitle, so capability arrays and renderer lists keep that
 * relative order. The controller is the shared state, and every media source setting is read from
 * it when createMediaSource runs.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import java.util.ArrayList;
import java.util.List;

class SmoothStreamingPlayerPlugin implements PlayerPlugin {

    private static final String TAG = "SsPlayerPlugin";

    @Nullable
    @Override
    public RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration drmConfiguration) {
        // A missing renderer type is only logged and skipped, so the array shrinks instead of
        // holding nulls; with video missing, for example, audio moves to index 0 and subtitle to
        // index 1.
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<RendererCapabilities> capabilities = new ArrayList<>();
        RendererCapabilities video = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Video, drmConfiguration);
        if (video != null) {
            capabilities.add(video);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Video);
        }
        RendererCapabilities audio = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Audio, drmConfiguration);
        if (audio != null) {
            capabilities.add(audio);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Audio);
        }
        RendererCapabilities subtitle = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Subtitle, drmConfiguration);
        if (subtitle != null) {
            capabilities.add(subtitle);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Subtitle);
        }
        // An empty list yields null rather than a zero-length array, so callers must handle null
        // when no renderer type is available.
        RendererCapabilities[] result = null;
        if (!capabilities.isEmpty()) {
            result = new RendererCapabilities[capabilities.size()];
            // toArray fills the presized array and returns it, so result keeps the list's order.
            result = capabilities.toArray(result);
        }
        return result;
    }

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        // A new provider is returned on each call; it has no fields, so separate instances behave
        // the same.
        return new SmoothStreamingDrmInitDataProvider();
    }

    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull PlayerConfig request, @NonNull PlayerController controller) {
        // Data source factory 1 serves the media chunks, 0 the manifest
        DefaultSsChunkSource.Factory chunkSourceFactory = new DefaultSsChunkSource.Factory(controller.getModifierDataSourceFactory(1));
        SsMediaSource.Factory factory = new SsMediaSource.Factory(chunkSourceFactory, controller.getModifierDataSourceFactory(0));
        // ExoPlayer 2.14 takes the retry counts as one load error handling policy
        final RetryCounter manifestRetries = controller.getNetworkConfiguration().manifestRetryConfiguration.toCounter();
        final RetryCounter segmentsRetries = controller.getNetworkConfiguration().segmentsRetryConfiguration.toCounter();
        // The counters are read once here, so later network configuration changes do not reach
        // this source. Manifest loads get the manifest counter's maxAttempts as their minimum
        // retry count, and every other data type gets the segment counter's; with 3 and 5, a
        // manifest load allows 3 retries and a media chunk load allows 5.
        factory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy() {
            @Override
            public int getMinimumLoadableRetryCount(int dataType) {
                return dataType == C.DATA_TYPE_MANIFEST ? manifestRetries.maxAttempts : segmentsRetries.maxAttempts;
            }
        });
        // The controller's live edge latency becomes the presentation delay that live playback
        // keeps behind the live edge.
        factory.setLivePresentationDelayMs(controller.getLiveEdgeLatency());
        factory.setDrmSessionManager(controller.getDrmSessionManager());
        // ExoPlayer 2.14's SsMediaSource.Factory has no start position override: the controller
        // seeks to the start position itself.
        SsMediaSource mediaSource = factory.createMediaSource(Uri.parse(request.contentUrl));
        // Load events from this source are posted on the controller's main handler to a
        // ChunkSampleSourceListener bound to the same controller.
        mediaSource.addEventListener(controller.getMainHandler(), new ChunkSampleSourceListener(controller));
        return mediaSource;
    }

    @NonNull
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> renderers = new ArrayList<>();
        // The list is positional: video, audio, then subtitle, holding whatever
        // builder.createRenderer returns for each.
        renderers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Video));
        renderers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Audio));
        renderers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Subtitle));
        return renderers;
    }

    @Override
    public boolean isFormatSupported(int type, @Nullable DrmConfiguration configuration) {
        // Only the Smooth Streaming content type is handled by this plugin
        return type == 2;
    }
}
