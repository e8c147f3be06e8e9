/*
 * Base RecyclerView holder that fills the parts every chat bubble shares: date header, time,
 * edited and sent status, corner rounding, avatar, author name, click handlers and colours.
 * Subclasses override bind, call super.bind, then add their own content. The fields message,
 * author, isAgent, isCustomerMessage and isOutgoing are set at the start of bind. Helpers later in
 * the same call read them, and so do click handlers afterwards. A click on the card calls the
 * abstract bindContent, a long click opens the message menu through onReplyClick, and a click on
 * the container asks the listener to reload messages.
 */
package app.chat.holder.base

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.tornelin.widget.AvatarView
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.utils.views.HCRoundCornerLayout

import app.BoolIds
import app.AppDrawables
import app.FontIds
import app.ViewIds
import app.StringIds
import app.chat.model.ChatParticipant
import app.chat.message.ChatMessage
import app.chat.message.MessagePosition
import chat.adapters.factory.ChatListener
import app.synevik.extensions.formatDate
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.isToday
import app.synevik.extensions.isYesterday
import app.synevik.extensions.bindAvatar
import app.synevik.extensions.setTintColorRes
import app.image.url.resolveImageUrl

internal abstract class BaseMessageHolder(view: View,
                                 protected val chatTheme: HCChatAreaTheme,
                                 protected val listener: ChatListener) :
    RecyclerView.ViewHolder(view) {

    private val dateText: TextView = itemView.findViewById(ViewIds.hc_date_text)

    private val avatarSpace: View = itemView.findViewById(ViewIds.hc_ic_container)
    private val messageContainer: View = itemView.findViewById(ViewIds.main_message_container)
    private val avatarView: AvatarView = itemView.findViewById(ViewIds.hc_avatar)
    private val cardLayout: HCRoundCornerLayout = itemView.findViewById(ViewIds.hc_card_group_chat_message)

    private val noAvatarSpace: View = itemView.findViewById(ViewIds.hc_no_avatar_space)

    private val sentStatusIcon: AppCompatImageView = itemView.findViewById(ViewIds.hc_sent_status)
    private val updatedStatusIcon: AppCompatImageView = itemView.findViewById(ViewIds.hc_updated_status)
    private val timeText: TextView = itemView.findViewById(ViewIds.hc_text_group_chat_time)
    private val authorNameText: TextView = itemView.findViewById(ViewIds.hc_text_author)
    private val spaceView: Space? = itemView.findViewById(ViewIds.hc_message_space)

    private val replyText: TextView = view.findViewById(ViewIds.hc_text_re)

    /**
     * Read once from a boolean resource when the holder is built. bind combines it with isAgent
     * into the value passed to applyCorners.
     */
    private val isRtl: Boolean = itemView.context.resources.getBoolean(BoolIds.is_rtl)

    protected val typeface: Typeface? = ResourcesCompat.getFont(view.context,
        FontIds.message_font)

    private val defaultTypeface: Typeface? = ResourcesCompat.getFont(view.context,
        FontIds.default_font)

    protected var message: ChatMessage? = null
    protected var author: ChatParticipant? = null
    private var isAgent: Boolean = false
    private var isCustomerMessage: Boolean = false
    private var isOutgoing: Boolean = false
    /**
     * Set from outside through setParentId and exposed to subclasses only through getParentId.
     * bind never resets it, so it keeps its value across rebinds.
     */
    private var parentId: Int? = null

    /**
     * Flag order is the order cardLayout.showCorners takes its four corners. SINGLE and any other position
     * round all four; MIDDLE passes isRtl and its negation in both pairs, so its result depends on
     * isRtl alone.
     */
    private fun applyCorners(position: MessagePosition, isRtl: Boolean) {
        // FIRST rounds the first two corners and splits the last two by the flag. LAST does the
        // reverse. Example: FIRST with a flag of true passes (true, true, true, false). The flag
        // bind passes is toIncoming, not the raw isRtl field.
        when (position) {
            MessagePosition.FIRST -> cardLayout.showCorners(true,
                true,
                isRtl,
                isRtl.not())
            MessagePosition.MIDDLE -> cardLayout.showCorners(isRtl,
                isRtl.not(),
                isRtl,
                isRtl.not())
            MessagePosition.LAST -> cardLayout.showCorners(isRtl,
                isRtl.not(),
                true,
                true)
            else -> cardLayout.showCorners(true,
                true,
                true,
                true)
        }
    }

    private fun bindAvatar(position: MessagePosition, isAgent: Boolean, chatParticipant: ChatParticipant?) {
        // A missing avatar theme counts as customer avatars hidden.
        val customerAvatarVisible = chatTheme.avatarTheme?.isCustomerAvatarVisible() ?: false
        // The colour falls back in order: the participant colour if it is non-null and non-zero,
        // then the theme placeholder colour resolved as a resource, then DEFAULT_COLOR. Example: a
        // participant colour of 0 with no avatar theme gives rgb(65, 132, 243).
        val color = chatParticipant?.color.takeIf { it != 0  } ?: chatTheme.avatarTheme?.avatarPlaceholderBackgroundColor?.toInt()?.let {
            getContext().getColorCompat(it) } ?: DEFAULT_COLOR

        updateAvatarVisibility(customerAvatarVisible, position, isAgent)
        // Only SINGLE and LAST load an avatar, matching the positions where updateAvatarVisibility
        // makes the avatar space visible. Other positions leave avatarView as it was, inside an
        // invisible space.
        if (position == MessagePosition.SINGLE || position == MessagePosition.LAST) {
            val avatarUrl = chatParticipant?.avatarUrl
            val initials = chatParticipant?.initials ?: DEFAULT_INITIALS
            loadAvatar(avatarUrl, initials, color)
        }
    }

    private fun loadAvatar(avatarUrl: String?,
                           initials: String,
                           color: Int) {
        avatarView.bindAvatar(imageUrl = resolveImageUrl(0, avatarUrl),
            name = initials,
            placeholderColor = color)
    }

    private fun updateAvatarVisibility(customerAvatarVisible: Boolean,
                                       position: MessagePosition,
                                       isAgent: Boolean) {
        // The avatar column is used when the theme shows customer avatars or the message is from
        // an agent. Otherwise noAvatarSpace takes its place. INVISIBLE keeps the column's width,
        // so earlier bubbles in a group line up with the last one, which shows the avatar.
        val changeAvatarVisible = customerAvatarVisible || isAgent
        when {
            changeAvatarVisible.not() -> {
                avatarSpace.visibility = View.GONE
                noAvatarSpace.visibility = View.VISIBLE
            }
            else -> {
                noAvatarSpace.visibility = View.GONE
                when (position) {
                    MessagePosition.LAST, MessagePosition.SINGLE -> {
                        avatarSpace.visibility = View.VISIBLE
                    }
                    else -> avatarSpace.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun bindDate(showDate: Boolean, message: ChatMessage) {
        dateText.visibility = if (showDate) View.VISIBLE else View.GONE
        if (showDate) {
            val timestamp = message.createdAt
            dateText.typeface = typeface
            // Today and yesterday get localized words; any other timestamp goes through
            // formatDate.
            dateText.text = when {
                timestamp.isToday() -> itemView.context.getString(StringIds.today)
                timestamp.isYesterday() -> itemView.context.getString(StringIds.yesterday)
                else -> formatDate(timestamp)
            }
        }
    }

    private fun bindAuthor(isCustomerSide: Boolean,
                           isAgentSide: Boolean,
                           message: ChatMessage) {

        val color = when {
            isAgentSide && !isCustomerMessage && !message.isCustomer ->
                chatTheme.authorNameColor
            isAgentSide && (isCustomerMessage || message.isCustomer) ->
                chatTheme.authorNameColor
            else -> chatTheme.authorNameColor
        }
        authorNameText.setTextColor(itemView.getColorCompat(color))
        // Outgoing messages and non-agent messages hide the name. An agent message shows it only
        // when the author has a name and the message's own scope, not the position argument, is
        // FIRST or SINGLE. spaceView is optional; when it is absent, these layouts skip the
        // spacer.
        when {
            isCustomerSide -> {
                authorNameText.visibility = View.GONE
                spaceView?.visibility =
                    if (message.senderKey.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            !isAgentSide -> {
                authorNameText.visibility = View.GONE
                spaceView?.visibility =
                    if (message.senderKey.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            isAgentSide -> {
                val mustShowName =
                    author?.name != null && (message.scope == MessagePosition.FIRST || message.scope == MessagePosition.SINGLE)
                authorNameText.visibility = if (mustShowName) View.VISIBLE else View.GONE
                authorNameText.text = author?.name
                // The spacer rule flips with the name. With a name shown, the spacer appears only
                // when senderKey is empty. Without a name, it appears only when senderKey is
                // non-empty.
                if (mustShowName) {
                    spaceView?.visibility =
                        if (message.senderKey.isNullOrEmpty()) View.VISIBLE else View.GONE
                } else {
                    spaceView?.visibility =
                        if (message.senderKey.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * A long click goes to onReplyClick, which subclasses can override.
     */
    private fun onBubbleLongClick() {
        onReplyClick()
    }

    private fun onBubbleClick() {
        bindContent(message)
    }

    private fun onMessageClick() {
        listener.reloadMessages()
    }

    private fun updateStatusIcon(message: ChatMessage) {
        // Outgoing means the message is a customer message. Only outgoing messages get a status
        // icon.
        sentStatusIcon.visibility = if (isOutgoing) View.VISIBLE else View.GONE
        if (isOutgoing) {
            val drawable = when {
                // An id of 0 means not yet confirmed, shown as sending.
                message.messageId == 0 -> AppDrawables.ic_status_sending
                message.read ->
                    AppDrawables.ic_status_read
                !message.read ->
                    AppDrawables.ic_status_sent
                else -> null
            }
            if (drawable != null) {
                sentStatusIcon.setImageResource(drawable)
            } else {
                sentStatusIcon.setImageDrawable(null)
            }
        } else {
            // Cleared so a recycled holder does not keep the status image of a previous message.
            sentStatusIcon.setImageDrawable(null)
        }
    }

    private fun applyColors(message: ChatMessage) {
        val theme = chatTheme
        // The bubble colour comes from the open getBubbleColor, so subclasses can recolour the
        // card.
        cardLayout.setCardBackgroundColor(getBubbleColor(message))
        dateText.setTextColor(itemView.getColorCompat(theme.systemMessageColor))
        val timeTextColor = theme.timeTextColor
        timeText.setTextColor(itemView.getColorCompat(timeTextColor))
        // Both status icons are tinted with the same colour resource as the time text.
        sentStatusIcon.setTintColorRes(timeTextColor)
        updatedStatusIcon.setTintColorRes(timeTextColor)
    }

    protected fun isCustomer() = isCustomerMessage

    open fun onReplyClick() {
        // Does nothing if bind has not yet set a message.
        val message = message ?: return
        listener.showMessageMenu(author?.name, message)
    }

    open fun getBubbleColor(message: ChatMessage): Int =
        if (message.isCustomer)
            itemView.getColorCompat(chatTheme.outcomingBubbleColor)
        else
            itemView.getColorCompat(chatTheme.incomingBubbleColor)

    abstract fun bindContent(message: ChatMessage?)

    open fun bind(message: ChatMessage,
                  showDate: Boolean,
                  position: MessagePosition) {
        this.message = message
        isCustomerMessage = message.isCustomer
        val agentId = message.agentId
        // A message with no agentId is attributed to the listener's operator. Otherwise the
        // participant is looked up by id.
        val chatParticipant =
            if (agentId == null) listener.getOperator() else listener.getUserById(agentId)
        author = chatParticipant


        isAgent = message.isAgent
        isOutgoing = message.isCustomer
        // isAgent is flipped under RTL. Example: an agent message in an RTL layout gives false.
        val toIncoming = if (isRtl) !isAgent else isAgent

        updatedStatusIcon.visibility = if (message.edited) View.VISIBLE else View.GONE
        bindDate(showDate, message)

        updateStatusIcon(message)
        timeText.text = message.createdAtText
        timeText.typeface = typeface
        applyCorners(position, toIncoming)

        bindAvatar(position, isAgent, chatParticipant)

        // The base holder always hides the reply text.
        replyText.visibility = View.GONE

        bindAuthor(isOutgoing, isAgent, message)
        // Listeners are reattached on every bind. Their handlers read the holder's fields at click
        // time, so they act on whatever message is currently bound.
        setClickListeners(cardLayout)
        messageContainer.setOnClickListener {
            onMessageClick()
        }

        applyColors(message)
    }

    fun setParentId(parentId: Int?) {
        this.parentId = parentId
    }

    /**
     * Each given view gets both listeners. The long-click handler returns true, consuming the
     * event, so a long press does not also fire a click.
     */
    protected fun setClickListeners(vararg view: View) {
        view.forEach {
            it.setOnLongClickListener {
                onBubbleLongClick()
                true
            }
            it.setOnClickListener {
                onBubbleClick()
            }
        }
    }

    protected fun getContext(): Context = itemView.context

    protected fun getParentId(): Int? = parentId

    /**
     * Returns isAgent, not isOutgoing. UrlPreviewHolder picks its link colour from this value.
     */
    protected fun isOwn(): Boolean = isAgent

    companion object {
        /**
         * DEFAULT_COLOR is the last fallback for the avatar placeholder colour. DEFAULT_INITIALS
         * is used when the participant is null or has no initials.
         */
        private val DEFAULT_COLOR = Color.rgb(65, 132, 243)
        private const val DEFAULT_INITIALS = "?"
    }
}
