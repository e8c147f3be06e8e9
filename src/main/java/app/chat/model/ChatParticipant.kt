/*
 * Builds one chat participant's display data, such as id, name, initials, avatar URL, color and
 * presence flags, from one of several source models. Each secondary constructor first runs the
 * empty primary one, then overwrites only the defaults it has data for, so any field it leaves
 * alone keeps its default.
 */
package app.chat.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import app.synevik.extensions.initials
import app.synevik.extensions.parseColorOrNull
import app.image.url.resolveImageUrl
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.remote.application.ApplicationData
import com.synevik.library.repository.models.remote.application.NApplicationAgent
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer

internal class ChatParticipant() {

    /**
     * Stays -1 when built from a bare name or with no arguments; the ApplicationData constructor
     * uses 0 instead when its id is null.
     */
    var userId: Int = -1
        private set

    var name: String = ""

    var initials: String = "?"
        private set

    var avatar: Drawable? = null

    var visible: Boolean = true
        private set
    /**
     * Defaults to true, and only the agent constructor overwrites it, so participants built any
     * other way report as disabled.
     */
    var disabled: Boolean = true
        private set

    var avatarUrl: String? = null
        private set

    var online: Boolean = false
        private set

    @ColorInt
    var color: Int = 0

    /**
     * Takes the first space-separated word, so "Ann Lee" gives "Ann"; a blank name gives null.
     */
    val firstName: String?
        get() = if (name.isBlank()) { null } else { name.split(" ").first() }

    fun setMuted(value: Boolean) {

    }

    constructor(name: String) : this() {
        this.name = name
        initials = name.initials()
    }

    constructor(customer: NCustomer) : this() {
        userId = customer.id
        customer.deviceId
        name = customer.name ?: customer.generatedName
        initials = name.initials()

        customer.countryCode
        customer.country
        customer.city
        // Uses the customer's own color string when parsing it yields a value, otherwise derives a
        // color from the id.
        color = customer.color?.let { parseColorOrNull(it) } ?: customer.id.pickAvatarColor()

        customer.email
        customer.isUnsubscribed
        customer.isBlocked
    }

    constructor(agent: NApplicationAgent) : this() {
        userId = agent.id
        name = agent.fullName
        initials = name.initials()
        avatarUrl = resolveImageUrl(0, agent.avatar)
        visible = agent.isVisible
        online = agent.isOnline
        color = agent.id.pickAvatarColor()
        disabled = agent.isDisabled
    }

    constructor(data: ApplicationData) : this() {
        userId = data.id ?: 0
        name = data.attributes?.displayName ?: ""
        initials = name.initials()
        avatarUrl = resolveImageUrl(0, data.attributes?.icon)
    }

    constructor(customer: HCUser) : this() {
        userId = customer.serverId
        name = customer.name ?: ""
        initials = name.initials()

        customer.email
    }

    companion object {

        @ColorInt
        fun Int.pickAvatarColor(): Int {
            val colors = arrayOf(
                "#1abc9c",
                "#2ecc71",
                "#3d9cdc",
                "#f1c516",
                "#e68127",
                "#e75142",
                "#374c61",
                "#17b8ee",
                "#ec6988",
                "#9e5eb8",
                "#6a67ce",
                "#e03030"
            )

            // Maps the id onto the 12-entry palette by remainder, so id 14 gives 14 % 12 = 2 and
            // selects "#3d9cdc"; a negative id gives a negative index, getOrNull returns null and
            // the result is 0.
            val index = this % colors.size
            return colors.getOrNull(index)?.let { Color.parseColor(it) } ?: 0
        }

    }


}
