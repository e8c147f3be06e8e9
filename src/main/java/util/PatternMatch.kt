/*
 * Tests text against all blocked patterns joined into one alternation regex; null never matches.
 */
package util

import patterns.getPatternItems

internal fun matchesBlockedTerm(text: String?): Boolean {
    return text?.let { message ->
        val pattern = getPatternItems().joinToString(separator = "|") { it.getPattern() }
        val regex = Regex(pattern)
        regex.containsMatchIn(message)
    } ?: false
}
