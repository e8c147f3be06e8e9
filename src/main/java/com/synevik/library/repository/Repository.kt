/*
 * Routes every data operation the SDK needs through one class. Session and registration come from
 * the prefs and token stores, remote calls go through RemoteRepository, live updates through
 * SocketRepository, and chat data through ChatStore and ChatState. Several in-memory values start
 * with defaults: agents, team name, visibility, branding, the pre-chat form and the online flags.
 * loadApplicationData or loadDorveNoSettings fill them in. saveInitData must run first, because
 * the app id, secret and domain used by those loads and by the sockets all come from it.
 */
package com.synevik.library.repository

import app.chat.model.ChatParticipant
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.models.local.InitModel
import app.di.AppModules
import com.synevik.library.repository.models.mappers.articles.KbArticleMapper
import com.synevik.library.repository.models.mappers.articles.rating.DRatingHistoryMapper
import com.synevik.library.repository.models.mappers.categories.KbCategoriesListMapper
import com.synevik.library.repository.models.mappers.categories.KbCategoryMapper
import com.synevik.library.repository.models.mappers.search.KbSearchMapper
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.repository.remotecalls.RemoteRepository
import com.synevik.library.repository.session.storage.TokenStorage
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.repository.state.ChatStore
import com.synevik.library.repository.state.chat.ChatState
import com.synevik.library.repository.state.prefs.domain.DomainPrefs
import com.synevik.library.repository.state.prefs.options.ChatOpenPrefs
import com.synevik.library.repository.state.prefs.options.OptionsPrefs
import com.synevik.library.repository.state.prefs.session.SessionPrefs

/**
 * The SDK's one data entry point: joins the stored session and options, the chat backend
 * (RemoteRepository), its sockets (SocketRepository) and the local stores.
 */
class Repository internal constructor(
    private val remoteRepository: RemoteRepository,
    internal val domainRepository: DomainPrefs,
    internal val secureRepository: TokenStorage,
    val customerRepository: SessionPrefs,
    private val optionsPrefs: OptionsPrefs,
    private val chatStore: ChatStore,
    private val chatOpenPrefs: ChatOpenPrefs,
    internal val socketRepository: SocketRepository,
    private val storage: ChatState
) {
    /**
     * Agents by id, filled by loadApplicationData. getAgent looks here before it asks ChatState.
     */
    private val agents = mutableMapOf<Int, ChatParticipant>()
    /**
     * Empty until loadApplicationData finds application data.
     */
    private var supportTeamName: String = ""

    /**
     * Defaults to visible. loadApplicationData overwrites it and treats a missing value as
     * visible.
     */
    var chatVisibility: Boolean = true
    var applicationsSettings: SApplicationSettings? = null
    var isBrandingEnabled: Boolean = true
        private set
    var isCustomerHasChats: Boolean = false
        private set

    /**
     * With nothing stored, a fresh default HCOptions is built on each read, so edits to it are
     * lost unless passed to saveOptions.
     */
    val options: HCOptions
        get() = optionsPrefs.options ?: HCOptions()

    val user: HCUser?
        get() = customerRepository.user

    internal val initData: InitModel?
        get() = secureRepository.getRegistration()

    val isChatVisible: Boolean
        get() = chatVisibility

    /**
     * Needs both a positive device id and a customer id. For example, deviceId 5 with userId null
     * still reads false.
     */
    val isCustomerInitialized: Boolean
        get() = customerRepository.deviceId > 0 && customerRepository.userId != null

    val isCustomerBlocked: Boolean
        get() = user?.blocked == true

    val lastChatId: Int?
        get() = customerRepository.lastChat

    /**
     * The domain is stored separately because socket connection and article links read it from
     * DomainPrefs.
     */
    internal fun saveInitData(model: InitModel) {
        secureRepository.saveRegistration(model)
        domainRepository.domain = model.organization
    }

    fun saveOptions(options: HCOptions?) {
        optionsPrefs.options = options
    }

    /**
     * Loads the application (agents, visibility, branding, attributes) of the stored app id.
     */
    suspend fun loadApplicationData() {
        // Throws until saveInitData has stored a registration.
        val id = initData?.id ?: throw IllegalStateException("SDK is not initialized")
        val response = remoteRepository.loadApplication(id)
        optionsPrefs.setAppAttributes(response.applicationData?.attributes)
        chatVisibility = response.isChatVisible ?: true
        isBrandingEnabled = response.isBrandingEnabled
        storage.gdpr = response.gdprModel
        response.applicationData?.let { supportTeamName = ChatParticipant(it).name }
        // Merges into the map: ids already present are replaced and other entries stay.
        response.agents?.agentsData?.forEach { (agentId, agent) -> agents[agentId] = ChatParticipant(agent) }
        storage.addAgents(agents)
    }

    fun subscribeOrganizationSocket() {
        // The secret must be set before connect. Without init data, connect gets id -1 and a null
        // secret.
        socketRepository.secret = initData?.secret
        socketRepository.connect(domainRepository.domain, initData?.id ?: -1)
    }

    fun subscribeSocket() {
        // -1 means no customer id is stored yet.
        socketRepository.userId = customerRepository.userId ?: -1
        socketRepository.initialize()
    }

    /**
     * Registers this device for the user, or updates the device already registered; keeps the
     * device id, customer id and user the backend answers with.
     */
    suspend fun updateUser(deviceOut: NDeviceOut, wasIdentified: Boolean): HCUser? {
        val deviceId = customerRepository.deviceId
        // A positive stored device id means this device is already registered, so it is updated
        // rather than registered again.
        val response = if (deviceId > 0) remoteRepository.updateUser(deviceId, deviceOut)
        else remoteRepository.registerDevice(deviceOut)
        // Both ids from the answer are stored before the user is rebuilt.
        customerRepository.deviceId = response.data.id
        customerRepository.userId = response.data.customer
        val customer = deviceOut.data?.relationships?.customer?.data
        val stored = user
        // Each field takes the request's value and otherwise falls back to the stored user. For
        // example, a request carrying only an email keeps the stored name, phone, company and
        // custom fields.
        val updated = HCUser(
            customer?.userId ?: stored?.userId, customer?.name ?: stored?.name, customer?.email ?: stored?.email,
            customer?.phone ?: stored?.phone, customer?.company ?: stored?.company, customer?.customFields ?: stored?.customFields
        ).apply {
            serverId = response.data.customer
            blocked = response.data.blocked
        }
        // userModelId changes only for identified users.
        if (wasIdentified) customerRepository.userModelId = updated.userId
        customerRepository.user = updated
        return updated
    }

    fun setUserBlocked(blocked: Boolean) {
        // Mutates the stored user and writes it back. With no stored user, null is written.
        customerRepository.user = user?.apply { this.blocked = blocked }
    }

    suspend fun checkCustomerHaveChats() {
        // limit 1 is enough, because only whether any chat exists matters.
        isCustomerHasChats = remoteRepository.searchChatsAsync(hashMapOf("limit" to 1)).isNotEmpty()
    }

    fun setCustomerHaveChats(value: Boolean) {
        isCustomerHasChats = value
    }

    suspend fun getUnreadChatsCount(): Int = remoteRepository.getUnreadChatsCountAsync()

    suspend fun startOnlinePing() = remoteRepository.pingOnline()

    suspend fun sendCustomerEvent(name: String, properties: Map<String, Any>?): String =
        remoteRepository.sendCustomerEvent(customerRepository.deviceId, name, properties ?: emptyMap())

    suspend fun readChat(chatId: Int, isBroadcast: Boolean) = remoteRepository.readChat(chatId, isBroadcast)

    suspend fun loadDepartments() = remoteRepository.loadDepartments(initData?.id ?: -1)

    // region knowledge base
    internal suspend fun getKbCategories() = KbCategoriesListMapper().map(remoteRepository.getKbCategories())

    internal suspend fun getKbCategory(id: Int) = KbCategoryMapper().map(remoteRepository.getKbCategory(id))

    internal suspend fun searchKb(query: String) = KbSearchMapper().map(remoteRepository.search(query))

    /** The article, with its address on the knowledge-base host of this organisation. */
    internal suspend fun getKbArticle(id: Int) = KbArticleMapper().map(remoteRepository.getKbArticle(id)).apply {
        // The _dps_ token in knowledgeBaseUrl is replaced by the stored domain, or simply removed
        // when no domain is stored. Then article/ and the slug are appended.
        url = AppModules.knowledgeBaseUrl.replace("_dps_", domainRepository.domain.orEmpty()) + "article/$slug"
    }

    /**
     * Rates an article for this customer: updates the rating stored for it, or creates one, and
     * keeps the answer in the rating history.
     */
    internal suspend fun rateArticle(articleId: Int, rating: Int) {
        // chatStore.chatId is set to the customer id, or -1 when none exists, before the lookup.
        // When nothing is found, ratingId 0 is sent.
        chatStore.chatId = customerRepository.userId ?: -1
        val ratingId = chatStore.loadMessages(articleId)?.id ?: 0
        val response = remoteRepository.rateArticle(articleId, rating, ratingId)
        // The backend's answer is mapped and saved as the article's rating history entry.
        chatStore.sendMessage(DRatingHistoryMapper().map(response.data))
    }
    // endregion

    suspend fun loadDraftMessage(chatId: Int) = chatStore.loadChatDetails(chatId)

    /**
     * Ends the customer's session on the backend, then forgets the user, tokens and sockets.
     */
    suspend fun logout() {
        // The finally block clears sockets, the stored user, the token and ChatState even when the
        // remote logout throws. That exception still reaches the caller after the cleanup.
        try {
            remoteRepository.logout()
        } finally {
            socketRepository.disconnect()
            customerRepository.clear()
            secureRepository.clearToken()
            storage.resetState()
            isCustomerHasChats = false
        }
    }

    fun saveLastChatId(chatId: Int, isBroadcast: Boolean) {
        // Chat id and broadcast flag are saved together so they always describe the same chat.
        customerRepository.lastChat = chatId
        customerRepository.lastChatBroadcast = isBroadcast
    }

    fun clearLastChatId() = customerRepository.clearLastChat()

    fun saveLastScreenTag(tag: String) {
        customerRepository.chatScreen = tag
    }

    /**
     * Checks the in-memory map first, then falls back to ChatState.
     */
    internal fun getAgent(agentId: Int): ChatParticipant? = agents[agentId] ?: storage.getAgent(agentId)

    fun getSupportTeamName(): String = supportTeamName

    internal fun getChatViewType() = storage.screenMode

    // The pre-chat form (screens): the application's settings of the current online state
    internal var dorveNoSettings = com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettings()
        private set
    internal var dorveNoFields: List<app.dorveno.model.DorveNoField> = emptyList()
        private set
    internal var isTeamOnline = true
        private set
    internal val gdpr get() = storage.gdpr

    /** The form of departments mode: a title, the required department picker and the button. */
    val dorveNoDataForDepartments: List<app.dorveno.model.DorveNoField>
        get() = listOf(
            app.dorveno.model.DorveNoField(app.dorveno.model.DorveNoField.FieldType.TITLE),
            app.dorveno.model.DorveNoField(app.dorveno.model.DorveNoField.FieldKind.DEPARTMENT, app.StringIds.department)
                .apply { required = true },
            app.dorveno.model.DorveNoField(app.dorveno.model.DorveNoField.FieldType.BUTTON)
        )

    suspend fun loadDorveNoSettings() {
        // Unlike loadApplicationData, this returns quietly when there is no init data.
        val id = initData?.id ?: return
        val response = remoteRepository.loadApplication(id)
        // A missing online flag counts as online. The settings for that state are picked, and
        // their items are mapped into fields. An absent list gives no fields.
        isTeamOnline = response.isTeamOnline ?: true
        dorveNoSettings = response.getCurrentDorveNoSettings(isTeamOnline)
        dorveNoFields = com.synevik.library.repository.models.mappers.dorveno.DorveNoDataListMapper()
            .map(dorveNoSettings.settings.orEmpty())
    }

    // The chats list (screens)
    private var organizationOnline = true

    /** The customer as a chat participant. */
    internal val myself: ChatParticipant
        get() = user?.let { ChatParticipant(it) } ?: ChatParticipant()

    internal val agentsList: List<ChatParticipant>
        get() = storage.agentList

    val draftMessagesLiveData
        get() = chatStore.getChats()

    fun isOrganizationOnline() = organizationOnline

    fun setOrganizationOnline(online: Boolean) {
        organizationOnline = online
    }

    /** One page of the customer's chats, each with its stored draft. */
    internal suspend fun getChatsPage(offset: Int, limit: Int, userId: Int, search: String?) =
        com.synevik.library.repository.models.mappers.chat.ChatItemsListMapper(this).map(
            remoteRepository.searchChatsAsync(hashMapOf<String, Any>("offset" to offset, "limit" to limit).apply {
                // The agent filter is added only for userId 0 or more, so -1 sends no agent key.
                // search is added whenever it is not null, even when it is empty.
                if (userId >= 0) put("agent", userId)
                search?.let { put("search", it) }
            })
        )

    // The chat screen (screens)
    internal suspend fun getChatMessages(chatId: Int) =
        com.synevik.library.repository.models.mappers.messages.MessageItemsListMapper()
            .map(remoteRepository.getChatMessages(chatId, hashMapOf()).data)
}
