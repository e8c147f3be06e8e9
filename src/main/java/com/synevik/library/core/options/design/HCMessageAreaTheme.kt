/*
 * Describes the message input area and its message menu: send button style, icons, input field
 * colours and menu colours. A Builder holds defaults from AppColors and AppDrawables, the build
 * block or chained setters override them, and build copies them by position into an
 * HCMessageAreaTheme whose properties are then fixed. ButtonType chooses between a text and an
 * icon send button. Both the button text colour and the button icon are stored whichever type is
 * chosen.
 */
package com.synevik.library.core.options.design

import app.AppColors
import app.AppDrawables

/**
 * buttonIcon and backgroundDrawableRes are both typed Int?, but only backgroundDrawableRes can
 * come out of the builder as null, because the builder keeps buttonIcon as a non-null Int.
 */
class HCMessageAreaTheme private constructor(
    val buttonType: ButtonType,
    val buttonTextColor: Int,
    val backgroundDrawableRes: Int?,
    val backgroundColor: Int,
    val buttonSendBackgroundSelector: Int,
    val buttonIcon: Int?,
    val attachmentsIcon: Int,
    val inputFieldTextColor: Int,
    val inputFieldTextHintColor: Int,
    val messageMenuBackgroundColor: Int,
    val messageMenuTextColor: Int,
    val messageMenuIconColor: Int,
    val messageMenuSummaryTextColor: Int,
    val outlineColor: Int
) : HcThemeItem {
    companion object {
        /**
         * Runs the block on a new Builder and then builds, so any setting the block leaves alone
         * keeps its default.
         */
        fun build(block:Builder.() -> Unit) = Builder().apply { block(this) }.build()
    }

    /**
     * Mutable HcThemeItem members that start as false and null; the builder does not set them.
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    /**
     * Argument order must match the primary constructor. The builder's buttonBackgroundSelector,
     * set through setButtonSendBackgroundSelector, lands in buttonSendBackgroundSelector, and
     * inputOutlineColor lands in outlineColor.
     */
    private constructor(builder: Builder) : this(
        builder.getButtonType(),
        builder.getButtonTextColor(),
        builder.getBackgroundDrawableRes(),
        builder.getBackgroundColor(),
        builder.getButtonBackgroundSelector(),
        builder.getButtonIcon(),
        builder.getAttachmentsIcon(),
        builder.getInputFieldTextColor(),
        builder.getInputFieldTextHintColor(),
        builder.getMessageMenuBackgroundColor(),
        builder.getMessageMenuTextColor(),
        builder.getMessageMenuIconColor(),
        builder.getMessageMenuSummaryTextColor(),
        builder.getInputOutlineColor()
    )

    class Builder {
        // Defaults to the icon send button. buttonTextColor stays 0 until
        // setButtonTextColorStateList is called.
        private var buttonType: ButtonType = ButtonType.ICON
        private var buttonTextColor: Int = 0
        // Null until setBackgroundDrawableRes is called, and no setter clears it back to null.
        private var backgroundDrawableRes: Int? = null
        private var backgroundColor: Int = AppColors.defaultBackgroundColor
        private var buttonBackgroundSelector: Int = AppDrawables.sendButtonBackgroundSelector
        private var buttonIcon: Int = AppDrawables.sendButtonIcon
        private var attachmentsIcon: Int = AppDrawables.attachmentsIcon
        private var inputFieldTextColor: Int = AppColors.inputTextColor
        // The hint colour starts equal to the input text colour; setting one does not change the
        // other.
        private var inputFieldTextHintColor: Int = AppColors.inputTextColor
        private var messageMenuBackgroundColor: Int = AppColors.defaultBackgroundColor
        private var messageMenuIconColor: Int = AppColors.accentColor
        private var messageMenuTextColor: Int = AppColors.inputTextColor
        private var messageMenuSummaryTextColor: Int = AppColors.inputTextColor
        private var inputOutlineColor: Int = AppColors.inputOutlineColor

        // Each call builds a new theme from the current values, so the builder can be reused.
        fun build(): HCMessageAreaTheme = HCMessageAreaTheme(this)

        /**
         * Attachments icon in input view
         */
        fun getAttachmentsIcon(): Int {
            return attachmentsIcon
        }

        fun getBackgroundColor(): Int {
            return backgroundColor
        }

        fun getBackgroundDrawableRes(): Int? {
            return backgroundDrawableRes
        }

        fun getButtonBackgroundSelector(): Int {
            return buttonBackgroundSelector
        }

        fun getButtonIcon(): Int {
            return buttonIcon
        }

        fun getButtonTextColor(): Int {
            return buttonTextColor
        }

        fun getButtonType(): ButtonType {
            return buttonType
        }

        fun getInputFieldTextColor(): Int {
            return inputFieldTextColor
        }

        fun getInputFieldTextHintColor(): Int {
            return inputFieldTextHintColor
        }

        fun getInputOutlineColor(): Int {
            return inputOutlineColor
        }

        fun getMessageMenuBackgroundColor(): Int {
            return messageMenuBackgroundColor
        }

        fun getMessageMenuIconColor(): Int {
            return messageMenuIconColor
        }

        fun getMessageMenuSummaryTextColor(): Int {
            return messageMenuSummaryTextColor
        }

        fun getMessageMenuTextColor(): Int {
            return messageMenuTextColor
        }

        /**
         * Attachments icon in input view
         */
        fun setAttachmentsIcon(attachmentsIcon: Int): Builder {
            this.attachmentsIcon = attachmentsIcon
            return this
        }

        /**
         * Background color of input container
         */
        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        /**
         * Background drawable of input container. Not set by default
         */
        fun setBackgroundDrawableRes(backgroundDrawableRes: Int): Builder {
            this.backgroundDrawableRes = backgroundDrawableRes
            return this
        }

        /**
         * Icon of the send button
         */
        fun setButtonIcon(buttonIcon: Int): Builder {
            this.buttonIcon = buttonIcon
            return this
        }

        /**
         * Background selector of the send button
         */
        fun setButtonSendBackgroundSelector(buttonBackgroundSelector: Int): Builder {
            // Fills the field that getButtonBackgroundSelector reads back.
            this.buttonBackgroundSelector = buttonBackgroundSelector
            return this
        }

        /**
         * Text color for send button
         */
        fun setButtonTextColorStateList(buttonTextColor: Int): Builder {
            // Stores into buttonTextColor; despite the name, the value is held as a plain Int like
            // the others.
            this.buttonTextColor = buttonTextColor
            return this
        }

        // Selects TEXT or ICON; the other send button settings are kept whatever the choice.
        fun setButtonType(type: ButtonType): Builder {
            buttonType = type
            return this
        }

        /**
         * Text color of input EditText text
         */
        fun setInputFieldTextColor(inputFieldTextColor: Int): Builder {
            this.inputFieldTextColor = inputFieldTextColor
            return this
        }

        /**
         * Hint color for input field
         */
        fun setInputFieldTextHintColor(inputFieldTextHintColor: Int): Builder {
            this.inputFieldTextHintColor = inputFieldTextHintColor
            return this
        }

        /**
         * Input field outline color
         */
        fun setInputOutlineColor(inputOutlineColor: Int): Builder {
            // Stored as inputOutlineColor and passed to the theme's outlineColor property.
            this.inputOutlineColor = inputOutlineColor
            return this
        }

        /**
         * Background color of message menu
         */
        fun setMessageMenuBackgroundColor(messageMenuBackgroundColor: Int): Builder {
            this.messageMenuBackgroundColor = messageMenuBackgroundColor
            return this
        }

        /**
         * Icon tint of message menu
         */
        fun setMessageMenuIconColor(messageMenuIconColor: Int): Builder {
            this.messageMenuIconColor = messageMenuIconColor
            return this
        }

        /**
         * Color of summary text in message menu
         */
        fun setMessageMenuSummaryTextColor(messageMenuSummaryTextColor: Int): Builder {
            this.messageMenuSummaryTextColor = messageMenuSummaryTextColor
            return this
        }

        /**
         * Text color of message menu
         */
        fun setMessageMenuTextColor(messageMenuTextColor: Int): Builder {
            this.messageMenuTextColor = messageMenuTextColor
            return this
        }
    }

    /**
     * The two send button styles; ICON is the builder default.
     */
    enum class ButtonType {
        TEXT, ICON;
    }
}
