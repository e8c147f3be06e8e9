/*
 * Declares an open Throwable subtype that carries only a message.
 */
package com.synevik.library.repository.remotecalls.errors

open class MessageException(message: String) : Throwable(message)
