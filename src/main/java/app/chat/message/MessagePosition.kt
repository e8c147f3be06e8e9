/*
 * A plain enum with no values or methods; ordinals follow the declared order.
 */
package app.chat.message

/** Where a bubble stands in a run of messages from one sender; NONE until the list places it. */
enum class MessagePosition {
    NONE, SINGLE, FIRST, MIDDLE, LAST
}
