/*
 * Signs in an account whose subscription the server has ended. The home screen's play button must
 * then start the renewal screen instead of the player.
 */
package com.solrivan.mobile.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.PopRenewSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionGateTest {

    @Test
    public void anUnpaidMemberIsSentToRenewInsteadOfPlaying() {
        MainActivity home = Home.open("ada@mail.test", "secret123", false);
        Backend.await(() -> !home.canPlayMovie); // shared by the screens: a member's earlier "true" lasts until the home screen reads this one
        home.findViewById(R.id.play).performClick();
        // The renewal screen is read from the intent the home screen queued, without building it.
        assertEquals(PopRenewSub.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
