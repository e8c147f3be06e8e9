/*
 * Shows the pre-chat form as a RecyclerView list, with one row per DorveNoField and a holder
 * chosen by the field's type code. The form pushes in the theme, the fields, the chosen
 * department's name and the GDPR error; each setter redraws the rows it affects. Binding then lays
 * that state over what the holder shows.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.AppColors
import app.LayoutIds
import app.dorveno.model.DorveNoField
import app.synevik.extensions.getColor
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.decorations.providers.DividerProvider
import dorveno.holder.ContinueButtonHolder
import dorveno.holder.GdprHolder
import dorveno.holder.InputFieldHolder
import dorveno.holder.MessageHolder
import dorveno.holder.OptionHolder

/**
 * The pre-chat form's rows, one holder per field type; reports what the customer does through
 * the one listener that the form and the holders share.
 */
class DorveNoConfig(
    private val context: Context,
    private val listener: DorveNoListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerProvider {

    /**
     * The one callback set given to every holder that takes a listener; the adapter itself never
     * calls it.
     */
    interface DorveNoListener {
        fun onValueChanged(key: String, value: String?)
        fun onCheckedChanged(item: DorveNoField, checked: Boolean)
        fun onUrlClicked(url: String)
        fun onSubmitClicked()
        fun showDepartmentPicker(kind: DorveNoField.FieldKind)
    }

    private var theme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
    private val items = arrayListOf<DorveNoField>()
    private var departmentName: String? = null
    private var gdprError = false

    fun setTheme(theme: HCTheme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    fun setItems(list: List<DorveNoField>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only the name is kept. The department picker row is redrawn and shows the name as its label
     * when it is bound.
     */
    fun setDepartment(departmentId: Int, name: String) {
        departmentName = name
        notifyItemChanged(items.indexOfFirst { it.type == DorveNoField.FieldType.DEPARTMENT_PICKER })
    }

    /** Marks the unchecked GDPR consent. */
    fun onGdprChanged() {
        gdprError = true
        // Once set, the flag stays for the adapter's life, so every later bind of the GDPR row
        // shows the error colour.
        notifyItemChanged(items.indexOfFirst { it.type == DorveNoField.FieldType.GDPR_CHECKBOX })
    }

    /**
     * All rows share decoration type 0. The space from getItemOffset is 8 dp turned into pixels,
     * so at density 2.75 it is 22 px.
     */
    override fun getItemDecorType(position: Int) = 0

    /** The space under each row. */
    override fun getItemOffset(position: Int) = (8 * context.resources.displayMetrics.density).toInt()

    override fun getItemCount() = items.size

    /**
     * The view type is the field type's code, and onCreateViewHolder turns it back with fromCode,
     * so the two must agree.
     */
    override fun getItemViewType(position: Int) = items[position].type.code

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (DorveNoField.FieldType.fromCode(viewType)) {
            DorveNoField.FieldType.TITLE -> MessageHolder(inflater.inflate(LayoutIds.dorveNoTitle, parent, false), theme)
            DorveNoField.FieldType.INPUT -> InputFieldHolder(inflater.inflate(LayoutIds.dorveNoInput, parent, false), theme)
            DorveNoField.FieldType.DEPARTMENT_PICKER ->
                OptionHolder(inflater.inflate(LayoutIds.dorveNoOption, parent, false), theme)
            DorveNoField.FieldType.GDPR_CHECKBOX -> GdprHolder(inflater.inflate(LayoutIds.dorveNoGdpr, parent, false), theme)
            DorveNoField.FieldType.BUTTON ->
                ContinueButtonHolder(inflater.inflate(LayoutIds.dorveNoButton, parent, false), theme)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val field = items[position]
        // Rows are dispatched by holder class. An input row's flag is true only for the field
        // equal to the last INPUT in the list: with inputs name, email and phone, only phone gets
        // true.
        when (holder) {
            is MessageHolder -> holder.bind()
            is InputFieldHolder -> holder.bind(field, items.lastOrNull { it.type == DorveNoField.FieldType.INPUT } == field, listener)
            is OptionHolder -> {
                // bind runs first, so the stored department name, set afterwards, replaces the
                // label that bind gives the row.
                holder.bind(field, listener)
                departmentName?.let { holder.setLabel(it) }
            }
            is GdprHolder -> {
                holder.bind(field, listener)
                if (gdprError) holder.setColor(getColor(context, AppColors.gdprCheckboxError))
            }
            is ContinueButtonHolder -> holder.bind(listener)
        }
    }
}
