/*
 * Shows MenuItem rows and reports taps. updateItems replaces the rows. bind draws each item in the
 * adapter-wide colours and typeface, and it points the row's click at the one shared listener with
 * that item.
 */
package app.ui.bottommenu

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.IconTextItemBinding

/** The rows of the bottom menu: each item's icon and title; a tap reports the item. */
class IconListAdapter(
    @ColorRes private val iconColorRes: Int,
    @ColorRes private val textColorRes: Int,
    private val typeface: Typeface?,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<IconListAdapter.ItemHolder>() {

    /**
     * An abstract class with a no-op default, so callers subclass it and override onItemClick only
     * when they need it.
     */
    abstract class OnItemClickListener {
        open fun onItemClick(item: MenuItem) {}
    }

    private val items = mutableListOf<MenuItem>()

    /**
     * Replaces the rows in one step and redraws every row, so an empty list leaves an empty menu.
     */
    fun updateItems(newItems: List<MenuItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(IconTextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) = holder.bind(items[position])

    inner class ItemHolder(private val binding: IconTextItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MenuItem) {
            val context = itemView.context
            // Holders are recycled, so a null iconRes must clear the drawable, or the previous
            // row's icon would stay.
            item.iconRes?.let { binding.imageIcon.setImageResource(it) } ?: binding.imageIcon.setImageDrawable(null)
            binding.imageIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, iconColorRes))
            // A literal title wins over titleRes, and with both null the text is cleared.
            binding.textTitle.text = item.title ?: item.titleRes?.let { context.getString(it) }
            binding.textTitle.setTextColor(ContextCompat.getColor(context, textColorRes))
            typeface?.let { binding.textTitle.typeface = it }
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }
}
