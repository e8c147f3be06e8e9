/*
 * Keeps chat screen state in memory, with one list per connection mode and a map of agents. The
 * chats getter picks a list by connected and then gates it on a private flag. The online list
 * needs setGdprAccepted(true) and the offline list needs setOfflineMode(true).
 */
package com.synevik.library.repository.state.chat

import app.chat.model.ChatParticipant
import app.dorveno.model.DorveNoField
import com.synevik.library.repository.models.remote.application.dorveno.GdprModel
import com.synevik.library.ui.screens.main.MainViewModel

internal class ChatStateImpl : ChatState {

    private var gdprAccepted = false
    private var offlineMode = false
    private val agents = mutableMapOf<Int, ChatParticipant>()
    val onlineChats: MutableList<DorveNoField> = arrayListOf()
    val offlineChats: MutableList<DorveNoField> = arrayListOf()


    override var gdpr: GdprModel? = null
    override var connected = true
    override var inputEnabled = true
    override var showAgents = false
    override var offline = false
    override var loading = false
    override var initialized = false
    override var screenMode = MainViewModel.ScreenMode.CHAT_ONLY
    override var label = ""

    // While connected the online list is used, otherwise the offline one;
    // each list is only returned when its own flag is set.
    override val chats: List<DorveNoField>
        get() = if (connected) {
            // For example, with connected true and onlineChats holding three items, chats stays
            // empty until setGdprAccepted(true) is called.
            if (!isRatingEnabled) emptyList() else onlineChats
        } else {
            // This gate reads the private offlineMode, set only through setOfflineMode, and not
            // the public offline property.
            if (!isOfflineMode) emptyList() else offlineChats
        }
    val isOfflineMode: Boolean
        get() = offlineMode
    val isRatingEnabled: Boolean
        get() = gdprAccepted

    override val agentList: List<ChatParticipant>
        get() = agents.values.toList()

    override fun getAgent(id: Int) = agents[id]

    override fun setOnlineChats(data: List<DorveNoField>) {
        // The contents are replaced in place, so the list object exposed as onlineChats stays the
        // same instance.
        onlineChats.clear()
        onlineChats.addAll(data)
    }

    override fun setOfflineChats(data: List<DorveNoField>) {
        offlineChats.clear()
        offlineChats.addAll(data)
    }

    override fun addAgents(map: Map<Int, ChatParticipant>) {
        // An id that is already present is overwritten by the new participant.
        agents.putAll(map)
    }

    override fun clearOfflineChats() {
        offlineChats.clear()
    }

    override fun clearOnlineChats() {
        onlineChats.clear()
    }

    override fun setGdprAccepted(state: Boolean) {
        gdprAccepted = state
    }

    override fun setOfflineMode(mode: Boolean) {
        offlineMode = mode
    }


    /**
     * Only loading and initialized go back to false; chat lists, agents, GDPR and offline flags
     * keep their values.
     */
    override fun resetState() {
        loading = false
        initialized = false
    }

}
