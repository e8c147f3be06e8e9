/*
 * Holds the colour and drawable values for one themed screen, built either through the public
 * data-class constructor or through Builder. The companion build runs a configuration block on a
 * fresh Builder, whose setters are the only way to change its values. It then hands that Builder
 * to a private constructor that copies each value across.
 */
package com.synevik.library.core.options.design

import app.AppColors
import app.AppDrawables

/**
 * backgroundColor is nullable here, but Builder always supplies a non-null value, so only a direct
 * constructor call or copy() can give null; gdprLinkTextColor stays null unless
 * setGdprLinkTextColor was called.
 */
data class HCDorveNoTheme(
    val backgroundColor: Int?,
    val buttonContinueBackgroundSelector: Int,
    val inputFieldTextColor: Int,
    val inputFieldBackgroundDrawableRes: Int,
    val inputFieldTextHintColor: Int,
    val messageBackgroundColor: Int,
    val messageTextColor: Int,
    val gdprLinkTextColor: Int?
) : HcThemeItem {

  /**
   * These are declared in the body rather than the constructor, so the data class's equals,
   * hashCode, toString and copy ignore both overrides, and a copy starts again at false and null.
   */
  override var usesCustomMainColor: Boolean = false
  override var customMainColor: Int? = null

  companion object {
    fun build(block: Builder.() -> Unit): HCDorveNoTheme {
      return Builder().apply(block).build()
    }
  }

  private constructor(builder: Builder) : this(
      backgroundColor = builder.backgroundColor,
      buttonContinueBackgroundSelector = builder.buttonBackgroundSelector,
      inputFieldTextColor = builder.inputFieldTextColor,
      inputFieldBackgroundDrawableRes = builder.inputFieldBackgroundDrawableRes,
      inputFieldTextHintColor = builder.inputFieldTextHintColor,
      messageBackgroundColor = builder.messageBackgroundColor,
      messageTextColor = builder.messageTextColor,
      gdprLinkTextColor = builder.gdprLinkTextColor
  )

  class Builder {
    // This feeds buttonContinueBackgroundSelector; the names differ, so keep the private
    // constructor's mapping in step when renaming either side.
    var buttonBackgroundSelector: Int = AppDrawables.button_regular_selector
      private set
    var inputFieldTextColor: Int = AppColors.black
      private set
    var inputFieldTextHintColor: Int = AppColors.black
      private set
    var messageTextColor: Int = AppColors.black
      private set
    var backgroundColor: Int = AppColors.white
      private set
    var messageBackgroundColor: Int = AppColors.white
      private set
    var inputFieldBackgroundDrawableRes: Int = AppDrawables.backgroundRoundedCorners8DpPrimaryColor1Alpha8
      private set
    var gdprLinkTextColor: Int? = null
      private set

    fun build(): HCDorveNoTheme {
      return HCDorveNoTheme(this)
    }

    // Each setter returns this Builder so calls can chain, and a later call to the same setter
    // overwrites the earlier value.
    fun setBackgroundColor(color: Int) = apply { this.backgroundColor = color }

    fun setButtonContinueBackgroundSelector(selectorRes: Int) =
        apply { this.buttonBackgroundSelector = selectorRes }

    fun setInputFieldTextColor(color: Int) = apply { this.inputFieldTextColor = color }

    fun setInputFieldTextHintColor(color: Int) = apply { this.inputFieldTextHintColor = color }

    fun setMessageBackgroundColor(color: Int) = apply { this.messageBackgroundColor = color }

    fun setMessageTextColor(color: Int) = apply { this.messageTextColor = color }

    fun setInputFieldBackgroundDrawableRes(res: Int) =
        apply { this.inputFieldBackgroundDrawableRes = res }

    fun setGdprLinkTextColor(color: Int) = apply { this.gdprLinkTextColor = color }

  }
}
