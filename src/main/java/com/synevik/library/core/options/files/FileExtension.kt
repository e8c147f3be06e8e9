/*
 * Pairs a display title with one or more extension strings, and is Serializable. Equality and
 * hashing compare the array contents rather than array identity.
 */
package com.synevik.library.core.options.files

import java.io.Serializable

data class FileExtension(val title: String, val extensions: Array<String>): Serializable {

    /**
     * A single extension is wrapped into a one-element array, so both constructors compare equal
     * for the same title and value.
     */
    constructor(title: String, extension: String) : this(title, arrayOf(extension))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileExtension

        if (title != other.title) return false
        if (!extensions.contentEquals(other.extensions)) return false

        return true
    }

    override fun hashCode(): Int {
        return title.hashCode() * 31 + extensions.contentHashCode()
    }
}
