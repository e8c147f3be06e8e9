/*
 * Builds the player activity from an intent shaped like the one the app starts it with. It then
 * reads the Cast button's route selector and the shared Cast context that the screen's setup has
 * created.
 */
package com.solrivan.mobile.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.account.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player screen's Cast button looks for the app's receiver (CastOptionsProvider); no device is found, no session starts. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void playerScreenCastButtonLooksForTheAppsReceiver() {
        // The player reads the stream address and the title id from these extras. The address
        // points at the local server, though playback itself is not checked here.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), SimplePlayBackDemo2.class)
                .putExtra("INTENT_URL", Backend.SERVER.baseUrl() + "demo.mpd").putExtra("movie_id", "m1");
        SimplePlayBackDemo2 screen = Robolectric.buildActivity(SimplePlayBackDemo2.class, play).setup().get();
        MediaRouteButton cast = screen.findViewById(R.id.control_4);
        // The selector must carry the Cast control category for the default media receiver id,
        // since that category decides which routes the button offers.
        assertTrue(cast.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast(
                CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)));
        CastContext context = CastContext.getSharedInstance(screen);
        assertEquals(CastState.NO_DEVICES_AVAILABLE, context.getCastState());
        assertNull(context.getSessionManager().getCurrentCastSession());
    }
}
