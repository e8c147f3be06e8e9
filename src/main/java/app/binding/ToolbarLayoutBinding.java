/*
 * Binds an inflated CoordinatorLayout root containing a toolbar, a LinearLayout, a FrameLayout and
 * a fragment container, and keeps the first three as fields. bind checks the four IDs in order and
 * throws naming the first missing one.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.synevik.library.utils.views.toolbar.HCToolbarView;

import app.ViewIds;

public final class ToolbarLayoutBinding {
    public final HCToolbarView toolbar;

    public final LinearLayout contentLayout;

    public final FrameLayout frameContainer;

    /**
     * The root and the fragment container are accepted but not stored; they matter only as
     * conditions checked in bind.
     */
    private ToolbarLayoutBinding(
            CoordinatorLayout rootView,
            HCToolbarView toolbar,
            LinearLayout contentLayout,
            FrameLayout frameContainer,
            FragmentContainerView fragmentContainer
    ) {
        this.toolbar = toolbar;
        this.contentLayout = contentLayout;
        this.frameContainer = frameContainer;
    }

    public static ToolbarLayoutBinding bind(View root) {
        int id;
        missingId: {
            id = ViewIds.mainToolbar;
            HCToolbarView toolbar = root.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = ViewIds.contentLayout;
            LinearLayout contentLayout = root.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.frameContainer;
            FrameLayout frameContainer = root.findViewById(id);
            if (frameContainer == null) {
                break missingId;
            }

            // The fragment container must be present even though the binding does not keep it. It
            // is also the last check, so its ID is reported only when the other three were found.
            id = ViewIds.mainFragmentContainer;
            FragmentContainerView fragmentContainer = root.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // The CoordinatorLayout cast comes last, so a root of another type throws
            // ClassCastException rather than the missing-view error.
            return new ToolbarLayoutBinding((CoordinatorLayout) root, toolbar, contentLayout,
                    frameContainer, fragmentContainer);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
