/*
 * A movement method for TextViews that fires the first ClickableSpan under a finger lift but never
 * claims the touch itself. Callers share one instance from getInstance. On lift, onTouchEvent maps
 * the touch to a character offset and calls onClick only when the tap falls within the drawn width
 * of its line.
 */
package app.markdown.emoji

import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

internal class ClickableMovementMethod : BaseMovementMethod() {

    companion object {
        /**
         * Created on the first getInstance call and reused for every later call.
         */
        private var instance: ClickableMovementMethod? = null

        fun getInstance(): ClickableMovementMethod? {
            if (instance == null) {
                instance = ClickableMovementMethod()
            }
            return instance
        }
    }

    override fun canSelectArbitrarily(): Boolean {
        return false
    }

    /**
     * Clears any selection in the text when this method is attached to a TextView.
     */
    override fun initialize(widget: TextView, text: Spannable) {
        Selection.removeSelection(text)
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                return false
            }

            MotionEvent.ACTION_UP -> {
                var x = event.x.toInt()
                var y = event.y.toInt()

                // Touch coordinates are relative to the view, so subtracting padding and adding
                // scroll gives layout coordinates; for example, x=50 with 16 left padding and
                // scrollX 0 becomes 34.
                x -= widget.totalPaddingLeft
                x += widget.scrollX
                y -= widget.totalPaddingTop
                y += widget.scrollY

                val layout: Layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                val lastFilledLineX = layout.getLineMax(line)
                val link = buffer.getSpans(off, off, ClickableSpan::class.java)
                // The tapped line's width is checked, so a tap right of the text on that line
                // does not fire a link.
                if (link.isNotEmpty() && lastFilledLineX >= x) {//clicked on real text
                    link[0].onClick(widget)
                }
                // Every branch returns false, so this method never reports a touch as consumed.
                return false
            }

            MotionEvent.ACTION_CANCEL -> {
                return false
            }
        }
        return false
    }
}
