/*
 * Mutable holder for a single Long time value, initially zero.
 */
package com.synevik.library.repository.models.time

class TimeData {

    var time: Long = 0
    
}
