/*
 * Shows a two-button confirmation dialog whose message, colours and callbacks are fixed at
 * construction. The init block sets up the window and layout and then calls setupViews. setupViews
 * colours each view, wires both buttons and shows the dialog, so creating an instance displays it.
 * Either button runs its optional callback and then dismisses. DialogColors holds the five colour
 * ints, and its secondary constructor derives them from an HCSystemAlertsTheme.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import app.LayoutIds
import app.StringIds
import app.ViewIds
import app.synevik.extensions.resolveColor
import com.synevik.library.core.options.design.HCSystemAlertsTheme

class ConfirmDialog(
    context: Context,
    private val message: String?,
    private val themeModel: DialogColors,
    private val onAccept: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null
) : Dialog(context) {

    init {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutIds.confirmDialog)
        setCancelable(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupViews()
    }

    private fun setupViews() {
        // The current window attributes are copied and set to wrap content, but they are only
        // written back after show() at the end of this method.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        val cardView = findViewById<CardView>(ViewIds.cardView)
        cardView.setCardBackgroundColor(themeModel.backgroundColor)

        val viewHeader = findViewById<View>(ViewIds.headerView)
        viewHeader.setBackgroundColor(themeModel.headerColor)

        val textView = findViewById<TextView>(ViewIds.messageText)
        textView.setTextColor(themeModel.messageColor)
        textView.text = message

        val buttonCancel = findViewById<AppCompatButton>(ViewIds.cancelButton)
        buttonCancel.setTextColor(themeModel.cancelTextColor)
        buttonCancel.setText(StringIds.cancel)
        buttonCancel.setOnClickListener(::onCancelClick)

        val buttonAccept = findViewById<AppCompatButton>(ViewIds.acceptButton)
        buttonAccept.setTextColor(themeModel.acceptTextColor)
        buttonAccept.setText(StringIds.accept)
        buttonAccept.setOnClickListener(::onAcceptClick)

        // This runs from init, so the dialog is already on screen when the constructor returns.
        show()
        window?.attributes = layoutParams
    }

    private fun onCancelClick(view: View) {
        onCancel?.invoke()
        dismiss()
    }

    private fun onAcceptClick(view: View) {
        onAccept?.invoke()
        dismiss()
    }

    class DialogColors(
        val headerColor: Int,
        val backgroundColor: Int,
        val messageColor: Int,
        val acceptTextColor: Int,
        val cancelTextColor: Int
    ) {
        /**
         * Passes each theme entry through resolveColor in the order header, background, message,
         * accept, cancel, which matches the primary constructor.
         */
        constructor(ctx: Context, dialogTheme: HCSystemAlertsTheme) : this(
            ctx.resolveColor(dialogTheme.headerColor),
            ctx.resolveColor(dialogTheme.backgroundColor),
            ctx.resolveColor(dialogTheme.messageTextColor),
            ctx.resolveColor(dialogTheme.acceptButtonTextColor),
            ctx.resolveColor(dialogTheme.cancelButtonTextColor)
        )
    }
}
