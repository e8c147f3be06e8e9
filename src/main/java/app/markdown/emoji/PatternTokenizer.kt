/*
 * Splits text into MessageContent pieces at every boundary of every rule match. Each piece takes
 * the type of the rule whose match covers it exactly, or the default type otherwise.
 * setDefaultType and addRule can be chained, and blank pieces are dropped.
 */
package app.markdown.emoji

import app.chat.message.MessageContent
import app.chat.message.MessageType
import java.util.regex.Pattern

internal class PatternTokenizer
{
    private val rules: MutableList<TokenRule> = ArrayList()
    private var defaultType = MessageType.NONE

    fun setDefaultType(defaultType: MessageType): PatternTokenizer {
        this.defaultType = defaultType
        return this
    }

    fun addRule(pattern: Pattern, type: MessageType): PatternTokenizer {
        rules.add(TokenRule(pattern, type))
        return this
    }

    /**
     * Splits a string into a list of chunks,
     * indicating the beginning/end of each text segment.
     */
    fun tokenize(raw: CharSequence): List<MessageContent> {
        val matches: MutableMap<IntRange, MessageType> = LinkedHashMap()
        // Starting at 0 and adding raw.length below makes the pieces cover the whole text: "hi
        // @bob!" with a match at 3..7 gives boundaries 0, 3, 7, 8 and pieces "hi ", "@bob", "!".
        // Empty text gives no pieces.
        val startOffsets = sortedSetOf(0)
        for (rule in rules) {
            val matcher = rule.pattern.matcher(raw)
            while (matcher.find()) {
                val startOffset = matcher.start()
                val endOffset = matcher.end()
                startOffsets.add(startOffset)
                startOffsets.add(endOffset)
                matches[startOffset..endOffset] = rule.type
            }
        }

        //handle case where a normal match ended at the very end of the message
        if (startOffsets.last() != raw.length) {
            startOffsets.add(raw.length)
        }
        val tokens = startOffsets.zipWithNext().map { (left, right) ->
            val text = raw.subSequence(left, right).toString()
            // A piece cut short by the boundary of an overlapping match no longer equals any
            // range, so it falls back to the default type.
            val type = matches[left..right] ?: defaultType
            MessageContent(text, type)
        }
        // Removes whitespace-only pieces and pieces made only of backslash and 'n' characters.
        return tokens.filterNot { it.text.isBlank() }.filterNot {it.text.matches(Regex("([\\\\n]*)"))}


    }

    internal inner class TokenRule(val pattern: Pattern, val type: MessageType)
}
