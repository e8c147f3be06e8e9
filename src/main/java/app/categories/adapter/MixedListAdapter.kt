/*
 * Shows mixed search results in a RecyclerView: a count header at the top, then rows for sections,
 * categories and articles, with taps on a row reported to a listener. setItems stores the data
 * with a Header placeholder inserted at index 0, so adapter positions match list indices and
 * position 0 is the header. onCreateViewHolder and onBindViewHolder choose the holder class from
 * the view type, and the item holder picks its text and icon by ListItem subtype. Bottom offsets
 * for a spacing decoration are computed against a count that includes the header.
 */
package app.categories.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.AppDrawables
import app.DimenIds
import app.LayoutIds
import app.PluralIds
import app.ViewIds
import app.binding.RoundCardMessageBinding
import app.ui.knowledgebase.models.ListItem
import app.synevik.extensions.intDpToPx

import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.recycler_view.viewType
import com.synevik.library.utils.views.decoration.offsets.ItemOffsetsProvider

class MixedListAdapter(
    private val context: Context,
    private val hasFooter: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemOffsetsProvider {

    private val items = mutableListOf<ListItem>()
    /**
     * Default gap under each row, in pixels, read once when the adapter is built.
     */
    private val padding = context.resources.getDimensionPixelSize(DimenIds.searchItemSpacing)

    override fun getItemCount(): Int = items.size

    // The last item gets extra space when a footer follows the list
    override fun getBottomOffset(position: Int): Int = if (hasFooter && position == itemCount - 1) {
        // itemCount includes the header row, so with 3 results the 26dp footer gap lands on
        // position 3.
        context.intDpToPx(26)
    } else {
        padding
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * length picks the plural form and is also the number formatted into the text.
         */
        fun bind(length: Int, theme: HCTheme.CardTitleDescriptionTheme) {
            with(itemView.findViewById<TextView>(ViewIds.headerTitle)) {
                text = context.resources.getQuantityString(
                    PluralIds.resultsCount,
                    length,
                    length
                )

                setTextColor(theme.titleColor)
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = RoundCardMessageBinding.bind(itemView)

        /**
         * Sets the first line and shows the second only when it is given, then returns the
         * subtitle view; bind ignores that return value.
         */
        fun bindTitle(
            titleText: CharSequence,
            title: CharSequence? = null
        ) = with(binding) {
            this.title.text = titleText

            subtitle.text = title
            // A null or blank title hides the second line; sections and categories, which pass no
            // title, show only one line.
            subtitle.isVisible = !title.isNullOrBlank()

            subtitle
        }

        private fun setIcon(@DrawableRes iconRes: Int) =
            with(binding) { iconInfo.setImageResource(iconRes) }

        fun bind(
            listItem: ListItem,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: OnItemClickListener
        ) {
            // A Header reaching this holder changes no text or icon, so only the theme colours and
            // the click listener below are applied to it.
            when (listItem) {
                is ListItem.SectionItem -> {
                    bindTitle(listItem.section.title)
                    setIcon(AppDrawables.messageIcon)
                }
                is ListItem.CategoryItem -> {
                    bindTitle(listItem.category.title)
                    setIcon(AppDrawables.categoryIcon)
                }
                is ListItem.ArticleItem -> {
                    bindTitle(listItem.article.title, listItem.article.subtitle)
                    setIcon(AppDrawables.articleIcon)
                }
                ListItem.Header -> Unit
            }

            binding.title.run {
                setTextColor(theme.titleAccentColor)
            }

            binding.subtitle.run {
                setTextColor(theme.descriptionColor)
            }

            binding.cardContainer.run {
                setCardBackgroundColor(theme.backgroundColor)
            }

            binding.iconInfo.run {
                // The icon is tinted with the title colour; SRC_IN keeps the drawable's shape and
                // replaces its colours.
                colorFilter = PorterDuffColorFilter(theme.titleColor, PorterDuff.Mode.SRC_IN)
            }

            binding.root.run {
                setOnClickListener {
                    listener.onItemClick(listItem)
                }
            }
        }
    }

    /**
     * Any view type other than TYPE_ITEM gets the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LayoutInflater.from(parent.context).let { inflater ->
            if (viewType == TYPE_ITEM) {
                inflater.inflate(LayoutIds.searchItem, parent, false).let(::ItemViewHolder)
            } else {
                inflater.inflate(LayoutIds.searchHeader, parent, false).let(::HeaderViewHolder)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType and onCreateViewHolder agreeing on which holder each
        // type gets. For the header, when setItems is given 3 results the list holds 4 entries, so
        // lastIndex 3 is the count shown; with empty data the header shows 0.
        if (holder.viewType == TYPE_ITEM) {
            (holder as ItemViewHolder).bind(items[position], theme, listener)
        } else {
            // The header shows the number of items after it
            (holder as HeaderViewHolder).bind(items.lastIndex, theme)
        }
    }

    /**
     * Only position 0 is the header, which holds because setItems always puts the Header
     * placeholder there.
     */
    override fun getItemViewType(position: Int) =
        if (position == 0) TYPE_HEADER else TYPE_ITEM

    fun setItems(data: List<ListItem>) {
        items.clear()
        items.addAll(data)
        // Placeholder for the header row
        items.add(0, ListItem.Header)
        // The header is inserted after copying, so it sits at index 0 even when data is empty, and
        // then it is the only row.
        notifyDataSetChanged()
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    interface OnItemClickListener {
        fun onItemClick(listItem: ListItem)
    }
}
