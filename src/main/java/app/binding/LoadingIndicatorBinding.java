/*
 * Binds a FrameLayout holding one loading indicator view. inflate builds
 * LayoutIds.loadingIndicator, optionally adds it to a parent, and calls bind. bind looks up the
 * single child and either throws with its resource name or returns the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

import app.LayoutIds;
import app.ViewIds;

public final class LoadingIndicatorBinding {
    private final FrameLayout rootView;

    public final AVLoadingIndicatorView loadingIndicator;

    private LoadingIndicatorBinding(
            FrameLayout rootView, AVLoadingIndicatorView loadingIndicator
    ) {
        this.rootView = rootView;
        this.loadingIndicator = loadingIndicator;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static LoadingIndicatorBinding inflate(LayoutInflater layoutInflater,
                                                  ViewGroup parent, boolean attachToParent
    ) {
        int layoutId = LayoutIds.loadingIndicator;
        // false here stops the inflater from attaching the view; the addView below does it instead
        // and throws for a null parent.
        View root = layoutInflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingIndicatorBinding bind(View root) {
        // With only one lookup there is no labeled block. The ID is checked directly, and the cast
        // to FrameLayout runs only after the indicator is found.
        int id = ViewIds.loadingIndicator;
        AVLoadingIndicatorView loadingIndicator = root.findViewById(id);
        if (loadingIndicator == null) {
            String missingId = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new LoadingIndicatorBinding((FrameLayout) root, loadingIndicator);
    }
}
