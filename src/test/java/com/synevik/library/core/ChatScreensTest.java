package com.synevik.library.core;

import static com.solrivan.mobile.TestSolrivanApplication.CHAT;
import static com.synevik.library.core.ChatCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.CreateAccountActivity;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The chat SDK's screens, opened from the app's support-chat button, against the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    private Activity openSupportChat() {
        Backend.SERVER.hashCode();
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        create.findViewById(R.id.chat_button).performClick();
        Intent started = shadowOf(create).getNextStartedActivity();
        return Robolectric.buildActivity(SyneVikMainActivity.class, started).setup().get();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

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
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String screen(Activity activity) {
        layout(activity);
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void chatsListShowsTheCustomersChatWithItsUnreadReplyAndOpensIt() {
        Activity main = openSupportChat();
        int customer = SyneVik.getUser().getServerId();
        int chatId = CHAT.openChat(customer).get("id").getAsInt();
        CHAT.agentReply(chatId, "Your plan renews tomorrow");
        main.recreate();
        await(() -> screen(main).contains("Your plan renews tomorrow"));
        assertTrue(screen(main), screen(main).contains("1\n"));

        RecyclerView list = main.findViewById(R.id.hc_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> main.findViewById(R.id.hc_messages_list) != null && screen(main).contains("Your plan renews tomorrow"));
        await(() -> CHAT.requests.contains("PUT /new-api/customer/chat/" + chatId + "/read"));
    }

    @Test
    public void preChatFormNamesAnEmptyRequiredFieldThenStartsTheChatAndTheAgentAnswers() {
        Activity main = openSupportChat();
        main.findViewById(R.id.hc_card_view).performClick();
        await(() -> screen(main).contains("Continue"));

        withText(main.getWindow().getDecorView(), "Continue").performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.hc_emojiText);
        assertEquals("Name is required", toast.getText().toString());

        EditText name = (EditText) main.findViewById(R.id.hc_recycler).findViewById(R.id.hc_text);
        name.setText("Ada Viewer");
        // the GDPR consent is asked for: checked with a tap on its box
        main.findViewById(R.id.hc_row_icon).performClick();
        withText(main.getWindow().getDecorView(), "Continue").performClick();
        await(() -> main.findViewById(R.id.hc_message_input).isShown());

        EditText input = main.findViewById(R.id.hc_message_input);
        input.setText("My download stopped");
        main.findViewById(R.id.hc_send_button).performClick();
        await(() -> CHAT.chats.values().stream().anyMatch(c -> c.has("lastMessage")
                && c.getAsJsonObject("lastMessage").get("text").getAsString().equals("My download stopped")));
        JsonObject chat = CHAT.chats.values().stream().filter(c -> c.has("lastMessage")
                && c.getAsJsonObject("lastMessage").get("text").getAsString().equals("My download stopped")).findFirst().get();
        assertEquals("Ada Viewer", CHAT.customers.get(chat.getAsJsonObject("customer").get("id").getAsInt()).get("name").getAsString());

        CHAT.agentReply(chat.get("id").getAsInt(), "Try downloading it again");
        await(() -> screen(main).contains("Try downloading it again"));
    }
}
