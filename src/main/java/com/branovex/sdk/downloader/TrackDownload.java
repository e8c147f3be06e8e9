/*
 * Tracks and drives the download of one audio, video or subtitle track of DASH (contentType 0) or
 * SmoothStreaming (contentType 2) content. getNextChunk loads the manifest once, from the local
 * copy or else from the remote URL. It then builds the track groups by preparing an ExoPlayer
 * media source and creating a period from it. readChunk builds a chunk source with a fixed track
 * selection and asks it for the chunk after nextPositionUs. Callers report each result through
 * chunkDownloadCompleted or chunkDownloadFailed, which move the positions and the pending-task
 * counter under the object lock. estimateSizeFromRanges borrows the same chunk machinery, then
 * resets it so the download still starts at zero.
 */
package com.branovex.sdk.downloader;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.MPDParser;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.branovex.utils.UriUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.chunk.BaseMediaChunk;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.ChunkHolder;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Keeps track of the download state of a single track.
 *
 * This class is used internally in the downloader to keep track about what is currently being downloaded.
 */
class TrackDownload {
    private static final String TAG = "TrackDownload";
    // Marks the progress
    volatile long positionUs;
    // The position in us where the next chunk should be requested from.
    private volatile long nextPositionUs;
    /**
     * Set by getNextChunk once readChunk yields no more chunks; chunkDownloadFailed clears it
     * again so a failed track is resumed.
     */
    boolean completed = false;
    // Type of the track.
    int type;
    // The group index of the track that should be downloaded. This is in the raw track group data (i.e. all representations or tracks are flatted out).
    int originalTrackGroupIndex;
    // The index of the track in the group that should be downloaded (i.e. all representations or tracks are flatted out).
    int originalTrackIndex;
    //The index of the representation
    int trackIndex;
    // Stores the manifest if any
    @Nullable
    DashManifest dashManifest;
    @Nullable
    SsManifest smoothManifest;

    @Nullable
    TrackGroupArray trackGroups;
    @Nullable
    private ChunkSource chunkSource;
    boolean removeHdContent;
    /**
     * Copied onto every range-request chunk that readChunk produces; it is not updated in this
     * class.
     */
    long bytesRead;
    /**
     * 0 selects the DASH path and 2 the SmoothStreaming path; any other value leaves trackGroups
     * null, so getNextChunk returns null without marking the track completed.
     */
    int contentType;
    /**
     * Filled by estimateSize or estimateSizeFromRanges, or restored through the first constructor.
     */
    long size;
    private static final int INITIALIZATION_VECTOR_SIZE = 8;
    /**
     * Every constructor sets this to 0, so the first period of the timeline and manifest is the
     * one that is downloaded.
     */
    int periodIndex;
    /**
     * Chunks already handed out, passed back to the chunk source so it can continue after the
     * previous one; readChunk trims it to the last element before each request.
     */
    @Nullable
    LinkedList<BaseMediaChunk> mediaChunks;
    /**
     * Incremented for each chunk handed out, decremented per completed chunk and reset to 0 on any
     * failure; every change happens inside synchronized (this).
     */
    int waitingForTasksCount;
    /**
     * URI of the previous sequential chunk; readChunk treats a ranged chunk with this same URI as
     * the end of the track.
     */
    @Nullable
    private Uri lastChunkUri;

    /**
     * Restores a persisted download; nextPositionUs starts where positionUs left off, so fetching
     * resumes from the stored progress.
     */
    TrackDownload(long positionUs, int type, int originalTrackGroupIndex, int originalTrackIndex,
                  int trackIndex, boolean removeHdContent, long bytesRead, boolean completed, int contentType, long size) {
        this.positionUs = positionUs;
        this.nextPositionUs = positionUs;
        this.type = type;
        this.originalTrackGroupIndex = originalTrackGroupIndex;
        this.originalTrackIndex = originalTrackIndex;
        this.trackIndex = trackIndex;
        this.removeHdContent = removeHdContent;
        this.bytesRead = bytesRead;
        this.completed = completed;
        this.contentType = contentType;
        this.size = size;
        this.periodIndex = 0;
    }

    TrackDownload(AudioTrack audioTrack, int contentType) {
        // A position of -1 means nothing was fetched yet; readChunk then requests from position 0.
        this.positionUs = -1;
        this.nextPositionUs = -1;
        // Type codes are 0 video, 1 audio and 2 subtitle, mapped to ExoPlayer track types in
        // readChunk.
        this.type = 1;
        this.originalTrackGroupIndex = audioTrack.getOriginalGroupIndex();
        this.originalTrackIndex = audioTrack.getOriginalTrackIndex();
        this.trackIndex = audioTrack.getTrackIndex();
        this.contentType = contentType;
        this.periodIndex = 0;
    }

    TrackDownload(SubtitleTrack subtitleTrack, int contentType) {
        this.positionUs = -1;
        this.nextPositionUs = -1;
        this.type = 2;
        this.originalTrackGroupIndex = subtitleTrack.getOriginalGroupIndex();
        this.originalTrackIndex = subtitleTrack.getOriginalTrackIndex();
        this.trackIndex = subtitleTrack.getTrackIndex();
        this.contentType = contentType;
        this.periodIndex = 0;
    }

    TrackDownload(@NonNull VideoTrack videoTrack, @NonNull VideoTrackQuality quality, int contentType) {
        this.positionUs = -1;
        this.nextPositionUs = -1;
        this.type = 0;
        // Group and track indexes come from the chosen quality, because each quality is a separate
        // flattened representation, while trackIndex comes from the video track itself.
        this.originalTrackGroupIndex = quality.getOriginalGroupIndex();
        this.originalTrackIndex = quality.getOriginalTrackIndex();
        this.trackIndex = videoTrack.getTrackIndex();
        this.contentType = contentType;
        this.periodIndex = 0;
    }

    /**
     * Returns the next chunk to download or null if it has been completed.
     */
    @Nullable
    DownloadChunk getNextChunk(@NonNull Download item,
                               @NonNull DataSourceFactory factory) throws Exception {
        if (completed) {
            return null;
        }

        // Manifest and track groups are built on the first call only and cached in fields for
        // later calls.
        if (trackGroups == null) {
            // Create the track groups
            if (contentType == 0) {
                DefaultDashChunkSource.Factory dashFactory = new DefaultDashChunkSource.Factory(factory);
                DashManifest dashManifest = getDashManifest(item, factory);
                trackGroups = getTrackGroups(dashManifest, periodIndex, dashFactory);
                // V3Helper may rewrite this download once the manifest is known; while it still
                // reports a V3 download, the check below returns null and the chunk is not
                // produced here.
                if (V3Helper.isV3TrackDownload(this)) {
                    if (dashManifest != null) {
                        V3Helper.convertTrackDownload(dashManifest, this);
                    }
                }
            } else if (contentType == 2) {
                SsChunkSource.Factory ssFactory = new DefaultSsChunkSource.Factory(factory);
                SsManifest ssManifest = getSmoothManifest(item, factory);
                trackGroups = getTrackGroups(ssManifest, periodIndex, ssFactory);
                if (V3Helper.isV3TrackDownload(this)) {
                    if (ssManifest != null) {
                        V3Helper.convertTrackDownload(ssManifest, this);
                    }
                }
            }
        }

        // Reached with null groups only when contentType is neither 0 nor 2.
        if (trackGroups == null) {
            return null;
        }

        // V3 track downloads are not handled here
        if (V3Helper.isV3TrackDownload(this)) {
            return null;
        }

        // originalTrackGroupIndex addresses the flat group array returned by the period, not a
        // player-facing index.
        TrackGroup trackGroup = trackGroups.get(originalTrackGroupIndex);
        DownloadChunk chunk = readChunk(factory, trackGroup, -1);
        // We assume it's completed when we have reached the end as there won't be any
        // additional chunk.
        completed = chunk == null;

        if (chunk != null) {
            // The local file path is fixed now, before the chunk is queued, so the downloader
            // knows where to write it.
            chunk.file = createOutputPath(chunk, item);
            // We'll assign that later once we've added all the tasks
            chunk.index = -1;
            chunk.track = this;
            // Advancing to the chunk end makes the next call request the following chunk; for
            // example a chunk spanning 4 000 000 to 6 000 000 us moves nextPositionUs to 6 000
            // 000. A negative end leaves the position unchanged.
            nextPositionUs = chunk.mediaEndUs >= 0 ? chunk.mediaEndUs : nextPositionUs;
            // Locked because chunkDownloadCompleted and chunkDownloadFailed change the same
            // counter.
            synchronized (this) {
                waitingForTasksCount++;
            }

            return chunk;
        }
        return chunk;
    }

    /**
     * Builds the DASH track groups without a player: the side-loaded manifest is wrapped in a
     * media source, prepared, and a single period is created to read its groups.
     */
    @NonNull
    private TrackGroupArray getTrackGroups(@NonNull DashManifest dashManifest, int periodIndex,
                                           @NonNull DefaultDashChunkSource.Factory dashFactory) {
        DashMediaSource mediaSource = new DashMediaSource.Factory(dashFactory, null).createMediaSource(dashManifest);
        // One-element array so the anonymous callback can hand the timeline back; the next steps
        // need it to have been set inside prepareSource.
        final Timeline[] timelines = new Timeline[1];

        // The source has to be prepared before a period can be created
        mediaSource.prepareSource(new MediaSource.MediaSourceCaller() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
                timelines[0] = timeline;
            }
        }, null);

        // The allocator is only needed to satisfy createPeriod; no media is buffered through it
        // here.
        Allocator allocator = new DefaultAllocator(true, 65536);
        // The timeline maps periodIndex to the period uid that createPeriod expects; the start
        // position 0 is irrelevant because only the track groups are read.
        MediaPeriod dashPeriod = mediaSource.createPeriod(new MediaSource.MediaPeriodId(timelines[0].getUidOfPeriod(periodIndex)), allocator, 0);
        return dashPeriod.getTrackGroups();
    }

    /**
     * Same steps as the DASH overload, applied to a SmoothStreaming manifest.
     */
    @NonNull
    private TrackGroupArray getTrackGroups(@NonNull SsManifest ssManifest, int periodIndex,
                                           @NonNull SsChunkSource.Factory ssFactory) {
        SsMediaSource mediaSource = new SsMediaSource.Factory(ssFactory, null).createMediaSource(ssManifest);
        final Timeline[] timelines = new Timeline[1];

        // The source has to be prepared before a period can be created
        mediaSource.prepareSource(new MediaSource.MediaSourceCaller() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
                timelines[0] = timeline;
            }
        }, null);

        Allocator allocator = new DefaultAllocator(true, 65536);
        MediaPeriod ssPeriod = mediaSource.createPeriod(new MediaSource.MediaPeriodId(timelines[0].getUidOfPeriod(periodIndex)), allocator, 0);
        return ssPeriod.getTrackGroups();
    }

    /**
     * Derives the chunk's local file from the common part of the manifest folder and the chunk
     * folder, as computed by UriUtils.getLca.
     */
    @NonNull
    private String createOutputPath(@NonNull DownloadChunk chunk,
                                    @NonNull Download item) {
        final Uri baseUrl = Uri.parse(item.getRemoteUrl());
        Uri lcaBase;
        lcaBase = UriUtils.parent(baseUrl);
        final Uri chunkUri = UriUtils.parent(chunk.uri);
        // Both arguments are parent URIs, so file names are dropped before the common part is
        // computed.
        Uri lca = UriUtils.getLca(lcaBase, chunkUri);
        String remoteUrl;
        // With a host the prefix becomes "/host/path", so chunks from different hosts land in
        // different subfolders.
        if (lca != null) {
            remoteUrl = lca.getPath();
            if (lca.getHost() != null) {
                remoteUrl = "/" + lca.getHost() + lca.getPath();
            }
        } else {
            // Without a common part, the prefix is an empty string when both hosts are known and
            // differ, and null otherwise; DownloadChunk.getFile receives either value.
            remoteUrl = (baseUrl.getHost() != null && chunkUri.getHost() != null && !baseUrl.getHost().equals(chunkUri.getHost())) ? "" : null;
        }

        return DownloadChunk.getFile(chunk, item.getLocalBaseFolder().getAbsolutePath(), remoteUrl).getAbsolutePath();
    }

    /**
     * startUs of -1 means sequential mode, continuing after nextPositionUs; a non-negative startUs
     * asks for the media chunk at that position and returns a chunk carrying its data range.
     */
    @Nullable
    private DownloadChunk readChunk(@NonNull DataSourceFactory factory,
                                    @NonNull TrackGroup trackGroup, long startUs) throws IOException, InterruptedException {
        // The chunk source is created once and kept until estimateSizeFromRanges resets it.
        if (this.chunkSource == null) {
            // Lazy initialize the chunk source. Note that we use the DefaultXXX factories as we don't
            // need any extra customization beside of the media source and not select stuff otherwise.
            if (contentType == 0 && dashManifest != null) {
                // The V3 conversion is retried here, and the chunk source is built only if the
                // download is no longer V3 afterwards.
                if (V3Helper.isV3TrackDownload(this)) {
                    V3Helper.convertTrackDownload(dashManifest, this);
                }
                if (!V3Helper.isV3TrackDownload(this)) {
                    DefaultDashChunkSource.Factory dashFactory = new DefaultDashChunkSource.Factory(factory);
                    // Stays -1 for an unknown type code, and that value is passed to the chunk
                    // source as is.
                    int trackType = -1;
                    switch (type) {
                        case 0: // video
                            trackType = C.TRACK_TYPE_VIDEO;
                            break;
                        case 1: // audio
                            trackType = C.TRACK_TYPE_AUDIO;
                            break;
                        case 2: // subtitle
                            trackType = C.TRACK_TYPE_TEXT;
                            break;
                    }

                    // FixedTrackSelection pins the single representation at originalTrackIndex, so
                    // the source never switches quality.
                    chunkSource = dashFactory.createDashChunkSource(new LoaderErrorThrower.Dummy(), dashManifest, periodIndex, new int[]{originalTrackGroupIndex}, new FixedTrackSelection(trackGroup, originalTrackIndex), trackType, 0, false, java.util.Collections.<com.google.android.exoplayer2.Format>emptyList(), null, null);
                }
            } else if (contentType == 2 && smoothManifest != null) {
                if (V3Helper.isV3TrackDownload(this)) {
                    V3Helper.convertTrackDownload(smoothManifest, this);
                }

                if (!V3Helper.isV3TrackDownload(this)) {
                    // SmoothStreaming selects the stream element by originalTrackGroupIndex and
                    // the quality level through the fixed selection.
                    chunkSource = new DefaultSsChunkSource.Factory(factory).createChunkSource(new LoaderErrorThrower.Dummy(), smoothManifest, originalTrackGroupIndex, new FixedTrackSelection(trackGroup, originalTrackIndex), null);
                }
            }
        }

        // Reached when contentType is not 0 or 2, the matching manifest is missing, or the
        // download is still V3.
        if (chunkSource == null) {
            Log.e(TAG, "Cannot create chunk source of type: " + contentType);
            return null;
        }

        // Only the last chunk is needed, because the chunk source reads its end time and segment
        // number to pick the next one.
        if (mediaChunks == null) {
            mediaChunks = new LinkedList<>();
        } else {
            // Keep only the last chunk element
            while (mediaChunks.size() > 1) {
                mediaChunks.remove(0);
            }
        }

        // The chunk source returns the next chunk to download through the holder
        ChunkHolder chunkHolder = new ChunkHolder();
        long position;
        MediaChunk previous = mediaChunks.isEmpty() ? null : mediaChunks.getLast();
        // An explicit start wins; startUs 0 or -1 falls through to the stored position, and a
        // fresh track (-1) starts at 0.
        if (startUs > 0) {
            position = startUs;
        } else if (nextPositionUs < 0) {
            position = 0;
        } else {
            position = nextPositionUs;
        }

        // The load position is the end of the previous chunk when there is one, so chunks are
        // requested back to back.
        chunkSource.getNextChunk(position, previous == null ? position : previous.endTimeUs, mediaChunks, chunkHolder);
        Chunk chunk = chunkHolder.chunk;
        // A null chunk means the source has nothing left, which getNextChunk treats as completion.
        if (chunk == null) {
            return null;
        }

        // The initialization chunk is loaded in place so the chunk source learns the stream's
        // initialization data through onChunkLoadCompleted.
        if (chunk.type == C.DATA_TYPE_MEDIA_INITIALIZATION) {
            // Load the initialization chunk and register it with the chunk source
            chunk.load();
            chunkSource.onChunkLoadCompleted(chunk);
            // In sequential mode the initialization chunk itself is returned, to be downloaded
            // like any other chunk.
            if (startUs >= 0) {
                // Fetch the media chunk for the requested position
                chunkHolder.clear();
                // In position mode a second request fetches the media chunk at startUs and records
                // it as the previous chunk.
                previous = this.mediaChunks.isEmpty() ? null : this.mediaChunks.getLast();
                chunkSource.getNextChunk(startUs, previous == null ? startUs : previous.endTimeUs, mediaChunks, chunkHolder);
                mediaChunks.add((BaseMediaChunk) chunkHolder.chunk);
            }
        } else if (chunk.type == C.DATA_TYPE_MEDIA) {
            // Simple add to the media list
            mediaChunks.add((BaseMediaChunk) chunk);
        }

        // Re-read because the holder may now contain the media chunk from the second request
        // rather than the initialization chunk.
        chunk = chunkHolder.chunk;

        // A ranged chunk with the same uri as the last one means we reached the end.
        if (startUs < 0) {
            // Only in sequential mode; the URI is stored so the next call can compare against it.
            if (chunk.dataSpec.length > 0 && lastChunkUri != null && lastChunkUri.equals(chunk.dataSpec.uri)) {
                return null;
            }
            lastChunkUri = chunk.dataSpec.uri;
        }

        DownloadChunk downloadChunk = DownloadChunk.create(type, chunk);
        downloadChunk.trackIndex = originalTrackIndex;
        // A chunk with a known data length is fetched as a byte range rather than a whole file.
        downloadChunk.rangeRequest = chunk.dataSpec.length > 0;
        if (downloadChunk.rangeRequest) {
            downloadChunk.bytesRead = bytesRead;
        }

        // When requested for a position, return a chunk carrying the requested data range
        DownloadChunk result = startUs >= 0
                ? new DownloadChunk(downloadChunk.uri, downloadChunk.mediaType, downloadChunk.chunkType, downloadChunk.mediaStartUs, downloadChunk.mediaEndUs, chunk.dataSpec.position, chunk.dataSpec.length)
                : downloadChunk;

        // The holder is local, so clearing it only drops its reference to the chunk; the returned
        // DownloadChunk was built before this.
        chunkHolder.clear();
        return result;
    }

    /**
     * The parsed manifest is cached in the field, so the file or network is read at most until one
     * parse succeeds.
     */
    @NonNull
    private DashManifest getDashManifest(@NonNull Download item,
                                         @NonNull DataSourceFactory factory) throws IOException {
        if (dashManifest == null) {
            BufferedInputStream bufferedReader = null;
            try {
                // The local manifest URL is turned into a file path; a missing or unreadable file
                // raises an IOException that is logged and then answered by the remote read.
                bufferedReader = new BufferedInputStream(new FileInputStream(new File(Uri.parse(item.getLocalManifestUrl()).getPath())));
                // The remote URL is passed as the base so that relative segment URLs resolve
                // against the server, not the local file.
                dashManifest = new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, item.getMergeVideoTracks()).parse(Uri.parse(item.getRemoteUrl()), bufferedReader);
            } catch (IOException e) {
                Log.e(TAG, "Error reading local manifest");
            } finally {
                IOUtils.closeQuietly(bufferedReader);
            }

            // If we were not able to read the local manifest, try to read the remote one.
            if (dashManifest == null) {
                // Failures while opening or parsing the remote manifest are not caught here and
                // propagate to the caller of getNextChunk.
                DataSource dataSource = factory.createDataSource();
                DataSpec dataSpec = new DataSpec(Uri.parse(item.getRemoteUrl()));
                long length = dataSource.open(dataSpec);
                DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, length);
                dashManifest = new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, item.getMergeVideoTracks()).parse(Uri.parse(item.getRemoteUrl()), inputStream);
            }
        }

        return dashManifest;
    }

    @NonNull
    private SsManifest getSmoothManifest(@NonNull Download item,
                                         @NonNull DataSourceFactory factory) throws IOException {
        // Same local-then-remote order as getDashManifest, using ExoPlayer's SmoothStreaming
        // parser.
        if (smoothManifest == null) {
            BufferedInputStream bufferedReader = null;
            try {
                bufferedReader = new BufferedInputStream(new FileInputStream(new File(Uri.parse(item.getLocalManifestUrl()).getPath())));
                // The remote URL is the base URI for resolving relative fragment URLs.
                smoothManifest = new SsManifestParser().parse(Uri.parse(item.getRemoteUrl()),
                        bufferedReader);
            } catch (IOException e) {
                Log.e(TAG, "Error reading local manifest");
            } finally {
                IOUtils.closeQuietly(bufferedReader);
            }

            // If we were not able to read the local manifest, try to read the remote one.
            if (smoothManifest == null) {
                // Errors from the remote fetch propagate to the caller.
                DataSource dataSource = factory.createDataSource();
                DataSpec dataSpec = new DataSpec(Uri.parse(item.getRemoteUrl()));
                long length = dataSource.open(dataSpec);
                DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, length);

                smoothManifest = new SsManifestParser().parse(Uri.parse(item.getRemoteUrl()), inputStream);
            }
        }

        return smoothManifest;
    }


    /**
     * Rewinds the track so the failed chunk is requested again; for example with nextPositionUs at
     * 12 000 000 and a failed chunk starting at 4 000 000, fetching resumes at 4 000 000.
     */
    void chunkDownloadFailed(DownloadChunk chunk) {
        synchronized (this) {
            // Continue from the lowest failed chunk position
            nextPositionUs = Math.min(nextPositionUs, chunk.mediaStartUs);
            // Forget the last chunk so it can be retried.
            lastChunkUri = null;
            // Clearing completed matters when the failure arrives after readChunk already hit the
            // end.
            completed = false;
            // Outstanding tasks are no longer counted, because fetching restarts from the rewound
            // position.
            waitingForTasksCount = 0;
            // Clearing the chunk list makes the source use the rewound position instead of the end
            // of the last chunk handed out.
            if (mediaChunks != null) {
                mediaChunks.clear();
            }
        }
    }

    /**
     * nextChunk must be non-null, because its start time is read under the lock.
     */
    void chunkDownloadCompleted(DownloadChunk chunk, DownloadChunk nextChunk) {
        synchronized (this) {
            // Store the lowest chunk position
            positionUs = Math.min(chunk.mediaStartUs, nextChunk.mediaStartUs);
            // The counter never goes below 0, even for completions reported after a failure reset
            // it.
            if (waitingForTasksCount > 0) {
                waitingForTasksCount--;
            }
        }
    }

    /**
     * Fallback estimate when no byte ranges are available; a non-positive bitrate yields size 0.
     */
    void estimateSize(long duration, long avgBitrate) {
        if (avgBitrate <= 0) {
            size = 0;
            return;
        }

        // Divides the bitrate by 8 and the duration by 1000 before multiplying, for example
        // bitrate 2 000 000 and duration 60 000 give 250 000 × 60 = 15 000 000.
        size = (long) ((avgBitrate / 8.0) * (duration / 1000.0));

    }

    /**
     * Unlike getNextChunk it never loads a manifest, so it returns false unless the manifest field
     * was already set.
     */
    boolean estimateSizeFromRanges(@NonNull DataSourceFactory factory, long durationMs) {
        try {
            // Track groups built here stay cached and are reused by getNextChunk.
            if (trackGroups == null) {
                // Create the track groups
                if (contentType == 0 && dashManifest != null) {
                    DefaultDashChunkSource.Factory dashFactory = new DefaultDashChunkSource.Factory(factory);
                    trackGroups = getTrackGroups(dashManifest, periodIndex, dashFactory);
                    if (V3Helper.isV3TrackDownload(this)) {
                        V3Helper.convertTrackDownload(dashManifest, this);
                    }
                } else if (contentType == 2 && smoothManifest != null) {
                    SsChunkSource.Factory ssFactory = new DefaultSsChunkSource.Factory(factory);
                    trackGroups = getTrackGroups(smoothManifest, periodIndex, ssFactory);
                    if (V3Helper.isV3TrackDownload(this)) {
                        V3Helper.convertTrackDownload(smoothManifest, this);
                    }
                }
            }
            if (trackGroups == null || V3Helper.isV3TrackDownload(this)) {
                return false;
            }

            TrackGroup trackGroup = trackGroups.get(originalTrackGroupIndex);

            // Request the chunk at the end position
            long startUs = durationMs * 1000;
            // The duration in ms is turned into microseconds so the chunk source returns the last
            // chunk of the track.
            DownloadChunk chunk = readChunk(factory, trackGroup, startUs);
            // Reset the state so the download starts from the beginning
            chunkSource = null;
            // The chunk source is dropped and the positions, last URI and chunk list are reset, so
            // the real download later starts from 0 with a fresh source.
            positionUs = 0;
            nextPositionUs = 0;
            lastChunkUri = null;
            if (mediaChunks != null) {
                mediaChunks.clear();
            }
            /*
             * Set the expected content length based on the last chunk range.
             */
            if (chunk != null && chunk.length > 0) {
                // For a single-file track the last range ends at the file size, for example
                // position 9 500 000 plus length 500 000 gives 10 000 000 bytes.
                long totalSize = chunk.position + chunk.length;
                size = totalSize;
                return true;
            }
        } catch (Exception ex) {
            // Any error is logged and reported as false, leaving size untouched so the caller can
            // fall back to estimateSize.
            Log.e(TAG, "Error while fetching last chunk: " + ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Get the key id from protection element data.
     *
     * @param protectionElementData the protection element data in UTF-16 Little Endian, holding
     *                              the Base64 encoded key id in a KID element.
     * @return the key id data as UUID byte array
     */
    @NonNull
    private static byte[] getProtectionElementKeyId(@NonNull byte[] protectionElementData) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < protectionElementData.length; i += 2) {
            sb.append((char) protectionElementData[i]);
        }
        String protectionElementString = sb.toString();
        String kidBase64 =
                protectionElementString.substring(
                        protectionElementString.indexOf("<KID>") + 5,
                        protectionElementString.indexOf("</KID>"));
        byte[] keyId = Base64.decode(kidBase64, Base64.DEFAULT);

        // Reorder the little endian fields into UUID byte order
        swap(keyId, 0, 3);
        swap(keyId, 1, 2);
        swap(keyId, 4, 5);
        swap(keyId, 6, 7);

        return keyId;
    }

    private static void swap(@NonNull byte[] d, int i1, int i2) {
        byte tmp = d[i1];
        d[i1] = d[i2];
        d[i2] = tmp;
    }
}
