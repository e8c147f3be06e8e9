/*
 * Chooses which platform decoders ExoPlayer may use for a MIME type. Results come from
 * MediaCodecUtil and are narrowed in two steps: a configured preferred decoder name reduces the
 * list to that one decoder, and for video with filter value 1 only decoders supporting a requested
 * codecs string are kept. Preferences are set beforehand through setPreferredCodecInfos as
 * category-wide names for all video or all audio, or as names for single MIME types. A query never
 * returns null: when nothing matches, a warning is logged and an empty list is returned.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DefaultMediaCodecSelector implements MediaCodecSelector {

    private static final String TAG = "MediaCodecSelector";

    /**
     * Starts from the SDK default; within this class, value 1 is the only one that changes decoder
     * selection.
     */
    private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;

    @Nullable
    private String preferredVideoCodecName;
    @Nullable
    private String preferredAudioCodecName;
    @Nullable
    private HashMap<String, String> mimeTypeToPreferredCodecNameMap;

    public void setVideoCodecFilter(int filter) {
        this.videoCodecFilter = filter;
    }

    public void setPreferredCodecInfos(@NonNull List<MediaCodecInfo> mediaCodecInfos) {
        // An empty list changes nothing; in a longer list a later entry for the same key overrides
        // an earlier one.
        if (!mediaCodecInfos.isEmpty()) {
            if (mimeTypeToPreferredCodecNameMap == null) {
                mimeTypeToPreferredCodecNameMap = new HashMap<>();
            }
            for (MediaCodecInfo info : mediaCodecInfos) {
                // The literal keys "video" and "audio" set a preference for every MIME type of
                // that category, and a null codecName there clears that preference.
                if ("video".equals(info.mimeType)) {
                    preferredVideoCodecName = info.codecName;
                } else if ("audio".equals(info.mimeType)) {
                    preferredAudioCodecName = info.codecName;
                } else {
                    // For a specific MIME type, a null codecName removes its mapping instead of
                    // storing null.
                    if (info.codecName == null) {
                        mimeTypeToPreferredCodecNameMap.remove(info.mimeType);
                    } else {
                        mimeTypeToPreferredCodecNameMap.put(info.mimeType, info.codecName);
                    }
                }
            }
        }
    }

    // ExoPlayer 2.14 asks without the codecs string
    @NonNull
    @Override
    public List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws MediaCodecUtil.DecoderQueryException {
        // With no codecs string the filter step below is skipped, so only the preferred-decoder
        // narrowing applies.
        return getDecoderInfos(mimeType, null, secure);
    }

    @NonNull
    public List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> getDecoderInfos(String mimeType, String requestedMimeType, boolean secure) throws MediaCodecUtil.DecoderQueryException {
        // The platform query is always made with tunneling false, whatever the caller asked for.
        List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, secure, false);
        if (decoderInfos != null && !decoderInfos.isEmpty()) {
            com.google.android.exoplayer2.mediacodec.MediaCodecInfo preferred = getPreferredDecoderInfo(decoderInfos, mimeType);
            if (preferred != null) {
                // A found preferred decoder replaces the whole list, so ExoPlayer has no fallback
                // decoder to try.
                decoderInfos = Arrays.asList(preferred);
            }
            // With filter 1 video decoders are filtered only when a codec string is requested.
            if (MimeTypes.isVideo(mimeType) && videoCodecFilter == 1 && requestedMimeType != null) {
                // Keep only decoders that support the requested codecs
                List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> filteredInfos = new ArrayList<>();
                for (int i = 0; i < decoderInfos.size(); i++) {
                    if (requestedMimeType != null && decoderInfos.get(i).isCodecSupported(new Format.Builder().setSampleMimeType(mimeType).setCodecs(requestedMimeType).build())) {
                        filteredInfos.add(decoderInfos.get(i));
                    }
                }
                decoderInfos = filteredInfos;
            }
        }

        if (decoderInfos == null || decoderInfos.isEmpty()) {
            Log.w(TAG, "Not found codec for stream mimetype = " + mimeType + ", codecs = " + requestedMimeType + ", secure = " + secure);
        }

        // Callers get an empty list instead of null, so they can iterate the result without a null
        // check.
        return decoderInfos == null ? Collections.<com.google.android.exoplayer2.mediacodec.MediaCodecInfo>emptyList() : decoderInfos;
    }

    @Nullable
    public com.google.android.exoplayer2.mediacodec.MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecryptOnlyDecoderInfo();
    }

    private
    @Nullable
    com.google.android.exoplayer2.mediacodec.MediaCodecInfo getPreferredDecoderInfo(@NonNull List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> decoderInfos, @NonNull String mimeType) {
        String preferredCodecName = null;
        // Precedence: a category-wide video name for video types, then a category-wide audio name
        // for audio types, then the per-MIME map; for example, with both a video preference and a
        // map entry for video/avc, the video preference wins.
        if (preferredVideoCodecName != null && MimeTypes.isVideo(mimeType)) {
            preferredCodecName = preferredVideoCodecName;
        } else if (preferredAudioCodecName != null && MimeTypes.isAudio(mimeType)) {
            preferredCodecName = preferredAudioCodecName;
        } else if (mimeTypeToPreferredCodecNameMap != null) {
            preferredCodecName = mimeTypeToPreferredCodecNameMap.get(mimeType);
        }
        if (preferredCodecName != null) {
            for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : decoderInfos) {
                // Matching is by exact decoder name; a name that the query did not return is
                // logged as an error and yields null, leaving the full list in use.
                if (preferredCodecName.equals(info.name)) {
                    Log.d(TAG, "Forcing decoder " + preferredCodecName + " for mimetype " + mimeType);
                    return info;
                }
            }
            Log.e(TAG, "Preferred decoder " + preferredCodecName + " for mimetype " + mimeType + " is not found");
        }
        return null;
    }

}
