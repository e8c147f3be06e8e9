package com.branovex.sdk.downloader.v3retrofit;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;

import java.util.List;

/**
 * This class loads available video, audio and text tracks
 * from the given manifest, see {@link
 * #getVideoTrackList(DashManifest, boolean, int)}, {@link #getAudioTrackList(DashManifest, int)}
 * and {@link #getTextTrackList(DashManifest, int)}.
 *
 * {@link #getVideoTrackList(SsManifest, boolean)}, {@link #getAudioTrackList(SsManifest)} and
 * {@link #getTextTrackList(SsManifest)}.
 */
@Deprecated
public class TrackLoader {
    @NonNull
    public List<VideoTrack> getVideoTrackList(@NonNull DashManifest manifest, boolean removeHdContent, int periodIndex) {
        // Video uses the device-filtered selection (includeAll false), so the result differs
        // across devices and HD settings.
        return TrackUtils.getVideoTracks(manifest, periodIndex, new DashTrackSelector(PlayerSDK.getContext(), /* Negate to allow content */ !removeHdContent, false, C.TRACK_TYPE_VIDEO));
    }

    @NonNull
    public List<AudioTrack> getAudioTrackList(@NonNull DashManifest manifest, int periodIndex) {
        // Must include all audio tracks, since we need to filter out the unsupported audio codecs afterwards
        return TrackUtils.filterSupportedAudioTracks(TrackUtils.getAudioTracks(manifest, periodIndex, new DashTrackSelector(PlayerSDK.getContext(), true, true, C.TRACK_TYPE_AUDIO)));
    }

    @NonNull
    public List<SubtitleTrack> getTextTrackList(@NonNull DashManifest manifest, int periodIndex) {
        // Text takes every representation; the HD flag is irrelevant for it.
        return TrackUtils.getSubtitleTracks(manifest, periodIndex, new DashTrackSelector(PlayerSDK.getContext(), true, true, C.TRACK_TYPE_TEXT));
    }

    @NonNull
    public List<VideoTrack> getVideoTrackList(@NonNull SsManifest manifest, boolean removeHdContent) {
        // Same device-filtered video selection as the DASH variant.
        return TrackUtils.getVideoTracks(manifest, new SmoothStreamingTrackSelector(PlayerSDK.getContext(), /* Negate to allow content */ !removeHdContent, false, C.TRACK_TYPE_VIDEO));
    }

    @NonNull
    public List<AudioTrack> getAudioTrackList(@NonNull SsManifest manifest) {
        // Must include all audio tracks, since we need to filter out the unsupported audio codecs afterwards
        return TrackUtils.filterSupportedAudioTracks(TrackUtils.getAudioTracks(manifest, new SmoothStreamingTrackSelector(PlayerSDK.getContext(), true, true, C.TRACK_TYPE_AUDIO)));
    }

    @NonNull
    public List<SubtitleTrack> getTextTrackList(@NonNull SsManifest manifest) {
        // Every text format of every text stream element is returned.
        return TrackUtils.getSubtitleTracks(manifest, new SmoothStreamingTrackSelector(PlayerSDK.getContext(), true, true, C.TRACK_TYPE_TEXT));
    }
}
