/*
 * Extends views with colour tinting, visibility switches and fades, and with a touch listener that
 * hides the keyboard on a tap or a downward drag. It also adds RecyclerView dividers and position
 * checks, plus avatar binding. The colour functions all resolve resources through the same
 * getColor(context, res) call.
 */
package app.synevik.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.FontIds
import com.tornelin.widget.AvatarView
import com.synevik.library.utils.views.decorations.DividerItemDecoration

@ColorInt
fun View.getColorCompat(@ColorRes colorRes: Int): Int = getColor(context, colorRes)


/**
 * The id is a child index, not a view id; out-of-range or null gives null.
 */
fun ViewGroup?.getChildAtOrNull(id: Int?): View? {
    this ?: return null
    id ?: return null
    // With a child count of 3, indexes 0 to 2 are accepted, and 3 or -1 gives null.
    return if (id in (0 until childCount)) getChildAt(id) else null

}

/**
 * Null only when the field has no Editable.
 */
fun EditText.getTextString(): String? = text?.toString()


/**
 * SRC_IN paints the colour through the drawable's own alpha, so its shape stays and its colours
 * are replaced. The filter is set on this drawable object.
 */
fun Drawable.tintWithColor(context: Context, @ColorRes colorRes: Int) {
    colorFilter = PorterDuffColorFilter(
        getColor(context, colorRes),
        PorterDuff.Mode.SRC_IN)
}


fun View.animateFadeIn(duration: Long = 100L) {
    // Only starts from transparent when not already visible, so a visible view never flickers.
    if (isVisible.not()) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().setDuration(duration).alpha(1f)
    }
}

fun View.animateGone(duration: Long = 100L) {
    if (isGone.not()) {
        // Visibility becomes GONE only after the fade ends; alpha stays 0 afterwards, so showing
        // it again needs animateFadeIn.
        animate().setDuration(duration).alpha(0f).withEndAction {
            visibility = View.GONE
        }
    }
}


/**
 * Any later call replaces this touch listener, since a view holds only one.
 */
fun setOnTouchDismissListener(view: View?, toFocus: View? = null, onDismiss: (() -> Unit)? = null) {
    view?.setOnTouchListener(object : View.OnTouchListener {
        // Time of the last press, kept per listener.
        private var actionDown = 0L

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {

                MotionEvent.ACTION_DOWN -> actionDown = System.currentTimeMillis()
                // A press shorter than 400 ms counts as a tap; longer presses do nothing on
                // release.
                MotionEvent.ACTION_UP -> if (actionDown + 400 > System.currentTimeMillis()) {
                    v.requestFocusAndRun(toFocus, onDismiss)
                    // The view's own click handling also runs on a tap.
                    view.performClick()
                }
                // Dragging below the view's bottom edge dismisses, possibly on many move events in
                // a row.
                MotionEvent.ACTION_MOVE -> if (event.y > view.bottom) {
                    v.requestFocusAndRun(toFocus, onDismiss)
                }
            }

            // Returning false leaves the touch to the view's own handling.
            return false
        }

    })
}

private fun View.requestFocusAndRun(toFocus: View?, onDismiss: (() -> Unit)?) {
    context.hideKeyboard()
    // The target is made focusable so focus leaves the text field being dismissed.
    with(toFocus ?: this) {
        isFocusable = true
        isClickable = true
        isFocusableInTouchMode = true
        // Focus is requested only after the flags are set, since requestFocus does nothing on a
        // view that cannot take focus.
        requestFocus()
    }
    // Runs after the keyboard is hidden and focus has moved.
    onDismiss?.invoke()
}


/**
 * GONE removes the view from layout; setVisibleOrInvisible keeps its space with INVISIBLE.
 */
fun View.setVisibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

/**
 * SRC_IN keeps the image's alpha and replaces its colours with this one.
 */
fun ImageView.setTintColor(@ColorInt color: Int) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun ImageView.setTintColorRes(@ColorRes colorRes: Int) {
    setTintColor(getColor(context, colorRes))
}

/**
 * Thickness defaults to 1 dp. With no colour given, the divider uses the 0x33000000 fallback and
 * dividerColor stays null in the decoration.
 */
fun RecyclerView.addDividerDecoration(
    orientation: Int = RecyclerView.VERTICAL,
    innerStart: Int = 0,
    innerEnd: Int = 0,
    thickness: Int = context.intDpToPx(1),
    dividerColor: Int? = null,
    reverseInnerPaddings: Boolean = true,
    style: DividerItemDecoration.DividerStyle? = null
) {
    addItemDecoration(
        DividerItemDecoration(
            divider = ColorDrawable(
                dividerColor ?: 0x33000000
            ),
            innerStart = if (reverseInnerPaddings) innerStart else innerEnd,
            innerEnd = if (reverseInnerPaddings) innerEnd else innerStart,
            dividerColor = dividerColor,
            dividerThickness = thickness,
            dividerStyle = style
        ).apply {
            setOrientation(orientation)
        })

}

fun AvatarView.bindAvatar(
    imageUrl: String?,
    name: String?,
    @ColorInt placeholderColor: Int,
    imageDrawable: Drawable? = null,
    @ColorInt textColor: Int? = null
) {
    val customText = name.initials()
    val avatarView = this
    // The placeholder and its text are set first, so something shows while the image loads or if
    // it fails.
    avatarView.showPlaceholder()
    // Text defaults to white when no colour is given.
    avatarView.textColor = textColor ?: Color.WHITE
    avatarView.backgroundPlaceholderColor = placeholderColor
    avatarView.placeholderText = customText
    avatarView.setVolumetricType(AvatarView.VolumetricType.PLACEHOLDER)
    avatarView.textTypeface = ResourcesCompat.getFont(context, FontIds.regular)

    // An image URL that is not blank wins over the drawable. With neither, the image is cleared
    // and only the placeholder shows.
    if (imageUrl.isNullOrBlank().not()) {
        avatarView.loadImageIntoView(
            imageUrl ?: return
        )
    } else if (imageDrawable != null) {
        setImageDrawable(imageDrawable)
    } else {
        setImageDrawable(null)
        avatarView.showPlaceholder()
    }
}

/**
 * True only when the position is the first fully visible one; when no item is fully visible the
 * layout manager reports -1.
 */
fun RecyclerView.isFirstCompletelyVisibleItem(itemPosition: Int): Boolean {
    // Layout managers other than LinearLayoutManager always give false.
    return (layoutManager as? LinearLayoutManager)?.let { layoutManager ->
        itemPosition == layoutManager.findFirstCompletelyVisibleItemPosition()
    } ?: false
}

/**
 * Does nothing for null, or for a view whose parent is not a ViewGroup, including a view with no
 * parent.
 */
fun removeFromParent(view: View?) {
    view ?: return
    (view.parent as? ViewGroup)?.removeView(view)
}
