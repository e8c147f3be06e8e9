/*
 * Sends a Widevine key request through WidevineDrmTodayCallback to a local licence server. It
 * checks that the refusal comes back as a DrmTodayException carrying the not-authorized code and
 * the message "Unknown device". The configuration built from the server's url points the callback
 * at that server.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.player.DrmTodayServer;

/** A Widevine licence request built from a DRMtoday configuration, refused for an unknown device. */
@RunWith(RobolectricTestRunner.class)
public class WidevineDrmTodayCallbackTest {

    /**
     * fail sits inside the try, but the AssertionError it throws is not a DrmTodayException, so a
     * missing refusal still fails the test instead of being caught. The request carries two bytes
     * of data and an empty licence URL.
     */
    @Test
    public void licenceRequestOfAnUnknownDeviceIsRefused() throws Exception {
        try (DrmTodayServer licenceServer = new DrmTodayServer()) {
            DrmTodayConfiguration config = new DrmTodayConfiguration.Builder(
                    licenceServer.url(), "user-1", "session-1", "solrivan", "demo", Drm.Widevine).get();
            WidevineDrmTodayCallback callback = new WidevineDrmTodayCallback(config, null, null);
            try {
                // no licence url in the request: the DRMtoday url is built from the configuration
                callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[]{8, 1}, ""));
                fail("an unknown device must get no licence");
            } catch (DrmTodayException e) {
                assertEquals(DrmTodayException.ERROR_NOT_AUTHORIZED, e.getErrorCode());
                assertEquals("Unknown device", e.getCustomMessage());
            }
        }
    }
}
