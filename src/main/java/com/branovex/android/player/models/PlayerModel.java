/*
 * Holds the tracks found for a piece of content in four lists (video, audio, subtitle and
 * thumbnail), together with the video quality currently playing. Each add method for video, audio
 * and subtitle tracks sets a track index before appending, so the order of add calls decides the
 * indices. Getters return read-only views over the live lists. videoTrackChanged searches every
 * quality of every video track for the one matching a playing Format and records it as current,
 * while setVideoTrackQuality sets it directly. Equality and hashing cover only the video, audio
 * and subtitle lists.
 */
package com.branovex.android.player.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayerModel {

    private final static String TAG = "PlayerModel";

    @NonNull
    private final List<VideoTrack> videoTracks = new ArrayList<>();
    @NonNull
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    @NonNull
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    @NonNull
    private final List<ThumbnailDataTrack> thumbnailDataTracks = new ArrayList<>();

    /**
     * Null until set, and reset to null whenever videoTrackChanged finds no matching quality.
     */
    @Nullable
    private VideoTrackQuality currentVideoQuality;

    public PlayerModel() {
    }

    /**
     * The index equals the list position: the first video track gets 0, the second 1, and so on.
     */
    public void addVideoTrack(@NonNull VideoTrack videoTrack) {
        videoTrack.setTrackIndex(videoTracks.size());
        videoTracks.add(videoTrack);
    }

    /**
     * The index counts only earlier tracks of the same getType, so DTS and other audio are
     * numbered separately. Example: with [Audio, DtsAudio, Audio] stored, a new Audio track gets 2
     * and a new DtsAudio track gets 1. getAudioTrack still looks tracks up by list position, not
     * by this index.
     */
    public void addAudioTrack(@NonNull AudioTrack audioTrack) {

        int trackIndex = 0;
        for (AudioTrack at : audioTracks) {
            if (at.getType() == audioTrack.getType()) {
                trackIndex++;
            }
        }

        audioTrack.setTrackIndex(trackIndex);
        audioTracks.add(audioTrack);
    }

    /**
     * The original group and track indices are set first, then the per-type index is assigned by
     * the plain overload.
     */
    public void addAudioTrack(@NonNull AudioTrack audioTrack, int originalGroupIndex, int originalTrackIndex, int originalTrackRendererIndex) {
        audioTrack.setOriginalGroupIndex(originalGroupIndex);
        audioTrack.setOriginalTrackIndex(originalTrackIndex);
        addAudioTrack(audioTrack);
    }

    public void addSubtitleTrack(@NonNull SubtitleTrack subtitleTrack) {
        // As with video, the subtitle index equals the list position.
        subtitleTrack.setTrackIndex(subtitleTracks.size());
        subtitleTracks.add(subtitleTrack);
    }

    public void addSubtitleTrack(@NonNull SubtitleTrack subtitleTrack, int originalGroupIndex, int originalTrackIndex, int originalTrackRendererIndex) {
        subtitleTrack.setOriginalGroupIndex(originalGroupIndex);
        subtitleTrack.setOriginalTrackIndex(originalTrackIndex);
        addSubtitleTrack(subtitleTrack);
    }

    /**
     * Thumbnail tracks get no index; they are only appended.
     */
    public void addThumbnailTrack(@NonNull ThumbnailDataTrack track) {
        thumbnailDataTracks.add(track);
    }

    @NonNull
    public List<ThumbnailDataTrack> getThumbnailDataTracks() {
        // The view reflects later additions, but callers cannot modify the list through it.
        return Collections.unmodifiableList(thumbnailDataTracks);
    }

    public List<VideoTrack> getVideoTracks() {
        return Collections.unmodifiableList(videoTracks);
    }

    public List<AudioTrack> getAudioTracks() {
        return Collections.unmodifiableList(audioTracks);
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return Collections.unmodifiableList(subtitleTracks);
    }

    /**
     * @return A list of all sideloaded subtitle tracks.
     */
    @NonNull
    public List<SubtitleTrack> getSideloadedSubtitleTracks() {
        // Builds a new filtered list on each call, so unlike the other getters the result does not
        // follow later additions.
        List<SubtitleTrack> result = new ArrayList<>();
        for (SubtitleTrack subtitleTrack : subtitleTracks) {
            if (subtitleTrack.getSideloaded()) {
                result.add(subtitleTrack);
            }
        }
        return Collections.unmodifiableList(result);
    }

    @Nullable
    public SubtitleTrack getSubtitleTrack(int index) {
        // Negative or too-large indices log a warning and return null rather than throwing.
        if (index >= 0 && index < subtitleTracks.size()) {
            return subtitleTracks.get(index);
        } else {
            Log.w(TAG, "Requested unknown subtitle track with index " + index);
            return null;
        }
    }

    @Nullable
    public AudioTrack getAudioTrack(int index) {
        if (index >= 0 && index < audioTracks.size()) {
            return audioTracks.get(index);
        } else {
            Log.w(TAG, "Requested unknown audio track with index " + index);
            return null;
        }
    }

    @Nullable
    public VideoTrack getVideoTrack(int index) {
        if (index >= 0 && index < videoTracks.size()) {
            return videoTracks.get(index);
        } else {
            Log.w(TAG, "Requested unknown video track with index " + index);
            return null;
        }
    }

    /**
     * @return The current video quality.
     */
    @Nullable
    public VideoTrackQuality getCurrentVideoQuality() {
        return currentVideoQuality;
    }

    /**
     * Updates the current quality to match the format.
     *
     * @param format the format of the new video
     * @return the matching quality, or {@code null} if no quality matches
     */
    public @Nullable
    VideoTrackQuality videoTrackChanged(Format format) {

        // The first match wins, in video-track order and then quality order; later qualities that
        // also match the format are never considered.
        for (VideoTrack track : videoTracks) {
            final List<VideoTrackQuality> qualities = track.getQualities();
            for (VideoTrackQuality quality : qualities) {
                if (quality.matchesFormat(format)) {
                    currentVideoQuality = quality;
                    return quality;
                }
            }
        }
        currentVideoQuality = null;

        Log.w(TAG, "Video track change triggered, but no track matches the given format!");
        return null;
    }

    /**
     * Sets the current video quality.
     *
     * @param currentVideoQuality the new current video quality
     */
    public void setVideoTrackQuality(@Nullable VideoTrackQuality currentVideoQuality) {
        // No check is made that the quality belongs to any stored track; null clears it.
        this.currentVideoQuality = currentVideoQuality;
    }

    @Override
    public int hashCode() {
        // Hashes the same track lists that equals compares, so equal models hash the same.
        int result = 17;
        result = 31 * result + (videoTracks.hashCode());
        result = 31 * result + (audioTracks.hashCode());
        result = 31 * result + (subtitleTracks.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain PlayerModel.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayerModel that = (PlayerModel) o;
        // Compares element by element in order, so the same tracks added in a different order are
        // unequal; thumbnail tracks and the current quality are ignored.
        return                 Arrays.equals(videoTracks.toArray(new VideoTrack[videoTracks.size()]), that.videoTracks.toArray(new VideoTrack[that.videoTracks.size()])) &&
            Arrays.equals(audioTracks.toArray(new AudioTrack[audioTracks.size()]), that.audioTracks.toArray(new AudioTrack[that.audioTracks.size()])) &&
            Arrays.equals(subtitleTracks.toArray(new SubtitleTrack[subtitleTracks.size()]), that.subtitleTracks.toArray(new SubtitleTrack[that.subtitleTracks.size()]));
    }
}
