/*
 * Exercises the chat SDK's screens end to end under Robolectric. Tests register a customer, seed
 * chats and agent messages on CHAT, open the SDK's main activity through the app's support-chat
 * button, then drive views by id or by their visible text. Views are not laid out on their own
 * here, so helpers measure and lay out a fixed 1080 by 1920 window before reading text, and
 * dialogs are searched the same way. Results are checked on screen, by flattening all TextView
 * text into lines, and in CHAT's recorded requests, messages, uploads and chats. Waiting uses
 * ChatCoreTest.await.
 */
package com.synevik.library.core;

import static com.solrivan.mobile.TestSolrivanApplication.CHAT;
import static com.synevik.library.core.ChatCoreTest.await;
import static com.synevik.library.core.ChatCoreTest.setUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.sdk.core.models.preview.ImagePreviewModel;

import com.google.gson.JsonObject;
import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.CreateAccountActivity;
import com.synevik.library.core.models.user.HCUser;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat SDK's screens, opened from the app's support-chat button, against the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Opens the chat as a user would: the create-account screen's chat button starts an intent,
     * which Robolectric records instead of launching, so the test replays that intent into a newly
     * built SyneVikMainActivity.
     */
    private static Activity openSupportChat() {
        // the app's own screens reach its backend: its stand-in starts before their clients are made
        assertNotNull(Backend.SERVER);
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        create.findViewById(R.id.chat_button).performClick();
        Intent started = shadowOf(create).getNextStartedActivity();
        return Robolectric.buildActivity(SyneVikMainActivity.class, started).setup().get();
    }

    /**
     * Depth-first walk that collects each TextView's text with a trailing newline. Framing texts
     * as lines lets a test match a whole text, so "\n1\n" matches a text that is exactly 1 but not
     * 10 or 12.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Returns the first view, in depth-first order, whose text equals the string exactly, or null
     * when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    /** The latest dialog's item with that text, once the dialog is laid out. */
    private static View dialogItem(String text) {
        // Uses whichever dialog opened most recently, so call it right after the action that opens
        // the dialog. The tree is laid out again on each poll until an item with the text exists.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        await(() -> {
            layout(root);
            return withText(root, text) != null;
        });
        // The text usually sits on a child view, so the click goes to the nearest ancestor with a
        // listener.
        return clickable(withText(root, text));
    }

    /**
     * Forces a measure and layout at a fixed 1080 by 1920 size. RecyclerView creates its item
     * views during layout, so without this pass their text would not be found.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String screen(Activity activity) {
        layout(activity);
        return texts(activity.getWindow().getDecorView());
    }

    /** A customer with a chat the agent has answered, opened from the chats list; gives the chat's id. */
    private static int openCustomersChat(AtomicReference<Activity> main, String customer, String reply) {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        HCUser user = setUser(new HCUser(customer, "Cy Viewer", customer + "@example.org", null, null, null));
        int chatId = CHAT.openChat(user.getServerId()).get("id").getAsInt();
        CHAT.agentReply(chatId, reply);
        main.set(openSupportChat());
        await(() -> screen(main.get()).contains(reply));
        ((RecyclerView) main.get().findViewById(R.id.hc_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> main.get().findViewById(R.id.hc_messages_list) != null && texts(main.get().findViewById(R.id.hc_messages_list)).contains(reply));
        await(() -> CHAT.listening(user.getServerId()));
        return chatId;
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    @Test
    public void anAttachedFileIsUploadedAndSentThenTheAgentsImageOpensInThePreviewer() throws Exception {
        AtomicReference<Activity> opened = new AtomicReference<>();
        int chatId = openCustomersChat(opened, "viewer-4", "Please send the receipt");
        Activity main = opened.get();
        // The file is written into the activity's cache dir, so the file Uri returned below points
        // at real content to upload.
        File receipt = new File(main.getCacheDir(), "receipt.txt");
        Files.write(receipt.toPath(), "paid 9.99".getBytes(StandardCharsets.UTF_8));

        main.findViewById(R.id.hc_attach_button).performClick();
        dialogItem("Attach file").performClick();
        // Choosing the attach item starts a get-content activity for result. Robolectric records
        // it, and the test answers with RESULT_OK and the file's Uri, as a picker would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));

        // The sent message appears on CHAT with a file object only once both the upload and the
        // send have finished.
        await(() -> CHAT.messages.get(chatId).stream().anyMatch(m -> m.has("file")));
        JsonObject file = CHAT.messages.get(chatId).stream().filter(m -> m.has("file")).findFirst().get().getAsJsonObject("file");
        assertEquals("receipt.txt", file.get("original_filename").getAsString());
        // cdn_name is a URL; dropping everything up to "/files/" leaves the key CHAT stores the
        // uploaded bytes under.
        String stored = file.get("cdn_name").getAsString().replaceAll(".*/files/", "");
        assertEquals("paid 9.99", new String(CHAT.uploads.get(stored), StandardCharsets.UTF_8));
        await(() -> texts(main.findViewById(R.id.hc_messages_list)).contains("receipt.txt"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG encoded with ImageIO gives the agent a real image to send.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = CHAT.agentImage(chatId, "screenshot.png", png.toByteArray()).getAsJsonObject("file").get("cdn_name").getAsString();
        // Layout is forced on each poll so the image message's row and its image view get created.
        await(() -> {
            layout(main);
            return main.findViewById(R.id.hc_messages_list).findViewById(R.id.hc_hc_image) != null;
        });
        clickable(main.findViewById(R.id.hc_messages_list).findViewById(R.id.hc_hc_image)).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(HCImagePreviewerActivity.class.getName(), preview.getComponent().getClassName());
        // The previewer receives the image URL inside a serializable ImagePreviewModel extra named
        // "image_preview_model".
        assertEquals(url, ((ImagePreviewModel) preview.getSerializableExtra("image_preview_model")).getImageUrl());
        Activity previewer = Robolectric.buildActivity(HCImagePreviewerActivity.class, preview).setup().get();
        // The drawable being set, together with a GET for the URL's path on CHAT, shows the image
        // was actually downloaded.
        await(() -> ((ImageView) previewer.findViewById(R.id.hc_photoView)).getDrawable() != null);
        // The regex strips the scheme and host, since CHAT records requests by path.
        assertTrue(CHAT.requests.contains("GET " + url.replaceAll("^http://[^/]*", "")));
    }

    @Test
    public void aLongPressOnAMessageOpensItsMenuWhoseCopyPutsTheTextOnTheClipboard() {
        AtomicReference<Activity> opened = new AtomicReference<>();
        openCustomersChat(opened, "viewer-5", "Your voucher is SOL-4711");
        Activity main = opened.get();
        // A long press on the message text opens its menu as a dialog; Share is only checked to
        // exist, and Copy is clicked.
        withText(main.findViewById(R.id.hc_messages_list), "Your voucher is SOL-4711").performLongClick();
        assertNotNull(dialogItem("Share"));
        dialogItem("Copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Your voucher is SOL-4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void chatsListShowsTheCustomersChatWithItsUnreadReplyAndOpensIt() {
        // Unlike openCustomersChat, this test connects before the screen opens, so the screen
        // first shows a chat that already has a reply.
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        HCUser user = setUser(new HCUser("viewer-2", "Ben Viewer", "ben@example.org", null, null, null));
        int chatId = CHAT.openChat(user.getServerId()).get("id").getAsInt();
        CHAT.agentReply(chatId, "Your plan renews tomorrow");
        // connect restores the stored customer's session, sockets included
        SyneVik.connect(null);
        // The screen opens only after CHAT reports the customer listening, so the later reply can
        // arrive over the socket.
        await(() -> CHAT.listening(user.getServerId()));

        Activity main = openSupportChat();
        await(() -> screen(main).contains("Your plan renews tomorrow"));
        // "\n1\n" picks out a text that is exactly 1 for the single agent reply; on failure the
        // message is the whole screen.
        assertTrue(screen(main), screen(main).contains("\n1\n"));
        // a second reply reaches the shown list over the socket, with no new request for the list
        int requests = CHAT.requests.size();
        CHAT.agentReply(chatId, "Anything else?");
        // The count must reach 2 from socket events alone; advancing the looper clock on each poll
        // lets the gathered updates apply before the screen is read.
        await(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS); // updates gather for 500 ms
            return screen(main).contains("Anything else?") && screen(main).contains("\n2\n");
        });
        // Only requests made after the second reply are checked, so the list's initial load does
        // not count.
        assertTrue(CHAT.requests.subList(requests, CHAT.requests.size()).toString(),
                !CHAT.requests.subList(requests, CHAT.requests.size()).contains("GET /new-api/customer/chat"));

        RecyclerView list = main.findViewById(R.id.hc_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening the chat marks it read on the server with a PUT to its read route.
        await(() -> CHAT.requests.contains("PUT /new-api/customer/chat/" + chatId + "/read"));
        await(() -> main.findViewById(R.id.hc_messages_list) != null
                && texts(main.findViewById(R.id.hc_messages_list)).contains("Your plan renews tomorrow"));
        // the chat covers the list; back on the list, it shows the chat read
        assertTrue(screen(main), !screen(main).contains("New chat"));
        // Back returns to the list, which must still show the last reply but no longer a count of
        // 2.
        main.onBackPressed();
        await(() -> screen(main).contains("Anything else?") && !screen(main).contains("\n2\n"));
    }

    @Test
    public void preChatFormNamesAnEmptyRequiredFieldThenStartsTheChatAndTheAgentAnswers() {
        Activity main = openSupportChat();
        // Tapping the card opens the pre-chat form, recognised here by its Continue button.
        main.findViewById(R.id.hc_card_view).performClick();
        await(() -> screen(main).contains("Continue"));

        // Submitting with the name empty shows a toast with a custom view, whose message is read
        // from its hc_emojiText view.
        withText(main.getWindow().getDecorView(), "Continue").performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.hc_emojiText);
        assertEquals("Name is required", toast.getText().toString());

        // findViewById returns the first hc_text inside the form's list, which the test treats as
        // the name field.
        EditText name = (EditText) main.findViewById(R.id.hc_recycler).findViewById(R.id.hc_text);
        name.setText("Ada Viewer");
        // the GDPR consent is asked for: checked with a tap on its box
        main.findViewById(R.id.hc_row_icon).performClick();
        // the department picker opens once the departments have loaded
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        await(() -> {
            clickable(withText(main.getWindow().getDecorView(), "Department")).performClick();
            return ShadowDialog.getLatestDialog() != before;
        });
        // The chosen department is checked below on the server, as department id 2.
        dialogItem("Billing").performClick();
        withText(main.getWindow().getDecorView(), "Continue").performClick();
        // The message input being shown means the form has given way to the chat.
        await(() -> main.findViewById(R.id.hc_message_input).isShown());

        EditText input = main.findViewById(R.id.hc_message_input);
        input.setText("My download stopped");
        main.findViewById(R.id.hc_send_button).performClick();
        // The test does not know the new chat's id, so the chat is found on CHAT by its last
        // message; the same filter then reads it.
        await(() -> CHAT.chats.values().stream().anyMatch(c -> c.has("lastMessage")
                && c.getAsJsonObject("lastMessage").get("text").getAsString().equals("My download stopped")));
        JsonObject chat = CHAT.chats.values().stream().filter(c -> c.has("lastMessage")
                && c.getAsJsonObject("lastMessage").get("text").getAsString().equals("My download stopped")).findFirst().get();
        // The name typed into the form must be stored on the chat's customer.
        assertEquals("Ada Viewer", CHAT.customers.get(chat.getAsJsonObject("customer").get("id").getAsInt()).get("name").getAsString());
        assertEquals(2, chat.getAsJsonObject("department").get("id").getAsInt());

        // The test waits for the socket before the agent replies, so the reply is pushed to the
        // open screen.
        await(() -> CHAT.listening(chat.getAsJsonObject("customer").get("id").getAsInt()));
        CHAT.agentReply(chat.get("id").getAsInt(), "Try downloading it again");
        await(() -> screen(main).contains("Try downloading it again"));
    }

    @Test
    public void aMessageTheServerFailsIsSentAgainAfterAPauseNotAtOnce() throws InterruptedException {
        AtomicReference<Activity> opened = new AtomicReference<>();
        int chatId = openCustomersChat(opened, "viewer-8", "Ask away");
        Activity main = opened.get();
        // The recorded request has the chat id filled in, while the failing entry below names the
        // route with its {id} pattern.
        String send = "POST /new-api/customer/chat/" + chatId + "/messages";
        // Sends to this route fail while the pattern is in CHAT.failing; the finally removes it
        // even when an assertion fails.
        CHAT.failing.add("POST new-api/customer/chat/{id}/messages");
        try {
            ((EditText) main.findViewById(R.id.hc_message_input)).setText("Is it down?");
            main.findViewById(R.id.hc_send_button).performClick();
            await(() -> CHAT.requests.contains(send));
            // After a real 500 ms wait exactly one send may be recorded, so the failed message
            // must not be retried at once.
            long end = System.currentTimeMillis() + 500;
            await(() -> System.currentTimeMillis() > end);
            assertEquals(1, CHAT.requests.stream().filter(send::equals).count());
        } finally {
            CHAT.failing.remove("POST new-api/customer/chat/{id}/messages");
        }
        // Advancing the looper clock by 3 seconds lets the delayed retry run against the now
        // working route. String.valueOf turns a message with no text into "null" instead of
        // failing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> CHAT.messages.get(chatId).stream().anyMatch(m -> String.valueOf(m.get("text")).contains("Is it down?")));
    }

    @Test
    public void theAgentsTypingShowsInTheChatUntilTheyStop() throws InterruptedException {
        AtomicReference<Activity> opened = new AtomicReference<>();
        int chatId = openCustomersChat(opened, "viewer-6", "One moment");
        TextView info = opened.get().findViewById(R.id.hc_toolbar).findViewById(R.id.hc_toolbar_subtitle);
        // agentTyping is sent again on every poll until the toolbar subtitle is shown and reports
        // the agent typing.
        await(() -> CHAT.agentTyping(chatId, "Ada Support") && info.isShown() && info.getText().toString().contains("Ada is typing"));
        // A 200 ms real sleep, then 3 seconds of looper time with no further typing events, must
        // clear the indicator from the screen.
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!screen(opened.get()).contains("is typing"));
    }

    @Test
    public void aLinksPreviewShowsTheTitleOfItsPage() {
        // the stand-in serves the link's page, as the HTTP proxy of this machine
        String server = System.getProperty("synevik.server");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.substring(server.lastIndexOf(':') + 1));
        try {
            AtomicReference<Activity> opened = new AtomicReference<>();
            openCustomersChat(opened, "viewer-7", "http://vimeo.com/76979871");
            Activity main = opened.get();
            // The preview title appears once the page has been fetched; layout is forced so the
            // message row exists.
            await(() -> {
                layout(main);
                return texts(main.findViewById(R.id.hc_messages_list)).contains("Solrivan: the making of");
            });
            // its menu copies and opens the link
            clickable(withText(main.findViewById(R.id.hc_messages_list), "Solrivan: the making of")).performLongClick();
            dialogItem("Copy link").performClick();
            ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("http://vimeo.com/76979871", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // A second long press opens the menu again to reach its Open link item.
            clickable(withText(main.findViewById(R.id.hc_messages_list), "Solrivan: the making of")).performLongClick();
            dialogItem("Open link").performClick();
            // Open link starts an activity whose data is the link itself.
            assertEquals("http://vimeo.com/76979871", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            // Clearing the proxy properties keeps later HTTP requests in this JVM from being sent
            // through CHAT.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
