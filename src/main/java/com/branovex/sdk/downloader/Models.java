/*
 * Converts a download's saved state between the in-memory models (Download, chunks, audio,
 * subtitle and video tracks, track downloads, DRM settings, headers and query parameters) and the
 * DownloadsProtocol DTOs, in both directions. The top-level toDto(Download) and
 * fromDto(DownloadDTO) hand each field to an overloaded helper chosen by parameter type, and each
 * array helper maps one element at a time through the single-item overload. A null or empty array
 * always comes back as null. When reading back, several DTO string fields are called with
 * isEmpty() without a null check and an empty value becomes null, so those DTO strings must be
 * non-null. Track group and track positions travel as one composite int built and split by
 * TrackIndexConverter.
 */
package com.branovex.sdk.downloader;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.branovex.android.downloader.TrackIndexConverter;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.io.File;

/**
 * Holds only static converters. Most of them share the names fromDto and toDto, so the compiler
 * picks the overload from the argument's static type; changing a parameter type can silently send
 * a call to a different converter.
 */
class Models {

    /* Download model conversion*/

    static DownloadChunk fromDto(DownloadsProtocol.ChunkDTO dto) {
        // The constructor takes the chunk's identity and byte range. The progress fields are then
        // copied separately so a restored chunk resumes with its bytes read, file, index, track
        // index and finished flag intact.
        if (dto == null) return null;
        DownloadChunk chunk = new DownloadChunk(Uri.parse(dto.uri), dto.mediaType, dto.chunkType, dto.mediaStartUs, dto.mediaEndtUs, dto.position, dto.length);
        chunk.bytesRead = dto.bytesRead;
        chunk.file = dto.file;
        chunk.index = dto.index;
        chunk.trackIndex = dto.trackIndex;
        chunk.finished = dto.finished;
        return chunk;
    }
    /**
     * The uri is stored as its string form and parsed back with Uri.parse in fromDto, so chunk.uri
     * must be non-null here or toString() throws.
     */
    static DownloadsProtocol.ChunkDTO toDto(DownloadChunk chunk) {
        if (chunk == null) return null;
        DownloadsProtocol.ChunkDTO dto = new DownloadsProtocol.ChunkDTO();
        dto.uri = chunk.uri.toString();
        dto.mediaType = chunk.mediaType;
        dto.chunkType = chunk.chunkType;
        dto.mediaStartUs = chunk.mediaStartUs;
        dto.mediaEndtUs = chunk.mediaEndUs;
        dto.position = chunk.position;
        dto.length = chunk.length;
        dto.bytesRead = chunk.bytesRead;
        dto.file = chunk.file;
        dto.index = chunk.index;
        dto.trackIndex = chunk.trackIndex;
        dto.finished = chunk.finished;
        return dto;
    }


    /**
     * Restores a Download in this order: constructor identity and base folder, track selections,
     * track lists and chunks, manifest and per-track downloads, DRM, then state, size and request
     * parameters.
     */
    static Download fromDto(DownloadsProtocol.DownloadDTO dto) {
        if (dto == null) return null;
        Download download = new Download(dto.id, dto.remoteUrl, new File(dto.localBaseFolder), dto.mergeVideoTracks);
        download.setSelectedVideoTrackQuality(dto.selectedVideoTrack);

        // An empty selection array is turned into null, so the Download never gets a zero-length
        // selection from storage; toDto copies selections as they are, and this step evens that
        // out.
        download.setSelectedAudioTracks(dto.selectedAudioTracks == null || dto.selectedAudioTracks.length == 0 ? null : dto.selectedAudioTracks);
        download.setSelectedSubtitleTracks(dto.selectedSubtitleTracks == null || dto.selectedSubtitleTracks.length == 0 ? null : dto.selectedSubtitleTracks);

        // These helpers return null for both a missing and an empty array, so the setters receive
        // either null or a non-empty array.
        download.setAudioTracks(fromDto(dto.audioTracks));
        download.setSubtitleTracks(fromDto(dto.subtitleTracks));
        download.setChunks(fromDto(dto.chunks));


        // An empty stored manifest URL is read back as null, matching toDto, which copies the URL
        // only when it is non-null.
        download.setLocalManifestUrl(dto.localManifestUrl.isEmpty() ? null : dto.localManifestUrl);
        download.setVideoTrackQualities(fromDto(dto.videoTracks));
        download.setVideoTrackDownloads(fromDto(dto.videoTrackDownloads));
        download.setAudioTrackDownloads(fromDto(dto.audioTrackDownloads));
        download.setSubtitleTrackDownloads(fromDto(dto.textTrackDownloads));


        // The generic DRM configuration is checked first. If a DTO held both kinds, the DRMtoday
        // one would be ignored, although toDto sets only one of them for any download.
        if (dto.drmConfiguration != null) {
            download.setDrmConfiguration(fromDto(dto.drmConfiguration));
        }
        else if (dto.drmTodayConfiguration != null) {
            download.setDrmConfiguration(fromDto(dto.drmTodayConfiguration));
        }

        download.setState(dto.state);
        download.setContentType(dto.contentType);
        download.setBytesDownloaded(dto.bytesDownloaded);

        // Each Bundle is null when the DTO has no entries.
        download.setHeaderParams(fromDto(dto.headers));
        download.setQueryParams(fromDto(dto.queryParams));

        return download;
    }

    /**
     * Entries with a null key or value, and null slots in the array, are skipped. That is what
     * lets the null tail slots written by toQueryParamsDto round-trip. If every entry is skipped,
     * the result is an empty Bundle, not null.
     */
    private static Bundle fromDto(DownloadsProtocol.DownloadDTO.QueryParamsEntry[] queryParams) {
        if (queryParams == null || queryParams.length == 0) return null;
        Bundle bundle = new Bundle();
        for (DownloadsProtocol.DownloadDTO.QueryParamsEntry param : queryParams) {
            if (param != null && param.key != null && param.value != null) {
                bundle.putString(param.key, param.value);
            }
        }
        return bundle;
    }

    /**
     * Works the same as the query-parameter reader, skipping null slots and incomplete entries. A
     * null or empty input gives null.
     */
    private static Bundle fromDto(DownloadsProtocol.DownloadDTO.HeadersEntry[] httpHeaders) {
        if (httpHeaders == null || httpHeaders.length == 0) return null;
        Bundle bundle = new Bundle();
        for (DownloadsProtocol.DownloadDTO.HeadersEntry header : httpHeaders) {
            if (header != null && header.key != null && header.value != null) {
                bundle.putString(header.key, header.value);
            }
        }
        return bundle;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one AudioTrack per element, in
     * the same order.
     */
    static AudioTrack[] fromDto(DownloadsProtocol.AudioTrackDTO[] audioTracks) {
        if (audioTracks == null) return null;
        if (audioTracks.length == 0) return null;
        AudioTrack[] arr = new AudioTrack[audioTracks.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = fromDto(audioTracks[i]);
        }
        return arr;
    }

    /**
     * The stored composite index is split into its group part and its track part before the
     * TrackDownload is built. enumIndex goes into the same slot that toDto filled from
     * trackDownload.trackIndex.
     */
    static TrackDownload fromDto(DownloadsProtocol.TrackDownloadDTO dto) {
        if (dto == null) return null;
        return new TrackDownload(dto.positionUs, dto.type, TrackIndexConverter.toTrackGroupFromCompositeIndex(dto.originalCompositeIndex), TrackIndexConverter.toTrackFromCompositeIndex(dto.originalCompositeIndex), dto.enumIndex, dto.removeHdContent, dto.bytesRead,  dto.completed, dto.contentType, dto.size);
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one SubtitleTrack per element,
     * in the same order.
     */
    static SubtitleTrack[] fromDto(DownloadsProtocol.SubtitleTrackDTO[] subtitleTracks) {
        if (subtitleTracks == null) return null;
        if (subtitleTracks.length == 0) return null;
        SubtitleTrack[] arr = new SubtitleTrack[subtitleTracks.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = fromDto(subtitleTracks[i]);
        }
        return arr;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one DownloadChunk per element,
     * in the same order.
     */
    static DownloadChunk[] fromDto(DownloadsProtocol.ChunkDTO[] chunks) {
        if (chunks == null) return null;
        if (chunks.length == 0) return null;
        DownloadChunk[] arr = new DownloadChunk[chunks.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = fromDto(chunks[i]);
        }
        return arr;
    }

    /**
     * getLocalBaseFolder() must be non-null, since its absolute path is stored and turned back
     * into a File on restore.
     */
    static DownloadsProtocol.DownloadDTO toDto(Download download) {
        if (download == null) return null;
        DownloadsProtocol.DownloadDTO dto = new DownloadsProtocol.DownloadDTO();
        dto.id = download.getId();
        dto.remoteUrl = download.getRemoteUrl();
        dto.localBaseFolder = download.getLocalBaseFolder().getAbsolutePath();
        // When the manifest URL is null, the DTO keeps its own default, and fromDto reads an empty
        // value as null.
        if (download.getLocalManifestUrl() != null) {
            dto.localManifestUrl = download.getLocalManifestUrl();
        }
        dto.audioTracks = toDto(download.getAudioTracks());
        dto.subtitleTracks = toDto(download.getSubtitleTracks());
        dto.videoTracks = toDto(download.getVideoTrackQualities());
        dto.videoTrackDownloads = toDto(download.getVideoTrackDownloads());
        dto.audioTrackDownloads = toDto(download.getAudioTrackDownloads());
        dto.textTrackDownloads = toDto(download.getSubtitleTrackDownloads());
        // Selections are copied as they are. fromDto turns an empty selection back into null.
        dto.selectedVideoTrack = download.getSelectedVideoTrackQuality();
        dto.selectedAudioTracks = download.getSelectedAudioTracks();
        dto.selectedSubtitleTracks = download.getSelectedSubtitleTracks();
        dto.chunks = toDto(download.getChunks());
        dto.state = download.getState();
        dto.contentType = download.getContentType();
        // getDownloadedSize() is stored and later restored through setBytesDownloaded.
        dto.bytesDownloaded = download.getDownloadedSize();
        dto.mergeVideoTracks = download.getMergeVideoTracks();
        // The DRMtoday subtype must be tested before falling back to the generic path. Otherwise
        // its extra fields (merchant, user, session, asset, mobile settings) would be lost and
        // only the base fields stored.
        if (download.getDrmConfiguration() != null) {
            if (download.getDrmConfiguration() instanceof DrmTodayConfiguration) {
                dto.drmTodayConfiguration = toDto(((DrmTodayConfiguration) download.getDrmConfiguration()));
            }
            else {
                dto.drmConfiguration = toDto(download.getDrmConfiguration());
            }
        }

        // Both bundles must be non-null, because the helpers are @NonNull and call size() and
        // keySet() on them.
        dto.headers = toHeadersDto(download.getHeaderParams());
        dto.queryParams = toQueryParamsDto(download.getQueryParams());

        return dto;
    }

    /**
     * The array is sized to the full key count, but a slot is filled only when getString returns a
     * value. For example, with 3 keys where one holds a non-String value, getString returns null
     * for that key, the array keeps length 3, and its last slot stays null. fromDto skips that
     * null slot on reading.
     */
    private static DownloadsProtocol.DownloadDTO.HeadersEntry[] toHeadersDto(@NonNull Bundle b) {
        DownloadsProtocol.DownloadDTO.HeadersEntry[] arrayHeaders = new DownloadsProtocol.DownloadDTO.HeadersEntry[b.size()];
        int count = 0;
        for (String key : b.keySet()) {
            String value = b.getString(key);
            if (value != null) {
                DownloadsProtocol.DownloadDTO.HeadersEntry header = new DownloadsProtocol.DownloadDTO.HeadersEntry();
                header.key = key;
                header.value = value;
                arrayHeaders[count] = header;
                count++;
            }
        }
        return arrayHeaders;
    }

    /**
     * Same packing as toHeadersDto: values that are not strings leave null slots at the end of the
     * array, and the query-parameter reader skips those slots.
     */
    private static DownloadsProtocol.DownloadDTO.QueryParamsEntry[] toQueryParamsDto(@NonNull Bundle b) {
        DownloadsProtocol.DownloadDTO.QueryParamsEntry[] arrayHeaders = new DownloadsProtocol.DownloadDTO.QueryParamsEntry[b.size()];
        int count = 0;
        for (String key : b.keySet()) {
            String value = b.getString(key);
            if (value != null) {
                DownloadsProtocol.DownloadDTO.QueryParamsEntry header = new DownloadsProtocol.DownloadDTO.QueryParamsEntry();
                header.key = key;
                header.value = value;
                arrayHeaders[count] = header;
                count++;
            }
        }
        return arrayHeaders;
    }

    /**
     * Returns null for a null or empty array, matching the matching fromDto helper, so an empty
     * chunk list is never stored.
     */
    static DownloadsProtocol.ChunkDTO[] toDto(DownloadChunk[] chunks) {
        if (chunks == null) return null;
        if (chunks.length == 0) return null;
        DownloadsProtocol.ChunkDTO[] arr = new DownloadsProtocol.ChunkDTO[chunks.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = toDto(chunks[i]);
        }
        return arr;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one DTO per track, in the same
     * order.
     */
    static DownloadsProtocol.AudioTrackDTO[] toDto(AudioTrack[] audioTracks) {
        if (audioTracks == null) return null;
        if (audioTracks.length == 0) return null;
        DownloadsProtocol.AudioTrackDTO[] arr = new DownloadsProtocol.AudioTrackDTO[audioTracks.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = toDto(audioTracks[i]);
        }
        return arr;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one DTO per track, in the same
     * order.
     */
    static DownloadsProtocol.SubtitleTrackDTO[] toDto(SubtitleTrack[] subtitleTracks) {
        if (subtitleTracks == null) return null;
        if (subtitleTracks.length == 0) return null;
        DownloadsProtocol.SubtitleTrackDTO[] arr = new DownloadsProtocol.SubtitleTrackDTO[subtitleTracks.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = toDto(subtitleTracks[i]);
        }
        return arr;
    }

    /**
     * Codecs and MIME type are copied only when non-null, so the DTO keeps its defaults otherwise,
     * and fromDto treats an empty value as absent.
     */
    static DownloadsProtocol.VideoTrackQualityDTO toDto(VideoTrackQuality quality) {
        if (quality == null) return null;
        DownloadsProtocol.VideoTrackQualityDTO dto = new DownloadsProtocol.VideoTrackQualityDTO();
        dto.bitrate = quality.getBitrate();
        dto.width = quality.getWidth();
        dto.height = quality.getHeight();
        dto.frameRate = quality.getFrameRate();
        dto.trackIndex = quality.getTrackIndex();
        dto.originalTrackIndex = quality.getOriginalTrackIndex();
        if (quality.getCodecs() != null) {
            dto.codecs = quality.getCodecs();
        }
        if (quality.getMimeType() != null) {
            dto.mimeType = quality.getMimeType();
        }
        return dto;
    }

    /**
     * Rebuilds an ExoPlayer video Format with an empty id, Format.NO_VALUE for max input size and
     * no initialization data, using only bitrate, size, frame rate, MIME type and codecs. An empty
     * MIME type or codecs string becomes null.
     */
    static VideoTrackQuality fromDto(DownloadsProtocol.VideoTrackQualityDTO dto) {
        if (dto == null) return null;
        Format format = Format.createVideoSampleFormat("", dto.mimeType.isEmpty() ? null : dto.mimeType, dto.codecs.isEmpty() ? null : dto.codecs, dto.bitrate, Format.NO_VALUE, dto.width, dto.height, dto.frameRate, null, null);
        VideoTrackQuality quality = new VideoTrackQuality(format);
        quality.setTrackIndex(dto.trackIndex);
        quality.setOriginalTrackIndex(dto.originalTrackIndex);
        return quality;
    }



    /**
     * Optional strings are copied only when non-null. The group and track positions are packed
     * into one composite int rather than stored as separate fields.
     */
    static DownloadsProtocol.AudioTrackDTO toDto(AudioTrack audioTrack) {
        if (audioTrack == null) return null;

        DownloadsProtocol.AudioTrackDTO dto = new DownloadsProtocol.AudioTrackDTO();
        dto.trackIndex = audioTrack.getTrackIndex();
        dto.bitrate = audioTrack.getBitrate();
        dto.durationUs = audioTrack.getDurationUs();
        dto.audioChannels = audioTrack.getAudioChannels();
        dto.audioSamplingRate = audioTrack.getAudioSamplingRate();

        if (audioTrack.getLanguage() != null) {
            dto.language = audioTrack.getLanguage();
        }
        if (audioTrack.getCodecs() != null) {
            dto.codecs = audioTrack.getCodecs();
        }
        if (audioTrack.getMimeType() != null) {
            dto.mimeType = audioTrack.getMimeType();
        }

        if (audioTrack.getName() != null) {
            dto.name = audioTrack.getName();
        }

        if (audioTrack.getId() != null) {
            dto.id = audioTrack.getId();
        }

        dto.originalCompositeIndex = TrackIndexConverter.toCompositeIndex(audioTrack.getOriginalGroupIndex(), audioTrack.getOriginalTrackIndex());
        return dto;
    }

    /**
     * Rebuilds an audio Format with the default selection flag. The stored sampling rate is cast
     * to int, and an empty MIME type, codecs or language becomes null. Duration goes to the
     * AudioTrack constructor, not to the Format.
     */
    static AudioTrack fromDto(DownloadsProtocol.AudioTrackDTO dto) {
        if (dto == null) return null;

        Format format = Format.createAudioSampleFormat(dto.id, dto.mimeType.isEmpty() ? null : dto.mimeType, dto.codecs.isEmpty() ? null : dto.codecs, dto.bitrate, Format.NO_VALUE, dto.audioChannels, (int) dto.audioSamplingRate,
                null, null, C.SELECTION_FLAG_DEFAULT, dto.language.isEmpty() ? null : dto.language);
        AudioTrack audioTrack = new AudioTrack(dto.durationUs, format);
        audioTrack.setName(dto.name);
        audioTrack.setTrackIndex(dto.trackIndex);
        // The composite index is unpacked here rather than split inline, so older stored values
        // that hold a plain group index still restore.
        setOriginalIndices(audioTrack, dto.originalCompositeIndex);
        return audioTrack;

    }

    /**
     * Same pattern as the audio converter: nullable strings are copied only when present, and the
     * original group and track positions are packed into one composite int.
     */
    static DownloadsProtocol.SubtitleTrackDTO toDto(SubtitleTrack subTrack) {

        if (subTrack == null) return null;

        DownloadsProtocol.SubtitleTrackDTO dto = new DownloadsProtocol.SubtitleTrackDTO();
        dto.trackIndex = subTrack.getTrackIndex();

        if (subTrack.getLanguage() != null) {
            dto.language = subTrack.getLanguage();
        }
        if (subTrack.getMimeType() != null) {
            dto.mimeType = subTrack.getMimeType();
        }
        if (subTrack.getName() != null) {
            dto.name = subTrack.getName();
        }
        if (subTrack.getUrl() != null) {
            dto.url = subTrack.getUrl();
        }
        if (subTrack.getId() != null) {
            dto.id = subTrack.getId();
        }
        dto.originalCompositeIndex = TrackIndexConverter.toCompositeIndex(subTrack.getOriginalGroupIndex(), subTrack.getOriginalTrackIndex());
        return dto;
    }

    /**
     * Rebuilds a text Format with the default selection flag. An empty id, MIME type or language
     * becomes null, and name and URL are set only when non-empty, so the track keeps its own
     * defaults otherwise.
     */
    static SubtitleTrack fromDto(DownloadsProtocol.SubtitleTrackDTO dto) {

        if (dto == null) return null;

        Format format = Format.createTextSampleFormat(dto.id.isEmpty() ? null : dto.id, dto.mimeType.isEmpty() ? null : dto.mimeType, C.SELECTION_FLAG_DEFAULT, dto.language.isEmpty() ? null : dto.language);
        SubtitleTrack subTrack = new SubtitleTrack(format);
        subTrack.setTrackIndex(dto.trackIndex);
        if (!dto.name.isEmpty()) subTrack.setName(dto.name);
        if (!dto.url.isEmpty()) subTrack.setUrl(dto.url);
        setOriginalIndices(subTrack, dto.originalCompositeIndex);
        return subTrack;
    }

    /**
     * Sets both original indices on the track from one stored int. For example, a stored 3 that
     * the converter cannot split (both parts -1) gives group 3 and track 0. A value it can split
     * is applied part by part.
     */
    private static void setOriginalIndices(@NonNull Track track, int compositeIndex){
        int trackIndex = TrackIndexConverter.toTrackFromCompositeIndex(compositeIndex);
        int groupIndex = TrackIndexConverter.toTrackGroupFromCompositeIndex(compositeIndex);
        //This is for compatibility reasons. If the value is not a valid composite index,
        //it is treated as a plain group index
        if (trackIndex == -1 && groupIndex == -1){
            track.setOriginalTrackIndex(0);
            track.setOriginalGroupIndex(compositeIndex);
        }
        else {
            track.setOriginalTrackIndex(trackIndex);
            track.setOriginalGroupIndex(groupIndex);
        }
    }

    /**
     * The Drm enum is stored by ordinal and read back with Drm.values()[...], so reordering or
     * inserting Drm constants changes what existing stored downloads decode to. An empty or null
     * asset id is left out.
     */
    private static DownloadsProtocol.DrmTodayConfigurationDTO toDto(DrmTodayConfiguration dtConfig) {
        if (dtConfig == null) return null;

        DownloadsProtocol.DrmTodayConfigurationDTO dto = new DownloadsProtocol.DrmTodayConfigurationDTO();
        if (dtConfig.assetId != null && !dtConfig.assetId.isEmpty()) {
            dto.assetId = dtConfig.assetId;
        }
        dto.url = dtConfig.url;
        dto.merchant = dtConfig.merchant;
        dto.drm = dtConfig.drm.ordinal();
        dto.user = dtConfig.userId;
        dto.sessionId = dtConfig.sessionId;
        dto.mobile = dtConfig.isDRMTodayMobile;
        if (dtConfig.drmTodayMobileRoapUrl != null) {
            dto.mobileUrl = dtConfig.drmTodayMobileRoapUrl;
        }
        dto.offlineId = dtConfig.offlineId;
        return dto;
    }

    /**
     * An empty or null asset id and mobile URL are read back as null. A stored drm ordinal outside
     * Drm.values() throws ArrayIndexOutOfBoundsException.
     */
    private static DrmTodayConfiguration fromDto(DownloadsProtocol.DrmTodayConfigurationDTO dto) {
        if (dto == null) return null;
        final DrmTodayConfiguration.Builder builder = new DrmTodayConfiguration.Builder(dto.url, dto.user, dto.sessionId,dto.merchant, dto.assetId == null || dto.assetId.isEmpty() ? null : dto.assetId, Drm.values()[dto.drm]);
        builder.drmTodayMobile(dto.mobile);
        builder.drmTodayMobileUrl(dto.mobileUrl == null || dto.mobileUrl.isEmpty() ? null : dto.mobileUrl);
        builder.offlineId(dto.offlineId);
        return builder.get();
    }

    /**
     * Both drm and audioDrm must be non-null, since their ordinals are taken directly, and both
     * are mapped back by index into Drm.values().
     */
    private static DownloadsProtocol.DrmConfigurationDTO toDto(DrmConfiguration drmCfg) {
        if (drmCfg == null) return null;

        DownloadsProtocol.DrmConfigurationDTO dto = new DownloadsProtocol.DrmConfigurationDTO();
        dto.url = drmCfg.url;
        dto.playClearSamplesWithoutKeys = drmCfg.playClearSamplesWithoutKeys;
        dto.drm = drmCfg.drm.ordinal();
        dto.audioDrm = drmCfg.audioDrm.ordinal();
        dto.offlineId = drmCfg.offlineId;
        return dto;
    }

    /**
     * The constructor arguments follow the same order in which toDto stores the fields: url,
     * clear-sample flag, video DRM, audio DRM, offline id.
     */
    private static DrmConfiguration fromDto(DownloadsProtocol.DrmConfigurationDTO dto) {
        if (dto == null) return null;

        return new DrmConfiguration(dto.url, dto.playClearSamplesWithoutKeys, Drm.values()[dto.drm], Drm.values()[dto.audioDrm], dto.offlineId);
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one VideoTrackQuality per
     * element, in the same order.
     */
    private static VideoTrackQuality[] fromDto(DownloadsProtocol.VideoTrackQualityDTO[] videoTrackDownloads) {
        if (videoTrackDownloads == null) return null;
        if (videoTrackDownloads.length == 0) return null;
        VideoTrackQuality[] arr = new VideoTrackQuality[videoTrackDownloads.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = fromDto(videoTrackDownloads[i]);
        }
        return arr;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one TrackDownload per element,
     * in the same order.
     */
    private static TrackDownload[] fromDto(DownloadsProtocol.TrackDownloadDTO[] trackDownloads) {
        if (trackDownloads == null) return null;
        if (trackDownloads.length == 0) return null;
        TrackDownload[] arr = new TrackDownload[trackDownloads.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = fromDto(trackDownloads[i]);
        }
        return arr;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one DTO per element, in the
     * same order.
     */
    private static DownloadsProtocol.VideoTrackQualityDTO[] toDto(VideoTrackQuality[] videoTrackDownloads) {
        if (videoTrackDownloads == null) return null;
        if (videoTrackDownloads.length == 0) return null;
        DownloadsProtocol.VideoTrackQualityDTO[] arr = new DownloadsProtocol.VideoTrackQualityDTO[videoTrackDownloads.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = toDto(videoTrackDownloads[i]);
        }
        return arr;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns one DTO per track download, in
     * the same order.
     */
    private static DownloadsProtocol.TrackDownloadDTO[] toDto(TrackDownload[] trackDownloads) {
        if (trackDownloads == null) return null;
        if (trackDownloads.length == 0) return null;
        DownloadsProtocol.TrackDownloadDTO[] arr = new DownloadsProtocol.TrackDownloadDTO[trackDownloads.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = toDto(trackDownloads[i]);
        }
        return arr;
    }

    private static DownloadsProtocol.TrackDownloadDTO toDto(TrackDownload trackDownload) {
        if (trackDownload == null) return null;

        DownloadsProtocol.TrackDownloadDTO dto = new DownloadsProtocol.TrackDownloadDTO();
        dto.removeHdContent = trackDownload.removeHdContent;
        // A track is saved as completed only if no tasks are still pending. For example,
        // completed=true with waitingForTasksCount=2 is stored as false, so after a restore that
        // track is not treated as finished.
        dto.completed = trackDownload.completed && trackDownload.waitingForTasksCount == 0;
        dto.positionUs = trackDownload.positionUs;
        dto.type = trackDownload.type;
        // Group and track positions are packed the same way as for audio and subtitle tracks, and
        // fromDto(TrackDownloadDTO) splits them apart again.
        dto.originalCompositeIndex = TrackIndexConverter.toCompositeIndex(trackDownload.originalTrackGroupIndex, trackDownload.originalTrackIndex);
        dto.enumIndex = trackDownload.trackIndex;
        dto.bytesRead = trackDownload.bytesRead;
        dto.contentType = trackDownload.contentType;
        dto.size = trackDownload.size;
        return dto;
    }



}
