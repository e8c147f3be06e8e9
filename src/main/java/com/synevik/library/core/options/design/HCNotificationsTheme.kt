/*
 * Describes how notifications look: channel title, small icon, accent colour, whether a message
 * counter is enabled, and an optional avatar theme. Both constructors are private, so instances
 * come only from Builder, usually through the companion build block. Later, getNotificationTheme
 * turns the avatar theme's placeholder values into colours using a Context.
 */
package com.synevik.library.core.options.design

import android.content.Context
import android.graphics.Color
import app.AppDrawables
import app.synevik.extensions.getColor

class HCNotificationsTheme private constructor(
    val channelTitle: String?,
    val channelTitleRes: Int?,
    val smallIcon: Int,
    val messagesCounterEnabled: Boolean,
    val color: Int?,
    val avatarTheme: HCAvatarTheme?
) : HcThemeItem {

    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    companion object {
        fun build(block: Builder.() -> Unit): HCNotificationsTheme {
            return Builder().apply(block).build()
        }
    }

    private constructor(builder: Builder) : this(
        channelTitle = builder.channelTitle,
        channelTitleRes = builder.channelTitleRes,
        smallIcon = builder.smallIcon,
        messagesCounterEnabled = builder.messagesCounterEnabled,
        color = builder.color,
        avatarTheme = builder.avatarTheme
    )

    /**
     * Each avatar value is passed through getColor with the given context. With no avatar theme or
     * no placeholder background, backgroundPlaceholderColor is null, while textColor falls back to
     * Color.WHITE whenever the chain yields null.
     */
    fun getNotificationTheme(context: Context) = HcNotificationTheme(
        backgroundPlaceholderColor = avatarTheme?.avatarPlaceholderBackgroundColor?.let { getColor(context, it) },
        textColor = avatarTheme?.avatarPlaceholderTextColor?.let { getColor(context, it) } ?: Color.WHITE
    )

    class HcNotificationTheme(
        val backgroundPlaceholderColor: Int?,
        val textColor: Int
    )

    class Builder {
        // Title text and title resource are stored independently, so both may be set or both left
        // null, and this class does not choose between them.
        var channelTitle: String? = null
            private set
        var channelTitleRes: Int? = null
            private set
        var smallIcon: Int = AppDrawables.notification_general
            private set
        var messagesCounterEnabled = true
            private set
        var color: Int? = null
            private set
        var avatarTheme: HCAvatarTheme? = null
            private set

        fun build(): HCNotificationsTheme {
            return HCNotificationsTheme(this)
        }

        fun setChannelTitle(title: String) = apply { this.channelTitle = title }

        fun setChannelTitleRes(channelTitleRes: Int) =
            apply { this.channelTitleRes = channelTitleRes }

        fun setSmallIconRes(smallIcon: Int) = apply { this.smallIcon = smallIcon }

        fun setMessagesCounterEnabled(enabled: Boolean) =
            apply { this.messagesCounterEnabled = enabled }

        fun setColor(color: Int) = apply { this.color = color }

        // This setter accepts null, so a caller can clear an avatar theme set earlier.
        fun setAvatarTheme(theme: HCAvatarTheme?) = apply { this.avatarTheme = theme }

    }
}
