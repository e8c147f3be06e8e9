/*
 * Shows a card dialog with an optional title, an optional message and up to two buttons, hiding
 * each part whose text is null. All setup happens in init. Either button runs its optional
 * callback and then cancels the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import app.binding.CardLayoutBinding

class MessageDialog(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val positiveText: String? = null,
    private val negativeText: String? = null,
    private val positiveCallback: (() -> Unit)? = null,
    private val negativeCallback: (() -> Unit)? = null
) : Dialog(context) {

    private val binding: CardLayoutBinding

    init {
        // Requested before the content view is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = CardLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(true)
        setupViews()
    }

    private fun setupViews() {
        binding.apply {
            // The title goes into subtitleView and the message into titleView.
            with(subtitleView) {
                if (title == null)
                    visibility = View.GONE
                else
                    text = title
            }

            with(titleView) {
                if (message == null)
                    visibility = View.GONE
                else
                    text = message
            }

            // secondaryButton carries the positive text and callback, and primaryButton the
            // negative ones. A button with null text is hidden and gets no click listener.
            with(secondaryButton) {
                if (positiveText == null)
                    visibility = View.GONE
                else {
                    setOnClickListener(::onPositiveClick)
                    text = positiveText
                }
            }

            with(primaryButton) {
                if (negativeText == null)
                    visibility = View.GONE
                else {
                    setOnClickListener(::onNegativeClick)
                    text = negativeText
                }
            }
        }
    }

    private fun onPositiveClick(view: View?) {
        positiveCallback?.invoke()
        // Uses cancel() rather than dismiss(), so any cancel listener set on the dialog also fires
        // before it closes.
        cancel()
    }

    private fun onNegativeClick(view: View?) {
        negativeCallback?.invoke()
        cancel()
    }
}
