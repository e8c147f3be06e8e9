/*
 * Wraps Markwon's ImagesPlugin in a plugin of its own. The wrapper forwards the configuration,
 * span and text hooks, so image loading runs on the shared EmojiAssets threads while the size
 * resolver is replaced.
 */
package app.markdown.emoji

import android.content.Context
import android.text.Spanned
import android.widget.TextView
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.image.ImagesPlugin

/** The image part of emoji rendering: Markwon's images plugin on the shared threads, every image sized as an emoji. */
internal object EmojiPluginFactory {

    fun create(context: Context, assets: EmojiAssets): MarkwonPlugin {
        val images = ImagesPlugin.create { it.executorService(assets.executor) }
        return object : AbstractMarkwonPlugin() {
            override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                images.configureConfiguration(builder)
                // Set after the images plugin has configured the builder, so this resolver is the
                // one in effect.
                builder.imageSizeResolver(MarkdownText.EmojiSpanSizer())
            }

            override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) = images.configureSpansFactory(builder)

            /**
             * The before and after text hooks let the images plugin stop and start its image loads
             * for this TextView.
             */
            override fun beforeSetText(textView: TextView, markdown: Spanned) = images.beforeSetText(textView, markdown)

            override fun afterSetText(textView: TextView) = images.afterSetText(textView)
        }
    }
}
