/*
 * Binds a FrameLayout holding a title text and a close image button and keeps only those two
 * views. inflate builds LayoutIds.textButton, optionally adds it to a parent and calls bind, which
 * checks both IDs in order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.LayoutIds;
import app.ViewIds;

public final class TextButtonBinding {
    public final AppCompatTextView titleText;

    public final AppCompatImageButton closeButton;

    /**
     * The root is checked only by the cast in bind and is not stored.
     */
    private TextButtonBinding(
            FrameLayout rootView,
            AppCompatTextView titleText,
            AppCompatImageButton closeButton
    ) {
        this.titleText = titleText;
        this.closeButton = closeButton;
    }

    public static TextButtonBinding inflate(LayoutInflater layoutInflater,
            ViewGroup parent, boolean attachToParent) {
        int layoutId = LayoutIds.textButton;
        // Passing false leaves attachment to addView, which throws if attachToParent is true and
        // parent is null.
        View root = layoutInflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TextButtonBinding bind(View root) {
        int id;
        missingId: {
            id = ViewIds.textButtonTitle;
            AppCompatTextView titleText = root.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.textButtonClose;
            AppCompatImageButton closeButton = root.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            // A root that is not a FrameLayout throws ClassCastException here, after both lookups
            // have passed.
            return new TextButtonBinding((FrameLayout) root, titleText, closeButton);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
