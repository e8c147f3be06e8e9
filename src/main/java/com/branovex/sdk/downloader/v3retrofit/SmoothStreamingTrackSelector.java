/*
 * Walks the manifest's stream elements in order, skips every element whose type differs from
 * targetType, and reports through Output which track indices to keep. Video indices come either
 * from every format or from VideoFormatSelectorUtil, whose decoder query failures reach the caller
 * as IOException. For a video element with more than one choice, adaptiveTrack receives the whole
 * set first, then each index is also reported as fixedTrack. Audio and text elements only ever
 * produce fixedTrack calls.
 */
package com.branovex.sdk.downloader.v3retrofit;

import android.content.Context;

import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;

import java.io.IOException;
import java.util.Arrays;

/**
 * Selects tracks of a SmoothStreaming manifest, as {@link DashTrackSelector} does for DASH: of
 * every stream element of the target type, all tracks (includeAll) or those the device can play
 * (video through {@link VideoFormatSelectorUtil}, audio by supported codec, text always).
 */
class SmoothStreamingTrackSelector {

    /** Receives the selection per stream element. */
    interface Output {
        /**
         * trackIndices are indices into the element's formats. This is called only when more than
         * one index is selected, and always before that element's fixedTrack calls.
         */
        void adaptiveTrack(SsManifest manifest, int elementIndex, int[] trackIndices);

        void fixedTrack(SsManifest manifest, int elementIndex, int trackIndex);
    }

    private final Context context;
    private final boolean allowHdContent;
    private final boolean includeAll;
    private final int targetType;

    SmoothStreamingTrackSelector(Context context, boolean allowHdContent, boolean includeAll, int targetType) {
        this.context = context;
        this.allowHdContent = allowHdContent;
        this.includeAll = includeAll;
        this.targetType = targetType;
    }

    /**
     * An element with no formats, or none that pass the filters, produces no calls at all.
     */
    void selectTracks(SsManifest manifest, Output out) throws IOException {
        for (int elementIndex = 0; elementIndex < manifest.streamElements.length; elementIndex++) {
            SsManifest.StreamElement element = manifest.streamElements[elementIndex];
            if (element.type != targetType) {
                continue;
            }
            if (element.type == C.TRACK_TYPE_VIDEO) {
                int[] selected;
                if (includeAll) {
                    selected = new int[element.formats.length];
                    for (int i = 0; i < selected.length; i++) selected[i] = i;
                } else {
                    try {
                        // A null container list disables container filtering, and HD formats are
                        // filtered exactly when allowHdContent is false.
                        selected = VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(context, Arrays.asList(element.formats), null, !allowHdContent);
                    } catch (MediaCodecUtil.DecoderQueryException e) {
                        // Wrapping keeps the declared exception type to IOException while
                        // preserving the decoder query failure as the cause.
                        throw new IOException(e);
                    }
                }
                // With a single selected track, the element gets no adaptive entry, only its fixed
                // track.
                if (selected.length > 1) {
                    out.adaptiveTrack(manifest, elementIndex, selected);
                }
                for (int i : selected) {
                    out.fixedTrack(manifest, elementIndex, i);
                }
            } else {
                for (int i = 0; i < element.formats.length; i++) {
                    Format format = element.formats[i];
                    // When includeAll is false, only audio formats whose codecs PlayerController
                    // rejects are dropped, while text formats always pass because their type is
                    // not audio.
                    if (includeAll || element.type != C.TRACK_TYPE_AUDIO || PlayerController.isSupportedAudioCodec(format.codecs)) {
                        out.fixedTrack(manifest, elementIndex, i);
                    }
                }
            }
        }
    }
}
