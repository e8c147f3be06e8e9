/*
 * Hashes a string with MD5 and renders the digest bytes as lowercase two-digit hex.
 */
package util

import java.security.MessageDigest

internal fun ByteArray.toHex(): String {
    return joinToString(separator = "", transform = { byte -> "%02x".format(byte) })
}

internal fun String.toMD5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    return bytes.toHex()
}
