/*
 * Binds a SquareRelativeLayout root with a container view, two text views, an icon and one more
 * View; only the container, the text views and the icon are kept as fields. bind requires all five
 * IDs, checking them in order and throwing for the first one missing.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.synevik.library.utils.views.SquareRelativeLayout;

import app.ViewIds;

public final class SquareRowBinding {
    public final View container;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatImageView iconView;

    /**
     * rootView and defaultPadding are taken but not stored, so this binding has no getRoot.
     */
    private SquareRowBinding(
            SquareRelativeLayout rootView,
            View container,
            AppCompatTextView titleText,
            AppCompatTextView subtitleText,
            AppCompatImageView iconView,
            View defaultPadding
    ) {
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconView = iconView;
    }

    public static SquareRowBinding bind(View root) {
        int id;
        missingId: {
            id = ViewIds.squareContainer;
            View container = root.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds.squareTitle;
            AppCompatTextView titleText = root.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.squareSubtitle;
            AppCompatTextView subtitleText = root.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.squareIcon;
            AppCompatImageView iconView = root.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            // This view is found by ViewIds.squareDivider and named defaultPadding. It is still
            // required, so a layout without that ID fails here even though the binding never keeps
            // the view.
            id = ViewIds.squareDivider;
            View defaultPadding = root.findViewById(id);
            if (defaultPadding == null) {
                break missingId;
            }

            // The SquareRelativeLayout cast runs after all five lookups, so a root of another type
            // throws ClassCastException only once every child was found.
            return new SquareRowBinding((SquareRelativeLayout) root, container, titleText,
                    subtitleText, iconView, defaultPadding);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
