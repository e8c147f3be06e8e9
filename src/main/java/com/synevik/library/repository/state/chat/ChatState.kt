/*
 * Declares the mutable state behind the chat screen. It covers the online and offline chat lists,
 * flags for connection, loading, offline and input, GDPR data, the screen mode and a registry of
 * agents looked up by id.
 */
package com.synevik.library.repository.state.chat

import app.chat.model.ChatParticipant
import app.dorveno.model.DorveNoField
import com.synevik.library.repository.models.remote.application.dorveno.GdprModel
import com.synevik.library.ui.screens.main.MainViewModel

internal interface ChatState {

    val chats: List<DorveNoField>
    var loading: Boolean
    var connected: Boolean
    var label: String
    var offline: Boolean
    var gdpr: GdprModel?
    var initialized: Boolean
    var screenMode: MainViewModel.ScreenMode
    var inputEnabled: Boolean
    var showAgents: Boolean

    val agentList: List<ChatParticipant>

    /**
     * Returns null when no agent was registered under the id.
     */
    fun getAgent(id: Int): ChatParticipant?
    fun addAgents(map: Map<Int, ChatParticipant>)

    fun setOnlineChats(data: List<DorveNoField>)
    fun setOfflineChats(data: List<DorveNoField>)

    fun clearOfflineChats()
    fun clearOnlineChats()
    fun setGdprAccepted(state: Boolean)
    fun setOfflineMode(mode: Boolean)

    fun resetState()
}
