/*
 * Checks how ChatMessage reads an agent message parsed by the SDK's Gson deserializers. It checks
 * the type the message gets, how its text splits into content parts, the preview url, the
 * createdAt conversion, and that merging a server copy keeps the local outbound flag.
 */
package chat.message;

import static org.junit.Assert.assertEquals;

import app.chat.message.ChatMessage;
import app.chat.message.MessageContent;
import app.chat.message.MessageType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synevik.library.repository.models.remote.messages.NMessage;
import com.synevik.library.repository.models.time.TimeData;
import com.synevik.library.repository.remote.deserializers.NMessageItemDeserializer;
import com.synevik.library.repository.remote.deserializers.TimeDataDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** An agent's message as the chat history carries it, typed and split into parts for the chat. */
public class MessageClassifierTest {

    /** The SDK's Gson setup for messages (AppModules registers the same two deserializers). */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(TimeData.class, new TimeDataDeserializer())
            .registerTypeAdapter(NMessage.class, new NMessageItemDeserializer())
            .create();

    /**
     * The text is spliced into the JSON unescaped, so test texts must not contain quotes or
     * backslashes. createdAt is in seconds.
     */
    private static ChatMessage agentMessage(String text) {
        String json = "{\"id\":7,\"cid\":\"c7\",\"from\":\"agent\",\"type\":\"message\","
                + "\"createdAt\":\"1700000000\",\"text\":\"" + text + "\"}";
        return new ChatMessage(GSON.fromJson(json, NMessage.class));
    }

    /**
     * Renders each part as "SOURCE text" so a whole split can be compared with one list.
     */
    private static List<String> parts(ChatMessage message) {
        List<String> parts = new ArrayList<>();
        for (MessageContent part : message.getContents()) parts.add(part.getSource() + " " + part.getText());
        return parts;
    }

    @Test
    public void textWithAnImageLinkMakesTextWithPartsAndTheImagesPreview() {
        ChatMessage message = agentMessage("Look https://cdn.example.org/pic.png");

        assertEquals(MessageType.TEXT_AGENT, message.getSource());
        assertEquals("https://cdn.example.org/pic.png", message.getPreviewUrl());
        // The text before the link stays a text part, trailing space included, and the link
        // becomes its own image part.
        assertEquals(List.of("TEXT_AGENT Look ", "IMAGE_AGENT https://cdn.example.org/pic.png"), parts(message));
        // Seconds become milliseconds: 1700000000 × 1000 = 1700000000000.
        assertEquals(1700000000000L, message.getCreatedAt());
    }

    @Test
    public void videoHostLinkMakesAUrlPreview() {
        ChatMessage message = agentMessage("https://youtu.be/dQw4w9WgXcQ");

        // A message that is only a video-host link is typed as video and keeps a single part.
        assertEquals(MessageType.VIDEO_AGENT, message.getSource());
        assertEquals(List.of("VIDEO_AGENT https://youtu.be/dQw4w9WgXcQ"), parts(message));
    }

    @Test
    public void aServerUpdateMergedIntoAnOutgoingMessageKeepsItOutbound() {
        ChatMessage sent = agentMessage("On my way");
        sent.setFromOutbound(true);
        // The merge takes the server copy's text but must keep the outbound flag that only the
        // local copy had.
        ChatMessage merged = sent.mergedWith(agentMessage("On my way!"));
        assertEquals("On my way!", merged.getText());
        assertEquals(true, merged.getFromOutbound());
    }
}
