/*
 * Parses DASH manifests with the SDK's MPDParser and checks the resulting periods, adaptation sets
 * and formats. loadDemoManifest fetches the demo manifest over HTTP from the media server. It is
 * shared with the track selector tests, along with trackGroups, which turns a period into the
 * track groups a player would see. The first test checks that the demo's two video adaptation sets
 * come out merged, placed after audio and text, with DRM data attached. The second parses an
 * inline manifest to check how period base URLs are resolved.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

import stubs.player.MediaServer;

/** The SDK's DASH parser over the manifest the media stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class MPDParserTest {

    /**
     * Package-private so the track selector tests load the same manifest the same way; the caller
     * owns the server and must keep it open until parsing returns.
     */
    static DashManifest loadDemoManifest(MediaServer media) throws Throwable {
        // set up by PlayerSDK.init, which clears it again when it stops at the licence gate here
        try {
            PlayerSDK.waitForInitialization();
        } catch (UnsatisfiedLinkError gate) {
            // When initialization stops with UnsatisfiedLinkError, a DefaultTrackTypeProvider is
            // put into the static field so the parser below still has one.
            PlayerSDK.TRACK_TYPE_PROVIDER = new DefaultTrackTypeProvider();
        }
        Uri uri = Uri.parse(media.url("demo.mpd"));
        // The body is read through ExoPlayer's HTTP data source, and the stream is closed by
        // try-with-resources once parse has returned.
        try (InputStream in = new DataSourceInputStream(new DefaultHttpDataSource(), new DataSpec(uri))) {
            return new MPDParser(false, true).parse(uri, in);
        }
    }

    /** One track group per adaptation set, as the DASH media period offers them. */
    static TrackGroupArray trackGroups(Period period) {
        // Groups keep the order of the adaptation sets and each group keeps the order of its
        // representations, so group index i is adaptation set i; the selector tests rely on the
        // video group being at index 2.
        TrackGroup[] groups = new TrackGroup[period.adaptationSets.size()];
        for (int i = 0; i < groups.length; i++) {
            AdaptationSet set = period.adaptationSets.get(i);
            Format[] formats = new Format[set.representations.size()];
            for (int j = 0; j < formats.length; j++) formats[j] = set.representations.get(j).format;
            groups[i] = new TrackGroup(formats);
        }
        return new TrackGroupArray(groups);
    }

    /**
     * Returns the first set of the type in period order, and fails the test instead of returning
     * null when none matches.
     */
    static AdaptationSet ofType(Period period, int type) {
        for (AdaptationSet set : period.adaptationSets) if (set.type == type) return set;
        throw new AssertionError("no adaptation set of type " + type);
    }

    /**
     * Representation 1 of the merged video set is the 1280-wide one. The data of its first DRM
     * scheme is read as a PSSH box for the Widevine system id, and the key id inside it must equal
     * the expected UUID.
     */
    @Test
    public void parsesAndMergesTheVideoAdaptationSets() throws Throwable {
        try (MediaServer media = new MediaServer()) {
            Period period = loadDemoManifest(media).getPeriod(0);
            // the two video sets become one, behind the audio and text sets
            assertEquals(3, period.adaptationSets.size());
            AdaptationSet video = period.adaptationSets.get(2);
            assertEquals(C.TRACK_TYPE_VIDEO, video.type);
            assertEquals(2, video.representations.size());
            Format v720 = video.representations.get(1).format;
            assertEquals(1280, v720.width);
            assertNotNull(v720.drmInitData);
            assertEquals(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef"),
                    DrmUtils.getKIDFromWidevineHeader(DrmUtils.extractPsshData(C.WIDEVINE_UUID, v720.drmInitData.get(0).data)));
            Format audio = ofType(period, C.TRACK_TYPE_AUDIO).representations.get(0).format;
            assertEquals("mp4a.40.2", audio.codecs);
            assertEquals(48000, audio.sampleRate);
            assertEquals("de", ofType(period, C.TRACK_TYPE_TEXT).representations.get(0).format.language);
        }
    }

    @Test
    public void aPeriodWithoutABaseUrlKeepsTheManifestBase() throws Throwable {
        // The %s is filled with nothing for the first period and with a relative BaseURL for the
        // second, giving two otherwise equal periods.
        String period = "<Period duration=\"PT10S\">%s<AdaptationSet mimeType=\"video/mp4\">"
                + "<Representation id=\"v\" bandwidth=\"1000\" width=\"640\" height=\"360\"/></AdaptationSet></Period>";
        String mpd = "<MPD type=\"static\" mediaPresentationDuration=\"PT20S\">"
                + String.format(period, "") + String.format(period, "<BaseURL>p2/</BaseURL>") + "</MPD>";
        // Parsed from a byte stream, with the manifest's location passed separately because
        // relative URLs are resolved against it.
        DashManifest manifest = new MPDParser(true, false).parse(Uri.parse("http://media.example/demo.mpd"),
                new ByteArrayInputStream(mpd.getBytes("UTF-8")));
        // With no BaseURL, a representation's base is the manifest location itself. With p2/,
        // standard relative URL resolution replaces the last path segment, giving the manifest's
        // directory followed by p2/.
        assertEquals("http://media.example/demo.mpd", manifest.getPeriod(0).adaptationSets.get(0).representations.get(0).baseUrl);
        assertEquals("http://media.example/p2/", manifest.getPeriod(1).adaptationSets.get(0).representations.get(0).baseUrl);
    }
}
