/*
 * Chooses which tracks ExoPlayer plays: each track group is bound to the renderer reporting the
 * best support for it, its formats are filtered by preselections, HD and codec rules and viewport
 * size, and the survivors become the video, audio and subtitle tracks of a fresh PlayerModel. From
 * that model one selection per renderer is picked by override, preferred language, default flag or
 * score, and tunneling is configured when both audio and video allow it. The ModelSelection
 * travels as the info of the TrackSelectorResult; when ExoPlayer activates it,
 * onSelectionActivated fills subtitle URLs and DASH thumbnails and descriptors from the manifest
 * and notifies the listener. The setters only store state that selectTracks reads; some also call
 * invalidate to re-run selection, while the others take effect on the next selection or after
 * refresh(). An old model passed to setOldModel is used by only one video selection and then
 * dropped.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import java.util.Collections;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ExtendedTrackSelector extends TrackSelector
{
    /**
     * Callbacks fired from selectTracks and onSelectionActivated. The mediaType values are 0 for
     * video, 1 for audio, 2 for text and 3 for anything else, as in getMediaType. A filterReason
     * is an OR of the bits 2 (blacklisted by a preselection), 4 (HD not permitted), 8 (larger than
     * the viewport) and 0x10 (no codec support).
     */
    public interface EventListener
    {
        /**
         * Called when a renderer was given track groups but no track of its type survived the
         * filtering; filterReason tells which filters removed them.
         */
        void onUnsupportedContent(int mediaType, int filterReason);

        /**
         * Called once for each non-empty track group that no enabled renderer reports any support
         * for.
         */
        void onNoRendererFound(int mediaType);

        /**
         * Called only for non-ad selections, after subtitle URLs and DASH metadata have been
         * filled into the model.
         */
        void onTrackSelectionChanged(@NonNull ModelSelection modelSelection);
    }


    /**
     * Source of the current manifest for URL and metadata lookups; DashManifest, HlsManifest and
     * SsManifest are handled, and a period index of -1 means no current period.
     */
    public interface ManifestProvider
    {
        @Nullable
        Object getManifest();

        int getCurrentPeriodIndex();
    }


    private static final String TAG = "ExtendedTrackSelector";
    /**
     * Divisor for the pixel weight in getRenditionScore: a 1920x1080 format gets 2073600 / 8294400
     * = 0.25, and a format of this full size gets 1.0.
     */
    private static final int MAX_PIXEL_COUNT = 3840 * 2160;

    /**
     * When false, selectTracks skips every tunneling check and always returns default renderer
     * configurations.
     */
    private final boolean tunnelingEnabled;
    private final boolean orientationMayChange;

    /**
     * Builds the video selection over all retained quality indices of the chosen video group, so
     * adaptation stays within those qualities.
     */
    @NonNull
    private VideoTrackSelection.Factory videoTrackSelectionFactory;

    @Nullable
    private ManifestProvider manifestProvider;
    @Nullable
    private EventListener eventListener;

    /* properties used during track selection, do not modify during selection process */
    private int initialVideoTrackGroupIndex = -2;
    /**
     * When false, removeByHdOption drops every non-ad video format of 1280 or more width or 720 or
     * more height.
     */
    private boolean isHdPlaybackEnabled = true;

    /**
     * Viewport bounds used to cap video resolution; if either is zero or negative, every video
     * format with a known size is removed.
     */
    private int maxViewportWidth = Integer.MAX_VALUE;
    private int maxViewportHeight = Integer.MAX_VALUE;

    /**
     * Compared both with the normalized language code of a format and, lowercased, with its raw
     * language.
     */
    @Nullable
    private String preferredAudioLanguage;
    @Nullable
    private String preferredTextLanguage;
    /**
     * Set when an override setter receives null, or when the initial video group index is -1; the
     * model is still built but no selection is made for that type.
     */
    private boolean disableVideo;
    private boolean disableAudio;
    private boolean disableSubtitle;

    /**
     * Allowed track indices inside each video group; null allows all. The same index set applies
     * to every video group.
     */
    @Nullable
    private Set<Integer> preselectedVideoQualityIndices;

    /**
     * Allowed track indices keyed by track group index; null allows everything, and a group
     * missing from a non-null map is dropped whole.
     */
    @Nullable
    private Map<Integer, Set<Integer>> preselectedAudioTracks;
    /**
     * Same shape as the audio map, but a missing group is only dropped whole when no sideloaded
     * URLs are preselected.
     */
    @Nullable
    private Map<Integer, Set<Integer>> preselectedSubtitleTracks;
    /**
     * URLs checked against the TextTrackMetadata of subtitle formats, so a sideloaded track can
     * pass even if its group is not preselected.
     */
    @Nullable
    private Set<String> preselectedSideloadedTracksUrls;

    /**
     * Renderer indices that findBestRendererCapabilities never binds a track group to.
     */
    @Nullable
    private Set<Integer> disabledRendererIndices;

    /**
     * Object overrides are matched through TrackMatch against the new model; index overrides must
     * hit an exact group and track index. Each setter clears the other kind for the same type.
     */
    @Nullable
    private AudioTrack audioTrackOverride;
    @Nullable
    private SubtitleTrack subtitleTrackOverride;
    @Nullable
    private TrackIndexOverride audioTrackIndexOverride;
    @Nullable
    private TrackIndexOverride subtitleTrackIndexOverride;
    /**
     * Matched only by its original group index against the freshly built video tracks.
     */
    @Nullable
    private VideoTrack videoTrackOverride;
    /* the old model before this track selection was activated */
    @Nullable
    private PlayerModel oldModel;
    /**
     * 1 accepts only fully handled formats; any other value also lets formats that exceed the
     * renderer capabilities through.
     */
    private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;

    /**
     * orientationMayChange is fixed to true here; the other arguments are stored as given.
     */
    public ExtendedTrackSelector(@NonNull VideoTrackSelection.Factory videoTrackSelectionFactory, @Nullable ManifestProvider manifestProvider, @Nullable ExtendedTrackSelector.EventListener eventListener, boolean tunnelingEnabled)
    {
        this.orientationMayChange = true;
        this.videoTrackSelectionFactory = videoTrackSelectionFactory;
        this.manifestProvider = manifestProvider;
        this.eventListener = eventListener;
        this.tunnelingEnabled = tunnelingEnabled;
    }

    /**
     * Without a manifest provider no subtitle URLs or DASH metadata are filled in, and without a
     * listener no events are sent; tunneling is off.
     */
    public ExtendedTrackSelector()
    {
        this(new VideoTrackSelection.Factory(), null, null, false);
    }

    /**
     * Notifies the player, that these video qualities should be played. Null means play all.
     * @param indices
     */
    public void setPreselectedVideoQualities(@Nullable final int indices[])
    {
        // Takes effect on the next selection, since invalidate is not called here.
        preselectedVideoQualityIndices = createSet(indices);
    }

    public void setPreselectedAudio(@Nullable List<TrackIndexOverride> trackIndexOverrides)
    {
        // Collapses the overrides into group index to allowed track indices; duplicates collapse
        // into one entry.
        preselectedAudioTracks = createMap(trackIndexOverrides);
    }

    public void setPreselectedSubtitle(@Nullable List<TrackIndexOverride> trackIndexOverrides)
    {
        preselectedSubtitleTracks = createMap(trackIndexOverrides);
    }

    public void setPreselectedSideloadedTracks(@Nullable List<SubtitleTrack> subtitleTracks)
    {
        // A null list leaves the previously stored URL set in place rather than clearing it.
        if (subtitleTracks != null)
        {
            final List<String> urls = new ArrayList<>();
            for (final SubtitleTrack track : subtitleTracks)
            {
                urls.add(track.getUrl());
            }
            preselectedSideloadedTracksUrls = createSet(urls);
        }
    }

    /**
     * Disable a renderer at index to never play any data of this type
     * @param disabledRendererIndices
     */
    public void setDisabledRendererIndices(@Nullable List<Integer> disabledRendererIndices)
    {
        // Null clears the set so every renderer may be used again; invalidate asks the player to
        // re-run selectTracks with the new set.
        this.disabledRendererIndices = createSet(disabledRendererIndices);
        invalidate();
    }

    /**
     * No invalidate here; the language applies on the next selection, for example after refresh().
     */
    void setPreferredAudioLanguage(@Nullable String preferredAudioLanguage)
    {
        this.preferredAudioLanguage = preferredAudioLanguage;
    }

    void setPreferredSubtitleLanguage(@Nullable String preferredTextLanguage)
    {
        this.preferredTextLanguage = preferredTextLanguage;
    }

    public void setVideoHdEnabled(boolean videoHdEnabled)
    {
        // No invalidate; the HD rule applies on the next selection.
        this.isHdPlaybackEnabled = videoHdEnabled;
    }

    public void setVideoMaxResolution(int maxVideoWidth, int maxVideoHeight)
    {
        // Invalidate re-runs selection so the new cap is applied to the current media at once.
        this.maxViewportWidth = maxVideoWidth;
        this.maxViewportHeight = maxVideoHeight;
        invalidate();
    }

    public void setVideoCodecFilter(int videoCodecFilter)
    {
        // No invalidate; the filter applies on the next selection.
        this.videoCodecFilter = videoCodecFilter;
    }

    /**
     * Set a video track override. Use null to disable the video track.
     * @param videoTrackOverride
     */
    public void setVideoTrackOverride(@Nullable final VideoTrack videoTrackOverride)
    {
        this.videoTrackOverride = videoTrackOverride;
        // The model still lists the video tracks when this is true; only the selection is skipped.
        disableVideo = videoTrackOverride == null;
        invalidate(); //if video track override changed, we have to re-trigger selection
    }

    public void setInitialVideoTrackGroupIndex(int initialVideoTrackGroupIndex)
    {
        // -2 means unset and lets the best scored group win, -1 disables video, and a value of 0
        // or more selects the group with that original index, leaving video unselected if none
        // matches. A video track override, when set, takes precedence over this value.
        this.initialVideoTrackGroupIndex = initialVideoTrackGroupIndex;
        // Whichever of this setter and setVideoTrackOverride ran last decides disableVideo.
        disableVideo = initialVideoTrackGroupIndex == -1;
    }

    void refresh()
    {
        // Lets package callers re-run selection after changing settings whose setters do not
        // invalidate.
        invalidate();
    }

    public void setAudioTrackOverride(@Nullable final AudioTrack audioTrack)
    {
        this.audioTrackOverride = audioTrack;
        // An object override and an index override never hold at the same time.
        this.audioTrackIndexOverride = null;
        this.disableAudio = audioTrack == null;
        invalidate(); //if audio track override changed, we have to re-trigger selection
    }

    public void setAudioTrackIndexOverride(@Nullable final TrackIndexOverride audioTrackIndexOverride)
    {
        this.audioTrackIndexOverride = audioTrackIndexOverride;
        // Clears the object override, since the object override is checked first in
        // addAudioGroupsAndSelect and would otherwise win.
        this.audioTrackOverride = null;
        this.disableAudio = audioTrackIndexOverride == null;
        invalidate(); //if audio track override changed, we have to re-trigger selection
    }

    public void setSubtitleTrackOverride(@Nullable final SubtitleTrack subtitleTrack)
    {
        this.subtitleTrackOverride = subtitleTrack;
        // Clears the index override so the object override is the only one in force.
        this.subtitleTrackIndexOverride = null;
        this.disableSubtitle = subtitleTrack == null;
        invalidate(); //if text track override changed, we have to re-trigger selection
    }

    public void setSubtitleTrackIndexOverride(@Nullable final TrackIndexOverride subtitleTrackIndexOverride)
    {
        this.subtitleTrackIndexOverride = subtitleTrackIndexOverride;
        // Clears the object override, which addTextGroupsAndSelect would otherwise check first.
        this.subtitleTrackOverride = null;
        this.disableSubtitle = subtitleTrackIndexOverride == null;
        invalidate(); //if text track override changed, we have to re-trigger selection
    }

    @Nullable
    public String getPreferredAudioLanguage()
    {
        return preferredAudioLanguage;
    }

    @Nullable
    public String getPreferredSubtitleLanguage()
    {
        return preferredTextLanguage;
    }

    /**
     * Returns the enabled renderer with the highest support level for the group's first format,
     * stopping early once one fully handles it. Because the best level must exceed 0, the result
     * is null when every renderer is disabled, throws, or reports the unsupported-type level. For
     * example, an audio group that a video renderer rejects and an audio renderer handles binds to
     * the audio renderer.
     */
    @Nullable
    private RendererCapabilities findBestRendererCapabilities(@NonNull RendererCapabilities[] rendererCapabilities, @NonNull TrackGroup trackGroup)
    {
        RendererCapabilities handled = null;
        RendererCapabilities best = null;
        int bestSupport = 0;
        // The loop stops at the first renderer that fully handles the format, so a later renderer
        // with equal support is never chosen.
        for (int rendererIndex = 0; rendererIndex < rendererCapabilities.length && handled == null; rendererIndex++)
        {
            // Don't select a renderer at an index that's explicitly disabled
            final boolean rendererDisabled = disabledRendererIndices != null && disabledRendererIndices.contains(rendererIndex);
            if (!rendererDisabled)
            {
                RendererCapabilities rendererCapability = rendererCapabilities[rendererIndex];
                try
                {
                    // Only the first format is checked, so the whole group is bound by the type of
                    // that format.
                    int formatSupport = rendererCapability.supportsFormat(trackGroup.getFormat(0)) & RendererCapabilities.FORMAT_SUPPORT_MASK;
                    if (formatSupport > bestSupport)
                    {
                        best = rendererCapability;
                        bestSupport = formatSupport;
                    }
                    if (formatSupport == RendererCapabilities.FORMAT_HANDLED)
                    {
                        // Found!
                        handled = rendererCapability;
                    }
                }
                catch (ExoPlaybackException e)
                {
                    // A renderer that throws is skipped and the search continues with the next
                    // one.
                    Log.e(TAG, "Cannot determine format support: " + e.getMessage());
                }
            }
        }
        // When a handling renderer was found it is also the best, since handled is the highest
        // support level.
        return best;
    }

    /**
     * Dispatches on the renderer's track type; for any other type the result is null and
     * bindSupportedGroupsToRenderers drops the group.
     */
    @Nullable
    private FormatGroup getSupportedFormatGroup(@NonNull RendererCapabilities rendererCapability, @NonNull TrackGroup trackGroup, int trackGroupIndex, boolean isAd)
    {
        FormatGroup formatGroup = null;
        int rendererType = rendererCapability.getTrackType();
        switch (rendererType)
        {
            case C.TRACK_TYPE_VIDEO:
                formatGroup = getSupportedVideoGroup(rendererCapability, trackGroup, trackGroupIndex, isAd);
                break;
            case C.TRACK_TYPE_AUDIO:
                formatGroup = getSupportedAudioGroup(rendererCapability, trackGroup, trackGroupIndex, isAd);
                break;
            case C.TRACK_TYPE_TEXT:
                formatGroup = getSupportedTextGroup(rendererCapability, trackGroup, trackGroupIndex, isAd);
                break;
            case C.TRACK_TYPE_METADATA:
                formatGroup = getSupportedMetadataGroup(rendererCapability, trackGroup, trackGroupIndex, isAd);
                break;
            default:
                Log.w(TAG, "Not supported render type: " + rendererCapability.getTrackType() + ", track group index: " + trackGroupIndex + ", track type: " + trackGroup.getFormat(0).sampleMimeType);
                break;
        }
        return formatGroup;
    }

    /**
     * Formats with an unknown size are never removed here; they are only logged. A portrait
     * 720x1280 format counts as HD because its height of 1280 reaches 720.
     */
    private boolean removeByHdOption(@NonNull Format format)
    {
        // TODO: find a better solution than hard coded width and height
        if (format.width > 0 && format.height > 0)
        {
            if (!isHdPlaybackEnabled)
            {
                if (format.width >= 1280 || format.height >= 720)
                {
                    return true;
                }
            }
        }
        else
        {
            Log.w(TAG, "Format resolution is unset, resolution filtering will not work, format = " + format.toString());
        }
        return false;
    }

    // Return value: Pair<isUnsupported, isHardwareDecoder>
    private Pair<Boolean, Boolean> removeByCodecSupport(@NonNull String rendererType, @NonNull Format format, @NonNull RendererCapabilities rendererCapability)
    {
        boolean unsupported;
        boolean decoderSupport = false;
        // We need to check if the trackType is supported by the current renderer or not to prevent filtering of unsupported text, audio or video.
        try
        {
            int fs = rendererCapability.supportsFormat(format);
            // Codec filter 1 only accepts fully handled formats
            if (videoCodecFilter == 1) {
                // With filter 1 only fully handled formats pass; a format that exceeds the
                // capabilities is removed.
                unsupported = (fs & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_HANDLED;
            } else {
                // Here formats that are handled or that exceed the capabilities pass, while
                // unsupported DRM, subtype or type levels are removed.
                unsupported = (fs & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES;
            }
            decoderSupport = (fs & 0x8000) == 0x8000;
        }
        catch (ExoPlaybackException e)
        {
            // A failed query counts as unsupported, and the second value stays false.
            unsupported = true;
            Log.w(TAG, getRemovalMessage(rendererType, format, "Error: " + e.getMessage()));
        }
        return new Pair<>(unsupported, decoderSupport);
    }

    /**
     * A format with an unknown pixel count is never removed. With a cap of 921600 (1280x720), a
     * 1920x1080 format (2073600) is removed while 1280x720 itself is kept, since only strictly
     * larger counts go.
     */
    private boolean removeByMaxResolution(@NonNull Format format, int maxVideoPixels)
    {
        int videoPixels = format.getPixelCount();
        return videoPixels != Format.NO_VALUE && videoPixels > maxVideoPixels;
    }

    /**
     * Filters a video group in order: preselected indices and the HD rule (both skipped for ads),
     * then codec support. While filtering it finds the smallest format that fills the viewport.
     * For a 1280x720 viewport and formats 640x360, 1280x720 and 1920x1080 the cap becomes 921600,
     * so 1920x1080 is dropped later in addVideoGroupsAndSelect. If no format fills the viewport,
     * the cap stays Integer.MAX_VALUE.
     */
    @NonNull
    private FormatGroup getSupportedVideoGroup(@NonNull RendererCapabilities rendererCapability, @NonNull TrackGroup trackGroup, int trackGroupIndex, boolean isAd)
    {
        int filterReason = 0;
        int maxVideoPixels = Integer.MAX_VALUE;
        int typeSet = 0;

        float groupScore = 0f;
        final List<FormatWrapper> formatWrapperList = new ArrayList<>();
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++)
        {
            // Filter by trackIndex blacklist
            Format format = trackGroup.getFormat(trackIndex);
            // Ads bypass the index preselection and the HD rule, but still go through the codec
            // filter.
            if (!isAd)
            {
                if (isIndexBlacklisted(preselectedVideoQualityIndices, trackIndex))
                {
                    // Filter reason bits are ORed, so one group can report several reasons at
                    // once.
                    filterReason |= 2;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, "Track blacklisted"));
                    continue;
                }

                // Filter by defined max resolution only.
                if (removeByHdOption(format))
                {
                    filterReason |= 4;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, "HD-Representation not permitted"));
                    continue;
                }
            }

            // Filter by codec support.
            Pair<Boolean, Boolean> codecSupport = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, rendererCapability);
            if (codecSupport.first)
            {
                filterReason |= 0x10;
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, "No codec support"));
                continue;
            }

            // Compute the max resolution to retain for the viewport.
            if (format.width > 0 && format.height > 0)
            {
                // A format only becomes a cap candidate when it covers at least 98 percent of the
                // fitted viewport size in both dimensions, so a slightly smaller format still
                // counts as filling the screen.
                if (maxViewportWidth > 0 && maxViewportHeight > 0)
                {
                    int maxWidth = maxViewportWidth;
                    int maxHeight = maxViewportHeight;

                    // The fitted size keeps the format's aspect ratio, so a letterboxed format is
                    // compared against the part of the viewport it can fill.
                    Point maxSizeInViewportDevice = getMaxVideoSizeInViewport(maxWidth, maxHeight, format.width, format.height);

                    int videoPixels = format.width * format.height;
                    // Truncating 0.98 of 1280 gives 1254, so a 1254-wide format already counts as
                    // filling a 1280-wide viewport.
                    float minW = 0.98f * (float) maxSizeInViewportDevice.x;
                    float minH = 0.98f * (float) maxSizeInViewportDevice.y;
                    if (format.width >= (int) minW && format.height >= (int) minH)
                    {
                        // The smallest covering format wins, so every larger format of the group
                        // is later removed as unnecessary for the screen.
                        if (videoPixels < maxVideoPixels)
                        {
                            maxVideoPixels = videoPixels;
                        }
                    }
                }
                else
                {
                    // A zero or negative viewport sets the cap to 0, which removes every format of
                    // known size later on.
                    maxVideoPixels = 0;
                }
            }

            // Calculate the group to which this format belongs to, e.g. AVC-SW, HEVC-HW, etc.
            int formatType = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackType(format);
            // The group type accumulates over all surviving formats through the track type
            // provider.
            typeSet = PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(typeSet, formatType);

            // Add the format for further investigation.
            float relativeScore = getRenditionScore(format, formatType, codecSupport.second);
            // The group score is the sum over its formats, not an average, so a group with more
            // surviving formats tends to score higher.
            groupScore += relativeScore;
            formatWrapperList.add(new FormatWrapper(format, trackIndex, formatType, relativeScore));
        }
        // The group id is the track group index here, and the group is built with no trick mode
        // ids.
        FormatGroup formatGroup = new FormatGroup(trackGroupIndex, formatWrapperList, trackGroupIndex, new int[0], typeSet, groupScore);
        // The cap is applied only later, when the model is built, so the FormatGroup still holds
        // formats above it.
        formatGroup.maxVideoPixelsToRetain = maxVideoPixels;
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    @NonNull
    private FormatGroup getSupportedAudioGroup(@NonNull RendererCapabilities rendererCapability, @NonNull TrackGroup trackGroup, int trackGroupIndex, boolean isAd)
    {
        // Audio track info;
        int filterReason = 0;

        // Create format wrapper list.
        final List<FormatWrapper> formatWrappers = new ArrayList<>();

        // Filter whole track by blacklist

        if (preselectedAudioTracks != null && !preselectedAudioTracks.containsKey(trackGroupIndex) && !isAd)
        {
            // A group missing from a non-null preselection map yields an empty FormatGroup that
            // still carries this reason, so the caller can report why nothing remained.
            filterReason |= 2;
            Log.i(TAG, "Audio track group blacklisted with index: " + trackGroupIndex);
        }
        else
        {
            // Ads skip the whole-group check above and reach this loop directly.
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++)
            {
                // Filter by trackIndex blacklist
                Format format = trackGroup.getFormat(trackIndex);
                if (!isAd)
                {
                    // Non-null only when a map is set and holds this group; createMap never stores
                    // an empty set for a group.
                    final Set<Integer> selection = preselectedAudioTracks != null ? preselectedAudioTracks.get(trackGroupIndex) : null;
                    // For example, with the map {1: {0, 2}}, group 1 keeps tracks 0 and 2 and
                    // drops track 1.
                    if (selection != null && !selection.contains(trackIndex))
                    {
                        filterReason |= 2;
                        Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), format, "Track blacklisted"));
                        continue;
                    }
                }

                // Filter by codec support.
                if (removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_AUDIO), format, rendererCapability).first)
                {
                    // A codec failure is recorded with bit 0x10 while other formats of the group
                    // may still pass.
                    filterReason |= 0x10;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), format, "No codec support"));
                    continue;
                }

                // Add the format for further investigation.
                formatWrappers.add(new FormatWrapper(format, trackIndex, 0, 1f));
            }
        }

        // Every audio and text group gets the fixed score 1 and type set 0, since no ranking
        // between these groups happens.
        FormatGroup formatGroup = new FormatGroup(trackGroupIndex, formatWrappers, trackGroupIndex, new int[0], 0, 1f);
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    @NonNull
    private FormatGroup getSupportedTextGroup(@NonNull RendererCapabilities rendererCapability, @NonNull TrackGroup trackGroup, int trackGroupIndex, boolean isAd)
    {
        // Text track info;
        int filterReason = 0;

        // Create format wrapper list.
        final List<FormatWrapper> formatWrappers = new ArrayList<>();

        // Filter whole track by blacklist
        final boolean isGroupSelected = preselectedSubtitleTracks == null || preselectedSubtitleTracks.containsKey(trackGroupIndex);
        // The group is only dropped whole when no sideloaded URLs are preselected; otherwise each
        // track is checked so sideloaded ones can still pass.
        if (!isGroupSelected && preselectedSideloadedTracksUrls == null && !isAd)
        {
            filterReason |= 2;
            Log.i(TAG, "Subtitle track group blacklisted with index: " + trackGroupIndex);
        }
        else
        {
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++)
            {
                Format format = trackGroup.getFormat(trackIndex);
                if (!isAd)
                {
                    // One edge case we have to support: The URL of a sideloaded file is preloaded. In this case, the URL has to be preselected specifically
                    boolean isPreselectedUrl = false;
                    // Scans the format metadata for the first TextTrackMetadata entry whose URL is
                    // in the preselected set.
                    if (preselectedSideloadedTracksUrls != null && format.metadata != null)
                    {
                        for (int metaIndex = 0; metaIndex < format.metadata.length(); metaIndex++)
                        {
                            Metadata.Entry entry = format.metadata.get(metaIndex);
                            if (entry instanceof TextTrackMetadata)
                            {
                                TextTrackMetadata metadata = (TextTrackMetadata) entry;
                                String url = metadata.url;
                                // A later entry can reset this to false until a match breaks out
                                // of the loop.
                                isPreselectedUrl = preselectedSideloadedTracksUrls.contains(url);
                                if (isPreselectedUrl)
                                {
                                    break;
                                }
                            }
                        }
                    }

                    final Set<Integer> selection = preselectedSubtitleTracks != null ? preselectedSubtitleTracks.get(trackGroupIndex) : null;
                    // Parsed as (not URL-preselected and group not selected) or (the group has an
                    // index set lacking this track). The index set applies even to URL-preselected
                    // tracks, so with map {0: {1}} track 0 of group 0 is dropped.
                    if (!isPreselectedUrl && !isGroupSelected || selection != null && !selection.contains(trackIndex))
                    {
                        filterReason |= 2;
                        Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), format, "Track blacklisted"));
                        continue;
                    }
                }

                // Filter by codec support.
                if (removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_TEXT), format, rendererCapability).first)
                {
                    // Unsupported subtitle formats are dropped even for ads.
                    filterReason |= 0x10;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), format, "No codec support"));
                    continue;
                }

                // Add the format for further investigation.
                formatWrappers.add(new FormatWrapper(format, trackIndex, 0, 1f));
            }
        }

        // Subtitle groups get the same fixed score and type as audio groups.
        FormatGroup formatGroup = new FormatGroup(trackGroupIndex, formatWrappers, trackGroupIndex, new int[0], 0, 1f);
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    @NonNull
    private FormatGroup getSupportedMetadataGroup(@NonNull RendererCapabilities rendererCapability, @NonNull TrackGroup trackGroup, int trackGroupIndex, boolean isAd)
    {
        // Metadata track info;
        final int filterReason = 0;

        // Create format wrapper list.
        List<FormatWrapper> formatWrappers = new ArrayList<>();

        // Metadata formats are never filtered, so every format of the group is kept.
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++)
        {
            Format format = trackGroup.getFormat(trackIndex);
            // Add the format for further investigation.
            formatWrappers.add(new FormatWrapper(format, trackIndex, C.TRACK_TYPE_METADATA, 1f));
        }

        // The filter reason here is always 0.
        FormatGroup formatGroup = new FormatGroup(trackGroupIndex, formatWrappers, trackGroupIndex, new int[0], C.TRACK_TYPE_METADATA, 1f);
        formatGroup.filterReason = filterReason;
        return formatGroup;
    }

    /**
     * Groups each non-empty track group under the renderer chosen for it, keeping track group
     * order inside each list. Groups without any renderer trigger onNoRendererFound and are left
     * out, so their renderer may get no entry at all.
     */
    @NonNull
    private Map<RendererCapabilities, List<FormatGroup>> bindSupportedGroupsToRenderers(@NonNull RendererCapabilities[] rendererCapabilities, @NonNull TrackGroupArray trackGroups, boolean isAd)
    {
        // Filter the necessary renderer types
        final Map<RendererCapabilities, List<FormatGroup>> supportedGroupsByRenderer = new HashMap<>();
        for (int i = 0; i < trackGroups.length; i++)
        {
            // Get the rendererCapability with highest support
            TrackGroup trackGroup = trackGroups.get(i);
            // Empty groups are skipped without any listener call.
            if (trackGroup.length > 0)
            {
                RendererCapabilities rendererCapability = findBestRendererCapabilities(rendererCapabilities, trackGroup);
                if (rendererCapability != null)
                {
                    // Null only for a renderer type that getSupportedFormatGroup does not handle.
                    FormatGroup formatGroup = getSupportedFormatGroup(rendererCapability, trackGroup, i, isAd);
                    if (formatGroup != null)
                    {
                        // The list is created lazily so that only renderers with at least one
                        // group appear in the map.
                        if (!supportedGroupsByRenderer.containsKey(rendererCapability))
                        {
                            supportedGroupsByRenderer.put(rendererCapability, new ArrayList<FormatGroup>());
                        }
                        supportedGroupsByRenderer.get(rendererCapability).add(formatGroup);
                    }
                }
                else
                {
                    final String mimeType = trackGroup.getFormat(0).sampleMimeType;
                    Log.w(TAG, "Unsupported track group with index: " + i + ", type: " + mimeType);
                    if (eventListener != null)
                    {
                        // The MIME type of the first format is mapped to a track type and then to
                        // the listener's media type codes.
                        eventListener.onNoRendererFound(getMediaType(MimeTypes.getTrackType(mimeType)));
                    }
                }
            }
            else
            {
                Log.w(TAG, "Empty track group with index: " + i);
            }
        }
        return supportedGroupsByRenderer;
    }

    /**
     * Builds one VideoTrack per group from the formats under the group's pixel cap, then picks one
     * track and creates an adaptive selection over all its qualities. Returns that selection, or
     * null, together with the ORed filter reasons of all groups.
     */
    @NonNull
    private Pair<ExoTrackSelection, Integer> addVideoGroupsAndSelect(@NonNull ModelSelection modelSelection, @NonNull List<FormatGroup> formatGroups, @NonNull TrackGroupArray trackGroups)
    {
        VideoTrack maxVideoTrack = null;
        float maxScore = 0f;
        VideoTrack initialVideoTrack = null;
        VideoTrack selectedVideoTrack = null;

        //
        // BUILD MODEL
        //
        // Iterate through all track groups of 'formatGroups' and build the model
        int filterReason = 0;
        // Every group is visited even when video is disabled, so the model always lists the
        // available video tracks.
        for (final FormatGroup formatGroup : formatGroups)
        {
            VideoTrack videoTrack = new VideoTrack();
            videoTrack.setOriginalGroupIndex(formatGroup.trackGroupIndex);
            videoTrack.setTrickModeIds(formatGroup.trickModeIds);
            // C.INDEX_UNSET is never used as an id.
            if (formatGroup.id != C.INDEX_UNSET)
            {
                videoTrack.setId(String.valueOf(formatGroup.id));
            }

            for (final FormatWrapper formatWrapper : formatGroup.formatWrapperList)
            {
                // Each group carries its own cap computed in getSupportedVideoGroup.
                if (removeByMaxResolution(formatWrapper.format, formatGroup.maxVideoPixelsToRetain))
                {
                    filterReason |= 8;
                    String reason = String.format("Larger than screen size. Video pixels > Max pixels: %d > %d. Max viewport size W x H: %d x %d",
                            formatWrapper.format.getPixelCount(), formatGroup.maxVideoPixelsToRetain,
                            maxViewportWidth, maxViewportHeight);
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO),
                            formatWrapper.format, reason));
                    continue;
                }

                VideoTrackQuality videoTrackQuality = new VideoTrackQuality(formatWrapper.format);
                videoTrackQuality.setOriginalGroupIndex(formatGroup.trackGroupIndex);
                videoTrackQuality.setOriginalTrackIndex(formatWrapper.trackIndex);
                videoTrack.addQuality(videoTrackQuality);
            }

            // A group left with no qualities is not added to the model, but its filter reasons are
            // still merged below.
            if (videoTrack.getQualities().size() > 0)
            {
                modelSelection.playerModel.addVideoTrack(videoTrack);
                // Only a score strictly above the running maximum wins, so among equal scores the
                // first group is kept; a group scoring 0 or less can never become the best track.
                if (maxScore < formatGroup.score && !formatGroup.isTrickMode())
                {
                    maxScore = formatGroup.score;
                    maxVideoTrack = videoTrack;
                }

                // The initial index only matches a track that kept at least one quality.
                if (initialVideoTrackGroupIndex >= 0 && videoTrack.getOriginalGroupIndex() == initialVideoTrackGroupIndex)
                {
                    initialVideoTrack = videoTrack;
                }
            }

            // Merges the group's own filter bits with bit 8 set above.
            filterReason |= formatGroup.filterReason;
        }

        //
        // SELECT VIDEO TRACK
        //
        ExoTrackSelection trackSelection = null;
        // When video is disabled, no selection is made and the selected video track of the model
        // stays null.
        if (!disableVideo)
        {
            // Ads ignore overrides and the initial index and always take the best scored track.
            if (!modelSelection.isAd)
            {
                if (videoTrackOverride != null)
                {
                    // The override is resolved against the freshly built model by its group index;
                    // without a match the best scored track is taken.
                    selectedVideoTrack = maxVideoTrack;
                    for (final VideoTrack videoTrack : modelSelection.playerModel.getVideoTracks())
                    {
                        // No break, so the last track with the matching group index wins.
                        if (videoTrack.getOriginalGroupIndex() == videoTrackOverride.getOriginalGroupIndex())
                        {
                            selectedVideoTrack = videoTrack;
                        }
                    }
                }
                else if (initialVideoTrackGroupIndex != -2)
                {
                    // May be null when no group matched the initial index; video then stays
                    // unselected.
                    selectedVideoTrack = initialVideoTrack;
                }
                else
                {
                    // Try to select a stream that has a score > 0.0
                    selectedVideoTrack = maxVideoTrack;
                }
            }
            else
            {
                // For ads this may also be null when no group scored above 0.
                selectedVideoTrack = maxVideoTrack;
            }
            modelSelection.selectedVideoTrack = selectedVideoTrack;

            // The size check is a guard only, since tracks are added to the model only when they
            // have qualities.
            if (modelSelection.selectedVideoTrack != null && modelSelection.selectedVideoTrack.getQualities().size() > 0)
            {
                final List<VideoTrackQuality> qualities = modelSelection.selectedVideoTrack.getQualities();

                //
                // Try to re-apply the previous ABR selection.
                //
                int originalTrackIndex[] = new int[qualities.size()];
                // The index array keeps the model's quality order, so each entry maps a model
                // quality back to its original track index.
                for (int i = 0; i < qualities.size(); i++)
                {
                    originalTrackIndex[i] = qualities.get(i).getOriginalTrackIndex();

                    // Try to match the old quality with the new valid range by equals()
                    if (oldModel != null && qualities.get(i).equals(oldModel.getCurrentVideoQuality()))
                    {
                        // Restores the quality that was current in the old model when an equal
                        // quality survived the new filtering.
                        modelSelection.playerModel.setVideoTrackQuality(oldModel.getCurrentVideoQuality());
                    }
                }
                // Create the TrackSelection.
                trackSelection = videoTrackSelectionFactory.createTrackSelection(trackGroups.get(modelSelection.selectedVideoTrack.getOriginalGroupIndex()), null, originalTrackIndex);
            }
        }
        // Cleared on every call, even when video is disabled, so an old model influences only a
        // single video selection.
        oldModel = null;

        return new Pair<>(trackSelection, filterReason);
    }

    /**
     * Turns every surviving audio format into its own AudioTrack, then picks one by object
     * override, index override, preferred language, default flag or list order. Ads use only the
     * default flag and list order. The chosen track gets a fixed, manual selection.
     */
    @NonNull
    private Pair<ExoTrackSelection, Integer> addAudioGroupsAndSelect(@NonNull ModelSelection modelSelection, @NonNull List<FormatGroup> formatGroups, @NonNull TrackGroupArray trackGroups)
    {
        AudioTrack selectedAudioTrack = null;
        AudioTrack defaultAudioTrack = null;
        AudioTrack preferredAudioTrack = null;
        AudioTrack overrideAudioTrack = null;

        int filterReason = 0;

        //
        // BUILD MODEL
        //
        // Iterate through all track groups of 'formatGroups' and build the model
        for (final FormatGroup formatGroup : formatGroups)
        {
            // Each format becomes a separate track, so one group with several formats yields
            // several audio tracks.
            for (final FormatWrapper formatWrapper : formatGroup.formatWrapperList)
            {
                // Create the audio track
                AudioTrack audioTrack = new AudioTrack(-1L, formatWrapper.format);
                audioTrack.setOriginalGroupIndex(formatGroup.trackGroupIndex);
                audioTrack.setOriginalTrackIndex(formatWrapper.trackIndex);

                // Try to find overridden audio track
                if (audioTrackIndexOverride != null && audioTrackIndexOverride.trackGroupIndex == audioTrack.getOriginalGroupIndex() && audioTrackIndexOverride.trackIndex == audioTrack.getOriginalTrackIndex())
                {
                    // If no track matches the index override, overrideAudioTrack stays null and no
                    // audio gets selected.
                    overrideAudioTrack = audioTrack;
                }

                // Try to find default audio track.
                boolean isDefaultLanguage = (formatWrapper.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;

                // Try to find preferred audio track.
                boolean isPreferredLanguage = false;
                // Checked against the normalized language code of the format first.
                if (preferredAudioLanguage != null && preferredAudioLanguage.equals(Util.normalizeLanguageCode(formatWrapper.format.language)))
                {
                    isPreferredLanguage = true;
                }
                // Falls back to a plain comparison: a preference of "EN" lowercased to "en"
                // matches a format whose raw language is "en".
                if (!isPreferredLanguage && preferredAudioLanguage != null)
                {
                    isPreferredLanguage = preferredAudioLanguage.toLowerCase().equals(formatWrapper.format.language);
                }

                // Store information.
                if (defaultAudioTrack == null && isDefaultLanguage)
                {
                    // Only the first default-flagged track across all groups is remembered.
                    defaultAudioTrack = audioTrack;
                }
                // Likewise only the first track in the preferred language counts.
                if (preferredAudioTrack == null && isPreferredLanguage)
                {
                    preferredAudioTrack = audioTrack;
                }

                // Add the audio track.
                modelSelection.playerModel.addAudioTrack(audioTrack);
            }
            // Group filter reasons are merged even for groups that kept no format.
            filterReason |= formatGroup.filterReason;
        }

        //
        // SELECT AUDIO TRACK
        //
        ExoTrackSelection trackSelection = null;
        // When audio is disabled the model still lists the tracks but none is selected.
        if (!disableAudio)
        {
            if (!modelSelection.isAd)
            {
                // The object override comes first; the setters make sure at most one override kind
                // is set.
                if (audioTrackOverride != null)
                {
                    // TrackMatch chooses among the tracks just built; its result decides the
                    // selection even when it is null.
                    selectedAudioTrack = TrackMatch.getBestAudioTrackMatch(modelSelection.playerModel.getAudioTracks(), audioTrackOverride);
                }
                else if (audioTrackIndexOverride != null)
                {
                    // An index override that matched nothing gives no audio selection, instead of
                    // falling back to language or default.
                    selectedAudioTrack = overrideAudioTrack;
                }
                else if (preferredAudioTrack != null)
                {
                    // A preferred language beats the stream's default flag.
                    selectedAudioTrack = preferredAudioTrack;
                }
                else if (defaultAudioTrack != null)
                {
                    selectedAudioTrack = defaultAudioTrack;
                }
                else if (modelSelection.playerModel.getAudioTracks().size() > 0)
                {
                    // With no preference and no default flag, the first track in model order is
                    // used.
                    selectedAudioTrack = modelSelection.playerModel.getAudioTracks().get(0);
                }
            }
            else
            {
                // Ads ignore overrides and the preferred language.
                if (defaultAudioTrack != null)
                {
                    selectedAudioTrack = defaultAudioTrack;
                }
                else if (modelSelection.playerModel.getAudioTracks().size() > 0)
                {
                    selectedAudioTrack = modelSelection.playerModel.getAudioTracks().get(0);
                }
            }
            // Stored even when null, so the model reports that no audio track is selected.
            modelSelection.selectedAudioTrack = selectedAudioTrack;

            // The selection points back into the original track group by the stored group and
            // track index.
            if (modelSelection.selectedAudioTrack != null)
            {
                // Create the TrackSelection.
                trackSelection = new FixedTrackSelection(trackGroups.get(modelSelection.selectedAudioTrack.getOriginalGroupIndex()), modelSelection.selectedAudioTrack.getOriginalTrackIndex(), TrackSelection.TYPE_UNSET, C.SELECTION_REASON_MANUAL, null);
            }
        }

        return new Pair<>(trackSelection, filterReason);
    }

    /**
     * Mirrors the audio flow for subtitles, and also marks sideloaded tracks by taking their URL
     * and name from TextTrackMetadata. Picks by object override, index override, preferred
     * language, default flag or list order; ads use only the default flag and list order.
     */
    @NonNull
    private Pair<ExoTrackSelection, Integer> addTextGroupsAndSelect(@NonNull ModelSelection modelSelection, @NonNull List<FormatGroup> formatGroups, @NonNull TrackGroupArray trackGroups)
    {
        SubtitleTrack selectedTextTrack = null;
        SubtitleTrack defaultTextTrack = null;
        SubtitleTrack preferredTextTrack = null;
        SubtitleTrack overrideTextTrack = null;

        int filterReason = 0;

        //
        // BUILD MODEL
        //
        // Iterate through all track groups of 'formatGroups' and build the model
        for (final FormatGroup formatGroup : formatGroups)
        {
            // Each surviving format becomes its own subtitle track.
            for (final FormatWrapper formatWrapper : formatGroup.formatWrapperList)
            {
                // Create the text track
                SubtitleTrack subtitleTrack = new SubtitleTrack(formatWrapper.format);
                subtitleTrack.setOriginalGroupIndex(formatGroup.trackGroupIndex);
                subtitleTrack.setOriginalTrackIndex(formatWrapper.trackIndex);

                // Only formats with metadata can be sideloaded tracks.
                if (formatWrapper.format.metadata != null)
                {
                    // Take the URL and name of a sideloaded track from its metadata
                    for (int metaIndex = 0; metaIndex < formatWrapper.format.metadata.length(); metaIndex++)
                    {
                        // Only the first TextTrackMetadata entry is used; the loop breaks right
                        // after it.
                        Metadata.Entry entry = formatWrapper.format.metadata.get(metaIndex);
                        if (entry instanceof TextTrackMetadata)
                        {
                            TextTrackMetadata textTrackMetadata = (TextTrackMetadata) entry;
                            String url = textTrackMetadata.url;
                            if (url != null)
                            {
                                subtitleTrack.setUrl(textTrackMetadata.url);
                            }
                            String name = textTrackMetadata.name;
                            if (name != null)
                            {
                                subtitleTrack.setName(textTrackMetadata.name);
                            }
                            // Sideloaded tracks keep this URL; onSelectionActivated only looks up
                            // URLs for tracks not marked as sideloaded.
                            subtitleTrack.setSideloaded(true);
                            break;
                        }
                    }
                }
                // Try to find overridden text track
                if (subtitleTrackIndexOverride != null && subtitleTrackIndexOverride.trackGroupIndex == subtitleTrack.getOriginalGroupIndex() && subtitleTrackIndexOverride.trackIndex == subtitleTrack.getOriginalTrackIndex())
                {
                    // Exact group and track index match; with no match, no subtitle is selected
                    // under an index override.
                    overrideTextTrack = subtitleTrack;
                }

                // Try to find default text track.
                boolean isDefaultLanguage = (formatWrapper.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;

                // Try to find preferred text track.
                boolean isPreferredLanguage = preferredTextLanguage != null && preferredTextLanguage.equals(Util.normalizeLanguageCode(formatWrapper.format.language));
                // Same two-step language check as for audio, ending with the lowercased preference
                // against the raw language.
                if (!isPreferredLanguage && preferredTextLanguage != null)
                {
                    isPreferredLanguage = preferredTextLanguage.toLowerCase().equals(formatWrapper.format.language);
                }

                // Store information.
                if (defaultTextTrack == null && isDefaultLanguage)
                {
                    // Only the first default-flagged subtitle across all groups is remembered.
                    defaultTextTrack = subtitleTrack;
                }
                if (preferredTextTrack == null && isPreferredLanguage)
                {
                    preferredTextTrack = subtitleTrack;
                }

                // Add the text track.
                modelSelection.playerModel.addSubtitleTrack(subtitleTrack);
            }
            filterReason |= formatGroup.filterReason;
        }

        //
        // SELECT TEXT TRACK
        //
        ExoTrackSelection trackSelection = null;
        // Disabled subtitles still appear in the model but get no selection.
        if (!disableSubtitle)
        {
            if (!modelSelection.isAd)
            {
                if (subtitleTrackOverride != null)
                {
                    // The object override is matched against the freshly built subtitle tracks by
                    // TrackMatch.
                    selectedTextTrack = TrackMatch.getBestSubtitleTrackMatch(modelSelection.playerModel.getSubtitleTracks(), subtitleTrackOverride);
                }
                else if (subtitleTrackIndexOverride != null)
                {
                    // A missing index match gives no subtitle selection rather than a fallback.
                    selectedTextTrack = overrideTextTrack;
                }
                else if (preferredTextTrack != null)
                {
                    selectedTextTrack = preferredTextTrack;
                }
                else if (defaultTextTrack != null)
                {
                    selectedTextTrack = defaultTextTrack;
                }
                else if (modelSelection.playerModel.getSubtitleTracks().size() > 0)
                {
                    selectedTextTrack = modelSelection.playerModel.getSubtitleTracks().get(0);
                }
            }
            else
            {
                // Ads use the default-flagged subtitle if any, else the first one.
                if (defaultTextTrack != null)
                {
                    selectedTextTrack = defaultTextTrack;
                }
                else if (modelSelection.playerModel.getSubtitleTracks().size() > 0)
                {
                    selectedTextTrack = modelSelection.playerModel.getSubtitleTracks().get(0);
                }
            }
            // Stored even when null so listeners see that no subtitle is active.
            modelSelection.selectedSubtitleTrack = selectedTextTrack;

            // A fixed manual selection on the original group and track index of the chosen
            // subtitle.
            if (modelSelection.selectedSubtitleTrack != null)
            {
                // Create the TrackSelection.
                trackSelection = new FixedTrackSelection(trackGroups.get(modelSelection.selectedSubtitleTrack.getOriginalGroupIndex()), modelSelection.selectedSubtitleTrack.getOriginalTrackIndex(), TrackSelection.TYPE_UNSET, C.SELECTION_REASON_MANUAL, null);
            }
        }

        return new Pair<>(trackSelection, filterReason);
    }

    /**
     * Selects only the first format of the first metadata group; other groups are ignored and only
     * the first group's filter reason is reported.
     */
    @NonNull
    private Pair<ExoTrackSelection, Integer> addMetadataGroupsAndSelect(@NonNull ModelSelection modelSelection, @NonNull List<FormatGroup> formatGroups, @NonNull TrackGroupArray trackGroups)
    {
        ExoTrackSelection trackSelection = null;
        int filterReason = 0;

        // No groups means no selection, and the renderer is disabled.
        if (formatGroups.size() > 0)
        {
            FormatGroup formatGroup = formatGroups.get(0);
            // A group with no formats yields no selection but still reports its filter reason.
            if (formatGroup.formatWrapperList.size() > 0)
            {
                FormatWrapper formatWrapper = formatGroup.formatWrapperList.get(0);

                // Create the TrackSelection.
                trackSelection = new FixedTrackSelection(trackGroups.get(formatGroup.trackGroupIndex), formatWrapper.trackIndex, TrackSelection.TYPE_UNSET, C.SELECTION_REASON_MANUAL, null);
            }
            // Always 0, since metadata groups are never filtered.
            filterReason |= formatGroup.filterReason;
        }

        return new Pair<>(trackSelection, filterReason);
    }

    /**
     * Binds groups to renderers, then for each renderer builds its part of the model and its
     * selection, and tracks tunneling candidates. Renderers without a selection are disabled.
     * Tunneling needs exactly one capable audio renderer and one capable video renderer on API 21
     * or higher. The ModelSelection is returned as the result info for onSelectionActivated.
     */
    @Override
    public @NonNull TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups, MediaSource.MediaPeriodId periodId, Timeline timeline) throws ExoPlaybackException
    {
        // Ad periods skip preselections, overrides and the HD rule in the steps below.
        boolean isAd = periodId.isAd();
        // A new model is built on every call; the previous one is only used through oldModel.
        final ModelSelection modelSelection = new ModelSelection();
        modelSelection.isAd = isAd;

        final ExoTrackSelection trackSelections[] = new ExoTrackSelection[rendererCapabilities.length];
        // Keyed by the capabilities object, so each renderer finds only the groups bound to it.
        final Map<RendererCapabilities, List<FormatGroup>> supportedDashTracks = bindSupportedGroupsToRenderers(rendererCapabilities, trackGroups, isAd);

        int audioRendererIndex = C.INDEX_UNSET;
        int videoRendererIndex = C.INDEX_UNSET;
        // Starts from the constructor flag and is cleared by any failed tunneling check below.
        boolean windowTunneling = tunnelingEnabled;

        // Create the track selections.
        for (int i = 0; i < rendererCapabilities.length; i++)
        {
            RendererCapabilities rendererCapability = rendererCapabilities[i];
            Pair<ExoTrackSelection, Integer> trackSelectionPair = null;

            // A renderer with no bound groups keeps a null selection and is disabled below.
            if (supportedDashTracks.containsKey(rendererCapability))
            {
                List<FormatGroup> rendererGroups = supportedDashTracks.get(rendererCapability);
                final int rendererType = rendererCapability.getTrackType();
                switch (rendererType)
                {
                    case C.TRACK_TYPE_AUDIO:
                        trackSelectionPair = addAudioGroupsAndSelect(modelSelection, rendererGroups, trackGroups);
                        // The selection reason is recorded for the model only when a selection was
                        // created.
                        if (trackSelectionPair.first != null)
                        {
                            modelSelection.audioSelectionReason = trackSelectionPair.first.getSelectionReason();
                        }
                        if (tunnelingEnabled)
                        {
                            // A null selection or a format without tunneling support clears
                            // windowTunneling.
                            if (understandsTunneling(trackSelectionPair.first, rendererCapability))
                            {
                                // A second tunneling-capable audio renderer turns tunneling off
                                // for the whole window.
                                if (audioRendererIndex != C.INDEX_UNSET)
                                {
                                    // Don't enable tunneling if multiple renderers would be tunneled
                                    windowTunneling = false;
                                    // This break leaves the switch, so the unsupported-content
                                    // check below is skipped for this renderer.
                                    break;
                                }
                                audioRendererIndex = i;
                            }
                            else
                            {
                                windowTunneling = false;
                            }
                        }
                        // Reports only when groups were bound but no audio track survived
                        // filtering; the code 1 matches getMediaType for audio.
                        if (eventListener != null && modelSelection.playerModel.getAudioTracks().size() == 0 && rendererGroups.size() > 0)
                        {
                            // trackSelectionPair.second carries the ORed filter reasons of all
                            // audio groups.
                            eventListener.onUnsupportedContent(1, trackSelectionPair.second);
                        }
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        trackSelectionPair = addVideoGroupsAndSelect(modelSelection, rendererGroups, trackGroups);
                        if (trackSelectionPair.first != null)
                        {
                            modelSelection.videoSelectionReason = trackSelectionPair.first.getSelectionReason();
                        }
                        if (tunnelingEnabled)
                        {
                            if (understandsTunneling(trackSelectionPair.first, rendererCapability))
                            {
                                if (videoRendererIndex != C.INDEX_UNSET)
                                {
                                    // Don't enable tunneling if multiple renderers would be tunneled
                                    windowTunneling = false;
                                    // This break also skips the unsupported-content check for this
                                    // video renderer.
                                    break;
                                }
                                videoRendererIndex = i;
                            }
                            else
                            {
                                windowTunneling = false;
                            }
                        }
                        // The code 0 matches getMediaType for video; the reasons include bit 8
                        // from the resolution cap.
                        if (eventListener != null && modelSelection.playerModel.getVideoTracks().size() == 0 && rendererGroups.size() > 0)
                        {
                            eventListener.onUnsupportedContent(0, trackSelectionPair.second);
                        }
                        break;
                    case C.TRACK_TYPE_TEXT:
                        trackSelectionPair = addTextGroupsAndSelect(modelSelection, rendererGroups, trackGroups);
                        if (trackSelectionPair.first != null)
                        {
                            modelSelection.textSelectionReason = trackSelectionPair.first.getSelectionReason();
                        }
                        // The code 2 matches getMediaType for text.
                        if (eventListener != null && modelSelection.playerModel.getSubtitleTracks().size() == 0 && rendererGroups.size() > 0)
                        {
                            eventListener.onUnsupportedContent(2, trackSelectionPair.second);
                        }
                        break;
                    case C.TRACK_TYPE_METADATA:
                        // Metadata never reports unsupported content or affects tunneling.
                        trackSelectionPair = addMetadataGroupsAndSelect(modelSelection, rendererGroups, trackGroups);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                Log.i(TAG, "No tracks found for renderer: " + getRendererTypeString(rendererCapability.getTrackType()));
            }
            // Only renderers that went through a type branch produce these logs.
            if (trackSelectionPair != null)
            {
                if (trackSelectionPair.first == null)
                {
                    Log.d(TAG, "No track selection created for renderer: " + getRendererTypeString(rendererCapability.getTrackType()));
                }
                else if (rendererCapability.getTrackType() == C.TRACK_TYPE_TEXT)
                {
                    Log.w(TAG, "The playback will not be blocked whilst the subtitles are loading");
                }
            }
            // The index in trackSelections matches the renderer index, as ExoPlayer expects.
            trackSelections[i] = trackSelectionPair != null ? trackSelectionPair.first : null;
        }

        // Both an audio and a video renderer must be tunneling candidates; for example, audio
        // alone never enables tunneling.
        windowTunneling &= audioRendererIndex != C.INDEX_UNSET && videoRendererIndex != C.INDEX_UNSET;

        TrackSelectionArray trackSelectionArray = new TrackSelectionArray(trackSelections);
        RendererConfiguration[] rendererConfigurations = new RendererConfiguration[rendererCapabilities.length];
        boolean[] rendererEnabledFlags = new boolean[rendererCapabilities.length];

        // Stays unset unless tunneling survives the API level check.
        int tunnelingAudioSessionId = C.AUDIO_SESSION_ID_UNSET;
        if (windowTunneling)
        {
            // Generating an audio session id needs API 21, so on older devices tunneling is turned
            // off.
            if (Build.VERSION.SDK_INT >= 21)
            {
                tunnelingAudioSessionId = C.generateAudioSessionIdV21(PlayerSDK.getContext());
            }
            else
            {
                Log.w(TAG, "Tunneling is only supported on API >= 21!");
                windowTunneling = false;
            }
        }
        if (windowTunneling)
        {
            Log.i(TAG, "Enabled Tunneling Support");
        }

        // Enabled flags follow the selections: a null selection disables the renderer.
        for (int i = 0; i < rendererCapabilities.length; i++)
        {
            // These flags are not passed on; a null configuration in the result marks a disabled
            // renderer.
            rendererEnabledFlags[i] = trackSelections[i] != null;
            if (!rendererEnabledFlags[i])
            {
                rendererConfigurations[i] = null;
            }
            else if (windowTunneling && (i == audioRendererIndex || i == videoRendererIndex))
            {
                Log.d(TAG, "Enable Tunneling for renderer " + i);
                // Tunneling is set only for the chosen audio and video renderers, and only when a
                // session id was generated.
                rendererConfigurations[i] = new RendererConfiguration(tunnelingAudioSessionId != C.AUDIO_SESSION_ID_UNSET);
            }
            else
            {
                rendererConfigurations[i] = RendererConfiguration.DEFAULT;
            }
        }

        // ExoPlayer 2.14's TrackSelectorResult is final: a manual video selection no longer forces a switch
        return new TrackSelectorResult(rendererConfigurations, trackSelections, modelSelection);
    }

    /**
     * True only when every format in the selection reports tunneling support; a null selection or
     * a failed query gives false.
     */
    private static boolean understandsTunneling(ExoTrackSelection trackSelection, RendererCapabilities rendererCapabilities)
    {
        if (trackSelection == null)
        {
            return false;
        }

        for (int i = 0; i < trackSelection.length(); i++)
        {
            int formatSupport;
            try
            {
                formatSupport = rendererCapabilities.supportsFormat(trackSelection.getFormat(i));
            }
            catch (ExoPlaybackException e)
            {
                Log.e(TAG, "Unable to determine tunneling support: " + e.getMessage(), e);
                return false;
            }

            if ((formatSupport & RendererCapabilities.TUNNELING_SUPPORT_MASK) != RendererCapabilities.TUNNELING_SUPPORTED)
            {
                return false;

            }
        }
        return true;
    }

    /**
     * Runs when ExoPlayer activates a result from selectTracks; ad selections are ignored, with no
     * URL lookup and no listener call.
     */
    @Override
    public void onSelectionActivated(Object info)
    {
        if (info instanceof ModelSelection)
        {
            ModelSelection modelSelection = (ModelSelection) info;
            if (!modelSelection.isAd)
            {
                // Extract the subtitles URL
                for (SubtitleTrack subtitleTrack : modelSelection.playerModel.getSubtitleTracks())
                {
                    // Sideloaded tracks already carry their URL from metadata, so only manifest
                    // tracks are looked up here.
                    if (!subtitleTrack.getSideloaded())
                    {
                        if (manifestProvider != null)
                        {
                            // Can set null when the manifest holds no matching entry.
                            String url = getSubtitlesUrl(manifestProvider, subtitleTrack.getFormat(), subtitleTrack.getOriginalGroupIndex(), subtitleTrack.getOriginalTrackIndex());
                            subtitleTrack.setUrl(url);
                        }
                    }
                }

                // Thumbnails and descriptors are added before the listener sees the model.
                extractDashMetadata(modelSelection);

                if (eventListener != null)
                {
                    eventListener.onTrackSelectionChanged(modelSelection);
                }
            }
        }
    }

    /**
     * Read by the next video selection and then cleared there.
     */
    void setOldModel(@Nullable PlayerModel oldModel)
    {
        this.oldModel = oldModel;
    }

    /**
     * Returns the model carried in the result info, or null for results whose info is not a
     * ModelSelection.
     */
    @Nullable
    public ModelSelection createModel(@NonNull TrackSelectorResult params)
    {
        Object info = params.info;
        if (info instanceof ModelSelection)
        {
            return (ModelSelection) info;
        }
        return null;
    }

    /**
     * For DASH manifests, adds a thumbnail track for each image adaptation set, over all periods,
     * that has a multi-segment representation and a valid grid. It then attaches the DASH
     * descriptors of the current period to the model's video, audio and subtitle tracks. Other
     * manifest types are left unchanged.
     */
    private void extractDashMetadata(final ModelSelection modelSelection)
    {
        if (manifestProvider != null)
        {
            // Check if it's a dash stream.
            final Object manifest = manifestProvider.getManifest();
            // HLS and SmoothStreaming manifests get neither thumbnails nor descriptors.
            if (manifest instanceof DashManifest)
            {
                final DashManifest dashManifest = (DashManifest) manifest;
                // Extract the thumbnails.
                final int periodCount = dashManifest.getPeriodCount();
                // Thumbnails are taken from every period, not only from the current one.
                for (int i = 0; i < periodCount; i++)
                {
                    // Get the current period.
                    final Period period = dashManifest.getPeriod(i);
                    for (final AdaptationSet adaptationSet : period.adaptationSets)
                    {
                        // Get the representation.
                        final Representation representation = adaptationSet.representations.get(0);
                        // Only the first representation of each adaptation set is inspected.
                        if (representation.format.containerMimeType != null && representation.format.containerMimeType.startsWith("image/"))
                        {
                            final ThumbnailDataTrack thumbnailTrack = new ThumbnailDataTrack(representation.format);

                            // These tracks come from the manifest, so they are marked as not
                            // sideloaded.
                            thumbnailTrack.setSideloaded(false);
                            thumbnailTrack.setPeriodStartMs(period.startMs);
                            // Each track stores its own period start and duration, so thumbnails
                            // of several periods can be told apart.
                            thumbnailTrack.setPeriodDurationMs(dashManifest.getPeriodDurationMs(i));

                            // Single-segment image representations are not added.
                            if (representation instanceof Representation.MultiSegmentRepresentation)
                            {
                                final Representation.MultiSegmentRepresentation multiSegmentRepresentation = (Representation.MultiSegmentRepresentation) representation;
                                thumbnailTrack.setStartSegmentNumber(multiSegmentRepresentation.getFirstSegmentNum());

                                // The duration of segment 0 becomes the template duration;
                                // TimeUnit truncates, so 9999999 microseconds gives 9 seconds.
                                final long durationUs = multiSegmentRepresentation.getDurationUs(0, dashManifest.getPeriodDurationUs(i));
                                thumbnailTrack.setTemplateDuration(TimeUnit.SECONDS.convert(durationUs, TimeUnit.MICROSECONDS));
                                thumbnailTrack.setRepresentation(multiSegmentRepresentation);
                                // A track is only added when the descriptor was found and its grid
                                // parsed.
                                boolean foundValidGrid = false;
                                boolean foundDescriptor = false;
                                // Only the first 'thumbnail_tile' descriptor is evaluated
                                for (final Descriptor descriptor : adaptationSet.essentialProperties)
                                {
                                    // Matched case-insensitively on the end of the scheme URI.
                                    if (descriptor.schemeIdUri.toLowerCase().endsWith("thumbnail_tile"))
                                    {
                                        foundDescriptor = true;
                                        final String gridValue = descriptor.value;
                                        // Splits on a lowercase x only: "10x20" gives a 10 by 20
                                        // grid, while "10X20" or "10x" yield one part and count as
                                        // invalid.
                                        final String values[] = gridValue.split("x");
                                        if (values.length == 2)
                                        {
                                            try
                                            {
                                                // A number that fails to parse leaves foundValidGrid
                                                // false, and the track is dropped.
                                                thumbnailTrack.setGridWidth(Integer.parseInt(values[0]));
                                                thumbnailTrack.setGridHeight(Integer.parseInt(values[1]));
                                                foundValidGrid = true;
                                            }
                                            catch (NumberFormatException e)
                                            {
                                                foundValidGrid = false;
                                            }
                                        }
                                        // Only the first matching descriptor is evaluated, even if
                                        // its grid is invalid.
                                        break;
                                    }
                                }
                                // Both failure cases only log, and the track is left out.
                                if (!foundDescriptor)
                                {
                                    Log.w(TAG, "Could not find a 'thumbnail_tile' EssentialProperty.");
                                }
                                else if (!foundValidGrid)
                                {
                                    Log.w(TAG, "Invalid number format in Thumbnails EssentialProperty.");
                                }
                                else
                                {
                                    modelSelection.playerModel.addThumbnailTrack(thumbnailTrack);
                                }
                            }
                        }
                    }
                }

                // Add descriptors
                int currentPeriod = manifestProvider.getCurrentPeriodIndex();
                // Without a current period, tracks keep whatever descriptors they had before.
                if (currentPeriod != -1)
                {
                    final Period period = dashManifest.getPeriod(currentPeriod);
                    // Descriptors are looked up by each track's original group index.
                    setTrackDescriptors(period, modelSelection.playerModel.getVideoTracks());
                    setTrackDescriptors(period, modelSelection.playerModel.getAudioTracks());
                    setTrackDescriptors(period, modelSelection.playerModel.getSubtitleTracks());
                }
            }
        }
    }

    /**
     * Uses each track's original group index as an index into the period's adaptation sets. A
     * track whose index is beyond the list is not touched, and keeps its previous descriptors.
     */
    private void setTrackDescriptors(Period period, final List<? extends Track> tracks)
    {
        for (final Track t : tracks)
        {
            int originalGroupIndex = t.getOriginalGroupIndex();
            // Guards the list access; a negative index is not checked here.
            if (period.adaptationSets.size() > originalGroupIndex)
            {
                AdaptationSet adaptationSet = period.adaptationSets.get(originalGroupIndex);
                List<DashDescriptor> dds = new ArrayList<>();
                if (adaptationSet != null)
                {
                    // The empty lists for types 0, 4, 5 and 6 add nothing; the result holds
                    // accessibility (3), then essential (1), then supplemental (2) descriptors.
                    mapDescriptors(dds, Collections.<Descriptor>emptyList(), 0);
                    mapDescriptors(dds, adaptationSet.accessibilityDescriptors, 3);
                    mapDescriptors(dds, adaptationSet.essentialProperties, 1);
                    mapDescriptors(dds, adaptationSet.supplementalProperties, 2);
                    mapDescriptors(dds, Collections.<Descriptor>emptyList(), 4);
                    mapDescriptors(dds, Collections.<Descriptor>emptyList(), 5);
                    mapDescriptors(dds, Collections.<Descriptor>emptyList(), 6);
                }
                // Replaces any earlier descriptors, with an empty list when the adaptation set is
                // null.
                t.setDescriptors(dds);
            }
        }
    }

    /**
     * Each manifest descriptor becomes a DashDescriptor tagged with the given type; an empty input
     * adds nothing.
     */
    private void mapDescriptors(@NonNull List<DashDescriptor> outputList, @NonNull List<Descriptor> inputList, int type)
    {
        for (final Descriptor descriptor : inputList)
        {
            outputList.add(new DashDescriptor(type, descriptor.schemeIdUri, descriptor.value, descriptor.id));
        }
    }

    /**
     * Looks up a subtitle URL in the current manifest: DASH by format id, HLS by an equal
     * rendition format, SmoothStreaming by group and track index. Returns null when the manifest
     * is of another type or nothing matches.
     */
    @Nullable
    private String getSubtitlesUrl(@NonNull ManifestProvider manifestProvider, @Nullable Format format, int groupIndex, int trackIndex)
    {
        String url = null;
        final Object manifest = manifestProvider.getManifest();
        if (manifest instanceof DashManifest)
        {
            final int currentPeriod = manifestProvider.getCurrentPeriodIndex();
            // DASH needs a current period and non-negative indices before any lookup happens.
            if (currentPeriod != -1 && groupIndex >= 0 && trackIndex >= 0)
            {
                final Period period = ((DashManifest) manifest).getPeriod(currentPeriod);
                // Without a format id no DASH lookup is attempted.
                if (format != null && format.id != null)
                {
                    // The representation is found by its format id, since track group indices
                    // need not match adaptation set indices.
                    for (final AdaptationSet adaptationSet : period.adaptationSets)
                    {
                        for (final Representation representation : adaptationSet.representations)
                        {
                            // The first matching representation wins, since later matches are
                            // ignored once url is set.
                            if (url == null && format.id.equals(representation.format.id))
                            {
                                url = representation.baseUrl;
                            }
                        }
                    }
                }
            }
        }
        else if (manifest instanceof HlsManifest)
        {
            final HlsManifest masterPlaylist = (HlsManifest) manifest;
            // HLS ignores the period index and the group and track indices and matches by format
            // alone.
            for (HlsMasterPlaylist.Rendition subtitle : masterPlaylist.masterPlaylist.subtitles)
            {
                // With no break, a later equal rendition overwrites an earlier URL.
                if (subtitle.format.equals(format))
                {
                    try
                    {
                        Uri parsedUrl = Uri.parse(subtitle.url.toString());
                        // Absolute rendition URLs are used as given.
                        if (parsedUrl.isAbsolute())
                        {
                            url = subtitle.url.toString();
                        }
                        else
                        {
                            url = masterPlaylist.masterPlaylist.baseUri;
                            // Relative URLs replace the last path segment of the playlist base:
                            // base "a/b/master.m3u8" and "subs/en.m3u8" give "a/b/subs/en.m3u8".
                            url = url.substring(0, url.lastIndexOf("/")) + "/" + subtitle.url;
                        }

                    }
                    catch (Exception e)
                    {
                        // Any failure while parsing or joining keeps the URL found so far, null if
                        // none.
                        Log.w(TAG, "Error parsing subtitles url: " + e.getMessage());
                    }
                }
            }
        }
        else if (manifest instanceof SsManifest)
        {
            final SsManifest ssManifest = (SsManifest) manifest;
            // The group index is used directly as the stream element index, with bounds checked.
            if (ssManifest.streamElements != null && groupIndex >= 0 && groupIndex < ssManifest.streamElements.length)
            {
                // Builds the request URI of chunk 0 for the given track.
                url = ssManifest.streamElements[groupIndex].buildRequestUri(trackIndex, 0).toString();
            }
        }
        return url;
    }

    /**
     * Weighted sum of four parts: the track type weight from the provider, the codec weight, the
     * decoder implementation weight, and the pixel share of MAX_PIXEL_COUNT. All weights and
     * preferences come from PlayerSDK.
     */
    private float getRenditionScore(@NonNull Format format, int formatType, boolean supportsByDevice)
    {
        // Get the track type weight.
        float trackTypeWeight = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackTypeWeight(formatType);

        // Get the pixel count weight.
        float pixelWeight = format.getPixelCount() != Format.NO_VALUE ? (float) format.getPixelCount() * 1f / (float) MAX_PIXEL_COUNT : 0f;
        // The video MIME type is derived from the codecs string, not from sampleMimeType.
        String mimeType = MimeTypes.getVideoMediaMimeType(format.codecs);

        // Calculate the codec mime and impl weight.
        float mimeWeight;
        // H.264 and H.265 each have separate hardware and software weights; any other codec gets
        // one weight regardless.
        if (MimeTypes.VIDEO_H264.equals(mimeType))
        {
            mimeWeight = supportsByDevice ? PlayerSDK.CODEC_WEIGHT_MIME_H264_HW : PlayerSDK.CODEC_WEIGHT_MIME_H264_SW;
        }
        else if (MimeTypes.VIDEO_H265.equals(mimeType))
        {
            mimeWeight = supportsByDevice ? PlayerSDK.CODEC_WEIGHT_MIME_H265_HW : PlayerSDK.CODEC_WEIGHT_MIME_H265_SW;
        }
        else
        {
            mimeWeight = PlayerSDK.CODEC_WEIGHT_MIME_OTHER;
        }
        // supportsByDevice is the second value returned by removeByCodecSupport.
        float implWeight = supportsByDevice ? PlayerSDK.CODEC_WEIGHT_IMPL_HW : PlayerSDK.CODEC_WEIGHT_IMPL_SW;

        // Calculate the sum and return it.
        return trackTypeWeight * PlayerSDK.PREFERENCE_TRACK_TYPE + mimeWeight * PlayerSDK.PREFERENCE_CODEC_MIME + implWeight * PlayerSDK.PREFERENCE_CODEC_IMPL + PlayerSDK.PREFERENCE_PIXEL_COUNT * pixelWeight;
    }

    /**
     * Null stays null, which the callers read as no restriction; duplicates collapse.
     */
    @Nullable
    private Set<Integer> createSet(@Nullable int[] values)
    {
        Set<Integer> result = null;
        if (values != null)
        {
            result = new HashSet<>();
            for (int i : values)
            {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Same contract as the int[] version, for lists.
     */
    @Nullable
    private <T> Set<T> createSet(@Nullable final List<T> list)
    {
        Set<T> result = null;
        if (list != null)
        {
            result = new HashSet<>();
            for (final T i : list)
            {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Unboxes each element in order; a null element would throw.
     */
    @NonNull
    private int[] toIntArray(@NonNull List<Integer> integerList)
    {
        int[] result = new int[integerList.size()];
        for (int i = 0; i < integerList.size(); i++)
        {
            result[i] = integerList.get(i);
        }
        return result;
    }

    /**
     * Groups overrides by track group index: [(0,1), (0,2), (3,0)] becomes {0: {1, 2}, 3: {0}}.
     * Null input yields null, meaning no restriction.
     */
    @Nullable
    private Map<Integer, Set<Integer>> createMap(@Nullable List<TrackIndexOverride> list)
    {
        Map<Integer, Set<Integer>> map = null;
        if (list != null)
        {
            map = new HashMap<>();
            for (TrackIndexOverride override : list)
            {
                if (!map.containsKey(override.trackGroupIndex))
                {
                    map.put(override.trackGroupIndex, new HashSet<Integer>());
                }
                map.get(override.trackGroupIndex).add(override.trackIndex);
            }
        }
        return map;
    }

    /**
     * With a null set nothing counts as blacklisted.
     */
    private boolean isIndexBlacklisted(@Nullable final Set<Integer> selection, int index)
    {
        return selection != null && !selection.contains(index);
    }

    /**
     * The reason is formatted with args first and then embedded. Unset width or height print as
     * -1, and an unset bitrate prints as 0 because -1 / 1000 is 0.
     */
    private static String getRemovalMessage(@NonNull String rendererType, @NonNull Format format, String reason, Object... args)
    {
        String msg = String.format(reason, args);
        return String.format(Locale.ENGLISH, "Removed %s representation: %dx%d@%d kbps Framerate: %.2f [%s]",
                rendererType, format.width, format.height, format.bitrate / 1000, format.frameRate, msg);
    }

    /**
     * Used only for log messages; unknown types print their number.
     */
    @NonNull
    private static String getRendererTypeString(int rendererType)
    {
        switch (rendererType)
        {
            case C.TRACK_TYPE_AUDIO:
                return "AUDIO";
            case C.TRACK_TYPE_VIDEO:
                return "VIDEO";
            case C.TRACK_TYPE_TEXT:
                return "TEXT";
            case C.TRACK_TYPE_METADATA:
                return "METADATA";
            default:
                return "TYPE = " + rendererType;
        }
    }

    /**
     * Media type codes sent to the listener: 0 video, 1 audio, 2 text and 3 for anything else, the
     * same codes selectTracks passes as literals.
     */
    private static int getMediaType(int rendererType)
    {
        switch (rendererType)
        {
            case C.TRACK_TYPE_AUDIO:
                return 1;
            case C.TRACK_TYPE_VIDEO:
                return 0;
            case C.TRACK_TYPE_TEXT:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * This class wraps a {@link Format} along with metadata for further processing.
     */
    private class FormatWrapper
    {
        /**
         * The {@link Format} contained.
         */
        @NonNull
        final Format format;
        /**
         * The index the {@link Format} in the {@link TrackGroup}.
         */
        final int trackIndex;
        /**
         * The track type of the contained {@link Format}.
         */
        final int type;
        /**
         * A relative score considering different factors like profile, quality and installed codecs.
         */
        final float score;

        /**
         * Constructor
         *
         * @param format     The {@link Format} contained.
         * @param trackIndex The index the {@link Format} in the {@link TrackGroup}.
         * @param type       The track type of the contained {@link Format}.
         * @param score      A relative score considering different factors like profile, quality and installed codecs.
         */
        FormatWrapper(@NonNull Format format, int trackIndex, int type, float score)
        {
            // Holds the track index so a selection can point back into the original TrackGroup.
            this.format = format;
            this.trackIndex = trackIndex;
            this.type = type;
            this.score = score;
        }
    }

    /**
     * This class wraps multiple {@link FormatWrapper} along with a score, the ID, the index the {@link TrackGroup} and an array of trickmode IDs.
     */
    private class FormatGroup
    {
        /**
         * The ID set by the stream.
         */
        final int id;
        /**
         * All {@link FormatWrapper} belonging to this group.
         */
        @NonNull
        final List<FormatWrapper> formatWrapperList;
        /**
         * The index in the {@link TrackGroupArray}.
         */
        final int trackGroupIndex;
        /**
         * An array of IDs all trickmode adaption sets this adaption set applies to.
         */
        @NonNull
        int[] trickModeIds;
        /**
         * The types of the contained {@link FormatWrapper}.
         */
        final int typeSet;
        /**
         * A relative score considering different factors.
         */
        float score;
        /**
         * The maximum amount of pixels to allow.
         */
        int maxVideoPixelsToRetain = Integer.MAX_VALUE;

        /**
         * A combination of filter reason flags.
         */
        int filterReason;

        /**
         * Constructor
         *
         * @param id                The ID set by the stream.
         * @param formatWrapperList All {@link FormatWrapper} belonging to this group.
         * @param trackGroupIndex   The index in the {@link TrackGroupArray}.
         * @param trickModeIds      An array of IDs all trickmode adaption sets this adaption set applies to.
         * @param typeSet           The types of the contained {@link FormatWrapper}.
         * @param score             A relative score considering different factors.
         */
        FormatGroup(int id, @NonNull List<FormatWrapper> formatWrapperList, int trackGroupIndex, @NonNull int[] trickModeIds, int typeSet, float score)
        {
            // All groups built here pass their track group index as the id, so a video track's id
            // is that index as a string.
            this.id = id;
            this.formatWrapperList = formatWrapperList;
            this.trackGroupIndex = trackGroupIndex;
            this.trickModeIds = trickModeIds;
            this.typeSet = typeSet;
            this.score = score;
        }

        /**
         * Returns whether this {@link FormatGroup} is a trickplay one.
         *
         * @return Whether this {@link FormatGroup} is a trickplay one.
         */
        boolean isTrickMode()
        {
            // Marks trick play groups, which are never picked as the best scored video track.
            return trickModeIds.length != 0;
        }
    }

    /**
     * Carries the model and the chosen tracks from selectTracks through the TrackSelectorResult to
     * onSelectionActivated and the listener. It is a non-static inner class, so each instance
     * belongs to a selector.
     */
    public class ModelSelection
    {
        @NonNull
        public PlayerModel playerModel;
        @Nullable
        public VideoTrack selectedVideoTrack;
        @Nullable
        public AudioTrack selectedAudioTrack;
        @Nullable
        public SubtitleTrack selectedSubtitleTrack;
        boolean isAd;
        /**
         * Set from the created selections: fixed selections report a manual reason, the video one
         * reports what the factory's selection returns, and all stay unknown when nothing is
         * selected.
         */
        int videoSelectionReason = C.SELECTION_REASON_UNKNOWN;
        int audioSelectionReason = C.SELECTION_REASON_UNKNOWN;
        int textSelectionReason = C.SELECTION_REASON_UNKNOWN;


        public ModelSelection()
        {
            // Each selection starts with an empty model that the add methods fill.
            playerModel = new PlayerModel();
        }
    }

    /** The largest size of the video's aspect ratio that fits the viewport. */
    private static Point getMaxVideoSizeInViewport(int viewportWidth, int viewportHeight, int videoWidth, int videoHeight)
    {
        // Compares aspect ratios by cross-multiplying in long. A video wider than the viewport is
        // fitted to the viewport width, any other to its height, with the other side rounded up:
        // viewport 1280x720 and video 1920x800 give 1280x534, while a 720x1280 video gives
        // 405x720.
        if ((long) videoWidth * viewportHeight >= (long) videoHeight * viewportWidth)
        {
            return new Point(viewportWidth, Util.ceilDivide(viewportWidth * videoHeight, videoWidth));
        }
        return new Point(Util.ceilDivide(viewportHeight * videoWidth, videoHeight), viewportHeight);
    }
}
