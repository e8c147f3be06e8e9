/*
 * Tests the chat-push path under Robolectric against the CHAT backend. pushedChat sets a user,
 * opens a chat and hands a Firebase RemoteMessage straight to HCFirebaseMessagingService. It then
 * waits until the notification manager holds a notification whose id is the chat id. One test
 * fills the notification's first action with a typed reply and runs HcMessageSenderService with
 * it. It expects a read request, the reply in the chat and the notification removed. The other
 * test builds SyneVikMainActivity from the content intent and waits for the agent's message in its
 * list.
 */
package com.synevik.library.core;

import static com.solrivan.mobile.TestSolrivanApplication.CHAT;
import static com.synevik.library.core.ChatCoreTest.await;
import static com.synevik.library.core.ChatCoreTest.setUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.RemoteMessage;
import com.solrivan.mobile.R;
import com.synevik.library.core.models.user.HCUser;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat push becomes the SDK's notification; a tap on it opens its chat, the reply typed into it reaches the chat. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A new chat of a customer, with the agent's push for it shown as the SDK's notification. */
    private static int pushedChat(String customer, String text) {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        HCUser user = setUser(new HCUser(customer, "Ben Viewer", "ben@example.org", null, null, null));
        // The chat's id is also the id under which its notification is looked up below.
        int chatId = CHAT.openChat(user.getServerId()).get("id").getAsInt();

        // Firebase hands the push to the app's messaging service, as the platform would
        RemoteMessage push = new RemoteMessage.Builder("solrivan@fcm.googleapis.com")
                .addData("organization", CHAT.organization()).addData("chatId", String.valueOf(chatId))
                .addData("authorName", "Ada Support").addData("text", text).build();
        // setupService creates the service, so onMessageReceived runs on it synchronously, as the
        // platform would call it.
        Robolectric.setupService(HCFirebaseMessagingService.class).onMessageReceived(push);
        await(() -> shadowOf(manager()).getNotification(chatId) != null);
        return chatId;
    }

    @Test
    public void chatPushShowsANotificationWhoseReplyReachesTheChat() {
        int chatId = pushedChat("viewer-2", "Is it playing now?");
        Notification shown = shadowOf(manager()).getNotification(chatId);
        assertEquals("Is it playing now?", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the user replies from the notification
        NotificationCompat.Action action = NotificationCompat.getAction(shown, 0);
        // getSavedIntent returns the Intent inside the PendingIntent, which Robolectric never
        // sends.
        Intent reply = shadowOf(action.getActionIntent()).getSavedIntent();
        Bundle typed = new Bundle();
        // addResultsToIntent copies the values whose keys match the action's RemoteInput result
        // keys, so the key must match the one the reply input uses.
        typed.putCharSequence("HC_EXTRA_TEXT_REPLY", "Yes, thanks");
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), reply, typed);
        // Delivers the reply intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(HcMessageSenderService.class, reply).create().startCommand(0, 1);
        await(() -> CHAT.requests.contains("PUT /new-api/customer/chat/" + chatId + "/read")
                && CHAT.messages.getOrDefault(chatId, java.util.Collections.emptyList()).toString().contains("Yes, thanks"));
        assertEquals(null, shadowOf(manager()).getNotification(chatId));
    }

    @Test
    public void aTapOnTheNotificationOpensItsChat() {
        int chatId = pushedChat("viewer-3", "Your refund is on its way");
        // The push only makes a notification. The agent's message is added to the chat so the
        // opened screen has it to show.
        CHAT.agentReply(chatId, "Your refund is on its way");
        Intent tapped = shadowOf(shadowOf(manager()).getNotification(chatId).contentIntent).getSavedIntent();
        Activity main = Robolectric.buildActivity(SyneVikMainActivity.class, tapped).setup().get();
        await(() -> main.findViewById(R.id.hc_messages_list) != null
                && ChatScreensTest.texts(main.findViewById(R.id.hc_messages_list)).contains("Your refund is on its way"));
    }
}
