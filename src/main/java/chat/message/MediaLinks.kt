/*
 * Passes non-null raw messages to MessageClassifier.extractLinks; null gives null.
 */
package chat.message

object MediaLinks {
fun extractLinks(rawMessage: String?, role: String) =
    rawMessage?.let {
        MessageClassifier.extractLinks(rawMessage, role)
    }
}
