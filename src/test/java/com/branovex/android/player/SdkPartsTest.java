/*
 * Exercises several SDK components one by one through their public calls under Robolectric. They
 * are the shared-preferences DRM key store, the buffer-driven load control, crash log reporting,
 * the playlist controller, the TTML subtitle path into the web subtitle view and the debug overlay
 * chart. Tests that depend on work posted to the main thread drive it by idling the main looper,
 * in polling loops bounded by a round count, so a failure ends in an assertion instead of a hang.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branovex.analytics.CrashReporter;
import com.branovex.analytics.Crashlog;
import com.branovex.android.drm.SharedPreferencesKeyStore;
import com.branovex.android.player.playlist.MultiControllerPlaylist;
import com.branovex.android.player.playlist.PlaylistController;
import com.branovex.android.PlayerSDK;
import com.branovex.sdk.debug.DebugPlugin;
import com.branovex.sdk.debug.view.PlayerMetricChart;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.MimeTypes;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.player.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parts of the player SDK reached through its own calls, with the licence gate closed. */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

    /**
     * A stored key set comes back with its id bytes and validity time. delete returns true only
     * while the entry exists, so a second delete of the same id gives false, and get then returns
     * null.
     */
    @Test
    public void keyStoreReturnsStoredKeySetAndForgetsDeleted() {
        SharedPreferencesKeyStore store = new SharedPreferencesKeyStore(RuntimeEnvironment.getApplication());
        store.add("movie-1", new DrmKeyStorage(new byte[]{1, 2, 3}, 5L, 9000L, 1L, 2L, (byte) 1));
        DrmKeyStorage back = store.get("movie-1");
        assertArrayEquals(new byte[]{1, 2, 3}, back.keySetId);
        assertEquals(9000L, back.keyValidUntilMs);
        assertEquals(1, store.getAll().size());
        assertTrue(store.delete("movie-1"));
        assertFalse(store.delete("movie-1"));
        assertNull(store.get("movie-1"));
    }

    /**
     * LoadControl durations are in microseconds while the configuration is in milliseconds.
     * 3_000_000 µs is 3000 ms: enough for the 2500 ms start threshold, not enough for the 5000 ms
     * threshold when the rebuffering flag is true. Loading continues at 5 s buffered, under the 10
     * s low mark, and stops at 31 s, above the 30 s high mark.
     */
    @Test
    public void loadControlFollowsConfiguredBuffer() {
        BufferConfiguration config = new BufferConfiguration.Builder().get();
        config.lowMediaTimeMs = 10_000;
        config.highMediaTimeMs = 30_000;
        config.minPlaybackStartMs = 2_500;
        config.minRebufferStartMs = 5_000;
        config.prioritizeTimeOverSizeThresholds = true;
        BranovexLoadControl control = new BranovexLoadControl(config);
        assertTrue(control.shouldStartPlayback(3_000_000, 1f, false, 0));
        assertFalse(control.shouldStartPlayback(3_000_000, 1f, true, 0));
        assertTrue(control.shouldContinueLoading(0, 5_000_000, 1f));
        assertFalse(control.shouldContinueLoading(0, 31_000_000, 1f));
    }

    /**
     * The reporter records set calls in a map and keeps the last reported throwable. Opening a
     * controller is expected to set the played URL key, and the closed licence gate to lead to a
     * report.
     */
    @Test
    public void crashLogGetsThePlayedUrlAndTheGateError() throws Throwable {
        Map<String, String> keys = new HashMap<>();
        AtomicReference<Throwable> reported = new AtomicReference<>();
        Crashlog.addReporter(new CrashReporter() {
            @Override public void report(Throwable e) { reported.set(e); }
            @Override public void log(String tag, String message) { }
            @Override public void set(String key, String value) { keys.put(key, value); }
            @Override public void set(String key, int value) { }
            @Override public void set(String key, double value) { }
            @Override public void set(String key, boolean value) { }
        });
        try (MediaServer media = new MediaServer()) {
            Bundle extras = new Bundle();
            extras.putString("INTENT_URL", media.url("demo.mpd"));
            new PlayerController(RuntimeEnvironment.getApplication()).open(extras);
            // Polls for at most 100 rounds of 20 ms, about 2 seconds, idling the main looper each
            // round so work the controller posted there gets to run.
            for (int i = 0; i < 100 && reported.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(media.url("demo.mpd"), keys.get(Crashlog.KEY_URL));
            assertNotNull(reported.get());
        }
    }

    /**
     * nextItem moves from the first item to the second, makes it current and reports the change
     * with the new config. A further nextItem past the last item returns null and reports the end
     * with looping false.
     */
    @Test
    public void playlistMovesToTheNextItemAndReportsItsEnd() throws Throwable {
        AtomicReference<PlayerConfig> changed = new AtomicReference<>();
        AtomicReference<Boolean> ended = new AtomicReference<>();
        try (MediaServer media = new MediaServer()) {
            Bundle first = new Bundle(), second = new Bundle();
            first.putString("INTENT_URL", media.url("demo.mpd"));
            second.putString("INTENT_URL", media.url("demo.mpd?second"));
            PlaylistController playlist = new PlaylistController(RuntimeEnvironment.getApplication(),
                    new MultiControllerPlaylist.AbstractPlaylistListener() {
                        @Override public void onItemChange(PlayerConfig c, PlayerController o, PlayerController n) { changed.set(c); }
                        @Override public void onPlaylistEndReached(boolean looping) { ended.set(looping); }
                    });
            playlist.open(first, second);
            // Runs what open posted to the main thread before the playlist is advanced.
            shadowOf(Looper.getMainLooper()).idle();
            PlayerConfig next = playlist.nextItem();
            assertEquals(media.url("demo.mpd?second"), next.contentUrl);
            assertEquals(next, playlist.getCurrentItem());
            assertEquals(next, changed.get());
            assertNull(playlist.nextItem());
            assertEquals(Boolean.FALSE, ended.get());
        }
    }

    /**
     * The cue spans 1 s to 3 s, so rendering at 2_000_000 µs, 2 s, falls inside it. Each pass
     * renders, waits, idles the main looper so the view update runs, then decodes the WebView's
     * last loaded data from Base64 to HTML. The loop stops once the cue text appears or after 100
     * passes.
     */
    @Test
    public void ttmlSubtitleCuesReachThePlayersSubtitleView() throws Exception {
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        SubtitleView subtitles = (SubtitleView) view.getComponentView(DefaultPlayerPlugin.EXO_SUBTITLE_VIEW_ID);
        // the web output hands the cues to its WebView (its second child) as HTML
        subtitles.setViewType(SubtitleView.VIEW_TYPE_WEB);
        WebView web = (WebView) ((ViewGroup) subtitles.getChildAt(0)).getChildAt(1);
        BaseRenderer renderer = new BasePlayerModelBuilder()
                .createRenderer(view.getPlayerController(), null, TrackRendererPlugin.Type.Subtitle).renderer;
        Format ttml = new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_TTML).build();
        byte[] file = ("<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"00:00:03.000\">Abendnachrichten</p></div></body></tt>")
                .getBytes(StandardCharsets.UTF_8);

        // Enabled with the one-sample stream at start position 0 and offset 0; the stream hands
        // over the format first, then the whole file as one sample.
        renderer.enable(RendererConfiguration.DEFAULT, new Format[]{ttml}, oneSample(ttml, file), 0, false, true, 0, 0);
        renderer.start();
        String html = "";
        for (int i = 0; i < 100 && !html.contains("Abendnachrichten"); i++) {
            renderer.render(2_000_000, SystemClock.elapsedRealtime() * 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(web).getLastLoadData() != null) {
                html = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
            }
        }
        // Stopped and disabled before the assertion, so the renderer is released whether or not
        // the cue text was found.
        renderer.stop();
        renderer.disable();
        assertTrue(html, html.contains("Abendnachrichten"));
    }

    /**
     * 500 ms of emulated main-looper time leaves several buffer samples due, so the first data set
     * of the metric chart must hold at least one entry.
     */
    @Test
    public void debugOverlayChartsTheBufferFromItsFirstRenderPasses() {
        // the SDK keeps its plugins for the process, so the players of later tests carry the overlay too
        PlayerSDK.register(new DebugPlugin.Builder().debugOverlay(true).get());
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        ViewGroup charts = (ViewGroup) view.getPlayerController().getComponentView(DebugPlugin.DEBUG_OVERLAY_ID);

        // a render pass every 33 ms, a buffer sample every 100 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        PlayerMetricChart metrics = charts.findViewById(com.branovex.sdk.debug.R.id.metricPlot);
        assertTrue(metrics.getData().getDataSets().get(0).getEntryCount() > 0);
    }

    /** A text track of one sample, the whole file at 0 s, then its end. */
    private static SampleStream oneSample(Format format, byte[] data) {
        // reads counts calls: the first reports the format, the second fills the buffer with all
        // the data at time 0 as a key frame, and every later call reports end of stream. isReady
        // is always true and skipData skips nothing, so the renderer gets the data only through
        // readData.
        return new SampleStream() {
            private int reads;
            @Override public boolean isReady() { return true; }
            @Override public void maybeThrowError() { }
            @Override public int skipData(long positionUs) { return 0; }
            @Override public int readData(FormatHolder holder, DecoderInputBuffer buffer, int flags) {
                if (reads++ == 0) {
                    holder.format = format;
                    return C.RESULT_FORMAT_READ;
                }
                if (reads == 2) {
                    // Grows the buffer to the file length first, so the whole file fits in one
                    // put.
                    buffer.ensureSpaceForWrite(data.length);
                    buffer.data.put(data);
                    buffer.timeUs = 0;
                    buffer.setFlags(C.BUFFER_FLAG_KEY_FRAME);
                } else {
                    buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
                }
                return C.RESULT_BUFFER_READ;
            }
        };
    }
}
