/*
 * Lists the screen states of a chat, mostly single objects; only CodeState and MessageState carry
 * data, an integer code or a text.
 */
package app.chat.state

sealed class ChatEvent {
    object IdleState : ChatEvent()
    object EmptyState : ChatEvent()
    object RefreshingState : ChatEvent()
    object PagingState : ChatEvent()
    object OfflineState : ChatEvent()
    object ReadyState : ChatEvent()
    object SendingState : ChatEvent()
    object SentState : ChatEvent()

    class CodeState(val value: Int): ChatEvent()

    class MessageState(val message: String): ChatEvent()

    object ClosedState : ChatEvent()
}
