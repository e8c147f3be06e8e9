/*
 * Picks, for one DASH period, the representations of every adaptation set whose type equals
 * targetType, and reports them as index callbacks to an Output. selectTracks dispatches on
 * includeAll: selectAll reports every representation. selectFiltered keeps only the video formats
 * VideoFormatSelectorUtil accepts for the default display, the audio representations whose codec
 * PlayerController reports as supported, and every text representation. For video, a selection of
 * more than one representation is first reported as one adaptive track and then again index by
 * index as fixed tracks. The selector keeps no state between calls beyond its constructor
 * settings.
 */
package com.branovex.sdk.downloader.v3retrofit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to select tracks from a dash manifest. Depending on the "includeAll" parameter
 * the selector will either include all representations/formats (from the given AdaptationSet)
 * or only those fitting the device capabilities.
 */

class DashTrackSelector {
    /**
     * The context used for verifying the video format capabilities of the device.
     */
    private final Context context;
    /**
     * Whether the output should include all available representations.
     */
    private final boolean includeAll;
    /**
     * A C.TRACK_TYPE_* value; adaptation sets of any other type are skipped on both selection
     * paths.
     */
    private final int targetType;
    /**
     * Passed negated to VideoFormatSelectorUtil on the filtered video path; it has no effect when
     * includeAll is set, or for audio and text.
     */
    private final boolean allowHdContent;

    DashTrackSelector(Context context, boolean allowHdContent, boolean includeAll, int targetType) {
        this.allowHdContent = allowHdContent;
        this.context = context;
        this.includeAll = includeAll;
        this.targetType = targetType;
    }

    /**
     * The Output is called for every matching adaptation set in the period, not just one, so a
     * receiver that cares about a single set must compare adaptationSetIndex itself. Only the
     * filtered path can throw DecoderQueryException.
     */
    void selectTracks(DashManifest manifest, int period, Output out) throws MediaCodecUtil.DecoderQueryException {
        if (includeAll) {
            selectAll(manifest, period, out);
        } else {
            selectFiltered(manifest, period, out);
        }
    }

    private void selectFiltered(DashManifest manifest, int period, Output out) throws MediaCodecUtil.DecoderQueryException {
        Period periodRef = manifest.getPeriod(period);
        for (int adaptationSetIndex = 0; adaptationSetIndex < periodRef.adaptationSets.size(); adaptationSetIndex++) {
            AdaptationSet adaptationSet = periodRef.adaptationSets.get(adaptationSetIndex);
            if (adaptationSet.type == targetType) {
                if (adaptationSet.type == C.TRACK_TYPE_VIDEO) {
                    // Check which video representations the device can handle
                    int[] selectedTracks = VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(context, getFormatList(adaptationSet.representations), null, !allowHdContent);
                    // A single surviving representation is not reported as adaptive, and an empty
                    // selection reports nothing for this set.
                    if (selectedTracks.length > 1) {
                        out.adaptiveTrack(manifest, period, adaptationSetIndex, selectedTracks);
                    }
                    for (int i : selectedTracks) {
                        out.fixedTrack(manifest, period, adaptationSetIndex, i);
                    }
                } else if (adaptationSet.type == C.TRACK_TYPE_AUDIO) {
                    // Representations are tested one at a time on format.codecs, so the indices
                    // given to fixedTrack are their positions in the set's representation list.
                    for (int i = 0; i < adaptationSet.representations.size(); i++) {
                        if (PlayerController.isSupportedAudioCodec(adaptationSet.representations.get(i).format.codecs)) {
                            out.fixedTrack(manifest, period, adaptationSetIndex, i);
                        }
                    }
                } else if (adaptationSet.type == C.TRACK_TYPE_TEXT) {
                    for (int i = 0; i < adaptationSet.representations.size(); i++) {
                        out.fixedTrack(manifest, period, adaptationSetIndex, i);
                    }
                }
            }
        }
    }

    private void selectAll(DashManifest manifest, int period, Output out) {
        Period periodRef = manifest.getPeriod(period);
        for (int adaptationSetIndex = 0; adaptationSetIndex < periodRef.adaptationSets.size(); adaptationSetIndex++) {
            AdaptationSet adaptationSet = periodRef.adaptationSets.get(adaptationSetIndex);
            if (adaptationSet.type == targetType) {
                if (adaptationSet.type == C.TRACK_TYPE_VIDEO) {
                    // Builds an identity index array: three representations give {0, 1, 2}, which
                    // is reported adaptively and then as three fixed tracks.
                    int[] selectedTracks = new int[adaptationSet.representations.size()];
                    for (int i = 0; i < selectedTracks.length; i++) {
                        selectedTracks[i] = i;
                    }
                    if (selectedTracks.length > 1) {
                        out.adaptiveTrack(manifest, period, adaptationSetIndex, selectedTracks);
                    }
                    for (int i : selectedTracks) {
                        out.fixedTrack(manifest, period, adaptationSetIndex, i);
                    }
                } else {
                    // Audio, text and any other matching type get one fixed track per
                    // representation, with no codec check.
                    for (int i = 0; i < adaptationSet.representations.size(); i++) {
                        out.fixedTrack(manifest, period, adaptationSetIndex, i);
                    }
                }
            }
        }
    }

    @NonNull
    private List<Format> getFormatList(@NonNull List<Representation> representations) {
        // Keeps representation order, so index i in the selector's result refers to
        // representations.get(i).
        List<Format> formatList = new ArrayList<>();
        for (Representation representation : representations) {
            formatList.add(representation.format);
        }
        return formatList;
    }

    /**
     * Indices refer to positions in the period's adaptationSets list and in that set's
     * representations list.
     */
    interface Output {
        void adaptiveTrack(DashManifest manifest, int periodIndex, int adaptationSetIndex, int[] trackIndices);

        void fixedTrack(DashManifest manifest, int periodIndex, int adaptationSetIndex, int trackIndex);
    }
}
