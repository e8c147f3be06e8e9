/*
 * Wraps a token string with its owner, lifetime and creation time; expiry is computed against the
 * current clock, and toString yields the Bearer header value.
 */
package com.synevik.library.repository.session.storage

internal class AuthToken(
    var owner: String? = null,
    val token: String,
    private var lifetimeSeconds: Int = 0,
    private val createdAt: Long = System.currentTimeMillis()
) {

    /**
     * Compares whole seconds since creation with the lifetime, so a token 1500 ms old with
     * lifetime 1 is not expired (1 > 1 is false); lifetime 0 expires once a full second passes.
     */
    val isExpired: Boolean
        get() = (System.currentTimeMillis() - createdAt) / 1000 > lifetimeSeconds

    override fun toString() = "Bearer $token"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthToken) return false

        if (owner != other.owner) return false
        if (token != other.token) return false
        if (lifetimeSeconds != other.lifetimeSeconds) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = owner?.hashCode() ?: 0
        result = 31 * result + token.hashCode()
        result = 31 * result + lifetimeSeconds
        result = 31 * result + createdAt.hashCode()
        return result
    }
}
