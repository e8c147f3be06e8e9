/*
 * Keeps process-wide flags as static fields that Java can set and read directly; allAgentsOnline
 * is exposed read-only through a static getter.
 */
package app.config

/**
 * Switches of the SDK that the backend may turn; these are their defaults.
 */
object RemoteConfig {
    @JvmField var allowPing: Boolean = true
    @JvmField var allowErrorLogging: Boolean = false
    @JvmField var messageTypeLogEnabled: Boolean = false
    private var allAgentsOnline: Boolean = false

    @JvmStatic
    fun getAllAgentsOnline(): Boolean = allAgentsOnline
}
