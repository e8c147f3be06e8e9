/*
 * Binds a SquareRelativeLayout root holding a check box, two image views and a plain View; it is
 * used through bind on a root that is already inflated. Lookups run in a fixed order, and the
 * first missing ID is reported in the exception.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.synevik.library.utils.views.HCSmoothCheckBox;
import com.synevik.library.utils.views.SquareRelativeLayout;

import app.ViewIds;

public final class SquareCheckBoxBinding {
    private final SquareRelativeLayout rootView;

    public final HCSmoothCheckBox checkbox;

    public final AppCompatImageView ivPhoto;

    public final View transparentBg;

    public final AppCompatImageView videoIcon;

    /**
     * Parameters map to fields by position, not by name: iconView goes to ivPhoto, divider to
     * transparentBg and actionIcon to videoIcon. Reordering either list changes which view each
     * field holds.
     */
    private SquareCheckBoxBinding(
            SquareRelativeLayout rootView,
            HCSmoothCheckBox checkBox,
            AppCompatImageView iconView,
            View divider,
            AppCompatImageView actionIcon
    ) {
        this.rootView = rootView;
        this.checkbox = checkBox;
        this.ivPhoto = iconView;
        this.transparentBg = divider;
        this.videoIcon = actionIcon;
    }

    public SquareRelativeLayout getRoot() {
        return rootView;
    }

    public static SquareCheckBoxBinding bind(View root) {
        int id;
        missingId: {
            // This is the same ID that CheckBoxRowBinding uses; SquareRowBinding also searches
            // squareIcon and squareDivider below.
            id = ViewIds.checkBox;
            HCSmoothCheckBox checkBox = root.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }

            id = ViewIds.squareIcon;
            AppCompatImageView iconView = root.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            id = ViewIds.squareDivider;
            // Typed as a plain View, so a view of any type carrying this ID satisfies the check.
            View divider = root.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = ViewIds.squareActionIcon;
            AppCompatImageView actionIcon = root.findViewById(id);
            if (actionIcon == null) {
                break missingId;
            }

            // The root is cast only after the four lookups succeed.
            return new SquareCheckBoxBinding((SquareRelativeLayout) root, checkBox, iconView,
                    divider, actionIcon);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
