package com.branovex.android.player;

import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmUtils;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;
import com.google.android.exoplayer2.source.dash.manifest.UrlTemplate;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.XmlPullParserUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A variant of the ExoPlayer's {@link DashManifestParser} with support for
 * cenc:pssh elements as well as Widevine-specific UUID checks
 * if the default UUID is invalid in the cenc:pssh.
 * <p>
 * This class also supports wrapping of raw Playready headers into a PSSH box.
 */
@SuppressWarnings("ALL")
public class MPDParser extends DashManifestParser {
    private static final String TAG = "MPDParser";
    private final Map<String, SchemeData> adaptationSetProtections = new HashMap<>();
    private int adaptationSetAudioSamplingRate = Format.NO_VALUE;
    private String adaptationSetCodecs = null;
    private  final boolean prescan;
    @Nullable
    private List<String> periodBaseUrls;
    private int periodCounter;

    private final boolean mergeVideoAdaptationSets;
    private final long forceMinManifestUpdatePeriodMs;
    private final long availabilityStartTimeOffsetOverwriteMs;

    /**
     * Creates an instance with the supplied {@code uri}. The uri does not
     * necessarily have to be identical to the uri being parsed.
     *
     * @param uri                 The manifest uri.
     * @param prescan             If scanning for Base-URL per Period
     *                            is requested. This affects parsing speed
     *                            slightly.
     * @param mergeVideoAdaptationSets Merge all Video AdaptationSets into one.
     */
    public MPDParser(String uri,
              boolean prescan,
              boolean mergeVideoAdaptationSets,
              long forceMinManifestUpdatePeriodMs,
              long availabilityStartTimeOffsetOverwriteMs) {
        super();
        this.periodCounter = 0;
        this.prescan = prescan;
        this.mergeVideoAdaptationSets = mergeVideoAdaptationSets;
        this.forceMinManifestUpdatePeriodMs = forceMinManifestUpdatePeriodMs;
        this.availabilityStartTimeOffsetOverwriteMs = availabilityStartTimeOffsetOverwriteMs;
    }

    public MPDParser(boolean prescan, boolean mergeVideoAdaptationSets) {
        this(null, prescan, mergeVideoAdaptationSets, C.TIME_UNSET, C.TIME_UNSET);
    }

    @NonNull
    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        // Make sure we reset the counter for Period
        periodCounter = 0;
        DashManifest dashManifest;
        // The stream can only be read once, so it is buffered whole and replayed: first for the
        // Period BaseURL prescan, then for the real parse.
        if (prescan) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            prescanForPeriodBaseUrls(uri, new ByteArrayInputStream(bytes));
            dashManifest = super.parse(uri, new ByteArrayInputStream(bytes));
        } else {
            dashManifest = super.parse(uri, inputStream);
        }
        // A dynamic manifest without a Location element is rebuilt with the request uri as its
        // location, so live refreshes go back to the same address. Static manifests and manifests
        // that have a Location are returned as parsed.
        if (dashManifest.location == null && dashManifest.dynamic) {
            // The parsed dynamic manifest does not contain a <Location> element.
            Log.d(TAG, "Applying Manifest Location for dynamic manifest Updates using " + uri.toString());

            // Copy the periods to rebuild the manifest with a location.
            List<Period> periodCopies = new ArrayList<>(dashManifest.getPeriodCount());
            for (int i = 0; i < dashManifest.getPeriodCount(); i++) {
                periodCopies.add(dashManifest.getPeriod(i));
            }
            long presentationDelay = dashManifest.suggestedPresentationDelayMs;
            if (presentationDelay == C.TIME_UNSET) {
                // Fall back to a default presentation delay of 30 seconds if none is specified.
                presentationDelay = 30000;
            }
            dashManifest = new DashManifest(
                    dashManifest.availabilityStartTimeMs,
                    dashManifest.durationMs,
                    dashManifest.minBufferTimeMs,
                    dashManifest.dynamic,
                    forceMinManifestUpdatePeriodMs > 0 ? forceMinManifestUpdatePeriodMs : dashManifest.minUpdatePeriodMs,
                    dashManifest.timeShiftBufferDepthMs,
                    presentationDelay,
                    dashManifest.publishTimeMs,
                    dashManifest.programInformation,
                    dashManifest.utcTiming,
                    dashManifest.serviceDescription,
                    uri,      // The manifest location
                    periodCopies
            );
        }
        return dashManifest;
    }

    /**
     * Prescans the manifest stream for BaseURL tags on the MPD and Period level.
     * The resolved Period base URLs are used later when the Periods are parsed.
     * <p>
     * Limitations:
     * - Only the first MPD-level BaseURL will be processed.
     * - Only BaseURL elements that are direct children of a Period are collected.
     *
     * @param manifestUri The manifest uri.
     * @param inputStream The manifest stream.
     * @throws ParserException If the stream does not contain a valid manifest.
     */
    protected void prescanForPeriodBaseUrls(Uri manifestUri, InputStream inputStream) throws ParserException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, null);
            // Parse important top-level MPD element
            int eventType = xpp.next();
            // The first event must be the MPD start tag. Anything before it other than the
            // document start, such as a comment, is rejected.
            if (eventType != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }
            String manifestBaseUrl = manifestUri.toString();
            // Set only when prescan is on. Otherwise it stays null and parsePeriod falls back to
            // the BaseURL elements inside each Period.
            periodBaseUrls = new ArrayList<>();
            boolean output = false;
            do {
                xpp.next();
                if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                    if (!output) {
                        output = true;
                        // This defines the base URL for the manifest (= ALL Period elements)
                        manifestBaseUrl = parseBaseUrl(xpp, manifestBaseUrl);
                    }
                } else if (XmlPullParserUtil.isStartTag(xpp, "Period")) {
                    // The depth of the Period's direct children. A BaseURL nested in an
                    // AdaptationSet or Representation is deeper and is not collected.
                    int periodDepth = xpp.getDepth() + 1;
                    String periodBaseUrl = null;
                    do {
                        xpp.next();
                        if (periodBaseUrl == null && XmlPullParserUtil.isStartTag(xpp, "BaseURL") && xpp.getDepth() == periodDepth) {
                            // One entry per Period, in document order. The first Period-level
                            // BaseURL is used, and a Period without one adds null.
                            periodBaseUrl = parseBaseUrl(xpp, manifestBaseUrl);
                        }
                    } while (!XmlPullParserUtil.isEndTag(xpp, "Period"));
                    periodBaseUrls.add(periodBaseUrl);
                }
            } while (!XmlPullParserUtil.isEndTag(xpp, "MPD"));
        } catch (Exception e) {
            // Any failure during the prescan, including IO errors and XML errors, is reported as
            // the same ParserException.
            throw new ParserException("inputStream does not contain a valid media presentation description");
        }
    }


    /**
     * Replaces the base implementation so a prescanned BaseURL can take priority, and so video
     * AdaptationSets can be merged once the Period has been read.
     */
    @Override
    protected Pair<Period, Long> parsePeriod(XmlPullParser xpp, String baseUrl, long defaultStartMs, long baseUrlAvailabilityTimeOffsetUs,
            long availabilityStartTimeMs, long timeShiftBufferDepthMs)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        long startMs = parseDuration(xpp, "start", defaultStartMs);
        long periodStartUnixTimeMs = availabilityStartTimeMs != C.TIME_UNSET ? availabilityStartTimeMs + startMs : C.TIME_UNSET;
        long durationMs = parseDuration(xpp, "duration", C.TIME_UNSET);
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        List<EventStream> eventStreams = new ArrayList<>();
        SegmentBase segmentBase = null;
        boolean seenBaseUrl = false;

        // Use the base URL found by the prescan, if any
        if (periodBaseUrls != null && periodBaseUrls.size() > periodCounter && periodBaseUrls.get(periodCounter) != null) {
            baseUrl = periodBaseUrls.get(periodCounter);
            // Marking the URL as seen makes any BaseURL inside this Period be ignored.
            seenBaseUrl = true;
        }

        periodCounter++;

        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "AdaptationSet")) {
                // A Period-level segment base is passed only to AdaptationSets that follow it in
                // the document.
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl, segmentBase, durationMs, baseUrlAvailabilityTimeOffsetUs, C.TIME_UNSET, periodStartUnixTimeMs, timeShiftBufferDepthMs));
            } else if (XmlPullParserUtil.isStartTag(xpp, "EventStream")) {
                eventStreams.add(parseEventStream(xpp));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, null, periodStartUnixTimeMs, durationMs, baseUrlAvailabilityTimeOffsetUs, C.TIME_UNSET, timeShiftBufferDepthMs);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, null, Collections.<Descriptor>emptyList(), periodStartUnixTimeMs, durationMs, baseUrlAvailabilityTimeOffsetUs, C.TIME_UNSET, timeShiftBufferDepthMs);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "Period"));

        // Merging runs after the whole Period is read, because it needs every AdaptationSet at
        // once.
        if (mergeVideoAdaptationSets) {
            adaptationSets = mergeVideoAdaptationSets(adaptationSets);
        }

        return Pair.create(
                buildPeriod(id, startMs, adaptationSets, eventStreams, null),
                durationMs);
    }

    @Override
    protected Format buildFormat(String id, String containerMimeType,
                                 int width, int height, float frameRate, int channelCount,
                                 int audioSamplingRate, int bitrate, String language,
                                 List<Descriptor> roleDescriptors, List<Descriptor> accessibilityDescriptors, String codecs,
                                 List<Descriptor> essentialProperties, List<Descriptor> supplementalProperties) {
        // If the representation itself does not contain a Codec specifier
        // please fall back to a previously parsed Codec field, which may
        // have been already provided by the AdaptationSet.
        if (codecs == null) {
            // These fields hold AdaptationSet attributes only while parseAdaptationSet is running.
            // Outside it they are null and NO_VALUE, so nothing is inherited.
            codecs = adaptationSetCodecs;
        }

        if (audioSamplingRate == Format.NO_VALUE) {
            // Use previously parsed audioSampling rate from the AdaptationSet or wherever
            // the field was defined
            audioSamplingRate = adaptationSetAudioSamplingRate;
        }

        return super.buildFormat(id, containerMimeType, width,
                height, frameRate, channelCount, audioSamplingRate, bitrate, language,
                roleDescriptors, accessibilityDescriptors, codecs, essentialProperties, supplementalProperties);
    }

    @Override
    protected AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl, SegmentBase segmentBase, long periodDurationMs,
            long baseUrlAvailabilityTimeOffsetUs, long segmentBaseAvailabilityTimeOffsetUs, long periodStartUnixTimeMs,
            long timeShiftBufferDepthMs) throws XmlPullParserException, IOException {
        // Keep a protection map around, which keeps the last encountered scheme data
        adaptationSetProtections.clear();
        // Store the AdaptationSet audio sampling rate scope
        adaptationSetAudioSamplingRate = parseInt(xpp, "audioSamplingRate", Format.NO_VALUE);
        // Store the AdaptationSet Codecs scope. See above
        adaptationSetCodecs = xpp.getAttributeValue(null, "codecs");


        // The scoped fields must be set before this call, because the Representations and
        // buildFormat are parsed inside it.
        AdaptationSet adaptationSet = super.parseAdaptationSet(xpp, baseUrl, segmentBase, periodDurationMs,
                baseUrlAvailabilityTimeOffsetUs, segmentBaseAvailabilityTimeOffsetUs, periodStartUnixTimeMs, timeShiftBufferDepthMs);

        // Reset such that new behavior will be followed when parsing is resumed
        // at some later time.
        adaptationSetAudioSamplingRate = Format.NO_VALUE;
        adaptationSetCodecs = null;

        return adaptationSet;
    }

    @Override
    protected int parseAudioChannelConfiguration(XmlPullParser xpp) throws IOException, XmlPullParserException {
        // An mpd may not give a number in value= but something like value="F800".
        // The default implementation parses the value as Int and throws if that can not be converted,
        // so that case is handled here.
        try {
            return super.parseAudioChannelConfiguration(xpp);
        } catch (NumberFormatException ex) {
            // This re-reads the value attribute, so the parser must still be on the
            // AudioChannelConfiguration start tag when the base method throws. A value that is not
            // valid hex throws NumberFormatException out of this method. A missing value gives 0
            // channels.
            String shortName = parseString(xpp, "value", "0");
            // Parse the value as a hexadecimal channel mask
            long name = Long.parseLong(shortName, 16);

            // Just count the channels of interest
            int channels = 0;
            if ((name & 0x8000) == 0x8000) channels++;  //L: Left
            if ((name & 0x4000) == 0x4000) channels++;  //R: Right
            if ((name & 0x2000) == 0x2000) channels++;  //C: Center
            if ((name & 0x1000) == 0x1000) channels++;  //LFE: LowFrequencyEffect
            if ((name & 0x0800) == 0x0800) channels++;  //S: Surround
            if ((name & 0x0001) == 0x0001) channels++;  //M: Mono
            // Consumes the rest of the element so the caller resumes after its end tag.
            while (true) {
                xpp.next();
                if (XmlPullParserUtil.isEndTag(xpp, "AudioChannelConfiguration")) {
                    break;
                }
            }
            return channels;
        }
    }

    @Override
    protected Pair<String, SchemeData> parseContentProtection(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");

        UUID uuid = null;
        String schemeData = null;
        byte[] rawData = null;
        byte[] playReadyData = null;
        do {
            xpp.next();
            // If several cenc:pssh elements are present, the last one wins.
            if (XmlPullParserUtil.isStartTag(xpp, "cenc:pssh") && xpp.next() == XmlPullParser.TEXT) {
                schemeData = xpp.getText();
                rawData = Base64.decode(schemeData, Base64.DEFAULT);
                uuid = PsshAtomUtil.parseUuid(rawData);
                // A payload that already parses as a PSSH box is used unchanged. Otherwise it is
                // treated as a raw header and its UUID is found from the scheme id or the header
                // content.
                if (uuid == null) {
                    // The data is not a valid PSSH box, fall back to the scheme id
                    if (schemeIdUri != null && schemeIdUri.startsWith("urn:uuid:")) {
                        // Skips the 9 characters of "urn:uuid:". A malformed remainder makes
                        // UUID.fromString throw IllegalArgumentException.
                        uuid = UUID.fromString(schemeIdUri.substring(9));
                    } else {
                        uuid = null;
                    }
                    if (uuid == null) {
                        // If we deal with a common Widevine Header pattern then
                        // please use Widevine UUID.
                        if (DrmUtils.isWidevineHeader(rawData)) {
                            uuid = SdkConsts.WIDEVINE_UUID;
                        } else if (DrmUtils.isPlayreadyHeader(rawData)) {
                            uuid = SdkConsts.PLAYREADY_UUID;
                        }
                    }
                    // Finally in a case where we still have no UUID fail!
                    if (uuid != null) {
                        // Wrap the raw data into a PSSH box so that
                        // Android is able to use it.
                        rawData = PsshAtomUtil.buildPsshAtom(
                                uuid,
                                rawData);
                        Log.d(TAG, "Wrapped CENC:PSSH into new PSSH-Box after identifying UUID " + uuid);
                    } else {
                        throw new ParserException("Invalid pssh atom in cenc:pssh element. Unable to extract UUID for scheme data!");
                    }
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "mspr:pro") && xpp.next() == XmlPullParser.TEXT) {
                // A PlayReady object is only used when no cenc:pssh gave a UUID.
                playReadyData = Base64.decode(xpp.getText(), Base64.DEFAULT);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "ContentProtection"));
        // A PlayReady object is only used if no cenc:pssh was found
        if (playReadyData != null && uuid == null) {
            // The key of the returned pair is always null.
            return Pair.create(null, buildContentProtection(schemeIdUri, SdkConsts.PLAYREADY_UUID, playReadyData));
        }
        if (rawData != null && uuid != null) {
            return Pair.create(null, buildContentProtection(schemeIdUri, uuid, rawData));
        }
        Log.d(TAG, "Skipped unsupported ContentProtection element");
        // The empty pair lets the caller skip this ContentProtection instead of failing.
        return Pair.create(null, null);
    }

    @Override
    protected SegmentBase.SegmentTemplate buildSegmentTemplate(RangedUri initialization,
                                                               long timescale, long presentationTimeOffset, long firstSegmentNum, long endNumber,
                                                               long duration, List<SegmentBase.SegmentTimelineElement> timeline, long availabilityTimeOffset,
                                                               UrlTemplate initializationTemplate, UrlTemplate mediaTemplate,
                                                               long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {

        // The overwrite is given in ms, and ExoPlayer 2.14's template takes microseconds. For
        // example 2500 becomes 2500000.
        return super.buildSegmentTemplate(initialization, timescale, presentationTimeOffset, firstSegmentNum, endNumber, duration,
                timeline, availabilityStartTimeOffsetOverwriteMs != C.TIME_UNSET
                        ? availabilityStartTimeOffsetOverwriteMs * 1000 : availabilityTimeOffset,
                initializationTemplate, mediaTemplate, timeShiftBufferDepthUs, periodStartUnixTimeUs);
    }

    @NonNull
    private List<AdaptationSet> mergeVideoAdaptationSets(@NonNull List<AdaptationSet> adaptationSets) {
        List<AdaptationSet> updatedAdaptationSets = new ArrayList<>();
        LinkedHashMap<Integer, LinkedHashSet<Pair<Integer, AdaptationSet>>> trackTypes = new LinkedHashMap<>();
        int videoAdaptationSets = 0;
        for (AdaptationSet adaptationSet : adaptationSets) {
            int i = 0;
            boolean maintainSeparateTracks = false;
            // Do not merge AdaptationSets that contain trickmode
            while (i < adaptationSet.essentialProperties.size() && !maintainSeparateTracks) {
                maintainSeparateTracks = "http://dashif.org/guidelines/trickmode".equals(adaptationSet.essentialProperties.get(i).schemeIdUri);
                i++;
            }
            i = 0;
            while (i < adaptationSet.supplementalProperties.size() && !maintainSeparateTracks) {
                maintainSeparateTracks = "http://dashif.org/guidelines/trickmode".equals(adaptationSet.supplementalProperties.get(i).schemeIdUri);
                i++;
            }
            // Trickmode sets are kept as they are, so they are never merged with regular video.
            if (adaptationSet.type != C.TRACK_TYPE_VIDEO || maintainSeparateTracks) {
                updatedAdaptationSets.add(adaptationSet);
            } else {
                LinkedHashSet<Integer> typesInAdaptationSet = new LinkedHashSet<>();
                int groupType = 0;
                for (Representation representation : adaptationSet.representations) {
                    int trackType = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackType(representation.format);
                    // The group type combines the types of every Representation in the set. It is
                    // stored with the set under each track type that the set contains.
                    groupType = PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(groupType, trackType);
                    typesInAdaptationSet.add(trackType);
                }
                for (Integer typeInAdaptationSet : typesInAdaptationSet) {
                    // Backup for overlapping types
                    LinkedHashSet<Pair<Integer, AdaptationSet>> maybeOverlap = trackTypes.get(typeInAdaptationSet);
                    if (maybeOverlap == null) {
                        maybeOverlap = new LinkedHashSet<>();
                        trackTypes.put(typeInAdaptationSet, maybeOverlap);
                    }
                    maybeOverlap.add(new Pair<>(groupType, adaptationSet));
                }
                videoAdaptationSets++;
            }
        }

        Iterator<Map.Entry<Integer, LinkedHashSet<Pair<Integer, AdaptationSet>>>> iterator = trackTypes.entrySet().iterator();
        // Track types are visited in first-seen order. `current` holds the candidates built so
        // far. A candidate whose group type overlaps with a set of the next type is carried over
        // as it is, and one that does not overlap is merged with it.
        if (videoAdaptationSets > 1 && iterator.hasNext()) {
            LinkedHashSet<Pair<Integer, AdaptationSet>> current = iterator.next().getValue();
            while (iterator.hasNext()) {
                LinkedHashSet<Pair<Integer, AdaptationSet>> overlappingAdaptationSets = new LinkedHashSet<>();
                int nextTrackType = iterator.next().getKey();
                LinkedHashSet<Pair<Integer, AdaptationSet>> equivalentNextAdaptationSets = trackTypes.get(nextTrackType);
                LinkedHashSet<Pair<Integer, AdaptationSet>> completedVariants = new LinkedHashSet<>();
                for (Pair<Integer, AdaptationSet> newTypeOfOverlappingAdaptationSet : equivalentNextAdaptationSets) {
                    int type = newTypeOfOverlappingAdaptationSet.first;
                    for (Pair<Integer, AdaptationSet> existingTypeOfOverlappingAdaptationSet : current) {
                        if (PlayerSDK.TRACK_TYPE_PROVIDER.typesOverlap(type, existingTypeOfOverlappingAdaptationSet.first)) {
                            // completedVariants stops a candidate that was already merged in this
                            // round from being added again unmerged.
                            if (!completedVariants.contains(existingTypeOfOverlappingAdaptationSet)) {
                                overlappingAdaptationSets.add(existingTypeOfOverlappingAdaptationSet);
                            }
                        } else {
                            overlappingAdaptationSets.remove(existingTypeOfOverlappingAdaptationSet);
                            overlappingAdaptationSets.add(mergeAdaptationSets(existingTypeOfOverlappingAdaptationSet, newTypeOfOverlappingAdaptationSet));
                            completedVariants.add(existingTypeOfOverlappingAdaptationSet);
                        }
                    }
                }
                // If there is only one track type, this loop never runs and the sets under that
                // type are returned unmerged.
                current = overlappingAdaptationSets;
            }
            for (Pair<Integer, AdaptationSet> pair: current) {
                updatedAdaptationSets.add(pair.second);
            }
            adaptationSets = updatedAdaptationSets;
        }
        return adaptationSets;
    }

    @NonNull
    private Pair<Integer, AdaptationSet> mergeAdaptationSets(@NonNull Pair<Integer, AdaptationSet> first, @NonNull Pair<Integer, AdaptationSet> second) {
        // The lists are concatenated with `first`'s entries first. The merged set has no id and
        // takes `first`'s type.
        List<Representation> representations = new ArrayList<>(first.second.representations);
        List<Descriptor> accessibilityDescriptors = new ArrayList<>(first.second.accessibilityDescriptors);
        List<Descriptor> supplementalProperties = new ArrayList<>(first.second.supplementalProperties);
        List<Descriptor> essentialProperties = new ArrayList<>(first.second.essentialProperties);

        representations.addAll(second.second.representations);
        accessibilityDescriptors.addAll(second.second.accessibilityDescriptors);
        supplementalProperties.addAll(second.second.supplementalProperties);
        essentialProperties.addAll(second.second.essentialProperties);
        return new Pair<>(
                PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(first.first, second.first),
                new AdaptationSet(AdaptationSet.ID_UNSET, first.second.type, representations,
                        accessibilityDescriptors,
                        essentialProperties, supplementalProperties));
    }

    /**
     * The first scheme data seen for a schemeIdUri within the current AdaptationSet wins, and
     * later ones are ignored. A null schemeIdUri is a valid key.
     */
    private SchemeData buildContentProtection(String schemeIdUri, UUID uuid, byte[] rawData) {
        SchemeData schemeData = getExistingContentProtection(schemeIdUri);
        if (schemeData != null) {
            // Manifest contains content protections that are in conflict with themselves.
            // In this case the first one is used.
            Log.d(TAG, "Manifest contains representations with inconsistent content protections");
        } else {
            schemeData = new SchemeData(uuid, MimeTypes.VIDEO_MP4, rawData);
            adaptationSetProtections.put(schemeIdUri, schemeData);
        }
        return schemeData;
    }

    private SchemeData getExistingContentProtection(String schemeIdUri) {
        if (adaptationSetProtections.containsKey(schemeIdUri)) {
            return adaptationSetProtections.get(schemeIdUri);
        }
        return null;
    }
}
