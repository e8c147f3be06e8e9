package app.user.model

import com.synevik.library.repository.models.remote.customer.NDeviceOut

/**
 * The stored customer id with the device request built for the current user.
 */
data class UserData(
    val customerId: Int?,
    val deviceOut: NDeviceOut
)
