/*
 * Bottom sheet dialog that limits the sheet's width from a dimension resource and forces the sheet
 * into the expanded state each time it is shown. onCreate turns off system window fitting on the
 * container and coordinator views, then applies the width. show posts a runnable to the sheet
 * view, and that runnable sets the expanded state.
 */
package ui.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import design.DesignIds
import res.Dimens
import res.ViewIds

/**
 * Dialog that should be opened in [BottomSheetBehavior.STATE_EXPANDED] no matter what
 */
class ExpandedBottomSheetDialog : BottomSheetDialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeId: Int) : super(context, themeId)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.let {
            it.findViewById<View>(ViewIds.bottomSheetContainer)?.fitsSystemWindows = false
            it.findViewById<View>(ViewIds.bottomSheetCoordinator)?.fitsSystemWindows = false
        }

        findViewById<View>(DesignIds.design_bottom_sheet)?.let { parentView ->
            val maxWidth = context.resources.getDimensionPixelSize(Dimens.bottomSheetMaxWidth)
            val layoutParams = parentView.layoutParams
            // A dimension of 0 or less keeps the layout's own width; a positive pixel size
            // replaces it.
            if (maxWidth > 0) {
                layoutParams.width = context.resources.getDimensionPixelSize(Dimens.bottomSheetMaxWidth)
            }
            // Reassigning the params makes the view request a new layout with the changed width.
            parentView.layoutParams = layoutParams
        }
    }

    override fun show() {
        super.show()

        findViewById<View>(DesignIds.design_bottom_sheet)?.let {
            // Queued on the view so the state is set after show has returned, not inline during
            // it.
            it.post(ExpandRunnable(it))
        }
    }

    private class ExpandRunnable(private val view: View) : Runnable {
        override fun run() {
            val behaviour = BottomSheetBehavior.from(view)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
