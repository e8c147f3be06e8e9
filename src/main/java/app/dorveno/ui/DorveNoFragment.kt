/*
 * Shows a waiting view styled with the theme from DorveNoViewModel's options, inflating its
 * binding in onCreateView and releasing it in onDestroyView.
 */
package app.dorveno.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.WaitingBinding
import base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class DorveNoFragment : BaseFragment() {

    private val viewModel: DorveNoViewModel by viewModel()
    private var binding: WaitingBinding? = null
    private var listener: Listener? = null

    /**
     * Throws outside the span between onCreateView and onDestroyView, so loadData must run while
     * the view exists.
     */
    private fun getBinding() = binding!!


    override fun initViews() {
    }

    override fun loadData() {
        getBinding().waitingView.setTheme(viewModel.options.theme)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host is kept as listener only when it implements Listener; otherwise listener stays
        // null.
        if (context is Listener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = WaitingBinding.inflateAttach(inflater, container, false)

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }


    interface Listener {

    }


    companion object {


    }

}
