/*
 * Renders a Markdown string with Markwon, replacing :code: tokens with emoji and deciding whether
 * the text counts as emoji only. Each render builds a fresh Markwon from ThemePlugin, the emoji
 * plugin and an inline parser holding EmojiInlineProcessor, which turns tokens into EmojiNode.
 * EmojiNodeRenderer then draws each node and adjusts renderState, which computeEmojiOnly reads
 * once the render is done. Without a TextView the constructor renders into renderedText; with one,
 * refresh renders into the view.
 */
package app.markdown.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.widget.TextView
import app.sdk.core.utils.emoji.EmojiHelper
import app.sdk.core.utils.emoji.EmojiInfo
import app.synevik.extensions.intDpToPx
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.ImageSizeResolver
import io.noties.markwon.inlineparser.InlineProcessor
import io.noties.markwon.inlineparser.MarkwonInlineParser
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import org.commonmark.node.CustomNode
import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import java.util.regex.Pattern

@SuppressLint("CheckResult")
internal class MarkdownText(private val context: Context, private val theme: HighlightStyle, private val text: String? = null, private val textView: TextView? = null) {

    /**
     * Set only by the constructor, and only when no TextView is given; refresh leaves it
     * unchanged.
     */
    var renderedText: CharSequence? = null
        private set

    var emojiOnly: Boolean = false
        private set

    /**
     * Written only by EmojiNodeRenderer during a render, so computeEmojiOnly gives a meaningful
     * answer only after the render has run.
     */
    private var renderState: Int = 0

    init {
        if (textView == null) {
            buildMarkwon().run {
                renderedText = text?.run { toMarkdown(this) }
                emojiOnly = computeEmojiOnly()
            }
        }

    }

    private fun buildMarkwon(): Markwon {
        return Markwon.builder(context)
            .usePlugin(ThemePlugin(context, theme))
            .usePlugin(
                EmojiPluginFactory.create(context, EmojiAssets.getInstance(context))
            )
            .usePlugin(MarkwonInlineParserPlugin.create { addEmojiProcessor(it) }).build()
    }

    private fun addEmojiProcessor(it: MarkwonInlineParser.FactoryBuilder) {
        it.addInlineProcessor(EmojiInlineProcessor())
            .build()
    }

    // Sizes emoji images as a fixed 22dp square
    class EmojiSpanSizer : ImageSizeResolver() {

        val density by lazy(LazyThreadSafetyMode.NONE) {
            Resources.getSystem().displayMetrics.density
        }

        override fun resolveImageSize(drawable: AsyncDrawable): Rect {
            // toInt truncates: at density 2.75, 22 × 2.75 = 60.5 gives a 60 px square.
            val size = (22 * density).toInt()
            return Rect(0, 0, size, size)
        }
    }

    /**
     * Cases: ':smile:' alone is one node without siblings, so the tally is 1 and the result is
     * true. 'hi :smile:' has a neighbour, so the tally is -1 and the result is false. With no
     * emoji nodes, or with lone and neighboured nodes cancelling to 0, the answer falls back to
     * EmojiHelper.isEmojiOnly on the raw text.
     */
    private fun computeEmojiOnly(): Boolean {
        return when (renderState) {
            0 -> EmojiHelper.isEmojiOnly(text)
            1 -> true
            else -> false
        }

    }

    /**
     * Without a TextView nothing is rendered, so renderState stays 0 and emojiOnly comes from
     * EmojiHelper alone.
     */
    fun refresh() {
        renderState = 0
        buildMarkwon().run {
            if (textView != null) {
                setMarkdown(textView, text ?: "")
            }
        }
        // Reads renderState as left by the render above; refresh resets it first, so each call
        // counts only its own render.
        emojiOnly = computeEmojiOnly()
    }

    override fun toString(): String {
        return renderedText?.toString() ?: text ?: ""
    }

    inner class ThemePlugin(private val context: Context, private val theme: HighlightStyle) : AbstractMarkwonPlugin() {

        override fun configureTheme(builder: MarkwonTheme.Builder) {
            builder.headingBreakHeight(0)
            builder.codeTextColor(theme.backgroundColor)
            builder.codeBackgroundColor(theme.underlineColor)
            builder.linkColor(theme.foregroundColor)
            builder.blockQuoteColor(theme.strokeColor)
            builder.blockQuoteWidth(context.intDpToPx(2))
        }

        override fun configureVisitor(builder: MarkwonVisitor.Builder) {
            // Maps a single newline in the source to a real line break in the output.
            builder.on(SoftLineBreak::class.java) { visitor, _ ->
                visitor.ensureNewLine()
            }

            builder.on(EmojiNode::class.java, EmojiNodeRenderer())
        }

        override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        }
    }

    inner class EmojiNodeRenderer : MarkwonVisitor.NodeVisitor<EmojiNode> {
        override fun visit(visitor: MarkwonVisitor, node: EmojiNode) {
            // A known emoji becomes its Unicode text; otherwise an image address is rendered as a
            // plain Image node; a node with neither adds nothing but is still counted below.
            val unicode = node.emoji?.unicode
            if (unicode != null) {
                visitor.builder().append(unicode)
            } else if (node.image != null) {
                visitor.visit(node.toImageNode())
            }

            // a node with neighbours lowers the count, a lone node raises it
            if (node.next != null || node.previous != null) {
                renderState--
            } else {
                renderState++
            }
        }
    }

    inner class EmojiNode() : CustomNode() {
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

        fun toImageNode(): Image {
            return Image(image, description)
        }
    }

    inner class EmojiInlineProcessor : InlineProcessor() {

        /**
         * Anchored at the ':' being parsed, it needs one or more letters, digits, underscores or
         * hyphens before the closing colon, so ':thumbs-up:' matches while ':a b:' and '::' do
         * not.
         */
        private val emojiPattern = Pattern.compile("^:([\\w-]+):")

        override fun specialCharacter() = ':'

        override fun parse(): Node? {
            // match(emojiPattern) yields the matched token including both colons, so substring(1,
            // length - 1) keeps just the code; ":smile:" becomes "smile".
            return match(emojiPattern)?.run {
                substring(1, length - 1)
                    ?.run {
                        // An unknown code still yields a node, an image one whose address comes
                        // from the synevik.emoji.image system property or a fixed fallback; when
                        // match finds nothing, parse returns null and leaves the ':' to the rest
                        // of the parser.
                        if (EmojiHelper.isEmoji(this)) {
                            EmojiNode(this)
                        } else {
                            EmojiNode(
                                System.getProperty("synevik.emoji.image", "https://assets.example/v2/assets/images/logo.svg"),
                                "hc"
                            )
                        }
                    }
            }

        }
    }
}
