/*
 * Player plugin for DASH content built on ExoPlayer's DASH media source. It reports the renderer
 * capabilities and builds the renderers for video, audio and subtitles, plus a metadata renderer.
 * It also creates the media source, taking data source factories, retry limits, live delay, DRM
 * session manager and manifest parser settings from the controller and the player config. DRM init
 * data is supplied by a new DashDrmInitDataProvider on each request.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.SourceErrorListener;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.util.ArrayList;
import java.util.List;

final class DashPlayerPlugin implements PlayerPlugin {

    private final static String TAG = "DashPlayerPlugin";

    @Nullable
    @Override
    public RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration drmConfiguration) {
        // The builder is asked for video, audio and subtitle capabilities in that order; a type
        // with none is logged and left out, so the array keeps that order but may be shorter.
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<RendererCapabilities> capabilities = new ArrayList<>();
        RendererCapabilities videoCapabilities = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Video, drmConfiguration);
        if (videoCapabilities != null) {
            capabilities.add(videoCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Video);
        }
        RendererCapabilities audioCapabilities = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Audio, drmConfiguration);
        if (audioCapabilities != null) {
            capabilities.add(audioCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Audio);
        }
        RendererCapabilities subtitleCapabilities = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Subtitle, drmConfiguration);
        if (subtitleCapabilities != null) {
            capabilities.add(subtitleCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Subtitle);
        }
        // Returns null rather than an empty array when none of the three types has capabilities.
        return !capabilities.isEmpty() ? capabilities.toArray(new RendererCapabilities[0]) : null;
    }

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return new DashDrmInitDataProvider();
    }

    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull PlayerConfig config, @NonNull PlayerController controller) {
        // -1 stands for no latency set; further down, the live presentation delay call gets false
        // as its second argument in exactly that case.
        int liveEdgeLatency = controller.isLiveEdgeLatencySet() ? controller.getLiveEdgeLatency() : -1;
        // With a null config the SDK-wide merge default applies and both live offsets fall back to
        // 0; a config without a live configuration also gets 0 for both offsets.
        boolean mergeVideoTracks = config != null ? config.mergeVideoTracks : PlayerSDK.MERGE_VIDEO_TRACKS;
        boolean snapToExactSegments = config == null || config.liveConfiguration == null || config.liveConfiguration.snapToSegmentStart;
        long availabilityStartTimeOffsetMs = (config != null && config.liveConfiguration != null) ? config.liveConfiguration.availabilityStartTimeOffsetOverwriteMs : 0;
        long timeSyncSafetyMargin = (config != null && config.liveConfiguration != null) ? config.liveConfiguration.timesyncSafetyMs : 0;
        // Data source type 1 is used for media chunks, type 0 for the manifest
        DashMediaSource.Factory sourceFactory = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(controller.getModifierDataSourceFactory(1)),
                controller.getModifierDataSourceFactory(0));

        // ExoPlayer 2.14 takes the retry counts as one load error handling policy
        final RetryCounter manifestRetries = controller.getNetworkConfiguration().manifestRetryConfiguration.toCounter();
        final RetryCounter segmentsRetries = controller.getNetworkConfiguration().segmentsRetryConfiguration.toCounter();
        // This policy takes the place of the one-count-for-all default: manifest loads are retried
        // up to the manifest configuration's maxAttempts, and loads of every other data type use
        // the segments configuration's maxAttempts.
        sourceFactory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy() {
            @Override
            public int getMinimumLoadableRetryCount(int dataType) {
                return dataType == C.DATA_TYPE_MANIFEST ? manifestRetries.maxAttempts : segmentsRetries.maxAttempts;
            }
        });

        final SourceSelector sourceSelector = controller.getSourceSelector();
        if (sourceSelector != null) {
            // ExoPlayer 2.14's DashMediaSource has no source error hook: the listener is not called
            SourceErrorListener sourceErrorListener = (new SourceErrorListener() {
                @Nullable
                @Override
                public SourceErrorListener.SourceData onError(@NonNull String currentUri, @NonNull Exception exception, @NonNull RetryCounter counter) {
                    // The selector's replacement source, if it offers one, is converted into the
                    // listener's own SourceData type; null means no alternative source.
                    SourceSelector.SourceData sourceData = sourceSelector.onError(currentUri, exception);
                    if (sourceData != null) {
                        return sourceData.convert();
                    } else {
                        return null;
                    }
                }
            });
        }

        sourceFactory.setLivePresentationDelayMs(liveEdgeLatency, liveEdgeLatency != -1);
        // Decryption sessions come from the controller, so the media source and the renderers
        // share the same DRM session manager.
        sourceFactory.setDrmSessionManager(controller.getDrmSessionManager());
        long minimumManifestUpdatePeriod = controller.getLiveConfiguration().minManifestUpdatePeriodMs;
        // Manifests loaded by the media source, including live refreshes, are parsed with the SDK
        // prescan flag and the merge setting, plus the controller's minimum update period and the
        // configured availability start time offset.
        sourceFactory.setManifestParser(new MPDParser(null, PlayerSDK.PRESCAN_DASH_MANIFESTS, mergeVideoTracks, minimumManifestUpdatePeriod, availabilityStartTimeOffsetMs));

        // ExoPlayer 2.14's DashMediaSource.Factory has no custom UTCTiming, period clipping,
        // sync-frame workaround or start position override: the controller seeks to the start
        // position itself.

        Uri uri = Uri.parse(config.contentUrl);
        DashMediaSource mediaSource = sourceFactory.createMediaSource(uri);
        // Load events from the source are delivered on the controller's main handler to a
        // ChunkSampleSourceListener bound to the controller.
        mediaSource.addEventListener(controller.getMainHandler(), new ChunkSampleSourceListener(controller));
        return mediaSource;
    }

    @NonNull
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> containers = new ArrayList<>();
        // Containers come out in a fixed order: video, audio, subtitle, then metadata; the builder
        // calls here throw BranovexPlayerException on failure instead of being skipped as in
        // getRendererCapabilities.
        containers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Video));
        containers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Audio));
        containers.add(builder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Subtitle));
        // Metadata output is delivered on the main handler's looper, and its container is built
        // directly with null as its second argument instead of coming from the builder.
        MetadataRenderer metadataRenderer = new MetadataRenderer(new MetadataRendererOutput(playerController), playerController.getMainHandler().getLooper());
        containers.add(new TrackRendererPlugin.TrackRendererContainer(metadataRenderer, null));
        return containers;
    }

    @Override
    public boolean isFormatSupported(int type, @Nullable DrmConfiguration config) {
        // Content type 0 is DASH
        return type == 0;
    }
}
