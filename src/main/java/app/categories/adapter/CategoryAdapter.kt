/*
 * Shows a list of categories as rounded cards in a RecyclerView and reports taps on them to a
 * listener. setItems replaces the whole backing list and triggers a full rebind.
 * onCreateViewHolder inflates the card layout, and onBindViewHolder hands each Category, the
 * shared theme and the listener to the holder. The adapter also supplies bottom offsets for a
 * spacing decoration, reading the current item count so the last card can leave room for a footer.
 */
package app.categories.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.DimenIds
import app.LayoutIds
import app.binding.CardTextBinding
import app.ui.knowledgebase.models.Category
import app.synevik.extensions.intDpToPx

import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.decoration.offsets.ItemOffsetsProvider
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

class CategoryAdapter(
    private val context: Context,
    private val hasFooter: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: OnCategoryClickListener
) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(),
    ItemOffsetsProvider {

    private val items = mutableListOf<Category>()
    /**
     * Default gap under each card, in pixels, read once from resources when the adapter is built.
     */
    private val padding = context.resources.getDimensionPixelSize(DimenIds.categoryItemSpacing)

    override fun getItemCount(): Int = items.size

    // The last item gets extra space when a footer follows the list
    override fun getBottomOffset(position: Int) =
        if (hasFooter && position == itemCount - 1) {
            // For example, with hasFooter true and 5 items, position 4 gets 28dp converted to
            // pixels and positions 0 to 3 get padding.
            context.intDpToPx(28)
        } else {
            padding
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.categoryItem, parent, false)

        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position], theme, listener)
    }

    fun setItems(data: List<Category>) {
        items.clear()
        items.addAll(data)
        // The list is cleared and refilled in place, so every row is rebound from the new data
        // rather than diffed.
        notifyDataSetChanged()
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = CardTextBinding.bind(itemView)

        /**
         * Each read of this property resets the card's margins to 2dp on every side, so reading it
         * in bind reapplies the margin to recycled views. It assumes the card's layout params are
         * MarginLayoutParams.
         */
        private val cardView: HcOptRoundCardView
            get() {
                with(itemView) {
                    val margin = context.intDpToPx(2)

                    val cardView = binding.cardView
                    (cardView.layoutParams as ViewGroup.MarginLayoutParams)
                        .setMargins(margin, margin, margin, margin)

                    return cardView
                }
            }

        fun bind(
            category: Category,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: OnCategoryClickListener
        ) {
            with(cardView) {
                // Every card has all four corners rounded.
                showCorners(true, true, true, true)
            }

            with(binding.divider.background) {
                colorFilter = PorterDuffColorFilter(theme.titleAccentColor, PorterDuff.Mode.SRC_IN)
            }

            with(binding.subtitleView) {
                // The category title goes into subtitleView and the description into titleView
                // below, and both take their colours from the theme.
                text = category.title
                setTextColor(theme.titleAccentColor)
            }

            with(binding.titleView) {
                text = category.description

                // A blank description hides the view, so the card collapses to the title line
                // instead of leaving an empty row.
                isVisible = !category.description.isNullOrBlank()
                setTextColor(theme.descriptionColor)
            }

            binding.cardView.run {
                setCardBackgroundColor(theme.backgroundColor)
            }

            // The click listener is replaced on every bind, so a recycled row reports the category
            // it currently shows.
            binding.root.run {
                setOnClickListener {
                    listener.onCategoryClick(category)
                }
            }
        }
    }

    interface OnCategoryClickListener {

        fun onCategoryClick(category: Category)
    }
}
