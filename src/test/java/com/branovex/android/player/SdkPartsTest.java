package com.branovex.android.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.branovex.android.drm.SharedPreferencesKeyStore;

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
}
