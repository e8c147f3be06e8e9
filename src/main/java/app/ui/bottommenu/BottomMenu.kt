/*
 * Builds and shows a styled bottom-sheet menu. Callers get a BottomMenuBuilder from create, set
 * colors, typefaces, a listener and a Menu, then call build and show. show hands the Menu to
 * bindMenu, which inflates the layout, styles the title, summary and close button, fills a
 * RecyclerView through IconListAdapter and opens an ExpandedBottomSheetDialog. A tap on an item
 * reaches the listener with the item's id and action and then dismisses the dialog. The dialog's
 * show and dismiss callbacks set one companion-level flag, shared by every instance, which
 * isShowing reports.
 */
package app.ui.bottommenu

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppColors
import app.LayoutIds
import app.ViewIds
import app.chat.message.MessageType
import app.chat.message.getDefaultMenuItems
import app.synevik.extensions.getColor
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.intDpToPx
import app.synevik.extensions.setStyledText
import app.synevik.extensions.textColorOn
import app.markdown.emoji.HighlightStyle
import ui.bottomsheet.ExpandedBottomSheetDialog

/**
 * Holds the settings resolved by the builder and draws nothing until show is called. Both
 * constructors are private, so instances come only from BottomMenuBuilder.build.
 */
class BottomMenu private constructor(
    private val context: Context?,
    private val listener: OnItemClickListener?,
    @ColorRes private val itemColor: Int,
    @ColorRes private val summaryColor: Int,
    @ColorRes private val titleColor: Int,
    @ColorRes private val cornerRadius: Int,
    @ColorRes private val backgroundColor: Int,
    @Dimension(unit = Dimension.DP) private val summaryTextSize: Int,
    private val showCloseButton: Boolean,
    private val itemTypeface: Typeface?,
    private val summaryTypeface: Typeface?,
    private val titleTypeface: Typeface?,
    private val menu: Menu?
) {
    /**
     * Typefaces cascade from item to summary to title. For example, if only setItemTypeface was
     * called, all three use that typeface. If item and summary were both set, the title uses the
     * summary typeface.
     */
    private constructor(builder: BottomMenuBuilder) : this(
        builder.context,
        builder.listener,
        builder.itemColor,
        builder.summaryColor,
        builder.titleColor,
        builder.cornerRadius,
        builder.backgroundColor,
        builder.summaryTextSize,
        builder.showCloseButton,
        builder.itemTypeface,
        builder.summaryTypeface ?: builder.itemTypeface,
        builder.titleTypeface ?: builder.summaryTypeface ?: builder.itemTypeface,
        builder.menu
    )

    /**
     * A missing Menu is logged and ignored instead of throwing, so calling show without setMenu
     * opens nothing.
     */
    fun show() {
        if (menu == null) {
            Log.e("BottomMenu", "Can't show bottom menu, 'cause menu data is null")
            return
        }
        bindMenu(menu)
    }

    /**
     * The default onItemClick does nothing, so a subclass only needs to override the callback it
     * uses.
     */
    abstract class OnItemClickListener {
        open fun onItemClick(id: Int, action: MenuItem.Action) {}
    }

    /**
     * Built only through MenuBuilder, because the primary constructor is private.
     */
    class Menu private constructor(
        val summary: String?,
        val title: String?,
        val items: List<MenuItem>
    ) {
        class MenuBuilder {
            var type: MessageType = MessageType.NONE
                private set
            var summary: String? = null
                private set
            var title: String? = null
                private set
            var items: MutableList<MenuItem> = mutableListOf()
                private set
            var closeable: Boolean = false
                private set
            var dismissible: Boolean = false
                private set

            fun setType(type: MessageType): MenuBuilder {
                this.type = type
                return this
            }

            fun setSummary(summary: String?): MenuBuilder {
                this.summary = summary
                return this
            }

            fun setTitle(title: String?): MenuBuilder {
                this.title = title
                return this
            }

            /**
             * Replaces any items set earlier with menuList, keeping its order. An empty list
             * leaves the items empty, so build will fill in the defaults.
             */
            fun setMenuItems(menuList: List<MenuItem>): MenuBuilder {
                items.apply {
                    clear()
                    addAll(menuList)
                }.distinctBy {
                    it.action
                }
                return this
            }

            /**
             * The Menu receives this builder's own items list, so later changes made through
             * builder.items also show up in that Menu. Two build calls on one builder give two
             * Menus that share the same list.
             */
            fun build(): Menu {
                // Falls back to the default items for the message type
                if (items.isEmpty()) {
                    items.addAll(getDefaultMenuItems(type, closeable, dismissible))
                }
                return Menu(this)
            }
        }

        private constructor(builder: MenuBuilder) : this(
            builder.summary,
            builder.title,
            builder.items
        )

        companion object MenuCompanion {

        }
    }

    /**
     * Returns without logging when context is null, whereas show logs when the menu is missing.
     * Everything here, including creating the dialog, happens on each call, so each show opens a
     * new dialog.
     */
    private fun bindMenu(menu: Menu) {
        context ?: return
        val contentView = LayoutInflater.from(context).inflate(LayoutIds.chcu_v_bottom_menu, null)

        val rootLayout = contentView.findViewById<LinearLayout>(ViewIds.chcu_menu_root_layout)
        val contentLayout = contentView.findViewById<RecyclerView>(ViewIds.chcu_menu_content_layout)
        val summaryView = contentView.findViewById<EmojiAppCompatTextView>(ViewIds.chcu_summary)
        val titleLayout = contentView.findViewById<View>(ViewIds.chcu_menu_title_layout)
        val closeButton = contentView.findViewById<ImageButton>(ViewIds.chcu_close_button)
        val titleView: TextView = contentView.findViewById<EmojiAppCompatTextView>(ViewIds.chcu_title)

        val backgroundLayout = contentView.findViewById<View>(ViewIds.chcu_content_background)
        val divider = contentView.findViewById<View>(ViewIds.chcu_divider)

        // The close button tint and the translucent shades are based on the resolved background
        // color, so they follow whatever setBackgroundColor supplied.
        val textColor = textColorOn(getColor(
            context,
            backgroundColor
        ))
        // 51 of 255, about 20% alpha
        val textColorAlpha = ColorUtils.setAlphaComponent(textColor, 51)

        // The title row is hidden for null, empty or whitespace-only titles, for example "  ".
        if (menu.title.isNullOrBlank()) {
            titleLayout.visibility = View.GONE
        } else {
            titleLayout.visibility = View.VISIBLE
        }

        // The dialog is created before the close button and adapter are wired, because both click
        // handlers capture it.
        val dialog = ExpandedBottomSheetDialog(context)

        if (showCloseButton) {
            closeButton.visibility = View.VISIBLE
        } else {
            closeButton.visibility = View.GONE
        }
        closeButton.colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        // dismiss() closes the dialog, so the dismiss listener and onDismiss run for this button.
        closeButton.setOnClickListener { dialog.dismiss() }

        // The drawable is a rectangle filled with the 20% alpha color. Its 2dp corner radius is
        // converted to pixels for the current display.
        backgroundLayout.background = top.defaults.drawabletoolbox.DrawableBuilder().apply {
            rectangle()
            solidColor(textColorAlpha)
            cornerRadius(backgroundLayout.context.intDpToPx(2))
        }.build()

        divider.setBackgroundColor(textColorAlpha)

        titleView.text = menu.title
        titleView.typeface = titleTypeface
        titleView.setTextColor(
            getColor(
                titleView.context,
                titleColor
            )
        )

        // Typeface, color, size and styled text are set only when a summary will be visible. A
        // blank summary just hides the view.
        if (menu.summary.isNullOrBlank()) {
            summaryView.visibility = View.GONE
        } else {
            summaryView.typeface = summaryTypeface
            summaryView.setTextColor(summaryView.getColorCompat(summaryColor))
            // summaryTextSize is applied in sp units, so the default of 16 renders as 16sp.
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, summaryTextSize.toFloat())
            // All four highlight colors take the cornerRadius value from the builder. menu.summary
            // is passed as the text to style.
            summaryView.setStyledText(
                HighlightStyle.Builder().apply {
                    setForegroundColor(cornerRadius)
                    setBackgroundColor(cornerRadius)
                    setUnderlineColor(cornerRadius)
                    setStrokeColor(cornerRadius)
                }.build(), menu.summary
            )
        }

        rootLayout.setBackgroundColor(getColor(rootLayout.context, backgroundColor))

        // A single vertical list. setHasFixedSize tells the RecyclerView that content changes do
        // not alter its own size.
        contentLayout.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this.context)
            adapter = IconListAdapter(
                cornerRadius,
                itemColor,
                itemTypeface,
                object : IconListAdapter.OnItemClickListener() {
                    // The listener is notified before dismissal, so it runs while the dialog is
                    // still open. A null listener only dismisses.
                    override fun onItemClick(item: MenuItem) {
                        listener?.onItemClick(item.id, item.action)
                        dialog.dismiss()
                    }
                }
            ).apply {
                updateItems(menu.items)
            }
        }

        dialog.setContentView(contentView)

        // The translucent status flag is added only on API 21 and above. If the dialog has no
        // window yet, the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // These callbacks keep the shared showing flag in step with this dialog's visible state.
        dialog.setOnShowListener { onShow(it) }
        dialog.setOnDismissListener { onDismiss(it) }
        dialog.show()

        // The listener is attached after show. Each later inset dispatch resets the root layout's
        // bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, insets ->
            applyInsets(view, insets)
        }
    }

    class BottomMenuBuilder(val context: Context?) {
        var listener: OnItemClickListener? = null
            private set

        @ColorRes
        var itemColor: Int = AppColors.defaultMenuColor
            private set

        @ColorRes
        var summaryColor: Int = AppColors.defaultMenuColor
            private set

        @ColorRes
        var titleColor: Int = AppColors.defaultMenuColor
            private set

        @ColorRes
        var cornerRadius: Int = AppColors.defaultMenuColor
            private set

        @ColorRes
        var backgroundColor: Int = AppColors.defaultMenuBackground
            private set

        var itemTypeface: Typeface? = null
            private set
        var summaryTypeface: Typeface? = null
            private set
        var titleTypeface: Typeface? = null
            private set

        /**
         * Default summary size, passed unchanged to setTextSize when a summary is shown.
         */
        @get:Dimension(unit = Dimension.DP)
        var summaryTextSize: Int = 16
            private set

        var menu: Menu? = null
            private set

        /**
         * The close button is visible unless turned off. The builder shown here has no setter for
         * it.
         */
        var showCloseButton: Boolean = true
            private set

        fun setListener(listener: OnItemClickListener): BottomMenuBuilder {
            this.listener = listener
            return this
        }

        fun setItemColor(@ColorRes itemColor: Int): BottomMenuBuilder {
            this.itemColor = itemColor
            return this
        }

        fun setTitleColor(@ColorRes titleColor: Int): BottomMenuBuilder {
            this.titleColor = titleColor
            return this
        }

        fun setSummaryColor(@ColorRes summaryColor: Int): BottomMenuBuilder {
            this.summaryColor = summaryColor
            return this
        }

        fun setCornerRadius(@ColorRes cornerRadius: Int): BottomMenuBuilder {
            this.cornerRadius = cornerRadius
            return this
        }

        fun setBackgroundColor(@ColorRes backgroundColor: Int): BottomMenuBuilder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setItemTypeface(typeface: Typeface?): BottomMenuBuilder {
            this.itemTypeface = typeface
            return this
        }

        fun setSummaryTypeface(typeface: Typeface?): BottomMenuBuilder {
            this.summaryTypeface = typeface
            return this
        }

        fun setTitleTypeface(typeface: Typeface?): BottomMenuBuilder {
            this.titleTypeface = typeface
            return this
        }

        fun setMenu(menu: Menu): BottomMenuBuilder {
            this.menu = menu
            return this
        }

        fun build(): BottomMenu {
            return BottomMenu(this)
        }
    }

    companion object BottomMenuCompanion {
        /**
         * One flag for all BottomMenu instances. If two menus are open and one is dismissed, the
         * flag becomes false while the other is still visible.
         */
        private var showing: Boolean = false

        private fun onShow(dialogInterface: DialogInterface) {
            showing = true
        }

        private fun onDismiss(dialogInterface: DialogInterface) {
            showing = false
        }

        /**
         * Reports the shared flag, which reflects the most recent show or dismiss callback across
         * all instances.
         */
        fun isShowing(): Boolean = showing

        fun create(context: Context?) = BottomMenuBuilder(context)

        /**
         * Used as the window insets listener for the root layout. It returns the insets
         * unconsumed, so child views still receive them.
         */
        internal fun applyInsets(view: View?, insets: WindowInsetsCompat): WindowInsetsCompat {
            return insets.applyBottomInset(view)
        }

        // Pads the view by the bottom system window inset
        private fun WindowInsetsCompat.applyBottomInset(view: View?): WindowInsetsCompat {
            // The bottom padding is replaced, not added to, so repeated dispatches do not pile up.
            // For example, a 48px inset gives 48px bottom padding whatever the padding was before,
            // while the left, top and right padding stay as they were. A null view is left
            // untouched.
            view?.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                systemWindowInsetBottom
            )
            return this
        }
    }
}
