/*
 * Holds the toolbar's colors, button drawables, visibility, status bar lightness and avatar theme
 * as a value built through a Builder or the companion build block. The two HcThemeItem properties
 * at the end are its only mutable state. They start as false and null, and HCTheme.invalidate()
 * writes them when an HCTheme wraps this object.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import app.AppColors
import app.AppDrawables

/**
 * Manages colors and other elements of the toolbar area.
 */

@Keep
class HCToolbarAreaTheme private constructor(
    @ColorInt val agentsTextColor: Int,
    val isVisible: Boolean,
    @ColorInt val backgroundColor: Int?,
    @DrawableRes val backButtonDrawableRes: Int,
    @DrawableRes val closeButtonDrawableRes: Int,
    @ColorInt val statusBarColor: Int?,
    @ColorInt val outlineColor: Int?,
    val isStatusBarLight: Boolean,
    val avatarTheme: HCAvatarTheme
) : HcThemeItem {

    /**
     * Every field starts with a fixed AppColors or AppDrawables default. build() on a fresh
     * builder therefore gives a visible toolbar on lightBackground with a light status bar and a
     * default avatar theme.
     */
    class Builder constructor() {
        @ColorInt
        var agentsTextColor: Int = AppColors.primaryText
            private set
        var isVisible: Boolean = true
            private set

        /**
         * These colors are stored as non-null Int here although the constructor accepts Int?, so
         * themes built through this builder never carry null background, status bar or outline
         * colors.
         */
        @ColorInt
        var backgroundColor: Int = AppColors.lightBackground
            private set
        @ColorInt
        var statusBarColor: Int = AppColors.lightBackground
            private set
        @ColorInt
        var outlineColor: Int = AppColors.lightBackground
            private set
        @DrawableRes
        var backButtonDrawableRes: Int = AppDrawables.backButton
            private set
        @DrawableRes
        var closeButtonDrawableRes: Int = AppDrawables.closeButton
            private set
        /**
         * The dark preset in HCTheme sets this to false; the light preset leaves this default.
         */
        var isStatusBarLight: Boolean = true
            private set
        var avatarTheme: HCAvatarTheme = HCAvatarTheme.Builder().build()
            private set

        fun setAgentsTextColor(@ColorInt agentsTextColor: Int) = apply {
            this.agentsTextColor = agentsTextColor
        }

        fun setVisible(visible: Boolean) = apply {
            this.isVisible = visible
        }

        fun setBackgroundColor(@ColorInt backgroundColor: Int) = apply {
            this.backgroundColor = backgroundColor
        }

        fun setStatusBarColor(@ColorInt statusBarColor: Int) = apply {
            this.statusBarColor = statusBarColor
        }

        fun setOutlineColor(@ColorInt outlineColor: Int) = apply {
            this.outlineColor = outlineColor
        }

        fun setBackButtonDrawableRes(@DrawableRes backButtonDrawableRes: Int) = apply {
            this.backButtonDrawableRes = backButtonDrawableRes
        }

        fun setCloseButtonDrawableRes(@DrawableRes closeButtonDrawableRes: Int) = apply {
            this.closeButtonDrawableRes = closeButtonDrawableRes
        }

        fun setStatusBarLight(statusBarLight: Boolean) = apply {
            this.isStatusBarLight = statusBarLight
        }

        fun setAvatarTheme(avatarTheme: HCAvatarTheme) = apply {
            this.avatarTheme = avatarTheme
        }

        fun build(): HCToolbarAreaTheme {
            return HCToolbarAreaTheme(
                agentsTextColor = agentsTextColor,
                isVisible = isVisible,
                backgroundColor = backgroundColor,
                backButtonDrawableRes = backButtonDrawableRes,
                closeButtonDrawableRes = closeButtonDrawableRes,
                statusBarColor = statusBarColor,
                outlineColor = outlineColor,
                isStatusBarLight = isStatusBarLight,
                avatarTheme = avatarTheme
            )
        }
    }

    companion object {
        /**
         * Starts from the default builder, so fields the block does not set keep the defaults
         * above.
         */
        inline fun build(block: Builder.() -> Unit): HCToolbarAreaTheme {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }

    /**
     * These keep their defaults until HCTheme.invalidate() runs. A DEFAULT theme sets true plus
     * its main color, while a DARK theme sets only the flag to false. customMainColor stays null
     * if the object is never wrapped, or is wrapped only by DARK themes.
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null
}
