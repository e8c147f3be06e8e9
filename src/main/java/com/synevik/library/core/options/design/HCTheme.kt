package com.synevik.library.core.options.design

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import app.AppColors
import app.AppDrawables
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.textColorFor

/**
 * Object to manage the whole SyneVik style.
 * Use Builder to configure theme element by element.
 */

@Keep
class HCTheme private constructor(
    theme: Type,
    mainColor: Int,
    shouldPaintIconsAutomatically: Boolean,
    chatAreaTheme: HCChatAreaTheme,
    messageAreaTheme: HCMessageAreaTheme,
    toolbarAreaTheme: HCToolbarAreaTheme,
    systemAlertTheme: HCSystemAlertsTheme,
    dorveNoTheme: HCDorveNoTheme,
    notificationsTheme: HCNotificationsTheme
) {

    /**
     * Colors a card from the theme: title, accent and description text over a background. Each
     * field defaults to 0 when not given.
     */
    @Keep
    class CardTitleDescriptionTheme(
        @ColorInt val titleColor: Int = 0,
        @ColorInt val titleAccentColor: Int = 0,
        @ColorInt val descriptionColor: Int = 0,
        @ColorInt val backgroundColor: Int = 0
    )

    /**
     * Collects the parts of a theme. The no-argument constructor keeps every area at its own
     * builder defaults, with type DEFAULT and the default main color, but without running
     * applyDefaultTheme.
     */
    class Builder constructor() {

        var theme: Type = Type.DEFAULT
            private set
        var mainColor: Int = AppColors.defaultMainColor
            private set
        var shouldPaintIconsAutomatically: Boolean = true
            private set
        var chatAreaTheme: HCChatAreaTheme = HCChatAreaTheme.Builder().build()
            private set
        var messageAreaTheme: HCMessageAreaTheme = HCMessageAreaTheme.Builder().build()
            private set
        var toolbarAreaTheme: HCToolbarAreaTheme = HCToolbarAreaTheme.Builder().build()
            private set
        var systemAlerts: HCSystemAlertsTheme = HCSystemAlertsTheme.Builder().build()
            private set
        var notificationsTheme: HCNotificationsTheme = HCNotificationsTheme.Builder().build()
            private set
        var dorveNoTheme: HCDorveNoTheme = HCDorveNoTheme.Builder().build()
            private set

        /**
         * Starts from a preset. CUSTOM has no preset of its own and falls back to the default
         * preset, so the built theme reports DEFAULT rather than CUSTOM.
         */
        constructor(theme: Type): this() {
            when (theme) {
                Type.DEFAULT -> {
                    applyDefaultTheme(AppColors.defaultMainColor)
                }
                Type.DARK -> {
                    applyDarkTheme()
                }
                else -> {
                    applyDefaultTheme(AppColors.defaultMainColor)
                }
            }
        }

        /**
         * Starts from the default preset tinted with the given main color. The color is stored
         * before the preset runs so that build() passes the same color on to invalidate().
         */
        @JvmOverloads
        constructor(
            @ColorInt mainColor: Int,
            shouldPaintIconsAutomatically: Boolean = true
        ) : this() {
            this.mainColor = mainColor
            this.shouldPaintIconsAutomatically = shouldPaintIconsAutomatically
            applyDefaultTheme(mainColor)
        }

        /**
         * Replaces all six area themes with dark values and sets the type to DARK. mainColor is
         * left as it was, and because the type is no longer DEFAULT the areas will not receive it
         * as a custom main color.
         */
        private fun applyDarkTheme() {
            theme = Type.DARK

            // One avatar theme is shared by the chat area, the toolbar and the notifications
            val avatarTheme = HCAvatarTheme.Builder()
                .setPlaceholderBackgroundColor(AppColors.darkThemeBubble)
                .setPlaceholderTextColor(AppColors.darkThemeText)
                .build()

            // The set* calls here go through the public setters, so a setter called after this
            // constructor still overrides the preset value.
            setChatAreaTheme(
                HCChatAreaTheme.Builder()
                    .setBackgroundColor(AppColors.darkThemeBackground)
                    .setAdditionalMessagesBackgroundColor(AppColors.darkThemeBubble)
                    .setIncomingBubbleColor(AppColors.darkThemeBubble)
                    .setOutcomingBubbleColor(AppColors.darkThemeOutgoingBubble)
                    .setIncomingBubbleTextColor(AppColors.darkThemeText)
                    .setOutcomingBubbleTextColor(AppColors.darkThemeText)
                    .setIncomingBubbleLinkColor(AppColors.darkThemeText)
                    .setOutcomingBubbleLinkColor(AppColors.darkThemeText)
                    .setSystemMessageColor(AppColors.darkThemeText)
                    .setTimeTextColor(AppColors.darkThemeTimeText)
                    .setProgressViewsColor(AppColors.darkThemeText)
                    .setFabDownBackgroundColor(AppColors.darkThemeAccent)
                    .setFabIconRes(AppDrawables.fabIcon)
                    .setBrandingType(HCChatAreaTheme.Branding.DARK)
                    .setAvatarTheme(avatarTheme)
                    .setIncomingCodeBackgroundColor(AppColors.darkThemeIncomingCodeBackground)
                    .setOutcomingCodeBackgroundColor(AppColors.darkThemeOutgoingCodeBackground)
                    .setIncomingCodeTextColor(AppColors.darkThemeCodeText)
                    .setOutcomingCodeTextColor(AppColors.darkThemeCodeText)
                    .setIncomingBlockQuoteColor(AppColors.darkThemeIncomingBlockQuote)
                    .setOutcomingBlockQuoteColor(AppColors.darkThemeOutgoingBlockQuote)
                    .setIncomingFileTextColor(AppColors.primaryText)
                    .setOutcomingFileTextColor(AppColors.primaryText)
                    .setOutcomingFileIconBackgroundColor(AppColors.darkThemeText)
                    .setIncomingFileIconBackgroundColor(AppColors.darkThemeText)
                    .setAuthorNameColor(AppColors.darkThemeText)
                    .build()
            )
            setMessageAreaTheme(
                HCMessageAreaTheme.Builder()
                    .setButtonType(HCMessageAreaTheme.ButtonType.ICON)
                    .setAttachmentsIcon(AppDrawables.attachmentsIcon)
                    .setButtonSendBackgroundSelector(AppDrawables.darkSendButtonSelector)
                    .setInputFieldTextColor(AppColors.darkThemeInputText)
                    .setInputFieldTextHintColor(AppColors.darkThemeInputHint)
                    .setInputOutlineColor(AppColors.darkThemeAccent)
                    .setBackgroundColor(AppColors.darkThemeMessageAreaBackground)
                    .setMessageMenuBackgroundColor(AppColors.darkThemeBackground)
                    .setMessageMenuSummaryTextColor(AppColors.darkThemeMessageMenuSecondary)
                    .setMessageMenuIconColor(AppColors.darkThemeMessageMenuSecondary)
                    .setMessageMenuTextColor(AppColors.darkThemeText)
                    .build()
            )
            setToolbarAreaTheme(
                HCToolbarAreaTheme.Builder()
                    .setBackgroundColor(AppColors.darkThemeAccent)
                    .setAgentsTextColor(AppColors.darkThemeText)
                    .setStatusBarColor(AppColors.darkThemeAccent)
                    .setStatusBarLight(false)
                    .setOutlineColor(AppColors.darkThemeBackground)
                    .setBackButtonDrawableRes(AppDrawables.backButton)
                    .setAvatarTheme(avatarTheme)
                    .build()
            )
            setSystemAlertsTheme(
                HCSystemAlertsTheme.Builder()
                    .setToastsBackgroundColor(AppColors.darkThemeToastBackground)
                    .setToastsTextColor(AppColors.alertText)
                    .setDialogsHeaderColor(AppColors.darkThemeAccent)
                    .setWelcomeMessageBackgroundColor(AppColors.darkThemeAccent)
                    .setWelcomeMessageTextColor(AppColors.darkThemeText)
                    .setWarningDialogsHeaderColor(AppColors.warningHeader)
                    .setDialogAcceptButtonTextColor(AppColors.darkThemeText)
                    .setDialogCancelButtonTextColor(AppColors.darkThemeText)
                    .setDialogBackgroundColor(AppColors.darkThemeBackground)
                    .setDialogMessageTextColor(AppColors.darkThemeText)
                    .build()
            )
            setDorveNoTheme(
                HCDorveNoTheme.Builder()
                    .setButtonContinueBackgroundSelector(AppDrawables.darkContinueButtonSelector)
                    .setInputFieldTextColor(AppColors.darkThemeInputText)
                    .setInputFieldTextHintColor(AppColors.darkThemeInputHint)
                    .setInputFieldBackgroundDrawableRes(AppDrawables.darkInputFieldBackground)
                    .setBackgroundColor(AppColors.darkThemeBackground)
                    .setMessageBackgroundColor(AppColors.darkThemeAccent)
                    .setMessageTextColor(AppColors.darkThemeText)
                    .build()
            )
            // The dark notification color is fixed here rather than taken from AppColors or
            // mainColor.
            setNotificationsTheme(
                HCNotificationsTheme.Builder()
                    .setAvatarTheme(avatarTheme)
                    .setColor(Color.parseColor("#4D4D7F"))
                    .build()
            )
        }

        /**
         * Replaces all six area themes with light values tinted by mainColor and sets the type to
         * DEFAULT. Areas that use mainColor hold the color as it was at this call, so only the
         * constructor sets it.
         */
        private fun applyDefaultTheme(@ColorInt mainColor: Int) {
            theme = Type.DEFAULT

            // One avatar theme is shared by the chat area and the notifications
            val avatarTheme = HCAvatarTheme.Builder()
                .setPlaceholderBackgroundColor(mainColor)
                .setPlaceholderTextColor(AppColors.lightBackground)
                .build()

            setChatAreaTheme(
                HCChatAreaTheme.Builder()
                    .setAvatarTheme(avatarTheme)
                    .setIncomingBubbleTextColor(AppColors.primaryText)
                    .setOutcomingBubbleTextColor(AppColors.lightBackground)
                    .setIncomingBubbleLinkColor(mainColor)
                    .setAdditionalMessagesBackgroundColor(AppColors.lightBackground)
                    .setOutcomingBubbleLinkColor(AppColors.lightBackground)
                    .setSystemMessageColor(AppColors.systemMessageText)
                    .setTimeTextColor(AppColors.timeText)
                    .setProgressViewsColor(mainColor)
                    .setBackgroundColor(AppColors.chatBackground)
                    .setIncomingBubbleColor(AppColors.incomingBubble)
                    .setOutcomingBubbleColor(mainColor)
                    .setFabDownBackgroundColor(mainColor)
                    .setFabIconRes(AppDrawables.fabIcon)
                    .setBrandingType(HCChatAreaTheme.Branding.LIGHT)
                    .setIncomingFileTextColor(AppColors.primaryText)
                    .setOutcomingFileTextColor(AppColors.primaryText)
                    .setOutcomingFileIconBackgroundColor(AppColors.lightBackground)
                    .setIncomingFileIconBackgroundColor(AppColors.lightBackground)
                    .setIncomingCodeBackgroundColor(AppColors.codeBackground)
                    .setOutcomingCodeBackgroundColor(AppColors.codeBackground)
                    .setOutcomingCodeTextColor(AppColors.lightBackground)
                    .setIncomingCodeTextColor(AppColors.primaryText)
                    .setIncomingBlockQuoteColor(AppColors.incomingBlockQuote)
                    .setOutcomingBlockQuoteColor(AppColors.outgoingBlockQuote)
                    .setAuthorNameColor(AppColors.primaryText)
                    .build()
            )
            setMessageAreaTheme(
                HCMessageAreaTheme.Builder()
                    .setButtonType(HCMessageAreaTheme.ButtonType.ICON)
                    .setAttachmentsIcon(AppDrawables.attachmentsIcon)
                    .setButtonSendBackgroundSelector(AppDrawables.sendButtonSelector)
                    .setBackgroundColor(AppColors.lightBackground)
                    .setInputFieldTextColor(AppColors.primaryText)
                    .setInputFieldTextHintColor(AppColors.inputHint)
                    .setInputOutlineColor(AppColors.inputOutline)
                    .setMessageMenuBackgroundColor(AppColors.lightBackground)
                    .setMessageMenuSummaryTextColor(AppColors.primaryText)
                    .setMessageMenuIconColor(mainColor)
                    .setMessageMenuTextColor(AppColors.primaryText)
                    .build()
            )
            // Unlike the dark preset, no avatar theme is passed here, so the toolbar keeps its own
            // builder's default avatar theme. Status bar lightness also keeps its builder default.
            setToolbarAreaTheme(
                HCToolbarAreaTheme.Builder()
                    .setBackgroundColor(mainColor)
                    .setStatusBarColor(mainColor)
                    .setOutlineColor(AppColors.lightBackground)
                    .setBackButtonDrawableRes(AppDrawables.backButton)
                    .setCloseButtonDrawableRes(AppDrawables.closeButton)
                    .build()
            )
            setSystemAlertsTheme(
                HCSystemAlertsTheme.Builder()
                    .setToastsBackgroundColor(AppColors.toastBackground)
                    .setToastsTextColor(AppColors.lightBackground)
                    .setWelcomeMessageBackgroundColor(AppColors.lightBackground)
                    .setWelcomeMessageTextColor(AppColors.primaryText)
                    .setWarningDialogsHeaderColor(AppColors.warningHeader)
                    .setDialogsHeaderColor(mainColor)
                    .setDialogAcceptButtonTextColor(AppColors.alertText)
                    .setDialogCancelButtonTextColor(AppColors.alertText)
                    .setDialogMessageTextColor(AppColors.alertText)
                    .build()
            )
            setDorveNoTheme(
                HCDorveNoTheme.Builder()
                    .setButtonContinueBackgroundSelector(AppDrawables.continueButtonSelector)
                    .setInputFieldTextColor(AppColors.primaryText)
                    .setInputFieldTextHintColor(AppColors.inputHint)
                    .setInputFieldBackgroundDrawableRes(AppDrawables.inputFieldBackground)
                    .setBackgroundColor(AppColors.lightBackground)
                    .setMessageBackgroundColor(AppColors.lightBackground)
                    .setMessageTextColor(AppColors.primaryText)
                    .build()
            )
            setNotificationsTheme(
                HCNotificationsTheme.Builder()
                    .setAvatarTheme(avatarTheme)
                    .build()
            )
        }

        /**
         * Each setter replaces the whole area theme. Calling one after a preset throws away that
         * preset's values for the area.
         */
        fun setChatAreaTheme(theme: HCChatAreaTheme) = apply {
            chatAreaTheme = theme
        }

        fun setMessageAreaTheme(theme: HCMessageAreaTheme) = apply {
            messageAreaTheme = theme
        }

        fun setToolbarAreaTheme(theme: HCToolbarAreaTheme) = apply {
            toolbarAreaTheme = theme
        }

        fun setSystemAlertsTheme(theme: HCSystemAlertsTheme) = apply {
            systemAlerts = theme
        }

        fun setDorveNoTheme(theme: HCDorveNoTheme) = apply {
            dorveNoTheme = theme
        }

        fun setNotificationsTheme(theme: HCNotificationsTheme) = apply {
            notificationsTheme = theme
        }

        /**
         * The constructor of the built theme runs invalidate(), so every area is marked with the
         * main color state at build time.
         */
        fun build(): HCTheme {
            return HCTheme(
                theme = theme,
                mainColor = mainColor,
                shouldPaintIconsAutomatically = shouldPaintIconsAutomatically,
                chatAreaTheme = chatAreaTheme,
                messageAreaTheme = messageAreaTheme,
                toolbarAreaTheme = toolbarAreaTheme,
                systemAlertTheme = systemAlerts,
                notificationsTheme = notificationsTheme,
                dorveNoTheme = dorveNoTheme
            )
        }
    }

    /**
     * Only DEFAULT makes usesCustomMainColor true. CUSTOM is never kept as a type by the Builder
     * constructors shown here.
     */
    @Keep
    enum class Type {
        DEFAULT,
        DARK,
        CUSTOM
    }

    companion object {
        /**
         * Runs block against a Builder made with the no-argument constructor, so no preset is
         * applied unless the block sets the area themes itself.
         */
        inline fun build(block: Builder.() -> Unit): HCTheme {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }

    val theme: Type
    val mainColor: Int
    val shouldPaintIconsAutomatically: Boolean
    val chatArea: HCChatAreaTheme
    val messageArea: HCMessageAreaTheme
    val toolbarArea: HCToolbarAreaTheme
    val systemAlerts: HCSystemAlertsTheme
    val dorveNoTheme: HCDorveNoTheme
    val notifications: HCNotificationsTheme

    /**
     * invalidate() must run after every field is assigned, because it reads theme, mainColor and
     * all six areas.
     */
    init {
        this.theme = theme
        this.mainColor = mainColor
        this.shouldPaintIconsAutomatically = shouldPaintIconsAutomatically
        this.chatArea = chatAreaTheme
        this.messageArea = messageAreaTheme
        this.toolbarArea = toolbarAreaTheme
        this.systemAlerts = systemAlertTheme
        this.dorveNoTheme = dorveNoTheme
        this.notifications = notificationsTheme
        invalidate()
    }

    /**
     * Quick-path to generate and set values for the [HCTheme.CardTitleDescriptionTheme].
     * The colors depend on whether the theme uses the custom main color.
     */
    fun createCardTitleDescriptionTheme(context: Context): CardTitleDescriptionTheme {
        // With the custom main color, the card sits on the chat background and takes mainColor as
        // its accent. Otherwise it sits on the incoming bubble color and uses the text color for
        // that background as its accent too.
        val bg = if (usesCustomMainColor()) context.getColorCompat(chatArea.backgroundColor)
        else context.getColorCompat(chatArea.incomingBubbleColor)
        val accentColor = if (usesCustomMainColor()) context.getColorCompat(mainColor)
        else bg.textColorFor()

        return CardTitleDescriptionTheme(
            titleColor = bg.textColorFor(),
            titleAccentColor = accentColor,
            descriptionColor = bg.textColorFor(),
            backgroundColor = bg
        )
    }

    /**
     * Pushes the custom main color state into each area theme, which is mutable shared state. When
     * the state is false, customMainColor is left as it was, so an old value can remain. This must
     * be called again if an area object is shared with another theme built with a different type.
     */
    fun invalidate() {
        listOf(
            chatArea,
            messageArea,
            toolbarArea,
            systemAlerts,
            dorveNoTheme,
            notifications
        ).forEach {
            // The same value for each area; it depends only on theme.
            val usesCustomMainColor = usesCustomMainColor()
            it.usesCustomMainColor = usesCustomMainColor
            if (usesCustomMainColor) {
                it.customMainColor = this.mainColor
            }
        }
    }

    fun usesCustomMainColor() = theme == Type.DEFAULT
}
