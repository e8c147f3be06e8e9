/*
 * Base view model that exposes repository settings and runs coroutines on the main thread under a
 * supervisor job, which is cancelled when the view model is cleared. It resolves a chat
 * participant either by agent id from the repository or from a support team entry that is built
 * once and cached. It also builds the user and device payload from the push token, the stored
 * customer id and the registration id.
 */
package base

import android.content.Context
import android.graphics.Color
import android.util.Log
import androidx.lifecycle.ViewModel
import app.AppDrawables
import app.StringIds
import app.chat.model.ChatParticipant
import app.device.info.createDeviceAttributes
import app.device.info.createDeviceOut
import app.push.NotificationServiceHelper
import app.user.model.UserData
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.local.Device
import com.synevik.library.repository.models.local.DeviceData
import androidx.appcompat.content.res.AppCompatResources
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class BaseViewModel(
    private val appContext: Context,
    @get:JvmName("repository") protected val repository: Repository
) : ViewModel(), CoroutineScope {

    private var supportTeamCache: ChatParticipant? = null

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, and cancel() in
     * onCleared stops them all.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    @get:JvmName("options") val options = repository.options

    fun isBrandingEnabled() = repository.isBrandingEnabled

    fun hasChats() = repository.isCustomerHasChats

    override fun onCleared() {
        super.onCleared()
        cancel()
    }

    internal fun getAgentOrSupportTeam(agentId: Int?): ChatParticipant? {
        // A null or negative id, e.g. -1, resolves to the shared support team participant, while 0
        // and above are looked up as agents.
        return if (agentId != null && agentId >= 0) {
            repository.getAgent(agentId)
        } else {
            // Built once per view model instance, so a later change to the support team name is
            // not seen by this instance.
            if (supportTeamCache == null) {
                val supportTeamName = repository.getSupportTeamName()

                supportTeamCache = ChatParticipant().apply {
                    name = appContext.getString(StringIds.supportTeam, supportTeamName)
                    color = Color.parseColor("#f3f3f3")
                    avatar = AppCompatResources.getDrawable(appContext, AppDrawables.supportTeamAvatar)
                    setMuted(true)
                }
            }

            supportTeamCache
        }
    }

    protected suspend fun getUserData(user: HCUser?): UserData {
        val firebaseToken = NotificationServiceHelper().getToken(appContext)

        // A blank token only logs a warning, and the payload is still built with it.
        if (firebaseToken.isBlank()) {
            Log.w(
                "HCLog",
                "Firebase token is blank yet. Try to call updateUser later to enable push notifications"
            )
        }

        val deviceAttributes = appContext.createDeviceAttributes(firebaseToken)
        val deviceData = DeviceData().also {
            it.attributes = deviceAttributes
        }

        val device = Device().also {
            it.data = deviceData
        }

        val customerId = repository.customerRepository.userId
        // A missing registration gives org id 0, and a null customer id is passed on as 0, while
        // UserData keeps the nullable value.
        val orgId = repository.secureRepository.getRegistration()?.id ?: 0

        val deviceOut = createDeviceOut(device, user, customerId ?: 0, orgId)

        return UserData(customerId, deviceOut)
    }

    fun saveScreenTag(tag: String) {
        repository.saveLastScreenTag(tag)

        // Any tag other than "HcChatFragment" clears the stored last chat id, so it survives only
        // while the chat screen is the latest.
        if (tag != "HcChatFragment") {
            repository.clearLastChatId()
        }
    }

    internal fun getChatViewType() = repository.getChatViewType()

    protected fun getAppContext() = appContext

    fun getOptions() = options

    protected fun getRepository(): Repository {
        return repository
    }
}
