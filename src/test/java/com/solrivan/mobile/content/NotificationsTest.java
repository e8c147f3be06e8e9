/*
 * Queues a notification on the server before sign-in and checks that the home screen shows its
 * badge card. It then pushes another notification until it arrives over the socket as a toast.
 * Finally it checks the first row of the notification list.
 */
package com.solrivan.mobile.content;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void newNotificationsShowTheBadgeListAndArriveOverTheSocket() {
        SERVER.pushNotification("Tonight", "Lagos Nights is streaming");
        MainActivity home = Home.open("ada@mail.test", "secret123", true);
        Backend.await(() -> home.findViewById(R.id.notification_card).getVisibility() == View.VISIBLE);

        // pushed until this home's socket.io client, which connects in the background, has heard it
        int[] tries = {0};
        // The counter pushes on the first poll and again every 25 polls, since pushes sent before
        // the client connects go unheard. The toast check runs first, so a delivered push ends the
        // loop.
        Backend.await(() -> {
            if (String.valueOf(ShadowToast.getTextOfLatestToast()).contains("River Town 2 is out")) return true;
            if (tries[0]++ % 25 == 0) SERVER.pushNotification("New", "River Town 2 is out");
            return false;
        });

        home.findViewById(R.id.notification1).performClick();
        Notification list = Backend.next(home, Notification.class);
        assertEquals("New season", ((TextView) Home.row(list.findViewById(R.id.rec_notif), 0).findViewById(R.id.notif_head)).getText().toString());
    }
}
