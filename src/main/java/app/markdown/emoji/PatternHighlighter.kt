/*
 * Turns text into a SpannableStringBuilder in which every regex match of each registered rule
 * carries a clickable span. That span draws with the rule's style and passes the matched text to
 * the rule's listener. Rules are added in order through addRule or addPattern. highlight runs them
 * all, can drop matches nested inside others, then attaches the spans. highlightTextView also
 * installs ClickableMovementMethod so that taps reach MatchSpan.onClick.
 */
package app.markdown.emoji

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import java.util.Random
import java.util.regex.Pattern

/**
 * Highlights various text elements with colors and click listeners.
 *
 * Set the style to apply to each type of element.
 * Optionally attach a listener that will fire when clicked.
 */
internal class PatternHighlighter {
    private val rules: MutableList<HighlightRule> = ArrayList()
    private var removeOverlaps = false
    private var randomColors = false
    private var underlineEnabled = true

    /**
     * For a given piece of text, returns a spannable
     * with click handling and appropriate style.
     */
    fun highlight(raw: CharSequence): SpannableStringBuilder {
        // Keyed by start..end, where end is the exclusive Matcher.end; if two rules match the same
        // range, the later rule's span replaces the earlier one and keeps the first insertion
        // position.
        val matches: MutableMap<IntRange, MatchSpan> = LinkedHashMap()
        for (rule in rules) {
            val matcher = rule.pattern.matcher(raw)
            while (matcher.find()) {
                val match = MatchSpan(rule)
                matches[matcher.start()..matcher.end()] = match
            }
        }
        // Drops every range that lies wholly inside another: with 0..10 and 3..7, the inner 3..7
        // is removed, while ranges that only partly overlap both stay.
        if (removeOverlaps) {
            val duplicateSpans = LinkedHashSet<IntRange>()
            for (rangeA in matches.keys) {
                for (rangeB in matches.keys) {
                    if (rangeB != rangeA && rangeA.first <= rangeB.first
                        && rangeB.first <= rangeA.last &&
                        rangeA.first <= rangeB.last && rangeB.last <= rangeA.last
                    ) {
                        duplicateSpans.add(rangeB)
                    }
                }
            }
            for (range in duplicateSpans) {
                matches.remove(range)
            }
        }
        val spanned = SpannableStringBuilder(raw)
        // Spans are attached shortest first, and equal lengths keep map order because the sort is
        // stable; range.last serves as the exclusive end.
        for (range in matches.keys.sortedWith(MatchLengthComparator())) {
            spanned.setSpan(matches[range], range.first, range.last, 0)
        }
        return spanned
    }

    /**
     * Adds a rule that colors the matches of the pattern.
     */
    fun addPattern(
        pattern: Pattern,
        color: Int,
        listener: OnMatchListener?
    ): PatternHighlighter {
        addRule(pattern, object : SpanStyle(
            color
        ) {
            override fun applyToPaint(paint: TextPaint) {
                // With randomColors on, every paint update picks a new opaque colour with random
                // red and blue and green fixed at 100, so the colour can change on each redraw.
                val c = if (!randomColors) this.color else {
                    val random = Random()
                    Color.argb(255, random.nextInt(256), 100, random.nextInt(256))
                }
                paint.color = c
                paint.isUnderlineText = underlineEnabled
            }
        }, listener)
        return this
    }

    /**
     * Adds a new rule describing which text to match and how to render it.
     */
    fun addRule(
        pattern: Pattern,
        style: SpanStyle?,
        listener: OnMatchListener?
    ): PatternHighlighter {
        rules.add(HighlightRule(pattern, style, listener))
        return this
    }

    /**
     * Highlights content in the provided TextView.
     */
    fun highlightTextView(textView: TextView) {
        textView.text = highlight(textView.text)
        textView.movementMethod = ClickableMovementMethod.getInstance()
    }

    internal inner class HighlightRule(val pattern: Pattern, val style: SpanStyle?, val listener: OnMatchListener?)

    internal inner class MatchSpan(private  val rule: HighlightRule) :
        ClickableSpan() {
        /**
         * Because super is not called, a null style leaves the paint untouched, and no default
         * link colour or underline is applied.
         */
        override fun updateDrawState(ds: TextPaint) {
            val style = rule.style
            style?.applyToPaint(ds)
        }

        override fun onClick(widget: View) {
            val listener = rule.listener
            if (listener != null) {
                // The span reads its own bounds from the widget's text, so the listener receives
                // the exact matched substring; the widget must be a TextView holding Spanned text.
                val spanned = (widget as TextView).text as Spanned
                val value = spanned.subSequence(
                    spanned.getSpanStart(this),
                    spanned.getSpanEnd(this)
                )
                listener.onMatch(value.toString())
            }
            widget.invalidate()
        }
    }

    private class MatchLengthComparator : Comparator<IntRange> {
        override fun compare(a: IntRange, b: IntRange): Int {
            // Orders ranges by length (last minus first), ascending; the start offset plays no
            // part.
            val startA = a.last - a.first
            val startB = b.last - b.first
            return compareValues(startA, startB)
        }
    }

    internal abstract class SpanStyle(val color: Int = 0) {
        abstract fun applyToPaint(paint: TextPaint)
    }

    internal interface OnMatchListener {
        fun onMatch(text: String)
    }
}
