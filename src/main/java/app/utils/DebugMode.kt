/*
 * Reads the property on each call; any value but exactly "true" means off.
 */
package app.utils

/**
 * Debug switch of the SDK (body logging of its HTTP clients); on with the system property
 * synevik.debug=true.
 */
object DebugMode {
    @JvmStatic
    fun isEnabled(): Boolean = System.getProperty("synevik.debug") == "true"
}
