/*
 * Describes one offline download: where it comes from and where it is stored locally, which tracks
 * exist and which are selected, and the chunks and per-track TrackDownload objects that produce
 * the bytes to fetch. It also holds the request headers, query parameters, DRM configuration and
 * state for that download. Size queries (getEstimatedSize, getSize) and scheduling
 * (getNextDownloadChunk) both read the chunks array and the TrackDownload arrays, filtered by the
 * current selection. Every setter that changes the selection or the chunk set resets
 * totalSizeCache, so the next estimate is recomputed. Selected audio and subtitle index arrays are
 * kept sorted because matching uses binary search.
 */
package com.branovex.sdk.downloader;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Download implements Serializable {
    private static final String TAG = "Download";
    /**
     * State codes for the state field; the State annotation at the bottom restricts setState and
     * getState to these five values.
     */
    public static final int STATE_QUEUED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_IDLE = 4;

    @NonNull
    private final String id;
    @NonNull
    private final String remoteUrl;
    @NonNull
    private final File localBaseFolder;
    private final boolean mergeVideoTracks;
    /**
     * A new download starts idle; only setState changes it, and nothing in this class moves it on
     * its own.
     */
    private int state = STATE_IDLE;

    @Nullable
    private VideoTrackQuality[] videoTrackQualities;
    @Nullable
    private AudioTrack[] audioTracks;
    @Nullable
    private SubtitleTrack[] subtitleTracks;


    /**
     * Position in videoTrackQualities and videoTrackDownloads, not a track's own index; -1 means
     * no video is selected, so no video chunk matches and no video size is counted.
     */
    private int selectedVideoTrackQuality = -1;
    /**
     * Track indexes compared with chunk.trackIndex and TrackDownload.trackIndex; the setter sorts
     * them in place so Arrays.binarySearch works.
     */
    @Nullable
    private int[] selectedAudioTracks;
    @Nullable
    private int[] selectedSubtitleTracks;

    /**
     * Chunk generators per track; the video array is read by selection position, while the audio
     * and subtitle arrays are searched by trackIndex.
     */
    @Nullable
    private TrackDownload[] videoTrackDownloads;
    @Nullable
    private TrackDownload[] audioTrackDownloads;

    @Nullable
    private TrackDownload[] subtitleTrackDownloads;


    /**
     * Kept final and only cleared and refilled, so a Bundle returned by getHeaderParams stays the
     * live one even after setHeaderParams.
     */
    @NonNull
    private final Bundle headersBundle = new Bundle();
    @NonNull
    private final Bundle queryParamsBundle = new Bundle();
    /**
     * Chunks known so far, started or not; scheduling scans it in array order before asking any
     * TrackDownload for a new chunk.
     */
    @Nullable
    private DownloadChunk[] chunks;

    private int contentType = -1;

    @Nullable
    private String localManifestUrl;
    @Nullable
    private DrmConfiguration drmConfiguration;

    // Cache variables
    private long bytesDownloaded = -1L;
    /**
     * Memoised result of getEstimatedSize; -1 means it must be recomputed, and every selection or
     * chunk change sets it back to -1.
     */
    private long totalSizeCache = -1L;
    /**
     * Source for generateChunkIndex, starting at 0.
     */
    private int lastChunkIndex;

    public Download(@NonNull String id, @NonNull String remoteUrl, @NonNull File localBaseFolder, boolean mergeVideoTracks) {
        this.id = id;
        this.remoteUrl = remoteUrl;
        this.localBaseFolder = localBaseFolder;
        this.mergeVideoTracks = mergeVideoTracks;
    }


    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getRemoteUrl() {
        return remoteUrl;
    }

    @NonNull
    public File getLocalBaseFolder() {
        return localBaseFolder;
    }

    public boolean getMergeVideoTracks() {
        return mergeVideoTracks;
    }

    @Nullable
    public VideoTrackQuality[] getVideoTrackQualities() {
        return videoTrackQualities;
    }

    /**
     * Copies the list into an array and stores it through the array overload; the later list
     * contents are not tracked.
     */
    void setVideoTrackQualities(@NonNull List<VideoTrackQuality> videoTrackQualities) {
        setVideoTrackQualities(videoTrackQualities.toArray(new VideoTrackQuality[videoTrackQualities.size()]));
    }

    void setVideoTrackQualities(@Nullable VideoTrackQuality[] videoTrackQualities) {
        this.videoTrackQualities = videoTrackQualities;
    }

    /**
     * A value stored by setBytesDownloaded wins once present (it is clamped to zero or more, so
     * the check passes). Otherwise the bytesRead of every chunk is summed, including chunks
     * outside the current selection; with no chunks the result is 0.
     */
    public long getDownloadedSize() {
        if (bytesDownloaded >= 0) {
            return bytesDownloaded;
        }
        if (chunks == null) {
            return 0;
        }
        long size = 0;
        for (DownloadChunk chunk : chunks) {
            size += chunk.bytesRead;
        }
        return size;
    }

    /**
     * Unlike getDownloadedSize, this never sums chunks and reports 0 while nothing has been
     * stored.
     */
    long getBytesDownloaded() {
        return bytesDownloaded > 0L ? bytesDownloaded : 0L;
    }

    @Nullable
    public AudioTrack[] getAudioTracks() {
        return audioTracks;
    }

    void setAudioTracks(@NonNull List<AudioTrack> audioTracks) {
        setAudioTracks(audioTracks.toArray(new AudioTrack[audioTracks.size()]));
    }

    void setAudioTracks(@Nullable AudioTrack[] audioTracks) {
        this.audioTracks = audioTracks;
    }

    @Nullable
    public SubtitleTrack[] getSubtitleTracks() {
        return subtitleTracks;
    }

    void setSubtitleTracks(@NonNull List<SubtitleTrack> subtitleTracks) {
        setSubtitleTracks(subtitleTracks.toArray(new SubtitleTrack[subtitleTracks.size()]));
    }

    void setSubtitleTracks(@Nullable SubtitleTrack[] subtitleTracks) {
        this.subtitleTracks = subtitleTracks;
    }

    public int getSelectedVideoTrackQuality() {
        return selectedVideoTrackQuality;
    }

    /**
     * Clearing the cache before the change makes the next getEstimatedSize count the new video
     * choice.
     */
    public void setSelectedVideoTrackQuality(int selectedVideoTrackQuality) {
        totalSizeCache = -1L;
        this.selectedVideoTrackQuality = selectedVideoTrackQuality;
    }

    @Nullable
    public int[] getSelectedAudioTracks() {
        return selectedAudioTracks;
    }

    /**
     * The passed array itself is sorted and stored by reference, so the caller's array order
     * changes too; for example {3,1} becomes {1,3}.
     */
    public void setSelectedAudioTracks(@Nullable int[] selectedAudioTracks) {
        this.selectedAudioTracks = selectedAudioTracks;
        this.totalSizeCache = -1L;
        // Ensure track list is sorted
        if (this.selectedAudioTracks != null) {
            Arrays.sort(this.selectedAudioTracks);
        }
    }

    @Nullable
    public int[] getSelectedSubtitleTracks() {
        return selectedSubtitleTracks;
    }

    public void setSelectedSubtitleTracks(@Nullable int[] selectedSubtitleTracks) {
        this.selectedSubtitleTracks = selectedSubtitleTracks;
        this.totalSizeCache = -1L;
        // Ensure track list is sorted
        if (this.selectedSubtitleTracks != null) {
            Arrays.sort(this.selectedSubtitleTracks);
        }
    }

    @Nullable
    public String getLocalManifestUrl() {
        if (localManifestUrl != null && !localManifestUrl.startsWith("file://")) {
            return "file://" + localManifestUrl;
        }
        return localManifestUrl;
    }

    void setLocalManifestUrl(@Nullable String localManifestUrl) {
        this.localManifestUrl = localManifestUrl;
    }

    int getContentType() {
        return contentType;
    }

    void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Nullable
    public DrmConfiguration getDrmConfiguration() {
        return drmConfiguration;
    }

    void setDrmConfiguration(@Nullable DrmConfiguration drmConfiguration) {
        this.drmConfiguration = drmConfiguration;
    }

    @Nullable
    DownloadChunk[] getChunks() {
        return chunks;
    }

    void setChunks(@Nullable DownloadChunk[] chunks) {
        this.totalSizeCache = -1L;
        this.chunks = chunks;
    }

    /**
     * Appends rather than replaces: with 3 chunks held and 2 passed, the result holds 5, the new
     * ones at positions 3 and 4. A null argument changes nothing, including the cache.
     */
    void addChunks(@Nullable DownloadChunk[] chunks) {
        if (chunks != null) {
            if (this.chunks == null) {
                setChunks(chunks);
            } else {
                DownloadChunk[] copy = new DownloadChunk[this.chunks.length + chunks.length];
                System.arraycopy(this.chunks, 0, copy, 0, this.chunks.length);
                System.arraycopy(chunks, 0, copy, this.chunks.length, chunks.length);
                this.chunks = copy;
            }
            this.totalSizeCache = -1L;
        }
    }

    /**
     * Returns one of the State codes; set only through setState.
     */
    public
    @State
    int getState() {
        return state;
    }

    void setState(@State int state) {
        this.state = state;
    }

    /**
     * With no chunks the result is 0 even when TrackDownload sizes exist. Otherwise a chunk counts
     * when its length is known (0 or more) and it matches the selection: mediaType 0 with the
     * selected video position, 1 or 2 with a selected index, and 3 always; mediaType 4 is never
     * counted. TrackDownload sizes for the selection are then added. Example: a 100 byte mediaType
     * 0 chunk on the selected video, audio {0,2} with 20 byte chunks each and a 5 byte mediaType 3
     * chunk give 145 before track sizes.
     */
    public long getEstimatedSize() {
        if (chunks == null) {
            return 0L;
        }
        if (this.totalSizeCache >= 0L) {
            return this.totalSizeCache;
        }
        long length = 0;
        int videoTrackSelected = getSelectedVideoTrackQuality();
        int[] audioTracks = getSelectedAudioTracks();
        int[] textTracks = getSelectedSubtitleTracks();
        for (DownloadChunk chunk : chunks) {
            if (chunk.length >= 0) {
                // only count chunks with a known length
                if (chunk.mediaType == 0 && chunk.trackIndex == videoTrackSelected) {
                    length += chunk.length;
                } else if (chunk.mediaType == 1 && audioTracks != null && Arrays.binarySearch(audioTracks, chunk.trackIndex) >= 0) {
                    length += chunk.length;
                } else if (chunk.mediaType == 2 && textTracks != null && Arrays.binarySearch(textTracks, chunk.trackIndex) >= 0) {
                    length += chunk.length;
                } else if (chunk.mediaType == 3) {
                    length += chunk.length;
                }
            }
        }
        // check video size
        if (videoTrackQualities != null && videoTrackDownloads != null) {
            // The bound is checked against videoTrackQualities, so videoTrackDownloads is read at
            // the same position and must be at least as long.
            if (videoTrackSelected >= 0 && videoTrackSelected < videoTrackQualities.length) {
                length += videoTrackDownloads[videoTrackSelected].size;
            }
        }
        // check audio sizes
        if (audioTracks != null && audioTrackDownloads != null) {
            for (int audioTrackIndex : audioTracks) {
                TrackDownload trackDownload = findSelectedTrack(audioTrackDownloads, audioTrackIndex);
                if (trackDownload != null) {
                    length += trackDownload.size;
                }
            }
        }
        // check text sizes
        if (textTracks != null && subtitleTrackDownloads != null) {
            for (int textTrackIndex : textTracks) {
                TrackDownload trackDownload = findSelectedTrack(subtitleTrackDownloads, textTrackIndex);
                if (trackDownload != null) {
                    length += trackDownload.size;
                }
            }
        }

        // Cached until a setter or chunk change resets it; changes made inside chunks or
        // TrackDownloads alone do not clear it.
        totalSizeCache = length;
        return totalSizeCache;
    }

    @Nullable
    private TrackDownload findSelectedTrack(TrackDownload[] trackDownloads, int textTrackIndex) {
        if (trackDownloads == null) {
            return null;
        }
        TrackDownload trackDownload = null;
        for (int i = 0; i < trackDownloads.length && trackDownload == null; i++) {
            if (trackDownloads[i].trackIndex == textTrackIndex) {
                trackDownload = trackDownloads[i];
            }
        }
        return trackDownload;
    }

    /**
     * Video is looked up by array position, audio and subtitles by trackIndex. When no
     * TrackDownload answers, the length of the first chunk with the same mediaType and trackIndex
     * is returned, not a sum, and it can be negative for a chunk of unknown length. With no chunks
     * at all, 0 is returned before any TrackDownload is checked.
     */
    public long getSize(int mediaType, int trackIndex) {
        if (chunks == null) {
            return 0L;
        }

        // Only the upper bound is checked, so trackIndex must not be negative for video.
        if (mediaType == 0 && videoTrackDownloads != null && trackIndex < videoTrackDownloads.length) {
            return videoTrackDownloads[trackIndex].size;
        } else if (mediaType == 1) {
            TrackDownload audioTrackDownload = findSelectedTrack(audioTrackDownloads, trackIndex);
            if (audioTrackDownload != null) {
                return audioTrackDownload.size;
            }
        } else if (mediaType == 2) {
            TrackDownload txtTrackDownload = findSelectedTrack(subtitleTrackDownloads, trackIndex);
            if (txtTrackDownload != null) {
                return txtTrackDownload.size;
            }
        }
        // fall back to the chunk lengths
        for (DownloadChunk chunk : chunks) {
            if (chunk.mediaType == mediaType && chunk.trackIndex == trackIndex) {
                return chunk.length;
            }
        }
        return 0;
    }

    /**
     * Negative input is stored as 0, which still makes getDownloadedSize prefer this value over
     * summing chunks.
     */
    void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = Math.max(0L, bytesDownloaded);
    }

    @Nullable
    DownloadChunk getNextDownloadChunk(DataSourceFactory dataSourceFactory) throws Exception {
        if (chunks == null) {
            return null;
        }

        int videoTrackSelected = getSelectedVideoTrackQuality();
        int[] audioTracks = getSelectedAudioTracks();
        int[] textTracks = getSelectedSubtitleTracks();

        // Try to find an unfinished chunk that matches the selection
        for (DownloadChunk chunk : chunks) {
            if (!chunk.finished && !chunk.started) {
                if (chunk.mediaType == 3 || chunk.mediaType == 4) {
                    return chunk;
                } else if (chunk.mediaType == 0 && chunk.trackIndex == videoTrackSelected) {
                    return chunk;
                } else if (audioTracks != null && chunk.mediaType == 1 && Arrays.binarySearch(audioTracks, chunk.trackIndex) >= 0) {
                    return chunk;
                } else if (textTracks != null && chunk.mediaType == 2 && Arrays.binarySearch(textTracks, chunk.trackIndex) >= 0) {
                    return chunk;
                }
            }
        }

        // next generate next chunk
        // video
        if (videoTrackQualities != null && videoTrackDownloads != null) {
            // Same bound as in getEstimatedSize: a selection of -1 or past the quality list skips
            // video generation.
            if (videoTrackSelected >= 0 && videoTrackSelected < videoTrackQualities.length) {
                DownloadChunk chunk = videoTrackDownloads[videoTrackSelected].getNextChunk(this, dataSourceFactory);
                if (chunk != null) {
                    return chunk;
                }
            }
        }

        // audio
        if (audioTracks != null && audioTrackDownloads != null) {
            // The first audio track that still yields a chunk ends the search, so audio tracks are
            // filled one after another, lowest index first.
            for (int audioTrackIndex : audioTracks) {
                TrackDownload trackDownload = findSelectedTrack(audioTrackDownloads, audioTrackIndex);
                if (trackDownload != null) {
                    DownloadChunk chunk = trackDownload.getNextChunk(this, dataSourceFactory);
                    if (chunk != null) {
                        return chunk;
                    }
                } else {
                    // A selected index with no TrackDownload is logged and skipped, so the rest of
                    // the selection can still be scheduled.
                    Log.e(TAG, "Unable to find audio track with track index " + audioTrackIndex);
                }
            }
        }
        if (textTracks != null && subtitleTrackDownloads != null) {
            for (int textTrackIndex : textTracks) {
                TrackDownload trackDownload = findSelectedTrack(subtitleTrackDownloads, textTrackIndex);
                if (trackDownload != null) {
                    DownloadChunk chunk = trackDownload.getNextChunk(this, dataSourceFactory);
                    if (chunk != null) {
                        return chunk;
                    }
                } else {
                    Log.e(TAG, "Unable to find text track with track index " + textTrackIndex);
                }
            }
        }
        return null;
    }

    /**
     * True only when the configuration has an offline id and the SDK's default key store holds an
     * entry for that id; with no DRM configuration it is false.
     */
    boolean drmLicenseLoaded() {
        return drmConfiguration != null && drmConfiguration.offlineId != null && PlayerSDK.DEFAULT_KEY_STORE.get(drmConfiguration.offlineId) != null;
    }

    @Nullable
    private Track getTrackByIndex(@Nullable Track[] selectableTracks, int trackIndex) {
        Track selectedTrack = null;
        if (selectableTracks != null) {
            for (int i = 0; i < selectableTracks.length && selectedTrack == null; i++) {
                if (selectableTracks[i].getTrackIndex() == trackIndex) {
                    selectedTrack = selectableTracks[i];
                }
            }
        }
        return selectedTrack;
    }

    /**
     * Post-increment: the first call returns 0, the next 1, and so on. The counter is not part of
     * equals or hashCode.
     */
    int generateChunkIndex() {
        return lastChunkIndex++;
    }

    /**
     * Equality covers identity, tracks, selection, manifest path and chunks. It ignores state,
     * mergeVideoTracks, contentType, DRM, byte counters, TrackDownload arrays, headers and query
     * parameters, and hashCode uses exactly the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Download download = (Download) o;

        if (selectedVideoTrackQuality != download.selectedVideoTrackQuality) return false;
        if (!id.equals(download.id)) return false;
        if (!remoteUrl.equals(download.remoteUrl)) return false;
        if (!localBaseFolder.equals(download.localBaseFolder))
            return false;
        if (!Arrays.equals(audioTracks, download.audioTracks)) return false;
        if (!Arrays.equals(subtitleTracks, download.subtitleTracks))
            return false;
        if (!Arrays.equals(videoTrackQualities, download.videoTrackQualities))
            return false;
        if (!Arrays.equals(selectedAudioTracks, download.selectedAudioTracks))
            return false;
        if (!Arrays.equals(selectedSubtitleTracks, download.selectedSubtitleTracks))
            return false;
        if (localManifestUrl != null ? !localManifestUrl.equals(download.localManifestUrl) : download.localManifestUrl != null)
            return false;
        // Chunks are compared element by element with their own equals, in order.
        return Arrays.equals(chunks, download.chunks);

    }

    @Override
    public int hashCode() {
        // Same fields as equals, combined with the usual multiply-by-31 scheme so equal downloads
        // hash alike.
        int result = id.hashCode();
        result = 31 * result + remoteUrl.hashCode();
        result = 31 * result + localBaseFolder.hashCode();
        result = 31 * result + Arrays.hashCode(audioTracks);
        result = 31 * result + Arrays.hashCode(subtitleTracks);
        result = 31 * result + Arrays.hashCode(videoTrackQualities);
        result = 31 * result + Arrays.hashCode(selectedAudioTracks);
        result = 31 * result + Arrays.hashCode(selectedSubtitleTracks);
        result = 31 * result + selectedVideoTrackQuality;
        result = 31 * result + (localManifestUrl != null ? localManifestUrl.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(chunks);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Track and chunk details are left out to keep the text short.
        return "Download{" +
                "id='" + id + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                ", state=" + state +
                ", localBaseFolder=" + localBaseFolder +
                '}';
    }

    /**
     * Turns the selected position into the index the chosen quality reports for itself; when
     * nothing valid is selected it falls back to 0, which cannot be told apart from a real
     * original index of 0.
     */
    int getSelectedVideoTrackQualityOriginal() {
        if (videoTrackQualities != null && videoTrackQualities.length > this.selectedVideoTrackQuality && selectedVideoTrackQuality >= 0) {
            return videoTrackQualities[selectedVideoTrackQuality].getOriginalTrackIndex();
        }
        return 0;
    }

    /**
     * Returns null when nothing is selected, but an empty array when every selected index is
     * unknown; the order follows the sorted selection.
     */
    @Nullable
    Track[] getSelectedAudioTracksOriginal() {
        if (selectedAudioTracks == null) {
            return null;
        }
        List<Track> audioTracks = new ArrayList<>();
        for (int trackIndex : this.selectedAudioTracks) {
            Track track = getTrackByIndex(this.audioTracks, trackIndex);
            if (track != null) {
                audioTracks.add(track);
            }
        }
        return audioTracks.toArray(new Track[audioTracks.size()]);
    }

    /**
     * Same mapping as for audio, against the subtitle track list.
     */
    @Nullable
    Track[] getSelectedSubtitleTracksOriginal() {
        if (selectedSubtitleTracks == null) {
            return null;
        }
        List<Track> textTracks = new ArrayList<>();
        for (int trackIndex : this.selectedSubtitleTracks) {
            Track track = getTrackByIndex(this.subtitleTracks, trackIndex);
            if (track != null) {
                textTracks.add(track);
            }
        }
        return textTracks.toArray(new Track[textTracks.size()]);
    }


    /**
     * Read by getEstimatedSize, getSize and getNextDownloadChunk at the selected video position.
     */
    TrackDownload[] getVideoTrackDownloads() {
        return videoTrackDownloads;
    }

    void setVideoTrackDownloads(TrackDownload[] videoTrackDownloads) {
        this.videoTrackDownloads = videoTrackDownloads;
    }

    TrackDownload[] getAudioTrackDownloads() {
        return audioTrackDownloads;
    }

    void setAudioTrackDownloads(TrackDownload[] audioTrackDownloads) {
        this.audioTrackDownloads = audioTrackDownloads;
    }

    void setSubtitleTrackDownloads(TrackDownload[] subtitleTrackDownloads) {
        this.subtitleTrackDownloads = subtitleTrackDownloads;
    }

    /**
     * Copies the list into an array and stores it through the array overload.
     */
    void setSubtitleTrackDownloads(List<TrackDownload> subtitleTrackDownloads) {
        setSubtitleTrackDownloads(subtitleTrackDownloads.toArray(new TrackDownload[subtitleTrackDownloads.size()]));
    }

    public TrackDownload[] getSubtitleTrackDownloads() {
        return subtitleTrackDownloads;
    }

    /**
     * Returns the live Bundle, so changes made by the caller act on this download directly.
     */
    @NonNull
    public Bundle getHeaderParams() {
        return headersBundle;
    }

    /**
     * Replaces all headers; entries whose key or value is null are dropped, and a null or empty
     * map leaves no headers.
     */
    void setHeaderParams(@Nullable Map<String, String> headerParams) {
        fillBundleWithMap(this.headersBundle, headerParams);
    }

    /**
     * Clears the headers and copies every entry of the given Bundle; null clears them only.
     */
    public void setHeaderParams(@Nullable Bundle headerParams) {
        replaceBundleContents(this.headersBundle, headerParams);
    }

    @NonNull
    public Bundle getQueryParams() {
        return queryParamsBundle;
    }

    /**
     * Same replace rules as setHeaderParams with a map, applied to the query parameters.
     */
    void setQueryParams(@Nullable Map<String, String> playerQueryParams) {
        fillBundleWithMap(this.queryParamsBundle, playerQueryParams);
    }

    public void setQueryParams(@Nullable Bundle queryParams) {
        replaceBundleContents(this.queryParamsBundle, queryParams);
    }

    /**
     * The target is cleared first, so after the call it holds exactly the extras, or nothing when
     * extras are null or empty.
     */
    private static void replaceBundleContents(@NonNull Bundle target, @Nullable Bundle extras) {
        target.clear();
        if (extras != null && extras.size() > 0) {
            target.putAll(extras);
        }
    }

    /**
     * Clears first so keys missing from the new map do not survive; only string entries with a key
     * and a value are stored.
     */
    private static void fillBundleWithMap(@NonNull Bundle target, @Nullable Map<String, String> source) {
        target.clear();
        if (source == null || source.size() == 0) {
            return;
        }
        for (Map.Entry<String, String> entry : source.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                target.putString(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Source-only retention: the annotation lets lint check that only these five codes reach
     * setState, and it leaves no trace at run time.
     */
    @IntDef({STATE_QUEUED, STATE_LOADING, STATE_ERROR, STATE_DONE, STATE_IDLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
