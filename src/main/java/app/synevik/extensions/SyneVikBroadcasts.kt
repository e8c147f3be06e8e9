/*
 * Broadcasts app events and states as intents: action "HC_EVENTS" with an event type, an optional
 * screen type and optional data, or action "HC_STATE" with a state. The data map is copied into a
 * HashMap so it can go into the intent as a Serializable extra. With a null context the event
 * functions build the intent but send nothing, and sendState returns early.
 */
package app.synevik.extensions

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.synevik.library.core.SyneVik
import java.util.HashMap

fun Context?.sendEvent(
    eventType: SyneVik.Event,
    screenType: SyneVik.Screen? = null,
    eventData: Map<String, String>? = null
) {
    if (eventData == null) {
        Intent("HC_EVENTS").apply {
            putExtra("HC_EVENT_TYPE", eventType)
            screenType?.let { putExtra("HC_SCREEN_TYPE", screenType) }
        }
    } else {
        Intent("HC_EVENTS").apply {
            putExtra("HC_EVENT_TYPE", eventType)
            screenType?.let { putExtra("HC_SCREEN_TYPE", screenType) }
            // The data extra is present only when eventData is non-null.
            putExtra("HC_EVENT_DATA", HashMap(eventData))
        }
    }.also { this?.sendBroadcast(it) }
}

fun Context?.sendEventWithParcelables(
    eventType: SyneVik.Event,
    eventData: Map<String, Parcelable>?
) {
    if (eventData == null) {
        Intent("HC_EVENTS").apply {
            putExtra("HC_EVENT_TYPE", eventType)
        }
    } else {
        Intent("HC_EVENTS").apply {
            putExtra("HC_EVENT_TYPE", eventType)
            putExtra("HC_EVENT_DATA", HashMap(eventData))
        }
    }.also { this?.sendBroadcast(it) }
}


fun Context?.sendEventWithData(
    eventType: SyneVik.Event,
    vararg data: Pair<String, String>
) {
    // Pairs become a map in which a duplicate key keeps its last value. The data extra is always
    // sent, even when it is empty.
    this.sendEvent(eventType, eventData = data.toMap())
}


fun Context?.sendState(state: SyneVik.State) {
    // Returns before building anything when there is no context.
    if (this == null) return
    Intent("HC_STATE").apply {
        putExtra("HC_STATE_TYPE", state)
    }.also { this.sendBroadcast(it) }
}
