/*
 * Decides by range checks alone whether a hyphenated hex code, or a whole text, is emoji. A code
 * counts when its first code point falls in emojiRanges. A text counts when every non-space code
 * point lies in emojiRanges or joinerRanges.
 */
package app.sdk.core.utils.emoji

/**
 * Finds emoji by their Unicode ranges. A code is the emoji's code points in hex joined by '-',
 * e.g. "1f600" or "1f468-200d-1f469".
 */
object EmojiHelper {

    private val emojiRanges = arrayOf(
        0x1F000..0x1FAFF, 0x2600..0x27BF, 0x2300..0x23FF, 0x2B00..0x2BFF, 0x2190..0x21FF,
        0x25A0..0x25FF, 0x2900..0x297F, 0x3030..0x3030, 0x303D..0x303D, 0x3297..0x3299,
        0x00A9..0x00A9, 0x00AE..0x00AE, 0x203C..0x203C, 0x2049..0x2049, 0x2122..0x2122,
        0x2139..0x2139, 0x24C2..0x24C2
    )

    // Joiners, variation selectors, the keycap mark and tags: parts of an emoji, never one alone.
    private val joinerRanges = arrayOf(0x200D..0x200D, 0xFE00..0xFE0F, 0x20E3..0x20E3, 0xE0020..0xE007F)

    private fun Int.inAny(ranges: Array<IntRange>) = ranges.any { this in it }

    fun isEmoji(code: String): Boolean = fromCode(code) != null

    fun fromCode(code: String): EmojiInfo? {
        // Any part that is not hex aborts the whole parse, so "1f600-zz" and an empty code both
        // give null.
        val points = code.split('-').map { it.toIntOrNull(16) ?: return null }
        // Only the first point is checked against emojiRanges, so "1f468-200d-1f469" passes on
        // 0x1F468 alone.
        if (points.any { it !in 0..Character.MAX_CODE_POINT } || !points[0].inAny(emojiRanges)) return null
        return EmojiInfo(String(points.toIntArray(), 0, points.size))
    }

    /** True when the text holds at least one emoji and nothing but emoji and white space. */
    fun isEmojiOnly(text: String?): Boolean {
        // Null, empty or all-space text gives false. U+2764 followed by U+FE0F is true, and a
        // keycap sequence that starts with a digit is false.
        val points = text?.codePoints()?.toArray()?.filterNot { Character.isWhitespace(it) } ?: return false
        return points.any { it.inAny(emojiRanges) } &&
            points.all { it.inAny(emojiRanges) || it.inAny(joinerRanges) }
    }
}
