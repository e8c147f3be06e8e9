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

import com.branovex.analytics.CrashReporter;
import com.branovex.analytics.Crashlog;
import com.branovex.android.drm.SharedPreferencesKeyStore;
import com.branovex.android.player.playlist.MultiControllerPlaylist;
import com.branovex.android.player.playlist.PlaylistController;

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
            for (int i = 0; i < 100 && reported.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(media.url("demo.mpd"), keys.get(Crashlog.KEY_URL));
            assertNotNull(reported.get());
        }
    }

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
            shadowOf(Looper.getMainLooper()).idle();
            PlayerConfig next = playlist.nextItem();
            assertEquals(media.url("demo.mpd?second"), next.contentUrl);
            assertEquals(next, playlist.getCurrentItem());
            assertEquals(next, changed.get());
            assertNull(playlist.nextItem());
            assertEquals(Boolean.FALSE, ended.get());
        }
    }
}
