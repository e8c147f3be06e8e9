/*
 * Groups the colours used for dialogs, warning dialogs, the welcome screen and toasts. It can be
 * Java-serialized because its fields hold only Int, nullable Int and Boolean values, including the
 * two HcThemeItem overrides. As with the sibling themes, instances come only from Builder: the
 * companion build applies a block to a new Builder, and the private secondary constructor copies
 * its values into the private primary one.
 */
package com.synevik.library.core.options.design

import android.graphics.Color
import app.AppColors
import java.io.Serializable

class HCSystemAlertsTheme private constructor(
    val headerColor: Int,
    val warningDialogsHeaderColor: Int,
    val messageTextColor: Int,
    val acceptButtonTextColor: Int,
    val cancelButtonTextColor: Int,
    val backgroundColor: Int,
    val welcomeScreenBackgroundColor: Int,
    val welcomeScreenTextColor: Int,
    val toastsBackgroundColor: Int,
    val toastsTextColor: Int?
) : Serializable, HcThemeItem {

  override var usesCustomMainColor: Boolean = false
  override var customMainColor: Int? = null

  companion object {
    fun build(block: Builder.() -> Unit): HCSystemAlertsTheme {
      return Builder().apply(block).build()
    }
  }

  /**
   * Several Builder names differ from the theme's: dialogsHeaderColor becomes headerColor, and
   * dialogAcceptButtonTextColor and dialogCancelButtonTextColor lose their dialog prefix, so check
   * this mapping when adding or renaming a field.
   */
  private constructor(builder: Builder) : this(
      headerColor = builder.dialogsHeaderColor,
      warningDialogsHeaderColor = builder.warningDialogsHeaderColor,
      messageTextColor = builder.messageTextColor,
      acceptButtonTextColor = builder.dialogAcceptButtonTextColor,
      cancelButtonTextColor = builder.dialogCancelButtonTextColor,
      backgroundColor = builder.backgroundColor,
      welcomeScreenBackgroundColor = builder.welcomeScreenBackgroundColor,
      welcomeScreenTextColor = builder.welcomeScreenTextColor,
      toastsBackgroundColor = builder.toastsBackgroundColor,
      toastsTextColor = builder.toastsTextColor
  )

  class Builder {
    var dialogsHeaderColor: Int = AppColors.primary_color_1
      private set
    // This starts equal to the dialogsHeaderColor default, so warning dialogs share the normal
    // header colour unless setWarningDialogsHeaderColor is called.
    var warningDialogsHeaderColor: Int = AppColors.primary_color_1
      private set
    var dialogAcceptButtonTextColor: Int = AppColors.brand_color_1
      private set
    var messageTextColor: Int = AppColors.black
      private set
    var dialogCancelButtonTextColor: Int = AppColors.brand_color_1
      private set
    var welcomeScreenBackgroundColor: Int = AppColors.white
      private set
    var backgroundColor: Int = AppColors.white
      private set
    var welcomeScreenTextColor: Int = AppColors.black
      private set
    // A color value, not a resource id
    var toastsBackgroundColor: Int = Color.WHITE
      private set
    // This is the only nullable value here, and it stays null unless setToastsTextColor is called.
    var toastsTextColor: Int? = null
      private set

    fun build(): HCSystemAlertsTheme {
      return HCSystemAlertsTheme(this)
    }

    fun setDialogsHeaderColor(color: Int) =
        apply { this.dialogsHeaderColor = color }

    fun setWarningDialogsHeaderColor(color: Int) =
        apply { this.warningDialogsHeaderColor = color }

    fun setDialogAcceptButtonTextColor(color: Int) =
        apply { this.dialogAcceptButtonTextColor = color }

    // Setter names do not always match fields: this one writes messageTextColor,
    // setDialogBackgroundColor writes backgroundColor, and the two welcome-message setters write
    // the welcomeScreen fields.
    fun setDialogMessageTextColor(color: Int) =
        apply { this.messageTextColor = color }

    fun setDialogCancelButtonTextColor(color: Int) =
        apply { this.dialogCancelButtonTextColor = color }

    fun setWelcomeMessageBackgroundColor(color: Int) =
        apply { this.welcomeScreenBackgroundColor = color }

    fun setDialogBackgroundColor(color: Int) =
        apply { this.backgroundColor = color }

    fun setWelcomeMessageTextColor(color: Int) =
        apply { this.welcomeScreenTextColor = color }

    fun setToastsBackgroundColor(color: Int) =
        apply { this.toastsBackgroundColor = color }

    fun setToastsTextColor(color: Int) =
        apply { this.toastsTextColor = color }

  }
}
