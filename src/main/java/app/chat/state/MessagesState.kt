/*
 * Wraps one or more chat messages; SingleMessage and MessageItem always hold exactly one.
 */
package app.chat.state

import app.chat.message.ChatMessage

sealed class MessagesState(val messages: List<ChatMessage>) {

    class SingleMessage(message: ChatMessage): MessagesState(listOf(message))
    class MessageList(messages: List<ChatMessage>): MessagesState(messages)
    class MessageItem(message: ChatMessage): MessagesState(listOf(message))

    /**
     * Throws NoSuchElementException when a MessageList was built from an empty list.
     */
    val firstMessage get() = messages.first()
}
