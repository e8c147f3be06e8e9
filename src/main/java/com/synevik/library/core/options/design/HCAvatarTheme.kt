/*
 * Holds avatar display settings for a chat theme. Callers configure a Builder, either in the build
 * block or with chained setters, and build copies its four values into an HCAvatarTheme. Customer
 * avatar visibility has no builder setter. It starts false and can only be changed on the built
 * object through setCustomerAvatarVisible.
 */
package com.synevik.library.core.options.design

import app.AppColors

class HCAvatarTheme private constructor(
    private var customerAvatarVisible: Boolean,
    val avatarPlaceholderTextColor: Int?,
    val avatarPlaceholderBackgroundColor: Int?,
    val useDefaultAvatarColors: Boolean,
) : HcThemeItem {
    companion object {
        /**
         * Runs the block on a fresh Builder and then builds from it, so any setter the block does
         * not call keeps the builder default.
         */
        fun build(block:Builder.() -> Unit) = Builder().apply { block(this) }.build()
    }

    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    fun isCustomerAvatarVisible(): Boolean {
        return customerAvatarVisible
    }

    fun setCustomerAvatarVisible(visible: Boolean) {
        customerAvatarVisible = visible
    }

    /**
     * Arguments are passed by position, so their order must match the primary constructor's
     * parameter order.
     */
    private constructor(builder: Builder) : this(
            builder.isCustomerAvatarVisible(),
            builder.getAvatarPlaceholderTextColor(),
            builder.getAvatarPlaceholderBackgroundColor(),
            builder.getUseDefaultAvatarColors(),
    )

    class Builder {
        private var customerAvatarVisible = false
        // This is a non-null Int in the builder and starts at AppColors.secondaryColor, so a built
        // theme's avatarPlaceholderTextColor is never null even though that property is typed
        // Int?.
        private var avatarPlaceholderTextColor: Int = AppColors.secondaryColor
        private var avatarPlaceholderBackgroundColor: Int? = null
        private var useDefaultAvatarColors: Boolean = true

        fun build(): HCAvatarTheme = HCAvatarTheme(this)

        fun getAvatarPlaceholderBackgroundColor(): Int? {
            return avatarPlaceholderBackgroundColor
        }

        fun getAvatarPlaceholderTextColor(): Int {
            return avatarPlaceholderTextColor
        }

        fun getUseDefaultAvatarColors(): Boolean {
            return useDefaultAvatarColors
        }

        fun isCustomerAvatarVisible(): Boolean {
            return customerAvatarVisible
        }

        /**
         * Background color of the avatar placeholder. Not set by default
         */
        fun setPlaceholderBackgroundColor(backgroundColor: Int): Builder {
            avatarPlaceholderBackgroundColor = backgroundColor
            return this
        }

        /**
         * Text color of the avatar placeholder
         */
        fun setPlaceholderTextColor(textColor: Int): Builder {
            avatarPlaceholderTextColor = textColor
            return this
        }

        /**
         * Whether default avatar colors are used. Enabled by default
         */
        fun setUseDefaultAvatarColors(useDefault: Boolean): Builder {
            useDefaultAvatarColors = useDefault
            return this
        }
    }
}
