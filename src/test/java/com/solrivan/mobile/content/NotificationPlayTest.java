/*
 * Signs in a paid account and waits until the home screen allows playback. It then opens the
 * notification list and taps the first entry, which must start the player on the title's stream
 * from the server.
 */
package com.solrivan.mobile.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationPlayTest {

    @Test
    public void aMemberPlaysTheTitleANotificationAnnounces() {
        MainActivity home = Home.open("ada@mail.test", "secret123", true);
        // Waits for the flag the home screen sets from the account's subscription, so the tap
        // below is judged with that flag in place.
        Backend.await(() -> home.canPlayMovie);
        home.findViewById(R.id.notification1).performClick();
        Notification list = Backend.next(home, Notification.class);
        Home.row(list.findViewById(R.id.rec_notif), 0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(SimplePlayBackDemo2.class.getName(), play.getComponent().getClassName());
        assertEquals(Backend.SERVER.baseUrl() + "media/demo.mpd", play.getStringExtra("INTENT_URL"));
    }
}
