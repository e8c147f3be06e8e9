/*
 * Returns a capture group from this pattern's first match in source.
 */
package util

internal fun String.getGroupValue(source: CharSequence?, index: Int): String? {
    if (source == null) return null

    val matchResult = Regex(this).find(source)
    return matchResult?.groups?.get(index)?.value
}
