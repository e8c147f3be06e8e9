/*
 * Lays out a question line over a row of three answer buttons. Each button carries its rating type
 * in its tag. A click marks that button alone as selected and passes the tag to onRate, and
 * assigning a different checkedId unmarks all three, so a reused view starts blank.
 */
package com.synevik.library.utils.views.rating

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.R
import app.synevik.extensions.getColor
import app.synevik.extensions.textColorFor
import com.synevik.library.core.options.design.HCChatAreaTheme

/**
 * "Was this article helpful?" under an article: three answers, sent as the rating type
 * (POSITIVE, NEUTRAL or NEGATIVE) to onRate; the chosen one stays marked until another article is
 * bound through checkedId.
 */
@SuppressLint("ViewConstructor")
class ArticleRatingView(
    context: Context,
    theme: HCChatAreaTheme,
    private val onRate: (Int) -> Unit
) : LinearLayout(context) {

    /** The article the answers belong to; binding another one clears the marked answer. */
    var checkedId: Int = -1
        set(value) {
            // Assigning the same id again keeps the current mark.
            if (field != value) buttons.forEach { it.isSelected = false }
            field = value
        }

    private val buttons = listOf(
        POSITIVE to R.string.hckb_rating_positive,
        NEUTRAL to R.string.hckb_rating_neutral,
        NEGATIVE to R.string.hckb_rating_negative
    ).map { (type, label) ->
        AppCompatButton(context).apply {
            setText(label)
            // The tag is read back as the Int passed to onRate.
            tag = type
            setOnClickListener { rate(this) }
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // 16 dp converted to whole pixels, truncated; at density 2.75 that is 44 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            setText(R.string.hckb_rating_question)
            gravity = Gravity.CENTER
            setTextColor(textColorFor(getColor(context, theme.backgroundColor)))
        })
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER
            buttons.forEach { addView(it) }
        })
    }

    private fun rate(button: AppCompatButton) {
        buttons.forEach { it.isSelected = it === button }
        // Example: tapping the second button selects only it and calls onRate(0), the NEUTRAL
        // value.
        onRate(button.tag as Int)
    }

    companion object {
        const val POSITIVE = 1
        const val NEUTRAL = 0
        const val NEGATIVE = -1
    }
}
