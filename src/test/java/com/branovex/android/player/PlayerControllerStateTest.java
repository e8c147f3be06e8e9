/*
 * Checks that the state a PlayerController saves after being opened from intent extras can be
 * rebuilt into a PlayerConfig for the same stream. The test opens a controller with a URL, a start
 * position, a preferred audio language and a licence-server DRM configuration. It then saves the
 * controller's state into a fresh Bundle and builds a config from that Bundle alone.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The state a player screen saves (e.g. on rotation) opens the same stream again. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerStateTest {

    /**
     * The position is in microseconds, 42_000_000 being 42 seconds. The DRM configuration must
     * come back as the same subclass for the cast and the user id check to pass.
     */
    @Test
    public void savedStateReopensTheSameStream() throws Exception {
        PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
        Bundle extras = new Bundle();
        extras.putString("INTENT_URL", "http://127.0.0.1:1/demo.mpd");
        extras.putLong("INTENT_POSITION_TO_PLAY", 42_000_000L);
        extras.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", "en");
        extras.putParcelable("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder(
                "http://127.0.0.1:1/lic", "user-1", "session-1", "solrivan", "demo", Drm.BestAvailable).get());
        controller.open(extras);

        Bundle saved = new Bundle();
        controller.saveState(saved);
        PlayerConfig restored = new PlayerConfig.Builder(saved).get();

        assertEquals("http://127.0.0.1:1/demo.mpd", restored.contentUrl);
        assertEquals(0, restored.contentType); // DASH, from the .mpd url
        assertEquals(42_000_000L, restored.positionUs);
        assertEquals("en", restored.preferredAudioLanguage);
        assertEquals("user-1", ((DrmTodayConfiguration) restored.drmConfiguration).userId);
    }
}
