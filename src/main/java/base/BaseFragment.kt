/*
 * Base fragment that runs a fixed setup order once its view exists and routes the system back
 * button through the child fragment back stack. After the superclass call, preInit, initViews and
 * loadData run in that order. One back callback is tied to the view lifecycle. It pops child
 * entries while more than one remains; otherwise it disables itself and hands back to the
 * activity.
 */
package base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.synevik.library.core.SyneVik
import org.koin.core.component.KoinComponent

abstract class BaseFragment : Fragment(), KoinComponent {

    override fun getKoin() = SyneVik.koinApp.koin

    protected open fun preInit() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preInit()
        initViews()
        loadData()
    }

    abstract fun initViews()
    abstract fun loadData()

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (canPopChildFragment()) {
                popChildFragment()
            } else {
                // Disabling first lets the activity's dispatch skip this callback, so it stays off
                // until registerBackHandler or refreshBackCallbackLater turns it on again.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    open fun registerBackHandler(enabled: Boolean) {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backCallback
        )
        backCallback.isEnabled = enabled
    }

    open fun popChildFragment() {
        childFragmentManager.popBackStack()

        if (childFragmentManager.backStackEntryCount < 1) {
            onChildStackEmpty()
        }
    }

    open fun onChildStackEmpty() {}

    /**
     * Needs two or more entries, so the last child is never popped here; with one entry back goes
     * to the activity.
     */
    open fun canPopChildFragment() = childFragmentManager.backStackEntryCount > 1

    open fun refreshBackCallbackLater() {
        // Deferred to a later main-thread message so the count is read after the current work
        // finishes.
        Handler(Looper.getMainLooper()).post {
            backCallback.isEnabled = canPopChildFragment()
        }
    }

    interface BaseFragmentCallback {
        fun onDone()
    }
}
