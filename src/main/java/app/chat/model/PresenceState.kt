/*
 * Presence of a chat party, from online or offline to typing.
 */
package app.chat.model

internal enum class PresenceState {
    ONLINE,
    OFFLINE,
    TYPING,
    SOMEONE_TYPING
}
