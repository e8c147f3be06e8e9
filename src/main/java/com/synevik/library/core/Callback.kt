package com.synevik.library.core

/**
 * Callback receiver
 */
abstract class Callback<T> {

    /**
     * Callback for success result
     */
    open fun onSuccess(result: T) {}

    /**
     * Callback for error result
     */
    open fun onError(message: String) {}
}
