package com.synevik.library.core

import app.synevik.extensions.broadcastPushData
import app.synevik.extensions.sendEventWithParcelables
import app.log.AppLogger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.repository.models.push.HCPushDataModel

/**
 * Receives push notifications
 */
open class HCFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            // Only SyneVik pushes are parsed and broadcast; every other push goes out as an
            // event carrying the raw message.
            if (remoteMessage.isSyneVikMessage) {
                AppLogger.logDebug("HCDLog", "got push: " + remoteMessage.data)
                val message = HCPushDataModel(remoteMessage)
                broadcastPushData(message)
            } else {
                sendEventWithParcelables(
                    SyneVik.Event.ON_FIREBASE_NOTIFICATION,
                    mapOf("REMOTE_MESSAGE" to remoteMessage)
                )
            }
        } catch (t: Exception) {
            // Any failure while parsing or forwarding is swallowed so a bad push cannot crash the
            // service.
            t.printStackTrace()
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // A new token is sent by re-posting the current user.
        SyneVik.updateUser(SyneVik.getUser())
    }

}

/**
 * A push of this SDK: its data names the organisation that sent it (HCPushDataModel reads it).
 */
internal val RemoteMessage.isSyneVikMessage: Boolean
    get() = data["organization"] != null
