/*
 * Binds a FrameLayout root that holds a fragment container, a branding view and a toolbar, and
 * exposes the three children as public fields. inflate builds LayoutIds.branding, optionally
 * attaches it, and delegates to bind, which checks each child in order and throws for the first
 * missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;

import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

import app.LayoutIds;
import app.ViewIds;

public final class BrandingBinding {
    private final FrameLayout rootView;

    public final FragmentContainerView fragmentContainer;

    public final HCBrandingView brandingView;

    public final HCToolbarView toolbar;

    private BrandingBinding(
            FrameLayout rootView,
            FragmentContainerView fragmentContainer,
            HCBrandingView brandingView,
            HCToolbarView toolbar
    ) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.brandingView = brandingView;
        this.toolbar = toolbar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static BrandingBinding inflate(LayoutInflater layoutInflater,
                                          ViewGroup parent, boolean attachToParent
    ) {
        int layoutId = LayoutIds.branding;
        // The inflater never attaches the view itself; with attachToParent true the root is added
        // once by addView, and a null parent then throws.
        View root = layoutInflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BrandingBinding bind(View root) {
        int id;
        // Lookups run in the order container, branding view, toolbar. id is updated before each
        // one, so the failure message reports the lookup that broke out.
        missingId: {
            id = ViewIds.brandingFragmentContainer;
            FragmentContainerView fragmentContainer = root.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = ViewIds.brandingView;
            HCBrandingView brandingView = root.findViewById(id);
            if (brandingView == null) {
                break missingId;
            }

            id = ViewIds.brandingToolbar;
            HCToolbarView toolbar = root.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The root cast happens only after all three children are found, so a root that is not
            // a FrameLayout surfaces as ClassCastException rather than the missing-view error.
            return new BrandingBinding((FrameLayout) root, fragmentContainer, brandingView, toolbar);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
