/*
 * Runs the SDK's ExtendedTrackSelector over the track groups parsed from the demo manifest and
 * checks the model it builds. Each test makes a selector the way the player controller does and
 * hands it three renderers that accept every format of their own track type. It then runs a
 * selection and turns the result into a ModelSelection. The first test compares an uncapped
 * selection with one capped at 640 by 360. The second feeds a video override from one selection
 * into a later selection whose groups are numbered differently.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.player.MediaServer;

/** The SDK's track selector over the tracks of the parsed stand-in manifest. */
@RunWith(RobolectricTestRunner.class)
public class ExtendedTrackSelectorTest {

    /** A renderer that plays every format of its track type (the device decoders are not emulated). */
    private static RendererCapabilities handles(int trackType) {
        return new RendererCapabilities() {
            @Override
            public String getName() {
                return "renderer-" + trackType;
            }

            @Override
            public int getTrackType() {
                return trackType;
            }

            @Override
            public int supportsFormat(Format format) {
                // A format counts as handled only when its MIME type maps to this renderer's track
                // type, so each group is claimed by the renderer of its own type and reported as
                // an unsupported type to the others; adaptive seamless support and no tunnelling
                // are declared for every format.
                return RendererCapabilities.create(MimeTypes.getTrackType(format.sampleMimeType) == trackType
                        ? C.FORMAT_HANDLED : C.FORMAT_UNSUPPORTED_TYPE, ADAPTIVE_SEAMLESS, TUNNELING_NOT_SUPPORTED);
            }

            @Override
            public int supportsMixedMimeTypeAdaptation() {
                return ADAPTIVE_SEAMLESS;
            }
        };
    }

    /** A selector as the controller makes it: video selections adapt on the controller's bandwidth meter. */
    private static ExtendedTrackSelector selector() {
        PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
        // Gives the controller's bandwidth meter wrapper a real meter to pass on to, since this
        // selector's video selections are made through a factory built over the same controller.
        controller.getBandwidthMeterWrapper().setDelegate(new DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).build());
        // Only the video selection factory is supplied; the other arguments are left null or
        // false.
        return new ExtendedTrackSelector(new VideoTrackSelection.Factory(controller, null), null, null, false);
    }

    /**
     * init with a no-op invalidation listener and its own bandwidth meter comes before
     * selectTracks, as the track selector contract requires, and the renderers are passed in
     * video, audio, text order. The period id wraps a fresh Object and the timeline is empty;
     * createModel turns the renderer-indexed result into the player model and the chosen tracks.
     */
    private static ExtendedTrackSelector.ModelSelection select(ExtendedTrackSelector selector, TrackGroupArray groups) throws Throwable {
        selector.init(() -> { }, new DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).build());
        RendererCapabilities[] renderers = {handles(C.TRACK_TYPE_VIDEO), handles(C.TRACK_TYPE_AUDIO), handles(C.TRACK_TYPE_TEXT)};
        TrackSelectorResult result = selector.selectTracks(renderers, groups, new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        return selector.createModel(result);
    }

    /**
     * Uncapped, the merged video set offers both qualities, English audio is chosen and German
     * subtitles are listed. Capped at 640 by 360, only the 360-line quality remains in the model,
     * so the larger one is dropped rather than just left unselected.
     */
    @Test
    public void selectsVideoAudioAndTextAndDropsQualitiesAboveTheMaxResolution() throws Throwable {
        try (MediaServer media = new MediaServer()) {
            TrackGroupArray groups = MPDParserTest.trackGroups(MPDParserTest.loadDemoManifest(media).getPeriod(0));

            ExtendedTrackSelector.ModelSelection all = select(selector(), groups);
            assertEquals(2, all.playerModel.getVideoTracks().get(0).getQualities().size());
            assertNotNull(all.selectedVideoTrack);
            assertEquals("en", all.selectedAudioTrack.getLanguage());
            assertEquals("de", all.playerModel.getSubtitleTracks().get(0).getLanguage());

            // A fresh selector is used so the cap applies to this selection alone, over the same
            // groups.
            ExtendedTrackSelector capped = selector();
            capped.setVideoMaxResolution(640, 360);
            ExtendedTrackSelector.ModelSelection sd = select(capped, groups);
            assertEquals(1, sd.playerModel.getVideoTracks().get(0).getQualities().size());
            assertEquals(360, sd.playerModel.getVideoTracks().get(0).getQualities().get(0).getHeight());
        }
    }

    @Test
    public void resolvesAVideoOverrideFromAnEarlierModelAgainstNewTrackGroups() throws Throwable {
        try (MediaServer media = new MediaServer()) {
            TrackGroupArray groups = MPDParserTest.trackGroups(MPDParserTest.loadDemoManifest(media).getPeriod(0));
            ExtendedTrackSelector selector = selector();
            // The override is a track taken from a selection over all three groups, where the
            // video group sits at index 2.
            selector.setVideoTrackOverride(select(selector, groups).selectedVideoTrack);
            // the next selection offers the video group alone, at index 0 instead of 2
            ExtendedTrackSelector.ModelSelection next = select(selector, new TrackGroupArray(groups.get(2)));
            // The override is matched to the video group in its new place, so its original group
            // index is reported against the new array: 0, not the old 2.
            assertEquals(0, next.selectedVideoTrack.getOriginalGroupIndex());
        }
    }
}
