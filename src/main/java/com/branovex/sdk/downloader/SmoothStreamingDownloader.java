/*
 * Prepares a Smooth Streaming download: settings are read from the bundle, ChunkProviderHandler
 * fetches the manifest, and its call to parseManifest builds a Download model. Parsing turns the
 * manifest into track groups by preparing an SsMediaSource and creating one period, then
 * ChunkUtils picks the video qualities, audio and subtitle tracks, and each gets a TrackDownload
 * with a size estimate. The manifest itself is recorded as the model's only chunk. The model
 * returns through onManifestLoaded, which adds sideloaded tracks before handing it to the
 * ModelReadyCallback, and errors go to the same callback's onError; createModel has to run first
 * because parseManifest uses the context and data source factory it stores.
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
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

import java.io.File;
import java.io.IOException;

class SmoothStreamingDownloader extends Downloader implements ChunkProviderHandler.Callbacks {

    private static final String TAG = "SsDownloader";

    private Context context;
    private String manifestUrl;
    private DrmConfiguration drmConfiguration;
    private NetworkConfiguration networkConfiguration;
    private ChunkProviderHandler handler;
    /**
     * Null until createModel runs; onError and onManifestLoaded drop their result while it is
     * null.
     */
    private ModelReadyCallback modelReadyCallback;

    private DataSourceFactory dataSourceFactory;
    /**
     * Bytes read while parsing the manifest; createManifestChunk uses it as the manifest chunk's
     * size, so it must be set before readChunks runs.
     */
    private long manifestSizeBytes;
    /**
     * Only assigned 0, so tracks are always taken from the first period.
     */
    private int periodIndex;
    private final String downloadId;
    private final String baseFolder;
    private final boolean removeHdContent;
    private final int videoCodecFilter;
    @NonNull
    private final Point videoSizeFilter;
    private final Looper downloadLooper;

    SmoothStreamingDownloader(@NonNull Bundle b, boolean removeHdContent, int videoCodecFilter, @NonNull Point videoSizeFilter) {
        // Passes a null download looper on to ChunkProviderHandler.
        this(b, removeHdContent, videoCodecFilter, videoSizeFilter, null);
    }

    SmoothStreamingDownloader(@NonNull Bundle b, boolean removeHdContent, int videoCodecFilter, @NonNull Point videoSizeFilter, Looper downloadLooper) {
        super(b);
        manifestUrl = b.getString("INTENT_URL");
        downloadId = b.getString("INTENT_DOWNLOAD_ID");
        baseFolder = b.getString("INTENT_DOWNLOAD_FOLDER");
        drmConfiguration = b.getParcelable("INTENT_DRM_CONFIGURATION");
        networkConfiguration = b.getParcelable("INTENT_NETWORK_CONFIGURATION");
        // A bundle without a network configuration falls back to the SDK's default downloader
        // configuration.
        if (networkConfiguration == null) {
            networkConfiguration = PlayerSDK.DEFAULT_DOWNLOADER_NETWORK_CONFIGURATION;
        }
        this.removeHdContent = removeHdContent;
        this.videoCodecFilter = videoCodecFilter;
        this.videoSizeFilter = videoSizeFilter;
        this.downloadLooper = downloadLooper;

        periodIndex = 0;
    }

    @Override
    void createModel(@NonNull Context context, @NonNull DataSourceFactory dataSourceFactory,
                     @NonNull ModelReadyCallback modelReadyCallback) {

        setDataSourceFactoryParams(dataSourceFactory);

        this.context = context;
        this.dataSourceFactory = dataSourceFactory;
        this.modelReadyCallback = modelReadyCallback;
        // The handler gets this object as its callbacks, so the manifest load ends in
        // parseManifest and then onManifestLoaded or onError.
        this.handler = new ChunkProviderHandler(context, dataSourceFactory, this, bundle, downloadLooper);
        this.handler.loadManifest(manifestUrl);
    }

    @Override
    public void onError(Exception error) {
        if (modelReadyCallback != null) {
            modelReadyCallback.onError(error);
        }
    }

    @Override
    public void onManifestLoaded(Download model) {
        if (modelReadyCallback != null) {
            addSideloadedTracks(model);
            modelReadyCallback.onModelAvailable(model);
        }
    }

    @Override
    public Download parseManifest(String url, DataSourceInputStream inputStream) throws IOException, InterruptedException {

        SsManifest manifest = new SsManifestParser().parse(Uri.parse(url), inputStream);
        // The stream position after parsing is taken as the manifest's size in bytes.
        manifestSizeBytes = inputStream.getPosition();

        Download download = new Download(downloadId, url, new File(baseFolder), false);
        download.setDrmConfiguration(drmConfiguration);
        download.setContentType(2);

        SsChunkSource.Factory chunkSourceFactory = new DefaultSsChunkSource.Factory(dataSourceFactory);

        TrackGroupArray trackGroups = getTrackGroups(manifest, periodIndex, chunkSourceFactory);

        RendererCapabilities[] rendererCapabilities = ChunkUtils.getRendererCapabilities(context, 2, drmConfiguration);
        // When there are no renderer capabilities or no selection, the model gets no track
        // downloads and only the manifest chunk below.
        if (rendererCapabilities != null) {

            // HD qualities are allowed into the selection only when removeHdContent is false.
            ExtendedTrackSelector.ModelSelection tracks = ChunkUtils.createModel(context, rendererCapabilities, trackGroups, videoCodecFilter, videoSizeFilter, !removeHdContent);
            if (tracks != null) {

                // create video downloads
                if (tracks.selectedVideoTrack != null) {
                    // One TrackDownload per selected quality, in the same order as the quality
                    // list stored on the model below.
                    TrackDownload[] videoDownloads = new TrackDownload[tracks.selectedVideoTrack.getQualities().size()];
                    for (int i = 0; i < videoDownloads.length; i++) {
                        VideoTrackQuality videoQuality = tracks.selectedVideoTrack.getQualities().get(i);
                        videoDownloads[i] = new TrackDownload(tracks.selectedVideoTrack, videoQuality, 2);
                        videoDownloads[i].smoothManifest = manifest;
                        videoDownloads[i].removeHdContent = removeHdContent;

                        // durationUs is converted to milliseconds, so 5,400,000,000 µs becomes
                        // 5,400,000 ms; a size from ranges is tried first, and estimateSize with
                        // the quality's bitrate is the fallback.
                        boolean assigned = videoDownloads[i].estimateSizeFromRanges(dataSourceFactory, manifest.durationUs / 1000);
                        if (!assigned) {
                            videoDownloads[i].estimateSize(manifest.durationUs / 1000, videoQuality.getBitrate());
                        }
                    }
                    download.setVideoTrackQualities(tracks.selectedVideoTrack.getQualities());
                    download.setVideoTrackDownloads(videoDownloads);
                }

                // Unlike video, where only selected qualities are used, every audio and subtitle
                // track in the player model gets a download.
                PlayerModel model = tracks.playerModel;

                // create audio downloads
                TrackDownload[] audioDownloads = new TrackDownload[model.getAudioTracks().size()];
                for (int i = 0; i < audioDownloads.length; i++) {
                    AudioTrack audioTrack = model.getAudioTracks().get(i);
                    audioDownloads[i] = new TrackDownload(audioTrack, 2);
                    audioDownloads[i].smoothManifest = manifest;

                    boolean assigned = audioDownloads[i].estimateSizeFromRanges(dataSourceFactory, manifest.durationUs / 1000);
                    if (!assigned) {
                        audioDownloads[i].estimateSize(manifest.durationUs / 1000, audioTrack.getBitrate());
                    }
                }
                download.setAudioTracks(model.getAudioTracks());
                download.setAudioTrackDownloads(audioDownloads);

                // create subtitle downloads
                TrackDownload[] subtitleDownloads = new TrackDownload[model.getSubtitleTracks().size()];
                for (int i = 0; i < subtitleDownloads.length; i++) {
                    SubtitleTrack subtitle = model.getSubtitleTracks().get(i);
                    subtitleDownloads[i] = new TrackDownload(subtitle, 2);
                    subtitleDownloads[i].smoothManifest = manifest;

                    boolean assigned = subtitleDownloads[i].estimateSizeFromRanges(dataSourceFactory, manifest.durationUs / 1000);
                    if (!assigned) {
                        // Subtitle tracks give no bitrate here, so a fixed 1000 is passed for the
                        // fallback estimate.
                        subtitleDownloads[i].estimateSize(manifest.durationUs / 1000, 1000L);
                    }
                }
                download.setSubtitleTracks(model.getSubtitleTracks());
                download.setSubtitleTrackDownloads(subtitleDownloads);
            }
        }
        // Runs even when no tracks were selected, so every model gets its manifest chunk.
        readChunks(download);
        return download;
    }

    private void readChunks(Download download) throws IOException, InterruptedException {

        DownloadChunk[] chunks = new DownloadChunk[]{createManifestChunk()};
        for (DownloadChunk chunk : chunks) {
            // Each chunk takes the next index from the download, and its file path is built under
            // the download's local base folder.
            chunk.index = download.generateChunkIndex();
            chunk.file = DownloadChunk.getFile(chunk, download.getLocalBaseFolder().getAbsolutePath(), null).getAbsolutePath();
            // media type 3 marks the manifest chunk
            if (chunk.mediaType == 3) {
                // Points the local manifest URL at the file the manifest chunk will be stored in.
                download.setLocalManifestUrl(chunk.file);
            }
        }
        download.setChunks(chunks);
    }

    @NonNull
    private TrackGroupArray getTrackGroups(@NonNull SsManifest manifest, int periodIndex, @NonNull SsChunkSource.Factory chunkSourceFactory) {

        // ExoPlayer 2.14: the source only builds a period here, so no loads are retried
        SsMediaSource mediaSource = new SsMediaSource.Factory(chunkSourceFactory, null)
                .createMediaSource(manifest);
        // A one-element array lets the anonymous caller hand the timeline back to this method.
        final Timeline[] timelines = new Timeline[1];

        // timelines[0] is read right after this call, so this relies on the source reporting its
        // timeline during prepareSource, as an SsMediaSource built from an already parsed manifest
        // does.
        mediaSource.prepareSource(new MediaSource.MediaSourceCaller() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
                timelines[0] = timeline;
            }
        }, null);

        // The period is created only to read its track groups, with a 64 KiB segment allocator and
        // a start position of 0; nothing is loaded here.
        MediaPeriod period = mediaSource.createPeriod(new MediaSource.MediaPeriodId(timelines[0].getUidOfPeriod(periodIndex)), new DefaultAllocator(true, 65536), 0);
        return period.getTrackGroups();
    }

    @NonNull
    private DownloadChunk createManifestChunk() {
        // Media type 3 is the value readChunks checks to find the manifest chunk, and the size
        // comes from the parse in parseManifest.
        DownloadChunk chunk = DownloadChunk.create(manifestUrl, 3,
                4, manifestSizeBytes);
        return chunk;
    }
}
