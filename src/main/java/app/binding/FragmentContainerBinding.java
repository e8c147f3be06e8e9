/*
 * Wraps a layout whose root is itself a FragmentContainerView; there are no child lookups, so bind
 * only checks for null and casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import java.util.Objects;

import app.LayoutIds;

public final class FragmentContainerBinding {
    private final FragmentContainerView rootView;

    private FragmentContainerBinding(FragmentContainerView rootView,
                                     FragmentContainerView fragmentContainer
    ) {
        this.rootView = rootView;
    }

    public FragmentContainerView getRoot() {
        return rootView;
    }

    public static FragmentContainerBinding inflate(LayoutInflater layoutInflater,
                                                   ViewGroup parent, boolean attachToParent
    ) {
        int layoutId = LayoutIds.fragmentContainer;
        // Attachment is left to addView; a true flag with a null parent throws there.
        View root = layoutInflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentContainerBinding bind(View root) {
        // A null root fails here with the message rootView instead of in the cast. A non-null root
        // of another type throws ClassCastException on the next line.
        Objects.requireNonNull(root, "rootView");

        FragmentContainerView fragmentContainer = (FragmentContainerView) root;

        return new FragmentContainerBinding((FragmentContainerView) root, fragmentContainer);
    }
}
