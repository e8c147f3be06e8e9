/*
 * Defines the colour and drawable settings for the chat message list and turns them into
 * per-message text colours. A Builder starts with AppColors and AppDrawables defaults, setters or
 * the build block override them, and build copies every value by position into an HCChatAreaTheme.
 * After building, callers may set usesCustomMainColor and customMainColor. getMessageTheme reads
 * both on each call and, for outgoing messages only, derives colours from the main colour instead
 * of the configured fields. Incoming messages always use the configured incoming colours.
 */
package com.synevik.library.core.options.design

import android.content.Context
import app.AppColors
import app.AppDrawables
import app.synevik.extensions.getColor
import app.synevik.extensions.textColorFor
import com.synevik.library.utils.views.messages.HCMessageView

/**
 * Properties are fixed once built, apart from the two HcThemeItem overrides below. The Int values
 * default to AppColors or AppDrawables entries, and getMessageTheme passes the ones it uses
 * through getColor with a Context rather than using them directly.
 */
class HCChatAreaTheme private constructor(
    val backgroundColor: Int,
    val additionalMessagesBackgroundColor: Int,
    val incomingBubbleColor: Int,
    val outcomingBubbleColor: Int,
    val incomingBubbleTextColor: Int,
    val outcomingBubbleTextColor: Int,
    val incomingBubbleLinkColor: Int,
    val outcomingBubbleLinkColor: Int,
    val systemMessageColor: Int,
    val timeTextColor: Int,
    val progressViewsColor: Int,
    val fabDownBackgroundColor: Int,
    val fabDownIconRes: Int,
    val fabDownBatchBackgroundColor: Int,
    val fabDownTextColor: Int,
    val incomingFileTextColor: Int,
    val outcomingFileTextColor: Int,
    val incomingFileIconBackgroundColor: Int,
    val outcomingFileIconBackgroundColor: Int,
    val incomingMarkdownCodeBackgroundColor: Int,
    val outcomingMarkdownCodeBackgroundColor: Int,
    val incomingMarkdownCodeTextColor: Int,
    val outcomingMarkdownCodeTextColor: Int,
    val incomingBlockQuoteColor: Int,
    val outcomingBlockQuoteColor: Int,
    val authorNameColor: Int,
    val branding: Branding?,
    val avatarTheme: HCAvatarTheme?,
) : HcThemeItem {
    companion object {
        /**
         * Applies the block to a new Builder before building, so anything the block leaves unset
         * keeps the Builder default, including a freshly built default avatar theme.
         */
        fun build(block:Builder.() -> Unit) = Builder().apply { block(this) }.build()
    }

    /**
     * Both are mutable after construction and default to false and null. Within this class only
     * getMessageTheme reads them, and it checks usesCustomMainColor first, so a customMainColor
     * set while the flag is false has no effect there.
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    /**
     * Null in a built theme unless setBrandingType was called; that setter takes a non-null value,
     * so a builder cannot return to null once it is set.
     */
    enum class Branding {
        LIGHT, DARK;
    }

    /**
     * Resolves six colours for one message bubble and returns them as HCMessageView.ThemeColors.
     * The outcomingMessage flag picks the outgoing or incoming source for each colour. Bubble
     * backgrounds, file icon backgrounds and the other area colours are not part of the result.
     */
    fun getMessageTheme(context: Context, outcomingMessage: Boolean): HCMessageView.ThemeColors {
        // Read once into a local so that every null check below sees the same value.
        val mainColor = customMainColor

        val textColor: Int
        val linkTextColor: Int
        val codeTextColor: Int
        val codeBgColor: Int
        val blockTextColor: Int
        val filesTextColor: Int

        // In the custom branch, most outgoing colours are textColorFor applied to the resolved
        // main colour, falling back to the matching configured field when customMainColor is null.
        // For example, with usesCustomMainColor true and customMainColor null, textColor becomes
        // textColorFor(getColor(outcomingBubbleColor)), so outcomingBubbleTextColor is never read
        // in this branch.
        if (usesCustomMainColor) {
            textColor = when {
                outcomingMessage -> textColorFor(getColor(context, mainColor ?: outcomingBubbleColor))
                else -> getColor(context, incomingBubbleTextColor)
            }
            // With a main colour set, the link colour is computed exactly like textColor, so
            // outgoing links share the text colour. Without one it is
            // textColorFor(outcomingBubbleLinkColor), not the link colour itself.
            linkTextColor = when {
                outcomingMessage -> textColorFor(getColor(context, mainColor ?: outcomingBubbleLinkColor))
                else -> getColor(context, incomingBubbleLinkColor)
            }
            codeTextColor = when {
                // Unlike the other outgoing lines, a non-null main colour is used as the code text
                // colour as it is, without textColorFor. Only the fallback
                // outcomingMarkdownCodeTextColor goes through textColorFor.
                outcomingMessage -> mainColor?.let { getColor(context, it) } ?: textColorFor(getColor(context, outcomingMarkdownCodeTextColor))
                else -> getColor(context, incomingMarkdownCodeTextColor)
            }
            // With a main colour set, the code background becomes textColorFor of the main colour
            // while the code text above is the main colour itself. Ordinary text gets textColorFor
            // of the main colour, so the code span uses the same two colours in reverse.
            codeBgColor = when {
                outcomingMessage -> textColorFor(getColor(context, mainColor ?: outcomingMarkdownCodeBackgroundColor))
                else -> getColor(context, incomingMarkdownCodeBackgroundColor)
            }
            // Blockquote and file text colours follow the same pattern: the main colour or the
            // matching field, passed through textColorFor.
            blockTextColor = when {
                outcomingMessage -> textColorFor(getColor(context, mainColor ?: outcomingBlockQuoteColor))
                else -> getColor(context, incomingBlockQuoteColor)
            }
            filesTextColor = when {
                outcomingMessage -> textColorFor(getColor(context, mainColor ?: outcomingFileTextColor))
                else -> getColor(context, incomingFileTextColor)
            }
        } else {
            // In the default branch, each colour is the configured outgoing or incoming field
            // resolved through getColor, with nothing derived and customMainColor ignored.
            textColor = getColor(
                context,
                when {
                    outcomingMessage -> outcomingBubbleTextColor
                    else -> incomingBubbleTextColor
                }
            )
            linkTextColor = getColor(
                context,
                when {
                    outcomingMessage -> outcomingBubbleLinkColor
                    else -> incomingBubbleLinkColor
                }
            )
            codeTextColor = getColor(
                context,
                when {
                    outcomingMessage -> outcomingMarkdownCodeTextColor
                    else -> incomingMarkdownCodeTextColor
                }
            )
            codeBgColor = getColor(
                context,
                when {
                    outcomingMessage -> outcomingMarkdownCodeBackgroundColor
                    else -> incomingMarkdownCodeBackgroundColor
                }
            )
            blockTextColor = getColor(
                context,
                when {
                    outcomingMessage -> outcomingBlockQuoteColor
                    else -> incomingBlockQuoteColor
                }
            )
            filesTextColor = getColor(
                context,
                when {
                    outcomingMessage -> outcomingFileTextColor
                    else -> incomingFileTextColor
                }
            )
        }

        // Values are passed by position in the order text, link, code text, code background,
        // blockquote, files. All six are Int, so reordering them here would still compile but
        // would mix up the colours.
        return HCMessageView.ThemeColors(
            textColor,
            linkTextColor,
            codeTextColor,
            codeBgColor,
            blockTextColor,
            filesTextColor,
        )
    }

    /**
     * Copies the builder's values by position into the primary constructor, so this list must keep
     * that constructor's parameter order. Most neighbouring values are Int, so a swapped pair
     * still compiles.
     */
    private constructor(builder: Builder) : this(
        builder.getBackgroundColor(),
        builder.getAdditionalMessagesBackgroundColor(),
        builder.getIncomingBubbleColor(),
        builder.getOutcomingBubbleColor(),
        builder.getIncomingBubbleTextColor(),
        builder.getOutcomingBubbleTextColor(),
        builder.getIncomingBubbleLinkColor(),
        builder.getOutcomingBubbleLinkColor(),
        builder.getSystemMessageColor(),
        builder.getTimeTextColor(),
        builder.getProgressViewsColor(),
        builder.getFabDownBackgroundColor(),
        builder.getFabDownIconRes(),
        builder.getFabDownBatchBackgroundRes(),
        builder.getFabDownTextColor(),
        builder.getIncomingFileTextColor(),
        builder.getOutcomingFileTextColor(),
        builder.getIncomingFileIconBackgroundColor(),
        builder.getOutcomingFileIconBackgroundColor(),
        builder.getIncomingMarkdownCodeBackgroundColor(),
        builder.getOutcomingMarkdownCodeBackgroundColor(),
        builder.getIncomingMarkdownCodeTextColor(),
        builder.getOutcomingMarkdownCodeTextColor(),
        builder.getIncomingBlockQuoteColor(),
        builder.getOutcomingBlockQuoteColor(),
        builder.getAuthorNameColor(),
        builder.getBranding(),
        builder.getAvatarTheme()
    )

    /**
     * Collects theme values with defaults and hands itself to the private constructor in build.
     * Setters return the builder for chaining, and one builder can build several times, each build
     * reading the current values.
     */
    class Builder {
        // Several defaults share one AppColors value: accentColor is used for the outgoing bubble,
        // the incoming link and the fab background, and defaultBackgroundColor also serves as the
        // fab badge text colour.
        private var authorNameColor: Int = AppColors.defaultTextColor
        private var backgroundColor: Int = AppColors.defaultBackgroundColor
        private var additionalMessagesBackgroundColor: Int = AppColors.defaultBackgroundColor
        private var incomingBubbleColor: Int = AppColors.incomingBubbleColor
        private var outcomingBubbleColor: Int = AppColors.accentColor
        private var incomingBubbleTextColor: Int = AppColors.defaultTextColor
        private var outcomingBubbleTextColor: Int = AppColors.outcomingBubbleTextColor
        private var incomingBubbleLinkColor: Int = AppColors.accentColor
        private var outcomingBubbleLinkColor: Int = AppColors.secondaryColor
        private var systemMessageColor: Int = AppColors.systemMessageColor
        private var timeTextColor: Int = AppColors.secondaryColor
        private var incomingFileIconBackgroundColor: Int = AppColors.secondaryColor
        private var outcomingFileIconBackgroundColor: Int = AppColors.secondaryColor
        private var incomingFileTextColor: Int = AppColors.defaultTextColor
        private var outcomingFileTextColor: Int = AppColors.defaultTextColor
        private var incomingMarkdownCodeBackgroundColor: Int = AppColors.systemMessageColor
        private var outcomingMarkdownCodeBackgroundColor: Int = AppColors.systemMessageColor
        private var incomingMarkdownCodeTextColor: Int = AppColors.defaultTextColor
        private var outcomingMarkdownCodeTextColor: Int = AppColors.defaultTextColor
        private var incomingBlockQuoteColor: Int = AppColors.defaultTextColor
        private var outcomingBlockQuoteColor: Int = AppColors.defaultTextColor
        private var progressViewsColor: Int = AppColors.secondaryColor
        private var fabDownBackgroundColor: Int = AppColors.accentColor
        // Unlike the colour fields, these two default to AppDrawables values.
        // fabDownBatchBackgroundRes is passed to the theme's fabDownBatchBackgroundColor property.
        private var fabDownIconRes: Int = AppDrawables.fabDownIcon
        private var fabDownBatchBackgroundRes: Int = AppDrawables.fabDownBadgeBackground
        private var fabDownTextColor: Int = AppColors.defaultBackgroundColor
        private var branding: Branding? = null
        // Built once per Builder, so every theme built from the same builder references the same
        // HCAvatarTheme object, whose customer avatar visibility remains mutable.
        private var avatarTheme: HCAvatarTheme? = HCAvatarTheme.build {  }

        fun build(): HCChatAreaTheme = HCChatAreaTheme(this)

        fun getAdditionalMessagesBackgroundColor(): Int {
            return additionalMessagesBackgroundColor
        }

        fun getAuthorNameColor(): Int {
            return authorNameColor
        }

        fun getAvatarTheme(): HCAvatarTheme? {
            return avatarTheme
        }

        fun getBackgroundColor(): Int {
            return backgroundColor
        }

        fun getBranding(): Branding? {
            return branding
        }

        fun getFabDownBackgroundColor(): Int {
            return fabDownBackgroundColor
        }

        fun getFabDownBatchBackgroundRes(): Int {
            return fabDownBatchBackgroundRes
        }

        fun getFabDownIconRes(): Int {
            return fabDownIconRes
        }

        fun getFabDownTextColor(): Int {
            return fabDownTextColor
        }

        fun getIncomingBlockQuoteColor(): Int {
            return incomingBlockQuoteColor
        }

        fun getIncomingBubbleColor(): Int {
            return incomingBubbleColor
        }

        fun getIncomingBubbleLinkColor(): Int {
            return incomingBubbleLinkColor
        }

        fun getIncomingBubbleTextColor(): Int {
            return incomingBubbleTextColor
        }

        fun getIncomingFileIconBackgroundColor(): Int {
            return incomingFileIconBackgroundColor
        }

        fun getIncomingFileTextColor(): Int {
            return incomingFileTextColor
        }

        fun getIncomingMarkdownCodeBackgroundColor(): Int {
            return incomingMarkdownCodeBackgroundColor
        }

        fun getIncomingMarkdownCodeTextColor(): Int {
            return incomingMarkdownCodeTextColor
        }

        fun getOutcomingBlockQuoteColor(): Int {
            return outcomingBlockQuoteColor
        }

        fun getOutcomingBubbleColor(): Int {
            return outcomingBubbleColor
        }

        fun getOutcomingBubbleLinkColor(): Int {
            return outcomingBubbleLinkColor
        }

        fun getOutcomingBubbleTextColor(): Int {
            return outcomingBubbleTextColor
        }

        fun getOutcomingFileIconBackgroundColor(): Int {
            return outcomingFileIconBackgroundColor
        }

        fun getOutcomingFileTextColor(): Int {
            return outcomingFileTextColor
        }

        fun getOutcomingMarkdownCodeBackgroundColor(): Int {
            return outcomingMarkdownCodeBackgroundColor
        }

        fun getOutcomingMarkdownCodeTextColor(): Int {
            return outcomingMarkdownCodeTextColor
        }

        fun getProgressViewsColor(): Int {
            return progressViewsColor
        }

        fun getSystemMessageColor(): Int {
            return systemMessageColor
        }

        fun getTimeTextColor(): Int {
            return timeTextColor
        }

        /**
         * Additional background color for the messages area
         */
        fun setAdditionalMessagesBackgroundColor(color: Int): Builder {
            additionalMessagesBackgroundColor = color
            return this
        }

        /**
         * Color of author name in messages list
         */
        fun setAuthorNameColor(color: Int): Builder {
            authorNameColor = color
            return this
        }

        /**
         * By default, an avatar theme built with the default builder values is used
         */
        fun setAvatarTheme(theme: HCAvatarTheme?): Builder {
            // Accepts null, in which case the built theme's avatarTheme is null.
            avatarTheme = theme
            return this
        }

        /**
         * Background color of the messages area
         */
        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        /**
         * Branding type. Not set by default
         */
        fun setBrandingType(branding: Branding): Builder {
            this.branding = branding
            return this
        }

        /**
         * Background color of the fab button for scrolling messages list down
         */
        fun setFabDownBackgroundColor(fabDownBackgroundColor: Int): Builder {
            this.fabDownBackgroundColor = fabDownBackgroundColor
            return this
        }

        /**
         * Drawable displayed as badge with number of new messages
         */
        fun setFabDownBatchBackgroundRes(fabDownBatchBackgroundRes: Int): Builder {
            this.fabDownBatchBackgroundRes = fabDownBatchBackgroundRes
            return this
        }

        /**
         * Text color for number of new messages badge
         */
        fun setFabDownTextColor(fabDownTextColor: Int): Builder {
            this.fabDownTextColor = fabDownTextColor
            return this
        }

        /**
         * Icon for fab button to scroll messages list down
         */
        fun setFabIconRes(fabDownIconRes: Int): Builder {
            // Sets fabDownIconRes; its name differs from the matching getter getFabDownIconRes.
            this.fabDownIconRes = fabDownIconRes
            return this
        }

        /**
         * Text color of incoming message blockquotes
         */
        fun setIncomingBlockQuoteColor(incomingBlockQuoteColor: Int): Builder {
            this.incomingBlockQuoteColor = incomingBlockQuoteColor
            return this
        }

        /**
         * Background of incoming messages bubble
         */
        fun setIncomingBubbleColor(incomingBubbleColor: Int): Builder {
            this.incomingBubbleColor = incomingBubbleColor
            return this
        }

        /**
         * Link color for incoming message text
         */
        fun setIncomingBubbleLinkColor(incomingBubbleLinkColor: Int): Builder {
            this.incomingBubbleLinkColor = incomingBubbleLinkColor
            return this
        }

        /**
         * Text color for incoming message bubbles
         */
        fun setIncomingBubbleTextColor(incomingBubbleTextColor: Int): Builder {
            this.incomingBubbleTextColor = incomingBubbleTextColor
            return this
        }

        /**
         * Background color for incoming messages blocks to indicate code
         */
        fun setIncomingCodeBackgroundColor(incomingMarkdownCodeBackgroundColor: Int): Builder {
            // Stored in incomingMarkdownCodeBackgroundColor, which getMessageTheme uses as the
            // incoming code background in both of its branches.
            this.incomingMarkdownCodeBackgroundColor = incomingMarkdownCodeBackgroundColor
            return this
        }

        /**
         * Text color for incoming messages blocks to indicate code
         */
        fun setIncomingCodeTextColor(incomingMarkdownCodeTextColor: Int): Builder {
            this.incomingMarkdownCodeTextColor = incomingMarkdownCodeTextColor
            return this
        }

        /**
         * Background color for incoming message file icon
         */
        fun setIncomingFileIconBackgroundColor(incomingFileIconBackgroundColor: Int): Builder {
            this.incomingFileIconBackgroundColor = incomingFileIconBackgroundColor
            return this
        }

        /**
         * Text color for incoming message files
         */
        fun setIncomingFileTextColor(incomingFileTextColor: Int): Builder {
            this.incomingFileTextColor = incomingFileTextColor
            return this
        }

        /**
         * Text color of blockquotes of outcoming messages
         */
        fun setOutcomingBlockQuoteColor(outcomingBlockQuoteColor: Int): Builder {
            this.outcomingBlockQuoteColor = outcomingBlockQuoteColor
            return this
        }

        /**
         * Background of outcoming message bubbles
         */
        fun setOutcomingBubbleColor(outcomingBubbleColor: Int): Builder {
            // Also used by getMessageTheme: with usesCustomMainColor on and no customMainColor,
            // the outgoing text colour is derived from this value.
            this.outcomingBubbleColor = outcomingBubbleColor
            return this
        }

        /**
         * Link color in outcoming message bubbles
         */
        fun setOutcomingBubbleLinkColor(outcomingBubbleLinkColor: Int): Builder {
            this.outcomingBubbleLinkColor = outcomingBubbleLinkColor
            return this
        }

        /**
         * Text color in outcoming message bubbles
         */
        fun setOutcomingBubbleTextColor(outcomingBubbleTextColor: Int): Builder {
            // getMessageTheme reads this only when usesCustomMainColor is false. In the custom
            // branch, the outgoing text colour is derived from the main colour or the bubble
            // colour instead.
            this.outcomingBubbleTextColor = outcomingBubbleTextColor
            return this
        }

        /**
         * Background color for outcoming messages blocks to indicate code
         */
        fun setOutcomingCodeBackgroundColor(outcomingMarkdownCodeBackgroundColor: Int): Builder {
            // Stored in outcomingMarkdownCodeBackgroundColor. getMessageTheme ignores it for
            // outgoing messages when usesCustomMainColor is on and customMainColor is non-null.
            this.outcomingMarkdownCodeBackgroundColor = outcomingMarkdownCodeBackgroundColor
            return this
        }

        /**
         * Text color for outcoming messages blocks to indicate code
         */
        fun setOutcomingCodeTextColor(outcomingMarkdownCodeTextColor: Int): Builder {
            this.outcomingMarkdownCodeTextColor = outcomingMarkdownCodeTextColor
            return this
        }

        /**
         * Background color for outcoming message file icon
         */
        fun setOutcomingFileIconBackgroundColor(outcomingFileIconBackgroundColor: Int): Builder {
            this.outcomingFileIconBackgroundColor = outcomingFileIconBackgroundColor
            return this
        }

        /**
         * Text color for outcoming message files
         */
        fun setOutcomingFileTextColor(outcomingFileTextColor: Int): Builder {
            this.outcomingFileTextColor = outcomingFileTextColor
            return this
        }

        /**
         * Color of progress views inside chat area
         */
        fun setProgressViewsColor(progressViewsColor: Int): Builder {
            this.progressViewsColor = progressViewsColor
            return this
        }

        /**
         * Color of system messages inside chat.
         */
        fun setSystemMessageColor(systemMessageColor: Int): Builder {
            this.systemMessageColor = systemMessageColor
            return this
        }

        /**
         * Color of time inside chat.
         */
        fun setTimeTextColor(timeTextColor: Int): Builder {
            this.timeTextColor = timeTextColor
            return this
        }
    }
}
