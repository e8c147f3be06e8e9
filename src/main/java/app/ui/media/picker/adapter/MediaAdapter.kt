/*
 * Shows media items in a RecyclerView grid, with an optional leading header cell that calls a
 * click callback. Selection is tracked through BaseMediaAdapter and PickerPreferences. The cell
 * width is worked out once, at construction, as a third of the screen width, and each bind uses it
 * to load a square thumbnail with Coil. Tapping a cell or its checkbox goes through
 * toggleSelection. In selection mode 1 the item is selected at once. Otherwise the checkbox flips,
 * and its change listener updates the adapter, PickerPreferences and the SelectionListener.
 */
package app.ui.media.picker.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import app.AppDrawables
import app.LayoutIds
import app.binding.SquareCheckBoxBinding
import app.synevik.extensions.setVisibleOrGone
import app.ui.media.model.MediaItem
import app.ui.media.picker.PickerPreferences
import app.ui.media.picker.base.BaseMediaAdapter
import app.ui.media.picker.base.SelectionListener
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.utils.file_picker.FilePickerHelper
import com.synevik.library.utils.views.HCSmoothCheckBox
import java.io.File

class MediaAdapter(
    private val context: Context,
    medias: ArrayList<MediaItem>,
    selectedPaths: ArrayList<String>,
    private val showHeader: Boolean,
    private val selectionListener: SelectionListener?,
) : BaseMediaAdapter<MediaAdapter.MediaViewHolder, MediaItem>(medias, selectedPaths) {


    /**
     * Despite its name, this holds the pixel width of one grid cell, set in init.
     */
    private var columnCount: Int = 0
    /**
     * Header taps do nothing until setHeaderClickListener is called.
     */
    private var headerClickListener: (() -> Unit)? = null

    init {
        this.calculateColumnWidth(context, 3)
    }

    companion object {
        private const val TYPE_HEADER = 100
        private const val TYPE_ITEM = 101
    }

    override fun getItemCount(): Int {
        // With the header shown, 5 items give a count of 6.
        return if (this.showHeader) this.getItems().size + 1 else this.getItems().size
    }

    override fun getItemViewType(position: Int): Int {
        return if (this.showHeader && position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        // Both view types inflate the same layout; bindHeader hides the checkbox and the video
        // icon for the header.
        val view = LayoutInflater.from(this.context).inflate(
            LayoutIds.mediaItem,
            parent,
            false
        )
        return MediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        if (this.getItemViewType(position) == TYPE_ITEM) {
            // the header takes the first position when shown
            val mediaItemPosition = if (this.showHeader) position - 1 else position
            // With the header shown, position 3 reads item index 2.
            val item = this.getItems()[mediaItemPosition]
            holder.bind(item, this.columnCount, this.selectionListener)
        } else {
            holder.bindHeader()
        }
    }

    fun setHeaderClickListener(onClickListener: () -> Unit) {
        // The header's click handler reads this field when it is clicked, so a listener set after
        // binding still takes effect.
        this.headerClickListener = onClickListener
    }

    // width of one grid cell, the screen width split into the given number of columns
    private fun calculateColumnWidth(context: Context, columns: Int) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // A screen 1080 pixels wide with 3 columns gives cells 360 pixels wide.
        this.columnCount = displayMetrics.widthPixels / columns
    }

    inner class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = SquareCheckBoxBinding.bind(itemView)

        private fun toggleSelection(media: MediaItem) {
            val selectionMode = PickerPreferences.selectionMode()
            if (selectionMode == 1) {
                // single selection: pick the item right away
                PickerPreferences.select(media.uri(), 1)
                this@MediaAdapter.selectionListener?.onSelectionChanged()
            } else {
                val checkBox = this.binding.checkbox
                // Unchecking is always allowed; checking is allowed only while
                // PickerPreferences.canToggle() returns true.
                if (checkBox.isChecked || PickerPreferences.canToggle()) {
                    checkBox.setChecked(!checkBox.isChecked, true)
                }
            }
        }

        fun bindHeader() {
            this.binding.ivPhoto.setImageResource(PickerPreferences.placeholderIcon())
            this.binding.checkbox.visibility = View.GONE
            this.binding.videoIcon.visibility = View.GONE
            this.itemView.setOnClickListener {
                this@MediaAdapter.headerClickListener?.invoke()
            }
        }

        fun bind(media: MediaItem, columnWidth: Int, listener: SelectionListener?) {
            // The thumbnail request is made only when FilePickerHelper.isSecurityLevelEnough
            // returns true.
            if (FilePickerHelper.isSecurityLevelEnough(this.itemView.context)) {
                val imageView = this.binding.ivPhoto
                Coil.imageLoader(imageView.context).enqueue(
                    ImageRequest.Builder(imageView.context).apply {
                        data(File(media.path() ?: ""))
                        target(imageView)
                        placeholder(AppDrawables.mediaPlaceholder)
                        // The image is decoded at cell size, for example 360 by 360.
                        size(columnWidth, columnWidth)
                    }.build()
                )
            }
            val videoIcon = this.binding.videoIcon
            // The video icon shows only when mediaType() returns 3.
            videoIcon.setVisibleOrGone(media.mediaType() == 3)
            this.binding.root.setOnClickListener { toggleSelection(media) }

            this.binding.checkbox.visibility = View.GONE
            // The old listener is removed first, so that setting isChecked for this item cannot
            // trigger a listener left from an earlier bind of this recycled holder.
            this.binding.checkbox.setOnCheckedChangeListener(null)
            this.binding.checkbox.setOnClickListener {
                toggleSelection(media)
            }
            val selected = this@MediaAdapter.isSelected(media)
            this.binding.checkbox.isChecked = selected
            // The overlay and the checkbox are visible only for selected items, so unselected
            // cells show no checkbox.
            this.binding.transparentBg.visibility = if (selected) View.VISIBLE else View.GONE

            this.binding.checkbox.visibility = if (selected) View.VISIBLE else View.GONE
            this.binding.checkbox.setOnCheckedChangeListener(object :
                HCSmoothCheckBox.OnCheckedChangeListener {
                override fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean) {
                    // The adapter's selection is updated first, then the overlay, the checkbox and
                    // PickerPreferences follow the new state, and finally the listener is told.
                    this@MediaAdapter.updateSelection(media)
                    binding.transparentBg.visibility = if (isChecked) View.VISIBLE else View.GONE
                    if (isChecked) {
                        binding.checkbox.visibility = View.VISIBLE
                        PickerPreferences.select(media.path(), 1)
                    } else {
                        binding.checkbox.visibility = View.GONE
                        PickerPreferences.deselect(media.path(), 1)
                    }
                    listener?.onSelectionChanged()
                }
            })
        }
    }
}
