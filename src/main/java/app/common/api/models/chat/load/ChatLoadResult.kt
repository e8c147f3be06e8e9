package app.common.api.models.chat.load

/**
 * What the chat screen loads for a link in a message (its preview): the holders show the image
 * and title, and keep all five in the message's meta.
 */
class ChatLoadResult(
    val url: String?,
    val imageUrl: String?,
    val title: String?,
    val description: String?,
    val siteName: String?
)
