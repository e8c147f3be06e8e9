/*
 * Holds a fixed set of highlight colours and a scale, and instances can be made only through the
 * nested Builder. Callers chain Builder setters, each of which returns the same builder, then call
 * build, which copies the builder's current values into a new HighlightStyle.
 */
package app.markdown.emoji

import android.graphics.Color
import androidx.annotation.ColorInt

internal class HighlightStyle private constructor(
    val foregroundColor: Int,
    val backgroundColor: Int,
    val underlineColor: Int,
    val strokeColor: Int,
    val shadowColor: Int,
    scale: Float
) {

    /**
     * This constructor is private, so the only way to get an instance is Builder.build passing
     * itself here.
     */
    private constructor(builder: Builder) : this(
        builder.foregroundColor,
        builder.backgroundColor,
        builder.underlineColor,
        builder.strokeColor,
        builder.shadowColor,
        builder.scale
    )

    /**
     * The setters are private, so values change only through the chaining methods; every colour
     * starts at Color.BLACK and scale at 1, and build keeps these for any setter not called.
     */
    internal class Builder {
        var foregroundColor = Color.BLACK
            private set
        var backgroundColor = Color.BLACK
            private set
        var underlineColor = Color.BLACK
            private set
        var strokeColor = Color.BLACK
            private set
        var shadowColor = Color.BLACK
            private set
        var scale = 1f
            private set

        fun setForegroundColor(@ColorInt foregroundColor: Int): Builder {
            this.foregroundColor = foregroundColor
            return this
        }

        fun setBackgroundColor(@ColorInt backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setUnderlineColor(@ColorInt underlineColor: Int): Builder {
            this.underlineColor = underlineColor
            return this
        }

        fun setStrokeColor(@ColorInt strokeColor: Int): Builder {
            this.strokeColor = strokeColor
            return this
        }

        fun setShadowColor(@ColorInt shadowColor: Int): Builder {
            this.shadowColor = shadowColor
            return this
        }

        fun setScale(scale: Float): Builder {
            this.scale = scale
            return this
        }

        // Each call makes a new object from the current values, so one builder can produce several
        // styles, and later setter calls leave styles already built unchanged.
        fun build(): HighlightStyle {
            return HighlightStyle(this)
        }
    }
}
