/*
 * Both tests share one route from home to details to the next screen and differ only in whether
 * the account is paid. An unpaid account ends at the renewal screen. A paid one hands its intent
 * to a player activity whose stream comes from a local media server.
 */
package com.solrivan.mobile.content;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.PopRenewSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.player.MediaServer;

/** The details screen's play button: the subscription gate, then the player screen up to the SDK's licence gate. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /** Opens the first trending title's details and taps play until the screen, once it knows the member, starts another. */
    private static Intent play(boolean paid) {
        MainActivity home = Home.open("ada@mail.test", "secret123", paid);
        Home.row(Home.row(home.findViewById(R.id.trending), 0).findViewById(R.id.movies), 0).performClick();
        // Lets the main looper run the tap's work, so the details view and its play button are in
        // place before the lookup.
        ShadowLooper.idleMainLooper();
        View play = home.findViewById(R.id.play_btn);
        // The button is tapped again on every poll until a start is queued. The peek leaves the
        // intent in place for the get below, which removes it.
        Backend.await(() -> {
            play.performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void anUnpaidMemberIsSentToRenew() {
        assertEquals(PopRenewSub.class.getName(), play(false).getComponent().getClassName());
    }

    @Test
    public void aMemberPlaysTheTitleUpToTheLicenceGate() throws Exception {
        try (MediaServer media = new MediaServer()) {
            // Points title m1's stream at the media server, so the intent must carry that same
            // url.
            SERVER.setStream("m1", media.url("demo.mpd"));
            Intent intent = play(true);
            assertEquals(media.url("demo.mpd"), intent.getStringExtra("INTENT_URL"));
            SimplePlayBackDemo2 player = Robolectric.buildActivity(SimplePlayBackDemo2.class, intent).setup().get();
            // the SDK's licence error reaches the screen's progress bar, which stops showing loading
            Backend.await(() -> player.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        }
    }
}
