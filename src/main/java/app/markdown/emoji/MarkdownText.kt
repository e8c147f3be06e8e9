package app.markdown.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.widget.TextView
import app.sdk.core.utils.emoji.EmojiHelper
import app.sdk.core.utils.emoji.EmojiInfo
import app.synevik.extensions.intDpToPx
import x.b.b.s_2
import x.b.b.v_2
import java.util.regex.Pattern

@SuppressLint("CheckResult")
class MarkdownText(private val context: Context, private val theme: HighlightStyle, private val text: String? = null, private val textView: TextView? = null) {

    var renderedText: CharSequence? = null
        private set

    var emojiOnly: Boolean = false
        private set

    private var renderState: Int = 0

    init {
        // Without a TextView the text is rendered once here; with one, rendering waits for
        // refresh().
        if (textView == null) {
            buildMarkwon().run {
                renderedText = text?.run { c(this) }
                emojiOnly = computeEmojiOnly()
            }
        }

    }

    private fun buildMarkwon(): q.d.a.e {
        return q.d.a.e.a(context)
            .a(ThemePlugin(context, theme))
            .a(
                EmojiPluginFactory.create(context, EmojiAssets.getInstance(context))
            )
            .a(q.d.a.x.l_2.l { addEmojiProcessor(it) }).build()
    }

    private fun addEmojiProcessor(it: q.d.a.x.j_2.b) {
        it.a(EmojiInlineProcessor())
            .build()
    }

    // Sizes emoji images as a fixed 22dp square
    class EmojiSpanSizer : q.d.a.w.j_2() {

        val density by lazy(LazyThreadSafetyMode.NONE) {
            Resources.getSystem().displayMetrics.density
        }

        override fun a(drawable: q.d.a.w.a): Rect {
            // 22dp scaled by system density, truncated to whole pixels; at density 2.0 this gives
            // a 44 by 44 box.
            val size = (22 * density).toInt()
            return Rect(0, 0, size, size)
        }
    }

    private fun computeEmojiOnly(): Boolean {
        // State 0 means no emoji node changed the count, so the decision falls back to EmojiHelper
        // on the raw text.
        return when (renderState) {
            0 -> EmojiHelper.isEmojiOnly(text)
            1 -> true
            else -> false
        }

    }

    fun refresh() {
        buildMarkwon().run {
            if (textView != null) {
                b(textView, text ?: "")
            }
        }
        // Reads renderState as left by the render above; refresh never resets it, so each call
        // keeps adding to the previous count.
        emojiOnly = computeEmojiOnly()
    }

    override fun toString(): String {
        // Falls back to the raw text and then to an empty string, so this never returns null.
        return renderedText?.toString() ?: text ?: ""
    }

    inner class ThemePlugin(private val context: Context, private val theme: HighlightStyle) : q.d.a.a() {

        override fun g(builder: q.d.a.v.c.a) {
            builder.F(0)
            builder.E(theme.backgroundColor)
            builder.C(theme.underlineColor)
            builder.G(theme.foregroundColor)
            builder.y(theme.strokeColor)
            builder.z(context.intDpToPx(2))
        }

        override fun j(builder: q.d.a.l_2.b) {
            builder.b(v_2::class.java) { visitor, _ ->
                visitor.m()
            }

            builder.b(EmojiNode::class.java, EmojiNodeRenderer())
        }

        override fun f(builder: q.d.a.g_2.b) {
        }
    }

    inner class EmojiNodeRenderer : q.d.a.l_2.c<EmojiNode> {
        override fun a(visitor: q.d.a.l_2, node: EmojiNode) {
            val unicode = node.emoji?.unicode
            // A recognised code is written as its unicode text; otherwise an image node is
            // emitted, and a node with neither writes nothing.
            if (unicode != null) {
                visitor.r().d(unicode)
            } else if (node.image != null) {
                visitor.s(node.toImageNode())
            }

            // a node with neighbours lowers the count, a lone node raises it
            if (node.e() != null || node.g() != null) {
                renderState--
            } else {
                renderState++
            }
        }
    }

    inner class EmojiNode() : x.b.b.e() {
        constructor(code: String) : this() {
            emoji = EmojiHelper.fromCode(code)
        }

        constructor(image: String, description: String) : this() {
            this.image = image
            this.description = description
        }

        var emoji: EmojiInfo? = null
            private set

        var image: String? = null
            private set
        private var description: String? = null

        fun toImageNode(): x.b.b.m_2 {
            return x.b.b.m_2(image, description)
        }
    }

    inner class EmojiInlineProcessor : q.d.a.x.i_2() {

        private val emojiPattern = Pattern.compile("^:([\\w-]+):$")

        /**
         * The processor is only tried at a ':' character.
         */
        override fun m() = ':'

        override fun e(): s_2? {
            // d(emojiPattern) yields the matched token including both colons, so substring(1,
            // length - 1) keeps just the code; ":smile:" becomes "smile".
            return d(emojiPattern)?.run {
                substring(1, length - 1)
                    ?.run {
                        // Codes the helper does not recognise still produce a node, rendered as a
                        // fixed image with a fixed description instead of plain text.
                        if (EmojiHelper.isEmoji(this)) {
                            EmojiNode(this)
                        } else {
                            EmojiNode(
                                "https://assets.example/v2/assets/images/logo.svg",
                                "hc"
                            )
                        }
                    }
            }

        }
    }
}
