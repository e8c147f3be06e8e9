/*
 * Represents a load as loading, loaded with a value, or failed, each case carrying an optional
 * tag.
 */
package com.synevik.library.repository.models

import com.synevik.library.repository.remotecalls.errors.MessageException

sealed class LoadingState<out T>(val tag: String? = null) {

    /**
     * Using Nothing with the out parameter lets Loading stand for any LoadingState<T>.
     */
    class Loading(tag: String? = null) : LoadingState<Nothing>(tag)

    class Loaded<out T>(val data: T, tag: String? = null) : LoadingState<T>(tag)

    class Error : LoadingState<Nothing> {

        constructor(message: String?, tag: String? = null) : super(tag)

        constructor(e: MessageException, tag: String?) : super(tag)
    }
}
