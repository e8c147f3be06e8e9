/*
 * Pairs a presence state with either a user count or the typing user's data. Each constructor sets
 * the state and at most one extra, leaving the other at zero or null.
 */
package app.chat.model

import com.synevik.library.repository.models.socket.TypingUser

internal class TypingStatus() {

    var state: PresenceState = PresenceState.OFFLINE
        private set

    var userCount: Int = 0
        private set

    var typingUser: TypingUser? = null
        private set

    constructor(state: PresenceState) : this() {
        this.state = state
    }

    constructor(state: PresenceState, userCount: Int) : this() {
        this.state = state
        this.userCount = userCount
    }

    constructor(state: PresenceState, typingData: TypingUser) : this() {
        this.state = state
        this.typingUser = typingData
    }

}
