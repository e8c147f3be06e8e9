/*
 * Shows that without its native libraries in the JVM the player SDK never finishes initialising
 * and refuses to play. First, waitForInitialization must throw UnsatisfiedLinkError. Then a
 * PlayerController opens a stream from a MediaServer with a DRM configuration, and the test idles
 * the main looper until the listener reports an error. That error must have the expected type and
 * an UnsatisfiedLinkError as its cause.
 */
package com.solrivan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.player.MediaServer;

/** The app starts the player SDK; without its native libraries the licence gate stays closed. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSdkGateTest {

    @Test
    public void appInitialisesTheSdkAndTheLicenceGateStopsPlayback() throws Throwable {
        // The cast requires the Robolectric application to be a SolrivanApplication, which the
        // test subclass is; its onCreate has already run by the time this line executes.
        SolrivanApplication app = (SolrivanApplication) RuntimeEnvironment.getApplication();
        try {
            // Only UnsatisfiedLinkError is caught here; any other throwable escapes and fails the
            // test.
            PlayerSDK.waitForInitialization();
            fail("the SDK must not initialise without its native libraries");
        } catch (UnsatisfiedLinkError expected) {
            // the native licence check could not even be loaded
        }

        try (MediaServer media = new MediaServer()) {
            PlayerController controller = new PlayerController(app);
            // Holds the latest error reported to the listener; the wait loop below ends once it is
            // set.
            AtomicReference<BranovexPlayerException> error = new AtomicReference<>();
            controller.addPlayerListener(new AbstractPlayerListener() {
                @Override
                public void onError(@NonNull BranovexPlayerException e) {
                    error.set(e);
                }
            });
            // The stream URL and the DRM configuration reach open() as Bundle extras under these
            // keys.
            Bundle extras = new Bundle();
            extras.putString("INTENT_URL", media.url("demo.mpd"));
            extras.putParcelable("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder(
                    "http://127.0.0.1:1/", "user", "session", "merchant", "demo", Drm.BestAvailable).get());
            controller.open(extras);
            // The loop waits up to 100 rounds of 20 ms, about 2 s. If no error arrives,
            // error.get() stays null and the assertions below throw NullPointerException.
            for (int i = 0; i < 100 && error.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(8, error.get().getType());
            // The cause shows the refusal comes from the missing native code rather than from
            // network or DRM setup.
            assertTrue(error.get().getCause() instanceof UnsatisfiedLinkError);
        }
    }
}
