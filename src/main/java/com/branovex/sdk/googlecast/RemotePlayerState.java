package com.branovex.sdk.googlecast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.Collections;
import java.util.List;

/**
 * State representation of the player on a cast receiver.
 *
 */
public final class RemotePlayerState {

    /**
     * The model is shared with the caller, and the list getters return its lists directly.
     */
    private final PlayerModel playerModel;
    private final AudioTrack audioTrack;
    private final SubtitleTrack subtitleTrack;
    /**
     * This is the active video track. When active ids are available but none match a quality, it
     * falls back to the first video track.
     */
    private final VideoTrack videoTrack;
    /**
     * This is the quality matched from the receiver's active track ids. It is null when nothing
     * matched.
     */
    private final VideoTrackQuality quality;

    RemotePlayerState(PlayerModel playerModel, AudioTrack audioTrack, SubtitleTrack subtitleTrack,
                      VideoTrack videoTrack, VideoTrackQuality quality) {
        this.playerModel = playerModel;
        this.audioTrack = audioTrack;
        this.subtitleTrack = subtitleTrack;
        this.videoTrack = videoTrack;
        this.quality = quality;
    }

    /**
     * Returns the available audio tracks on the receiver.
     *
     * @return the audio tracks
     */
    @NonNull
    public List<AudioTrack> getAudioTracks() {
        return playerModel.getAudioTracks();
    }

    /**
     * Returns the currently active audio track.
     *
     * @return the active audio track or null
     */
    @Nullable
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    /**
     * Returns the available video tracks on the receiver.
     *
     * @return the video tracks
     */
    @NonNull
    public List<VideoTrack> getVideoTracks() {
        return playerModel.getVideoTracks();
    }

    /**
     * Returns the currently active video track.
     *
     * @return the active video track or null
     */
    @Nullable
    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    /**
     * Returns the video quality bitrates.
     *
     * @return the video bitrates
     */
    @NonNull
    public List<VideoTrackQuality> getVideoQualities() {
        // Only the first video track is consulted. getCurrentPlayerState puts all receiver
        // qualities into that one track.
        VideoTrack videoTrack = playerModel.getVideoTrack(0);
        if (videoTrack != null) {
            return videoTrack.getQualities();
        }
        // When the receiver reported no media tracks, an empty list is returned instead of null.
        return Collections.emptyList();
    }

    /**
     * Returns the current video quality.
     *
     * @return the quality
     */
    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return quality;
    }

    /**
     * Returns the text tracks available on the Cast receiver.
     *
     * @return the text tracks
     */
    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }

    /**
     * Returns the active text track.
     *
     * @return the active text track or null
     */
    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }
}
