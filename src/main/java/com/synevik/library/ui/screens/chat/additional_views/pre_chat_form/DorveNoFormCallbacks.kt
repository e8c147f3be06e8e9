/*
 * Shows a form in a RecyclerView through the DorveNoConfig adapter, with DorveNoHandler holding
 * the field values. Typed values, checkbox state and department choices go to the handler.
 * Submitting asks the handler to validate, and its results come back through onFieldError,
 * onFieldTypeError and onFormValid. Departments arrive from the view model through LiveData and
 * are cached for the picker. A boolean argument selects departments mode: the fields then come
 * from the repository's department data, and a valid form reports only the department id instead
 * of a user. The binding exists only between onCreateView and onDestroyView, and every adapter
 * cast relies on initViews having set DorveNoConfig.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.synevik.library.R
import base.BaseFragment
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.design.HCTheme
import app.binding.RecyclerBinding
import app.ui.bottommenu.BottomMenu
import app.ui.bottommenu.MenuItem
import app.dialog.showThemedMenu
import app.synevik.extensions.getColor
import app.synevik.extensions.hideKeyboard
import app.synevik.extensions.sendEvent
import app.synevik.extensions.showStyledToast
import app.log.AppLogger
import com.synevik.library.ui.chat.department.DepartmentItem
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.DorveNoConfig
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.handler.DorveNoHandler
import app.dorveno.model.DorveNoField
import com.synevik.library.utils.views.decorations.OffsetItemDecoration
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class DorveNoFormCallbacks :
    BaseFragment(),
    DorveNoConfig.DorveNoListener,
    DorveNoHandler.Listener {
    private val viewModel by viewModel<DorveNoViewModel>()

    /**
     * Null outside the view's lifetime; _binding below throws if it is read before onCreateView or
     * after onDestroyView.
     */
    private var binding: RecyclerBinding? = null
    private val _binding: RecyclerBinding get() = binding!!

    /**
     * Set only when the parent fragment implements the interface; every call goes through ?., so
     * submissions and URL clicks do nothing without one.
     */
    private var listener: DorveNoFormListener? = null

    /**
     * Read from the arguments in onCreate, before initViews chooses which fields to load.
     */
    private var departmentsMode = false

    /**
     * A default theme used until loadData replaces it with the theme from the view model's
     * options.
     */
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    private val departments = arrayListOf<DepartmentItem>()
    private val dorveNoHandler = DorveNoHandler()

    override fun preInit() {
        super.preInit()

        // viewLifecycleOwner exists only once the view has been created, so preInit must run after
        // onCreateView.
        viewModel.departmentsLiveData.observe(viewLifecycleOwner) { list ->
            setDepartments(list)
        }
    }

    override fun loadData() {
        theme = viewModel.options.theme
        // The color is applied only when both a background color and a context are present;
        // otherwise the recycler keeps its default background.
        theme.dorveNoTheme.backgroundColor?.let {
            context?.let { ctx -> getColor(ctx, it.toInt()) }?.let { color ->
                _binding.recyclerView.setBackgroundColor(color)
            }
        }

        (_binding.recyclerView.adapter as DorveNoConfig).setTheme(theme)
    }

    /**
     * Clearing first means each LiveData emission replaces the cache instead of appending to it.
     */
    private fun setDepartments(newDepartments: List<DepartmentItem>) {
        departments.clear()

        val list = arrayListOf<DepartmentItem>().apply {
            addAll(newDepartments)
        }
        // When the form is disabled, an "any department" entry with id -1 is put first; for
        // example, loaded [A(3), B(7)] become [any(-1), A(3), B(7)].
        if (!viewModel.isFormEnabled) {
            val firstItem =
                DepartmentItem(
                    -1,
                    getString(R.string.hc_any_department)
                )
            list.add(0, firstItem)
        }

        departments.addAll(list)
    }

    /**
     * Returns silently when the fragment has no context or the cache is still empty, for example
     * before loading finishes or after it fails.
     */
    override fun showDepartmentPicker(kind: DorveNoField.FieldKind) {
        val context: Context = context ?: return

        val list = departments.takeIf { it.isNotEmpty() } ?: run {
            AppLogger.logDebug("HCLog", "Departments list is empty")
            return
        }

        // Menu items keep the cache order and carry each department's id and name.
        val menuItems = list.map {
            MenuItem.createItem(it.id, title = it.name)
        }

        val menu = BottomMenu.Menu.MenuBuilder().apply {
            setTitle(context.getString(R.string.hc_department_picker_title))
            setMenuItems(menuItems)
        }.build()

        showThemedMenu(
            context,
            menu,
            theme,
            object : BottomMenu.OnItemClickListener() {
                override fun onItemClick(
                    position: Int,
                    action: MenuItem.Action
                ) {
                    selectDepartment(position, list)
                }
            }
        )
    }

    /**
     * The handler is updated in all cases, but the adapter shows a name only when a department in
     * the list has a matching id.
     */
    private fun selectDepartment(
        departmentId: Int,
        list: List<DepartmentItem>
    ) {
        dorveNoHandler.setDepartmentId(departmentId.toString())

        val department = list.firstOrNull { it.id == departmentId }
        department?.name?.let {
            setDepartmentName(departmentId, it)
        }
    }

    private fun setDepartmentName(
        departmentId: Int,
        departmentName: String
    ) {
        (binding!!.recyclerView.adapter as DorveNoConfig)
            .setDepartment(departmentId, departmentName)
    }

    override fun onValueChanged(key: String, value: String?) {
        dorveNoHandler.setValue(key, value)
    }

    override fun onCheckedChanged(
        item: DorveNoField,
        checked: Boolean
    ) {
        dorveNoHandler.setGdprChecked(checked)
    }

    override fun onUrlClicked(url: String) {
        listener?.openUrl(url)
    }

    /**
     * The handler got this fragment as its listener in onViewCreated, so its validation results
     * arrive in the callbacks below.
     */
    override fun onSubmitClicked() {
        dorveNoHandler.validate()
    }

    override fun onFieldTypeError(
        type: DorveNoField.FieldType,
        reason: DorveNoHandler.Reason
    ) {
        // A department error reopens the picker and a GDPR error makes the adapter refresh its
        // GDPR item; other field types are ignored.
        when (type) {
            DorveNoField.FieldType.DEPARTMENT_PICKER -> showDepartmentPicker(DorveNoField.FieldKind.DEPARTMENT)
            DorveNoField.FieldType.GDPR_CHECKBOX -> notifyGdprChanged()
            else -> Unit
        }
    }

    override fun onFieldError(
        item: DorveNoField,
        reason: DorveNoHandler.Reason
    ) {
        // requireContext throws if the fragment is detached. Only INPUT fields show a toast, and
        // only for the REQUIRED and VALIDATION reasons.
        val context = requireContext()
        if (item.type != DorveNoField.FieldType.INPUT) return
        when (reason) {
            DorveNoHandler.Reason.REQUIRED -> showRequiredToast(item, context)
            DorveNoHandler.Reason.VALIDATION -> showValidationToast(item, context)
            else -> Unit
        }
    }

    private fun showRequiredToast(field: DorveNoField, context: Context) {
        // Uses the string resource named by index when there is one; otherwise it uses the field's
        // hint.
        val fieldName = field.index?.let(context::getString) ?: field.hint
        val message = context.getString(R.string.hc_pre_chat_field_required, fieldName)
        context.showStyledToast(
            text = message,
            backgroundColor = theme.dorveNoTheme.backgroundColor
                ?.let { getColor(context, it.toInt()) }
        )
    }

    private fun showValidationToast(field: DorveNoField, context: Context) {
        val fieldName = field.index?.let(context::getString) ?: field.hint
        val message = context.getString(R.string.hc_pre_chat_field_invalid, fieldName)
        context.showStyledToast(
            text = message,
            backgroundColor = theme.dorveNoTheme.backgroundColor
                ?.let { getColor(context, it.toInt()) }
        )
    }

    /**
     * Departments mode passes only the chosen department id. Otherwise the handler's user data is
     * turned into an HCUser and sent with that id.
     */
    override fun onFormValid() {
        if (departmentsMode) {
            listener?.onDepartmentSubmitted(dorveNoHandler.getDepartmentId())
        } else {
            listener?.onUserSubmitted(
                HCUser.fromMap(dorveNoHandler.getUserData()),
                dorveNoHandler.getDepartmentId()
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = RecyclerBinding.inflate(inflater, container, false)
        return _binding.root
    }

    private fun notifyGdprChanged() {
        (_binding.recyclerView.adapter as DorveNoConfig)
            .onGdprChanged()
    }

    override fun initViews() {
        with(_binding.recyclerView) {
            setHasFixedSize(true)
            // The adapter reports edits, checks, URL clicks and submit back to this fragment, and
            // the decoration reads offsets from the same adapter.
            val adapter = DorveNoConfig(context, this@DorveNoFormCallbacks)
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(OffsetItemDecoration(adapter, false, true))
        }

        // The handler keeps the field list, and the adapter shows the handler's copy, so values
        // and validation refer to the same fields.
        if (departmentsMode) {
            dorveNoHandler.setFields(
                viewModel.getDepartmentDorveNoData()
            )
        } else {
            dorveNoHandler.setFields(
                viewModel.getDorveNoFields()
            )
        }
        submitItems(dorveNoHandler.getFields())
    }

    private fun submitItems(list: List<DorveNoField>) {
        (_binding.recyclerView.adapter as DorveNoConfig)
            .setItems(list)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created; results arrive through the observer set up in
        // preInit.
        viewModel.loadDepartments()
        dorveNoHandler.setListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments, as with create(), mean the regular user form.
        departmentsMode =
            arguments?.getBoolean(ARG_DEPARTMENTS) ?: false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the parent fragment is considered; when hosted elsewhere, listener stays null.
        if (parentFragment is DorveNoFormListener) {
            listener = parentFragment as DorveNoFormListener
        }

        context.hideKeyboard()

        context.sendEvent(
            SyneVik.Event.SCREEN_OPENED,
            SyneVik.Screen.PRE_CHAT_FORM
        )
    }

    override fun onDetach() {
        // Sent before the base detach and before the listener is cleared, matching the opened
        // event sent in onAttach.
        context.sendEvent(
            SyneVik.Event.SCREEN_CLOSED,
            SyneVik.Screen.PRE_CHAT_FORM
        )

        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone, while the fragment may live on.
        binding = null
    }

    /**
     * create() gives the user form; createWithDepartments() sets the flag that onCreate reads.
     */
    companion object DorveNoFragmentFactory {
        private const val ARG_DEPARTMENTS = "departments"

        fun create() = DorveNoFormCallbacks()

        fun createWithDepartments(): DorveNoFormCallbacks =
            DorveNoFormCallbacks().apply {
                arguments = bundleOf(ARG_DEPARTMENTS to true)
            }
    }

    /**
     * Implemented by the parent fragment; both department arguments are nullable because the
     * handler may hold no department.
     */
    interface DorveNoFormListener {
        fun onUserSubmitted(user: HCUser, departmentToken: String?)
        fun openUrl(url: String)
        fun onDepartmentSubmitted(departmentToken: String?)
    }
}
