/*
 * Stacks three overlays in a FrameLayout: a centred progress bar, a small progress bar at the top
 * centre, and a centred column of icon, title and message. showOnly makes at most one of them
 * visible and hides the whole view when none is, so every public method switches between these
 * four states. It starts hidden.
 */
package com.synevik.library.utils.views.placeholder

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Covers a list while it loads, is empty or failed: a progress bar, or an icon with a title and a
 * message. showContent hides it so the content underneath shows.
 */
class PlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val progress = ProgressBar(context)
    private val secondaryProgress = ProgressBar(context)
    private val icon = ImageView(context)
    private val title = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }
    private val message = TextView(context).apply { gravity = Gravity.CENTER }
    private val messageGroup = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(icon)
        addView(title)
        addView(message)
    }

    /**
     * The setter tints only the main progress bar; the initial value is just stored until a colour
     * is assigned.
     */
    var progressColor: Int = Color.GRAY
        set(value) {
            field = value
            progress.indeterminateTintList = ColorStateList.valueOf(value)
        }

    var placeholderColor: Int = Color.DKGRAY
        set(value) {
            field = value
            title.setTextColor(value)
            message.setTextColor(value)
            icon.imageTintList = ColorStateList.valueOf(value)
        }

    init {
        val center = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        addView(progress, center)
        addView(secondaryProgress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        // Copies the centred params so the two children hold separate LayoutParams objects.
        addView(messageGroup, LayoutParams(center))
        showOnly(null)
        visibility = View.GONE
    }

    fun setSecondaryColor(color: Int) {
        secondaryProgress.indeterminateTintList = ColorStateList.valueOf(color)
    }

    private fun showOnly(view: View?) {
        for (child in listOf(progress, secondaryProgress, messageGroup)) {
            // Compares by identity; passing null hides all three.
            child.visibility = if (child === view) View.VISIBLE else View.GONE
        }
        // Example: setLoading(false) and setSearching(false) both end here with null, hiding the
        // placeholder just as showContent does.
        visibility = if (view == null) View.GONE else View.VISIBLE
    }

    fun showContent() = showOnly(null)

    fun setLoading(loading: Boolean) = showOnly(if (loading) progress else null)

    fun showProgress(show: Boolean) = setLoading(show)

    /** The small progress shown above the content while a search runs. */
    fun setSearching(searching: Boolean) = showOnly(if (searching) secondaryProgress else null)

    fun showEmpty(@StringRes titleRes: Int, @StringRes messageRes: Int, @DrawableRes iconRes: Int) {
        title.setText(titleRes)
        message.setText(messageRes)
        icon.setImageResource(iconRes)
        // Made visible again because showError may have hidden it.
        icon.visibility = View.VISIBLE
        showOnly(messageGroup)
    }

    fun showError(@StringRes messageRes: Int) {
        // An error has no title or icon; the emptied title TextView stays in the column.
        title.text = null
        message.setText(messageRes)
        icon.visibility = View.GONE
        showOnly(messageGroup)
    }
}
