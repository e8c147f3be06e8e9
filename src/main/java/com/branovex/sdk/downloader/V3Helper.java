/*
 * Fills in a TrackDownload's original group and track indices by loading the manifest's tracks and
 * matching on the download's trackIndex. Each convertTrackDownload overload, one for DASH and one
 * for Smooth Streaming, builds video, audio and text lists through TrackLoader. It then hands the
 * list that fits trackDownload.type to one of three private matchers. A matcher copies both
 * original indices from the first entry whose trackIndex equals the download's and then stops.
 * With no match, a null list or an unrecognised type, the download is left unchanged, and
 * isV3TrackDownload keeps reporting it as unresolved.
 */
package com.branovex.sdk.downloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.downloader.v3retrofit.TrackLoader;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;

import java.util.Iterator;
import java.util.List;

class V3Helper {
    private static final String TAG = "V3Helper";

    /**
     * Make constructor private to make it clear that the class only provides static methods.
     */
    private V3Helper() {

    }

    /**
     * Resolves the original track indices for the given DASH manifest.
     * @param manifest The manifest to load the tracks from
     * @param trackDownload The TrackDownload object that will be updated by this method.
     */
    static void convertTrackDownload(@NonNull DashManifest manifest, @NonNull TrackDownload trackDownload) {
        // All three lists are loaded before the type is examined, and only one of them is used.
        // The DASH lists are always taken from period 0.
        TrackLoader trackLoader = new TrackLoader();
        // The download's removeHdContent flag decides which video representations survive
        // filtering, and therefore which qualities can be matched below.
        List<VideoTrack> videoTrackList = trackLoader.getVideoTrackList(manifest, trackDownload.removeHdContent, 0);
        List<AudioTrack> audioTrackList = trackLoader.getAudioTrackList(manifest, 0);
        List<SubtitleTrack> textTrackList = trackLoader.getTextTrackList(manifest, 0);

        // TrackDownload types: 0 = video, 1 = audio, 2 = text
        if (trackDownload.type == 0) {
            convertVideoTrackDownload(trackDownload, videoTrackList);
        } else if (trackDownload.type == 1) {
            convert(trackDownload, audioTrackList);
        } else if (trackDownload.type == 2) {
            convertTextTrackDownload(trackDownload, textTrackList);
        }
    }

    /**
     * Resolves the original track indices for the given Smooth Streaming manifest.
     * @param manifest The manifest to load the tracks from
     * @param trackDownload The TrackDownload object that will be updated by this method.
     */
    static void convertTrackDownload(@NonNull SsManifest manifest, @NonNull TrackDownload trackDownload) {
        // Same steps as the DASH overload; a Smooth Streaming manifest has no periods, so no
        // period index is passed.
        TrackLoader trackLoader = new TrackLoader();
        List<VideoTrack> videoTrackList = trackLoader.getVideoTrackList(manifest, trackDownload.removeHdContent);
        List<AudioTrack> audioTrackList = trackLoader.getAudioTrackList(manifest);
        List<SubtitleTrack> textTrackList = trackLoader.getTextTrackList(manifest);

        // TrackDownload types: 0 = video, 1 = audio, 2 = text
        if (trackDownload.type == 0) {
            convertVideoTrackDownload(trackDownload, videoTrackList);
        } else if (trackDownload.type == 1) {
            convert(trackDownload, audioTrackList);
        } else if (trackDownload.type == 2) {
            convertTextTrackDownload(trackDownload, textTrackList);
        }
    }

    /**
     * Checks if the TrackDownload belongs to a v3 download.
     * @param trackDownload The TrackDownload to check.
     * @return Whether the TrackDownload is a v3 TrackDownload.
     */
    static boolean isV3TrackDownload(@NonNull TrackDownload trackDownload) {
        // True when either index still holds -1, so a download with group 2 and track -1 still
        // counts. A successful conversion always sets both fields together.
        return trackDownload.originalTrackGroupIndex == -1 || trackDownload.originalTrackIndex == -1;
    }

    /**
     * Only the first VideoTrack is searched, so qualities of any later video group can never
     * match. Its qualities are compared by getTrackIndex against the download's trackIndex.
     */
    private static void convertVideoTrackDownload(@NonNull TrackDownload trackDownload, @Nullable List<VideoTrack> videoTrackList) {
        if (videoTrackList != null && !videoTrackList.isEmpty()) {
            VideoTrack videoTrack = videoTrackList.get(0);
            for (VideoTrackQuality quality : videoTrack.getQualities()) {
                if (quality.getTrackIndex() == trackDownload.trackIndex) {
                    // The group index comes from the track and the track index from the matched
                    // quality, because one VideoTrack holds all qualities of one group.
                    trackDownload.originalTrackGroupIndex = videoTrack.getOriginalGroupIndex();
                    trackDownload.originalTrackIndex = quality.getOriginalTrackIndex();
                    Log.d(TAG,
                            "Set video track " + trackDownload.trackIndex + ", " +
                                    "group index = " + trackDownload.originalTrackGroupIndex + ", " +
                                    "track index = " + trackDownload.originalTrackIndex);
                    // Stopping at the first match means a duplicate trackIndex later in the list
                    // is ignored.
                    break;
                }
            }
        }
    }

    /**
     * Matches on the sequential trackIndex that TrackUtils assigns before unsupported codecs are
     * dropped, so the list can have gaps. For example, tracks 0, 1 and 2 with track 1 unsupported
     * leave only 0 and 2, and a download with trackIndex 1 finds nothing.
     */
    private static void convert(@NonNull TrackDownload trackDownload, @Nullable List<AudioTrack> audioTrackList) {
        if (audioTrackList != null) {
            for (AudioTrack audioTrack : audioTrackList) {
                if (audioTrack.getTrackIndex() == trackDownload.trackIndex) {
                    trackDownload.originalTrackGroupIndex = audioTrack.getOriginalGroupIndex();
                    trackDownload.originalTrackIndex = audioTrack.getOriginalTrackIndex();
                    Log.d(TAG,
                            "Set audio track " + trackDownload.trackIndex + ", " +
                                    "group index = " + trackDownload.originalTrackGroupIndex + ", " +
                                    "track index = " + trackDownload.originalTrackIndex);
                    break;
                }
            }
        }
    }

    /**
     * Text tracks are matched on the sequential trackIndex TrackUtils gives each selected subtitle
     * element in manifest order; no later filtering removes entries from this list.
     */
    private static void convertTextTrackDownload(@NonNull TrackDownload trackDownload, @Nullable List<SubtitleTrack> subtitleTrackList) {
        if (subtitleTrackList != null) {
            for (SubtitleTrack subtitleTrack : subtitleTrackList) {
                if (subtitleTrack.getTrackIndex() == trackDownload.trackIndex) {
                    trackDownload.originalTrackGroupIndex = subtitleTrack.getOriginalGroupIndex();
                    trackDownload.originalTrackIndex = subtitleTrack.getOriginalTrackIndex();
                    Log.d(TAG,
                            "Set text track " + trackDownload.trackIndex + ", " +
                                    "group index = " + trackDownload.originalTrackGroupIndex + ", " +
                                    "track index = " + trackDownload.originalTrackIndex);
                    break;
                }
            }
        }
    }
}
