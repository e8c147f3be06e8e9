/*
 * Relays ExoPlayer media source load events to the player's listeners and format changes to the
 * PlayerController. Each load callback maps the library track type to a source id and forwards the
 * data spec, format, media time range and, where known, byte and timing figures, with both
 * trailing indices passed as C.INDEX_UNSET. Load errors are wrapped in a DownloadException unless
 * they are a ConnectivityRegainedException, which is dropped. Format changes on type 0 tracks are
 * reduced to their video codecs first.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.network.ConnectivityRegainedException;
import com.branovex.android.player.exceptions.DownloadException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

class ChunkSampleSourceListener implements MediaSourceEventListener {

    @NonNull
    private final PlayerController playerController;

    ChunkSampleSourceListener(@NonNull PlayerController playerController) {
        this.playerController = playerController;
    }

    /**
     * Splits the codecs string on commas with surrounding whitespace and on trailing whitespace,
     * keeps the entries ExoPlayer classifies as video, and rebuilds a video sample format with the
     * MIME type of those codecs plus the original id, bitrate, sizes, frame rate, init data and
     * DRM data. E.g. "avc1.64001f, mp4a.40.2" gives "avc1.64001f" with video/avc. When codecs are
     * null or none is video, the input format is returned unchanged.
     */
    @NonNull
    private Format deriveVideoFormat(@NonNull Format trackFormat) {
        String codecs = null;
        // Keep only the video codecs of the format
        if (trackFormat.codecs != null) {
            String[] codecArray = trackFormat.codecs.split("(\\s*,\\s*)|(\\s*$)");
            StringBuilder filteredCodecs = new StringBuilder();
            for (String c : codecArray) {
                if (MimeTypes.getTrackTypeOfCodec(c) == C.TRACK_TYPE_VIDEO) {
                    if (filteredCodecs.length() > 0) {
                        filteredCodecs.append(",");
                    }
                    filteredCodecs.append(c);
                }
            }
            codecs = filteredCodecs.toString();
        }

        if (codecs != null && !codecs.isEmpty()) {
            String mime = MimeTypes.getMediaMimeType(codecs);
            trackFormat = Format.createVideoSampleFormat(trackFormat.id, mime, codecs, trackFormat.bitrate, trackFormat.maxInputSize, trackFormat.width,
                            trackFormat.height, trackFormat.frameRate, trackFormat.initializationData, trackFormat.drmInitData);
        }
        return trackFormat;
    }

    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // At load start no byte count or duration exists yet, so only the request and media range
        // are reported.
        playerController.getPlayerListeners().fireDownloadStarted(loadEventInfo.dataSpec, convertTrackTypeToSourceId(mediaLoadData.trackType),
                mediaLoadData.dataType, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat, mediaLoadData.mediaStartTimeMs,
                mediaLoadData.mediaEndTimeMs, C.INDEX_UNSET, C.INDEX_UNSET);
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        playerController.getPlayerListeners().fireDownloadCompleted(loadEventInfo.dataSpec, convertTrackTypeToSourceId(mediaLoadData.trackType),
                mediaLoadData.dataType, loadEventInfo.bytesLoaded, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat,
                mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.elapsedRealtimeMs,
                loadEventInfo.loadDurationMs, C.INDEX_UNSET, C.INDEX_UNSET);
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        playerController.getPlayerListeners().fireDownloadCanceled(loadEventInfo.dataSpec, convertTrackTypeToSourceId(mediaLoadData.trackType),
                mediaLoadData.dataType, loadEventInfo.bytesLoaded, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat,
                mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.elapsedRealtimeMs,
                loadEventInfo.loadDurationMs, C.INDEX_UNSET, C.INDEX_UNSET);
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCancelled) {
        // Returns before any listener is called, so this error leaves no trace in the player's
        // listeners.
        if(e instanceof ConnectivityRegainedException) {
            // do not report this connectivity exception to the user
            return;
        }
        // The exception keeps the library track type, not the converted source id passed alongside
        // it.
        DownloadException exception = new DownloadException(mediaLoadData.trackType, e);
        playerController.getPlayerListeners().fireDownloadError(loadEventInfo.dataSpec, convertTrackTypeToSourceId(mediaLoadData.trackType),
                mediaLoadData.dataType, loadEventInfo.bytesLoaded, mediaLoadData.trackSelectionReason, mediaLoadData.trackFormat,
                mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs, loadEventInfo.elapsedRealtimeMs,
                loadEventInfo.loadDurationMs, C.INDEX_UNSET, C.INDEX_UNSET, exception);
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        playerController.getPlayerListeners().fireUpstreamDiscarded(convertTrackTypeToSourceId(mediaLoadData.trackType),
                mediaLoadData.mediaStartTimeMs, mediaLoadData.mediaEndTimeMs);
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        // Switches on the library track type: 0 is reduced to its video codecs and skipped when
        // the format is null; 1 goes to the audio handler and 2 to the video handler with the
        // format as reported, null included.
        switch (mediaLoadData.trackType) {
            case 0:
                if (mediaLoadData.trackFormat != null) {
                    Format trackFormat = deriveVideoFormat(mediaLoadData.trackFormat);
                    playerController.videoFormatChange(trackFormat, mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                }
                break;
            case 1:
                playerController.audioFormatChange(mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                break;
            case 2:
                playerController.videoFormatChange(mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason, mediaLoadData.mediaStartTimeMs);
                break;
        }
    }



    /**
     * Empty; these callbacks are ignored.
     */
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    /**
     * Maps library track types to the source ids the player listeners use: video 0, audio 1, text
     * 2, metadata 3, anything else -1.
     */
    private int convertTrackTypeToSourceId(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return 0;
            case C.TRACK_TYPE_AUDIO:
                return 1;
            case C.TRACK_TYPE_TEXT:
                return 2;
            case C.TRACK_TYPE_METADATA:
                return 3;
            default:
                return -1;
        }
    }
}
