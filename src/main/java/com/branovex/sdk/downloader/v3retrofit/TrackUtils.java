/*
 * Turns a DASH period or a Smooth Streaming manifest into VideoTrack, AudioTrack and SubtitleTrack
 * lists. Both filterFor overloads walk the groups of the requested type, meaning adaptation sets
 * or stream elements. For each group they run the optional selector through selectTracks into a
 * per-group output that collects the accepted indices in a set. They then emit an Element or
 * SmoothStreamingElement for each accepted representation or format, in manifest order. The
 * get*Tracks methods map those elements to model objects: video qualities are grouped by their
 * group, and audio and text tracks are numbered in sequence. filterSupportedAudioTracks then drops
 * audio whose codec check fails. A null selector, or a selector call that fails with the caught
 * checked exception, leaves every entry of that group in the list.
 */
package com.branovex.sdk.downloader.v3retrofit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static helper class to filter tracks.
 */
class TrackUtils {
    private static final String TAG = "TrackUtils";

    /**
     * Returns a list of {@link Element} objects for the given type.
     *
     * @param manifest        The manifest containing the tracks.
     * @param period          The period to select the tracks from.
     * @param type            The type of the tracks.
     * @param trackSelector   The track selector, or null to select all tracks.
     * @return The list with the selected tracks.
     */
    static List<TrackUtils.Element> filterFor(@NonNull DashManifest manifest, int period, int type, @Nullable DashTrackSelector trackSelector) {
        Period manifestPeriod = manifest.getPeriod(period);
        List<TrackUtils.Element> filteredTracks = new ArrayList<>();

        // Iterate through all adaptation sets and representations and apply the selector.
        for (int adaptationSetIndex = 0; adaptationSetIndex < manifestPeriod.adaptationSets.size(); adaptationSetIndex++) {
            AdaptationSet adaptationSet = manifestPeriod.adaptationSets.get(adaptationSetIndex);
            if (adaptationSet.type != type) {
                continue;
            }
            // The selector runs once for each matching adaptation set, and each run walks the
            // whole period again. The output records only callbacks for this set's index, which
            // keeps indices from other sets out of it. A null output means no filtering happened,
            // so every representation passes.
            DashTrackSelectorOutput output = selectTracks(manifest, period, adaptationSetIndex, trackSelector);
            for (int representationIndex = 0; representationIndex< adaptationSet.representations.size(); representationIndex++) {
                Representation representation = adaptationSet.representations.get(representationIndex);
                // A representation is kept when the selector reported its index either adaptively
                // or as fixed. For example, a selection of {0, 2} over three representations keeps
                // 0 and 2, and logs index 1 if the type is video.
                if ((output == null || output.contains(representationIndex))) {
                    filteredTracks.add(new TrackUtils.Element(representationIndex, adaptationSetIndex, representation));
                } else {
                    if (type == C.TRACK_TYPE_VIDEO) {
                        if (representation != null && representation.format != null) {
                            Format format = representation.format;
                            // Bitrate is integer-divided by 1000, so 2500000 bps logs as 2500kbps,
                            // and an unset bitrate of Format.NO_VALUE (-1) logs as 0kbps.
                            Log.i(TAG, "Removed video representation: " + format.width + "x" + format.height + "@" + format.bitrate / 1000 + "kbps");
                        }
                    }
                }
            }
        }
        return filteredTracks;
    }

    /**
     * Returns a list of {@link SmoothStreamingElement} objects for the given type.
     *
     * @param manifest        The manifest containing the tracks.
     * @param type            The type of the tracks.
     * @param trackSelector   The track selector, or null to select all tracks.
     * @return The list with the selected tracks.
     */
    static List<SmoothStreamingElement> filterFor(@NonNull SsManifest manifest, int type, @Nullable SmoothStreamingTrackSelector trackSelector) {
        List<SmoothStreamingElement> filteredTracks = new ArrayList<>();

        // Iterate through all stream elements and formats and apply the selector.
        for (int elementIndex = 0; elementIndex < manifest.streamElements.length; elementIndex++) {
            SsManifest.StreamElement streamElement = manifest.streamElements[elementIndex];
            if (streamElement.type != type) {
                continue;
            }
            // Same per-group scheme as the DASH overload: each stream element of the type gets its
            // own output, and a null output keeps all its formats. Formats removed here are not
            // logged.
            SmoothStreamingTrackSelectorOutput output = selectTracks(manifest, elementIndex, trackSelector);
            for (int i = 0; i < streamElement.formats.length; i++) {
                Format format = streamElement.formats[i];
                if (output == null || output.contains(i)) {
                    filteredTracks.add(new SmoothStreamingElement(i, elementIndex, streamElement, format));
                }
            }
        }
        return filteredTracks;
    }

    /**
     * Yields the period's duration in microseconds as the manifest reports it, or C.TIME_UNSET
     * when it is unknown; getAudioTracks passes this value into every DASH AudioTrack.
     */
    static long getPeriodDurationUs(DashManifest manifest, int period) {
        if (manifest.getPeriodDurationUs(period) != C.TIME_UNSET) {
            return manifest.getPeriodDurationUs(period);
        } else {
            return C.TIME_UNSET;
        }
    }

    /**
     * Elements arrive grouped by adaptation set in ascending order, so a new VideoTrack starts
     * whenever the set index changes. Each set with surviving representations therefore yields
     * exactly one track. For example, sets 1 and 3 with surviving representations {0, 2} and {1}
     * give two tracks with group indices 1 and 3, holding qualities with original indices 0 and 2,
     * and 1.
     */
    static List<VideoTrack> getVideoTracks(@NonNull DashManifest manifest, int period, @Nullable DashTrackSelector trackSelector) {
        List<VideoTrack> videoTracks = new ArrayList<>();

        // -1 never equals a real adaptation set index, so the first element always starts a track.
        int lastAdaptationSetIndex = -1;
        for (TrackUtils.Element element : filterFor(manifest, period, C.TRACK_TYPE_VIDEO, trackSelector)) {
            if (lastAdaptationSetIndex != element.adaptationSet) {
                lastAdaptationSetIndex = element.adaptationSet;
                VideoTrack videoTrack = new VideoTrack();
                videoTrack.setOriginalGroupIndex(element.adaptationSet);
                videoTracks.add(videoTrack);
            }
            if (videoTracks.size() - 1 >= 0) {
                VideoTrack videoTrack = videoTracks.get(videoTracks.size() - 1);
                Format format = element.element.format;
                VideoTrackQuality videoTrackQuality = new VideoTrackQuality(format);
                // Only the quality's original index within its group is set here; its own
                // trackIndex is not assigned in this method.
                videoTrackQuality.setOriginalTrackIndex(element.index);
                videoTrack.addQuality(videoTrackQuality);
            }
        }
        return videoTracks;
    }

    /**
     * Same grouping as the DASH overload, keyed by stream element index, with each quality built
     * directly from the stream element's Format.
     */
    static List<VideoTrack> getVideoTracks(@NonNull SsManifest manifest, @Nullable SmoothStreamingTrackSelector trackSelector) {
        List<VideoTrack> videoTracks = new ArrayList<>();

        int lastStreamElementIndex = -1;
        for (TrackUtils.SmoothStreamingElement element : filterFor(manifest, C.TRACK_TYPE_VIDEO, trackSelector)) {
            if (lastStreamElementIndex != element.elementIndex) {
                lastStreamElementIndex = element.elementIndex;
                VideoTrack videoTrack = new VideoTrack();
                videoTrack.setOriginalGroupIndex(element.elementIndex);
                videoTracks.add(videoTrack);
            }
            if (videoTracks.size() - 1 >= 0) {
                VideoTrack videoTrack = videoTracks.get(videoTracks.size() - 1);
                Format format = element.element;
                VideoTrackQuality videoTrackQuality = new VideoTrackQuality(format);
                videoTrackQuality.setOriginalTrackIndex(element.index);
                videoTrack.addQuality(videoTrackQuality);
            }
        }
        return videoTracks;
    }

    /**
     * Each element becomes one AudioTrack with a trackIndex counted from 0, and keeps its group
     * and representation positions so the track can be found in the manifest again. The count is
     * taken before filterSupportedAudioTracks runs, so it still includes tracks that are later
     * dropped.
     */
    static List<AudioTrack> getAudioTracks(@NonNull DashManifest manifest, int period, @Nullable DashTrackSelector trackSelector) {
        List<AudioTrack> audioTracks = new ArrayList<>();

        long duration = getPeriodDurationUs(manifest, period);
        int trackIndex = 0;
        for (TrackUtils.Element element : filterFor(manifest, period, C.TRACK_TYPE_AUDIO, trackSelector)) {
            Format format = element.element.format;
            AudioTrack audioTrack = new AudioTrack(duration, format);
            audioTrack.setTrackIndex(trackIndex++);
            audioTrack.setOriginalGroupIndex(element.adaptationSet);
            audioTrack.setOriginalTrackIndex(element.index);
            audioTracks.add(audioTrack);
        }

        return audioTracks;
    }

    static List<AudioTrack> getAudioTracks(@NonNull SsManifest manifest, @Nullable SmoothStreamingTrackSelector trackSelector) {
        List<AudioTrack> audioTracks = new ArrayList<>();

        int trackIndex = 0;
        for (TrackUtils.SmoothStreamingElement element : filterFor(manifest, C.TRACK_TYPE_AUDIO, trackSelector)) {
            Format format = element.element;
            // Duration comes from the whole manifest, since Smooth Streaming has no periods.
            AudioTrack audioTrack = new AudioTrack(manifest.durationUs, format);
            audioTrack.setTrackIndex(trackIndex++);
            audioTrack.setOriginalGroupIndex(element.elementIndex);
            audioTrack.setOriginalTrackIndex(element.index);
            // The name is always taken from the stream element, but the language only when the
            // format carries none, so a format's own language takes precedence.
            audioTrack.setName(element.streamElement.name);
            if (format.language == null) {
                audioTrack.setLanguage(element.streamElement.language);
            }
            audioTracks.add(audioTrack);
        }

        return audioTracks;
    }

    /**
     * Keeps input order. A track whose codec check throws is logged and dropped, just like an
     * unsupported one, so if every check fails the result is empty.
     */
    static List<AudioTrack> filterSupportedAudioTracks(@NonNull List<AudioTrack> audioTracks) {
        List<AudioTrack> supportedAudioTracks = new ArrayList<>();
        for (AudioTrack audioTrack : audioTracks) {
            try {
                if (audioTrack.isSupportedCodec()) {
                    supportedAudioTracks.add(audioTrack);
                }
            } catch (MediaCodecUtil.DecoderQueryException e) {
                com.branovex.utils.Log.w(TAG, "Unable ot check codec support for audio track: " + e.getMessage());
            }
        }
        return supportedAudioTracks;
    }

    /**
     * Mirrors getAudioTracks for text: a sequential trackIndex from 0 plus the original group and
     * representation indices, with no codec filtering.
     */
    static List<SubtitleTrack> getSubtitleTracks(@NonNull DashManifest manifest, int period, @Nullable DashTrackSelector trackSelector) {
        List<SubtitleTrack> subtitleTracks = new ArrayList<>();

        int trackIndex = 0;
        for (TrackUtils.Element element : filterFor(manifest, period, C.TRACK_TYPE_TEXT, trackSelector)) {
            Format format = element.element.format;
            SubtitleTrack subtitleTrack = new SubtitleTrack(format);
            subtitleTrack.setOriginalGroupIndex(element.adaptationSet);
            subtitleTrack.setOriginalTrackIndex(element.index);
            subtitleTrack.setTrackIndex(trackIndex++);
            subtitleTracks.add(subtitleTrack);
        }
        return subtitleTracks;
    }

    /**
     * Like the DASH overload, with the same language fallback and name copy as the Smooth
     * Streaming audio tracks.
     */
    static List<SubtitleTrack> getSubtitleTracks(@NonNull SsManifest manifest, @Nullable SmoothStreamingTrackSelector trackSelector) {
        List<SubtitleTrack> subtitleTracks = new ArrayList<>();

        int trackIndex = 0;
        for (TrackUtils.SmoothStreamingElement element : filterFor(manifest, C.TRACK_TYPE_TEXT, trackSelector)) {
            Format format = element.element;
            SubtitleTrack subtitleTrack = new SubtitleTrack(format);
            subtitleTrack.setOriginalGroupIndex(element.elementIndex);
            subtitleTrack.setOriginalTrackIndex(element.index);
            subtitleTrack.setTrackIndex(trackIndex++);
            if (format.language == null) {
                subtitleTrack.setLanguage(element.streamElement.language);
            }
            subtitleTrack.setName(element.streamElement.name);
            subtitleTracks.add(subtitleTrack);
        }
        return subtitleTracks;
    }

    /**
     * Returns null for a null selector or a DecoderQueryException, and filterFor treats both as
     * keeping everything in this adaptation set. A fresh output per call keeps accepted indices
     * from leaking between sets.
     */
    static DashTrackSelectorOutput selectTracks(@NonNull DashManifest manifest, int period, int adaptationSetIndex, @Nullable DashTrackSelector trackSelector) {
        if (trackSelector == null) {
            return null;
        }
        try {
            DashTrackSelectorOutput output = new DashTrackSelectorOutput(period, adaptationSetIndex);
            trackSelector.selectTracks(manifest, period, output);
            return output;
        } catch (com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException e) {
            Log.w(TAG, "Error while filtering elements: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Same contract for Smooth Streaming; here an IOException from the selector yields null.
     */
    private static SmoothStreamingTrackSelectorOutput selectTracks(@NonNull SsManifest manifest, int elementIndex, @Nullable SmoothStreamingTrackSelector trackSelector) {
        if (trackSelector == null) {
            return null;
        }
        try {
            SmoothStreamingTrackSelectorOutput output = new SmoothStreamingTrackSelectorOutput(elementIndex);
            trackSelector.selectTracks(manifest, output);
            return output;
        } catch (IOException e) {
            Log.w(TAG, "Error while filtering elements: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Collects the format indices reported for one stream element and ignores callbacks that name
     * any other element.
     */
    private static class SmoothStreamingTrackSelectorOutput implements SmoothStreamingTrackSelector.Output {
        private final int elementIndex;
        /**
         * The set merges the duplicate indices that arrive when a track is reported both
         * adaptively and as fixed.
         */
        private final Set<Integer> indices;

        SmoothStreamingTrackSelectorOutput(int elementIndex) {
            this.elementIndex = elementIndex;
            indices = new TreeSet<>();
        }

        boolean contains(int index){
           return indices.contains(index);
        }

        @Override
        public void adaptiveTrack(SsManifest manifest, int elementIndex, int[] trackIndices) {
            if(elementIndex == this.elementIndex) {
                for (int index : trackIndices) {
                    indices.add(index);
                }
            }
        }

        @Override
        public void fixedTrack(SsManifest manifest, int elementIndex, int trackIndex) {
            if(elementIndex == this.elementIndex) {
                indices.add(trackIndex);
            }
        }
    }

    /**
     * Collects representation indices for one period and adaptation set pair. Callbacks for other
     * pairs are ignored, because DashTrackSelector reports every matching set of the period.
     */
    private final static class DashTrackSelectorOutput implements DashTrackSelector.Output {
        private final int periodIndex;
        private final int adaptationSetIndex;
        private final Set<Integer> indices;

        DashTrackSelectorOutput(int periodIndex, int adaptationSetIndex) {
            this.periodIndex = periodIndex;
            this.adaptationSetIndex = adaptationSetIndex;
            indices = new TreeSet<>();
        }

        boolean contains(int index){
            return indices.contains(index);
        }

        @Override
        public void adaptiveTrack(DashManifest manifest, int periodIndex, int adaptationSetIndex, int[] trackIndices) {
            if(periodIndex == this.periodIndex && adaptationSetIndex == this.adaptationSetIndex) {
                for (int index : trackIndices) {
                    indices.add(index);
                }
            }
        }

        @Override
        public void fixedTrack(DashManifest manifest, int periodIndex, int adaptationSetIndex, int trackIndex) {
            if(periodIndex == this.periodIndex && adaptationSetIndex == this.adaptationSetIndex) {
                indices.add(trackIndex);
            }
        }
    }

    /**
     * One accepted Smooth Streaming format: index is its position in the stream element's formats,
     * and elementIndex is the stream element's position in the manifest.
     */
    private final static class SmoothStreamingElement {
        final int index;
        final int elementIndex;
        final Format element;
        final SsManifest.StreamElement streamElement;

        /**
         * The second parameter is stored as elementIndex.
         */
        private SmoothStreamingElement(int index, int adaptationSet, SsManifest.StreamElement streamElement, Format element) {
            this.index = index;
            this.elementIndex = adaptationSet;
            this.element = element;
            this.streamElement = streamElement;
        }
    }


     /**
      * One accepted DASH representation: index is its position within the adaptation set, and
      * adaptationSet is the set's position within the period.
      */
     final static class Element {
        final int index;
        final int adaptationSet;
        final Representation element;

        private Element(int index, int adaptationSet, Representation element) {
            this.index = index;
            this.adaptationSet = adaptationSet;
            this.element = element;
        }
    }

}
