/*
 * Shows knowledge-base articles in a RecyclerView, where runs of grouped articles stay hidden
 * behind a collapsed row until it is tapped. setData clears the visible list, and groupItems then
 * splits the input: ungrouped articles go into items, and each run of grouped ones goes into
 * groupedItems under a group id, with groupPositions set to -1. A tap on a collapsed row reaches
 * innerListener, which inserts or removes that group's articles directly above the row. It then
 * posts a GroupChangePayload so that only the row's label is refreshed. The divider methods read
 * the same items list, so spacing follows each expand and collapse.
 */
package app.features.ui.knowledgebase.articles.list.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.DimenIds
import app.LayoutIds
import app.PluralIds
import app.StringIds
import app.binding.CardLabelBinding
import app.binding.EmojiPairBinding
import app.binding.RoundCardBinding
import app.binding.RoundCardItemBinding
import app.ui.knowledgebase.models.Article
import app.synevik.extensions.intDpToPx
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.decorations.DividerItemDecoration
import com.synevik.library.utils.views.decorations.providers.DividerProvider
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

internal class ArticleListAdapter(
    private val context: Context,
    private val hasFooter: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: OnArticleClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerProvider,
    DividerItemDecoration.DividerStyle {

    /**
     * Card margin in pixels, also returned as the spacing value for cards, for articles with top
     * spacing and for collapsed rows.
     */
    private val itemMargin =
        context.resources.getDimensionPixelSize(DimenIds.card_margin)

    /**
     * The rows RecyclerView actually shows, so every position RecyclerView reports is an index
     * into this list; grouped members sit here only while their group is expanded.
     */
    private val items = mutableListOf<Article>()
    /**
     * Hidden members of each group, keyed by group id; the lists stay here while expanded and are
     * copied into items on each expand.
     */
    private val groupedItems = mutableMapOf<Int, MutableList<Article>>()
    /**
     * Maps a group id to the index where the group was inserted, or to -1 when collapsed;
     * isGroupExpanded also treats a missing key as collapsed.
     */
    private val groupPositions = mutableMapOf<Int, Int>()

    private val innerListener = createInnerListener()

    private fun createInnerListener() = object : OnGroupToggleListener {
        override fun onGroupToggle(position: Int, item: Article) {
            val groupId = item.groupId
            val groupExpanded = isGroupExpanded(groupId)

            // The payload is posted before groupPositions changes, but RecyclerView rebinds on its
            // next layout pass, so that rebind already reads the new expanded state.
            val payload = GroupChangePayload(
                groupId, item.groupItemCount
            )

            if (groupExpanded) {
                collapseGroup(groupId, payload)
                groupPositions[groupId] = -1
            } else {
                expandGroup(position, groupId, payload)
                // The index where the group was inserted is remembered, which marks the group as
                // expanded.
                groupPositions[groupId] = position
            }
        }
    }

    private fun collapseGroup(groupId: Int, payload: GroupChangePayload) {
        val items = groupedItems[groupId] ?: return
        // The removed range starts at the first member still in the list; if no member is shown,
        // the method returns without notifying.
        val position = this.items.indexOfFirst { it.groupId == groupId && it.isGrouped }
            .takeIf { it >= 0 } ?: return

        this.items.removeAll { it.groupId == groupId && it.isGrouped }

        // The removed range is reported as starting at the group's current index in the list with
        // the group's size.
        notifyItemRangeRemoved(position, items.size)
        // After removal the collapsed row shifts back to that index, so that index gets the
        // payload that swaps its label back to the item count.
        notifyItemChanged(position, payload)
    }

    private fun expandGroup(position: Int, groupId: Int, payload: GroupChangePayload) {
        val items = groupedItems[groupId] ?: return

        // Members go in at the collapsed row's own index and push the row down: with position 5
        // and three members, the members fill 5 to 7, and the row lands at 8, which the change
        // notification then refreshes.
        this.items.addAll(position, items)

        notifyItemRangeInserted(position, items.size)
        notifyItemChanged(position + items.size, payload)
    }

    // Grouped items are kept aside and only shown once their group is expanded
    private fun groupItems(items: List<Article>) {
        // A small state machine: grouped tells whether a run is open, and group and groupId hold
        // that run until an ungrouped article closes it.
        var group = mutableListOf<Article>()
        var groupId = -1
        var grouped = false
        items.forEach {
            val item = it
            if (!item.isGrouped) {
                // A run ends at the first ungrouped article after it; the finished run is stored
                // under the id of its first member and starts collapsed.
                if (grouped) {
                    groupedItems[groupId] = group
                    groupPositions[groupId] = -1

                    groupId = -1
                    grouped = false
                }

                this.items.add(item)
            } else {
                // A group id is taken only when a run starts, so later members join the open run
                // whatever their own groupId is.
                if (!grouped) {
                    group = mutableListOf()
                    groupId = item.groupId
                    grouped = true
                }

                group.add(item)
            }
        }

        // Uses a full refresh, since the whole visible list was rebuilt.
        notifyDataSetChanged()
    }

    private fun isGroupExpanded(groupId: Int): Boolean {
        return (groupPositions[groupId] ?: -1) >= 0
    }

    /**
     * An out-of-range position gives a null view type and so 0; only cards and articles flagged
     * with top spacing get the card margin.
     */
    override fun getItemDecorType(position: Int) = when (items.getOrNull(position)?.viewType) {
        TYPE_CARD -> itemMargin
        TYPE_ARTICLE -> if (items[position].hasTopSpacing) itemMargin else 0
        else -> 0
    }

    /**
     * Collapsed rows get the card margin, the last row gets 14 dp only when hasFooter is set, and
     * every other row gets 1 dp; the collapsed check is tested first, so it wins even on the last
     * row.
     */
    override fun getItemOffset(position: Int) = when {
        items.getOrNull(position)?.viewType == TYPE_GROUP_COLLAPSED -> itemMargin
        hasFooter && position == itemCount - 1 -> context.intDpToPx(14)
        else -> context.intDpToPx(1)
    }

    /**
     * True for cards and for articles that lack bottom spacing; false for positions outside the
     * list.
     */
    override fun isExpandable(position: Int): Boolean {
        val item = items.getOrNull(position) ?: return false
        val type = item.viewType
        return (type == TYPE_CARD
                || (type == TYPE_ARTICLE && !item.hasBottomSpacing))
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * Clears only the visible list; groupedItems and groupPositions keep entries from earlier
     * calls, and groupItems overwrites them per group id.
     */
    fun setData(data: List<Article>) {
        this.items.clear()
        groupItems(data)
    }

    /**
     * Searches the live list, so the returned index counts members of any group expanded above the
     * card; returns -1 when no card has that header index.
     */
    fun findItemPosition(headerIndex: Int): Int {
        items.forEachIndexed { index, item ->
            if (item.viewType == TYPE_CARD && item.headerIndex == headerIndex) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is HeaderViewHolder -> holder.bind(item, theme, listener)
            is CardViewHolder -> holder.bind(item, theme, listener)
            is ArticleViewHolder -> holder.bind(item, theme, listener)
            is CollapsedViewHolder -> {
                // Expanded state is read from groupPositions at bind time, so a recycled row shows
                // the label that matches its group.
                val expanded = isGroupExpanded(item.groupId)
                holder.bind(item, theme, expanded, innerListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any view type without its own branch, TYPE_ARTICLE included, falls through to the
        // article layout.
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(
                inflater.inflate(
                    LayoutIds.item_header, parent, false
                )
            )
            TYPE_CARD -> CardViewHolder(
                inflater.inflate(
                    LayoutIds.item_card, parent, false
                )
            )
            TYPE_GROUP_COLLAPSED -> CollapsedViewHolder(
                inflater.inflate(
                    LayoutIds.item_collapsed_group, parent, false
                )
            )
            else -> ArticleViewHolder(
                inflater.inflate(
                    LayoutIds.item_article_kb, parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int,
        payloads: MutableList<Any>
    ) {
        // RecyclerView's base implementation does a full bind through the two-argument overload,
        // so the payload handling below only rewrites the label after that bind.
        super.onBindViewHolder(holder, position, payloads)

        if (payloads.isNotEmpty()) {
            when (holder) {
                is CollapsedViewHolder -> {
                    // Only the first GroupChangePayload is used; any other payload objects are
                    // ignored.
                    val payload = payloads.firstOrNull {
                        it is GroupChangePayload
                    } as? GroupChangePayload

                    payload ?: return

                    val expanded = isGroupExpanded(payload.groupId)
                    val itemCount = payload.itemCount

                    when {
                        expanded -> holder.showCollapsedText()
                        else -> holder.showItemCount(itemCount)
                    }
                }
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = EmojiPairBinding.bind(itemView)

        fun bind(
            item: Article, theme: HCTheme.CardTitleDescriptionTheme,
            listener: OnArticleClickListener
        ) {
            binding.secondTextView.text = item.title
            binding.secondTextView.setTextColor(theme.titleColor)

            binding.firstTextView.text = item.description
            // For a null description the safe call yields null, so it == true is false; a null or
            // blank description both hide the view.
            binding.firstTextView.visibility = item.description?.isNotBlank().let {
                if (it == true) View.VISIBLE
                else View.GONE
            }
            binding.firstTextView.setTextColor(theme.descriptionColor)
        }
    }

    class CollapsedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = CardLabelBinding.bind(itemView)

        fun showCollapsedText() {
            binding.labelView.text = binding.root.context.getString(
                StringIds.collapse_group
            )
        }

        fun showItemCount(count: Int) {
            binding.labelView.text = binding.root.context.resources
                .getQuantityString(
                    PluralIds.group_items_count,
                    count,
                    count
                )
        }

        fun bind(
            item: Article,
            theme: HCTheme.CardTitleDescriptionTheme,
            expanded: Boolean,
            innerListener: OnGroupToggleListener
        ) {
            val cardView: HcOptRoundCardView = binding.cardView

            cardView.setCardBackgroundColor(theme.backgroundColor)
            cardView.applyCollapsedStyle()

            binding.labelView.setTextColor(theme.descriptionColor)

            when {
                expanded -> showCollapsedText()
                else -> showItemCount(item.groupItemCount)
            }

            binding.root.setOnClickListener {
                // adapterPosition is read at click time, which gives the row's current index after
                // earlier expansions above it have moved it.
                innerListener.onGroupToggle(adapterPosition, item)
            }
        }
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = RoundCardItemBinding.bind(itemView)

        fun bind(item: Article, theme: HCTheme.CardTitleDescriptionTheme,
                 listener: OnArticleClickListener) {
            binding.textView.text = item.title

            binding.textView.setTextColor(theme.titleColor)

            // SRC_IN keeps the drawable's shape but fills it with the accent color.
            binding.line.background.colorFilter =
                PorterDuffColorFilter(theme.titleAccentColor, PorterDuff.Mode.SRC_IN)

            val cardView: HcOptRoundCardView = binding.card
            cardView.setCardBackgroundColor(theme.backgroundColor)
            cardView.showAllCorners()
        }
    }

    class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = RoundCardBinding.bind(itemView)

        private fun applyCardMargins(view: HcOptRoundCardView, item: Article) {
            // Side margins are always the card margin, while the top and bottom margins follow the
            // article's spacing flags; the layout params are changed in place.
            val margin = view.context.resources.getDimensionPixelSize(DimenIds.card_margin)
            val topMargin = if (item.hasTopSpacing) margin else 0
            val bottomMargin = if (item.hasBottomSpacing) margin else 0
            val params: ViewGroup.MarginLayoutParams =
                view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(margin, topMargin, margin, bottomMargin)
        }

        fun bind(item: Article, theme: HCTheme.CardTitleDescriptionTheme,
                 listener: OnArticleClickListener) {
            binding.subtitleText.text = item.title
            binding.subtitleText.setTextColor(theme.titleAccentColor)

            binding.titleText.text = item.description
            binding.titleText.visibility = item.description?.isNotBlank().let {
                if (it == true) View.VISIBLE
                else View.GONE
            }
            binding.titleText.setTextColor(theme.descriptionColor)

            if (!item.hasTopSpacing) {
                binding.cardView.hideAllCorners()
            } else {
                binding.cardView.showAllCorners()
            }
            val cardView: HcOptRoundCardView = binding.cardView
            cardView.setCardBackgroundColor(theme.backgroundColor)
            applyCardMargins(cardView, item)
            // The first two corner arguments take the top-spacing flag and the last two take the
            // bottom-spacing flag, so the corners follow the same flags as the margins.
            cardView.showCorners(
                item.hasTopSpacing, item.hasTopSpacing,
                item.hasBottomSpacing, item.hasBottomSpacing
            )

            binding.root.setOnClickListener { listener.onArticleClick(item) }
        }
    }

    /**
     * Callback from a collapsed row to the adapter, carrying the row's position at click time and
     * the row's article.
     */
    interface OnGroupToggleListener {
        fun onGroupToggle(position: Int, article: Article)
    }

    fun interface OnArticleClickListener {
        fun onArticleClick(item: Article)
    }

    /**
     * Carries the group id and member count, so a partial rebind can choose between the collapse
     * text and the count label.
     */
    internal class GroupChangePayload(val groupId: Int, val itemCount: Int)

    /**
     * View type ids stored in Article.viewType; getItemViewType returns them unchanged, and the
     * divider methods compare against them.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CARD = 1
        private const val TYPE_ARTICLE = 2
        private const val TYPE_GROUP_COLLAPSED = 3
    }
}
