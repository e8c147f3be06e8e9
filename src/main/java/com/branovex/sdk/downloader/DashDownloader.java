/*
 * Builds a Download model for a DASH stream. createModel starts a ChunkProviderHandler, whose
 * worker thread calls parseManifest, and the finished model comes back through onManifestLoaded or
 * onError. parseManifest parses the MPD and turns the first period into track groups through a
 * throwaway DashMediaSource. It then runs track selection with a matching plugin's renderer
 * capabilities and records a size-estimated TrackDownload for each selected video quality, audio
 * track and subtitle track. readChunks finally sets the manifest itself as the model's chunk list,
 * sized by how much of the stream the parser consumed.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.ExtendedTrackSelector;
import com.branovex.android.player.MPDParser;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.File;
import java.io.IOException;

class DashDownloader extends Downloader implements ChunkProviderHandler.Callbacks {
    private static final String TAG = "DashDownloader";
    private final String manifestUrl;
    private final String downloadId;
    private final String baseFolder;
    private final boolean removeHdContent;
    private final int videoCodecFilter;
    @NonNull
    private final Point videoSizeFilter;
    private final boolean mergeVideoTracks;
    private final Looper downloadLooper;
    @NonNull
    private NetworkConfiguration networkConfiguration;
    /**
     * Never changed from 0, so only the first period's tracks are selected.
     */
    private int periodIndex;
    private Context context;
    private ModelReadyCallback modelReadyCallback;
    private ChunkProviderHandler handler;
    private DataSourceFactory dataSourceFactory;
    private long manifestSizeBytes;
    private DrmConfiguration drmConfiguration;

    DashDownloader(@NonNull Bundle bundle, boolean removeHdContent, int videoCodecFilter, @NonNull Point videoSizeFilter) {
        this(bundle, removeHdContent, videoCodecFilter, videoSizeFilter, null);
    }

    DashDownloader(@NonNull Bundle bundle, boolean removeHdContent, int videoCodecFilter, @NonNull Point videoSizeFilter, Looper downloadLooper) {
        super(bundle);
        // Absent bundle keys give null for these strings and for the DRM configuration.
        this.manifestUrl = bundle.getString("INTENT_URL");
        this.downloadId = bundle.getString("INTENT_DOWNLOAD_ID");
        this.baseFolder = bundle.getString("INTENT_DOWNLOAD_FOLDER");
        this.drmConfiguration = bundle.getParcelable("INTENT_DRM_CONFIGURATION");
        this.mergeVideoTracks = bundle.getBoolean("INTENT_MERGE_VIDEO_TRACKS", PlayerSDK.MERGE_VIDEO_TRACKS);
        this.networkConfiguration = bundle.getParcelable("INTENT_NETWORK_CONFIGURATION");
        // A bundle without a network configuration falls back to the SDK's default downloader
        // configuration.
        if (this.networkConfiguration == null) {
            this.networkConfiguration = PlayerSDK.DEFAULT_DOWNLOADER_NETWORK_CONFIGURATION;
        }
        this.removeHdContent = removeHdContent;
        this.videoCodecFilter = videoCodecFilter;
        this.videoSizeFilter = videoSizeFilter;
        this.downloadLooper = downloadLooper;
        this.periodIndex = 0;
    }

    @Override
    void createModel(@NonNull Context context, @NonNull DataSourceFactory dataSourceFactory, @NonNull ModelReadyCallback modelReadyCallback) {
        setDataSourceFactoryParams(dataSourceFactory);
        this.context = context;
        this.dataSourceFactory = dataSourceFactory;
        this.modelReadyCallback = modelReadyCallback;

        // A new handler is made on each call, with this object as its Callbacks, so parseManifest
        // runs on the handler's worker looper.
        handler = new ChunkProviderHandler(context, dataSourceFactory, this, bundle, downloadLooper);
        handler.loadManifest(manifestUrl);
    }

    @Override
    public void onError(Exception e) {
        // Without a registered callback, the error is dropped.
        if (modelReadyCallback != null) {
            modelReadyCallback.onError(e);
        }
    }

    @Override
    public void onManifestLoaded(Download model) {
        if (modelReadyCallback != null) {
            // Sideloaded tracks are added before the model is handed on, so the callback receives
            // the complete model.
            addSideloadedTracks(model);
            modelReadyCallback.onModelAvailable(model);
        }
    }

    @Override
    public Download parseManifest(String url, DataSourceInputStream input) throws IOException, InterruptedException {
        MPDParser parser = new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, mergeVideoTracks);
        DashManifest manifest = parser.parse(Uri.parse(url), input);
        // The stream position after parsing is the number of bytes read; a parser that consumed
        // 12345 bytes yields a manifest chunk of length 12345.
        this.manifestSizeBytes = input.getPosition();

        Download model = new Download(this.downloadId, url, new File(this.baseFolder), this.mergeVideoTracks);
        // Header and query parameters are copied from the factory onto the model so later chunk
        // requests can carry the same values.
        model.setHeaderParams(this.dataSourceFactory.getHeaderParameter());
        model.setQueryParams(this.dataSourceFactory.getQueryParameter());
        model.setDrmConfiguration(drmConfiguration);
        model.setContentType(0);

        DefaultDashChunkSource.Factory defaultDashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);

        TrackGroupArray trackGroupArray = getTrackGroups(manifest, this.periodIndex, defaultDashChunkSourceFactory);

        RendererCapabilities[] rendererCapabilities = ChunkUtils.getRendererCapabilities(this.context, 0, drmConfiguration);
        // If no plugin supports the content, track setup is skipped and the model ends up with
        // only the manifest chunk.
        if (rendererCapabilities != null) {
            ExtendedTrackSelector.ModelSelection modelSelection = ChunkUtils.createModel(this.context, rendererCapabilities, trackGroupArray, this.videoCodecFilter, this.videoSizeFilter, !removeHdContent);
            if (modelSelection != null) {
                if (modelSelection.selectedVideoTrack != null) {
                    VideoTrack videoTrack = modelSelection.selectedVideoTrack;
                    // One download per quality of the selected video track; a track with 3
                    // qualities yields 3 TrackDownloads sharing that track.
                    TrackDownload trackDownloads[] = new TrackDownload[videoTrack.getQualities().size()];
                    for (int i = 0; i < trackDownloads.length; i++) {
                        VideoTrackQuality quality = videoTrack.getQualities().get(i);
                        trackDownloads[i] = new TrackDownload(videoTrack, quality, 0);
                        trackDownloads[i].dashManifest = manifest;
                        trackDownloads[i].removeHdContent = this.removeHdContent;
                        // Sizes come from the manifest's byte ranges when possible, otherwise from
                        // estimateSize with the manifest duration and the quality's bitrate.
                        if (!trackDownloads[i].estimateSizeFromRanges(this.dataSourceFactory, manifest.durationMs)) {
                            trackDownloads[i].estimateSize(manifest.durationMs, quality.getBitrate());
                        }
                    }
                    model.setVideoTrackQualities(videoTrack.getQualities());
                    model.setVideoTrackDownloads(trackDownloads);
                }
                PlayerModel playerModel = modelSelection.playerModel;
                // Iterate over audio tracks and estimate size
                TrackDownload trackDownloads[] = new TrackDownload[playerModel.getAudioTracks().size()];
                // Audio tracks are taken from the player model in full, one TrackDownload each,
                // with the same range-then-bitrate estimate.
                for (int i = 0; i < trackDownloads.length; i++) {
                    AudioTrack audioTrack = playerModel.getAudioTracks().get(i);
                    trackDownloads[i] = new TrackDownload(audioTrack, 0);
                    trackDownloads[i].dashManifest = manifest;
                    if (!trackDownloads[i].estimateSizeFromRanges(this.dataSourceFactory, manifest.durationMs)) {
                        trackDownloads[i].estimateSize(manifest.durationMs, audioTrack.getBitrate());
                    }
                }
                model.setAudioTracks(playerModel.getAudioTracks());
                model.setAudioTrackDownloads(trackDownloads);
                // Iterate over subtitle tracks and estimate size
                trackDownloads = new TrackDownload[playerModel.getSubtitleTracks().size()];
                for (int i = 0; i < trackDownloads.length; i++) {
                    SubtitleTrack subtitleTrack = playerModel.getSubtitleTracks().get(i);
                    trackDownloads[i] = new TrackDownload(subtitleTrack, 0);
                    trackDownloads[i].dashManifest = manifest;
                    if (!trackDownloads[i].estimateSizeFromRanges(this.dataSourceFactory, manifest.durationMs)) {
                        // Subtitle tracks carry no bitrate here, so a fixed 1000 is passed to the
                        // fallback estimate.
                        trackDownloads[i].estimateSize(manifest.durationMs, 1000);
                    }
                }
                model.setSubtitleTracks(playerModel.getSubtitleTracks());
                model.setSubtitleTrackDownloads(trackDownloads);
            }
        }
        // Runs on every path, including when track selection produced nothing, so the manifest
        // chunk is always set.
        readChunks(model);
        return model;
    }

    private void readChunks(Download model) throws IOException, InterruptedException {
        DownloadChunk[] chunks = new DownloadChunk[]{createManifestChunk()};
        for (DownloadChunk chunk : chunks) {
            chunk.index = model.generateChunkIndex();
            // The chunk file is resolved under the model's local base folder and stored as an
            // absolute path.
            chunk.file = DownloadChunk.getFile(chunk, model.getLocalBaseFolder().getAbsolutePath(), null).getAbsolutePath();
            // Media type 3 is the one createManifestChunk uses, so the local manifest URL points
            // at the downloaded copy of the manifest.
            if (chunk.mediaType == 3) {
                model.setLocalManifestUrl(chunk.file);
            }
        }
        model.setChunks(chunks);
    }

    @NonNull
    private DownloadChunk createManifestChunk() {
        // The length is the byte count recorded in parseManifest, so this must run after parsing.
        return DownloadChunk.create(this.manifestUrl, 3, 4, this.manifestSizeBytes);
    }

    @NonNull
    private TrackGroupArray getTrackGroups(@NonNull DashManifest manifest, int index, @NonNull DefaultDashChunkSource.Factory defaultDashChunkSourceFactory) {
        // Creating a dummy DASH media source, because we need a MediaPeriod instance, from
        // which we can query information about the tracks
        // Pass a dummy SourceInfoRefreshListener
        // ExoPlayer 2.14: the source only builds a period here, so no loads are retried
        DashMediaSource dashMediaSource = new DashMediaSource.Factory(defaultDashChunkSourceFactory, null)
                .createMediaSource(manifest);
        // A one-element array lets the anonymous listener hand the timeline back to this method.
        final Timeline[] timelines = new Timeline[1];
        MediaSource.MediaSourceCaller dummyListener = new MediaSource.MediaSourceCaller() {

            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
                timelines[0] = timeline;
            }
        };
        // timelines[0] is read on the next line, so this relies on the listener being called
        // during prepareSource; otherwise that read would throw a NullPointerException.
        dashMediaSource.prepareSource(dummyListener, null);
        MediaSource.MediaPeriodId mediaPeriodId = new MediaSource.MediaPeriodId(timelines[0].getUidOfPeriod(index));
        // The period is built at position 0 with a 64 KiB allocator only so that its track groups
        // can be read.
        MediaPeriod mediaPeriod = dashMediaSource.createPeriod(mediaPeriodId, new DefaultAllocator(true, 64 * 1024), 0);
        return mediaPeriod.getTrackGroups();
    }
}
