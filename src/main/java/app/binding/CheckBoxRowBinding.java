/*
 * Binds a RelativeLayout row made of a check box, an icon and three text views. There is no
 * inflate method here, so the layout must already exist and be passed to bind. bind looks up the
 * five children in a fixed order and throws for the first one that is missing.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.synevik.library.utils.views.HCSmoothCheckBox;

import app.ViewIds;

public final class CheckBoxRowBinding {
    private final RelativeLayout rootView;

    public final HCSmoothCheckBox checkBox;

    public final AppCompatImageView iconView;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView detailText;

    private CheckBoxRowBinding(
            RelativeLayout rootView,
            HCSmoothCheckBox checkBox,
            AppCompatImageView iconView,
            AppCompatTextView titleText,
            AppCompatTextView subtitleText,
            AppCompatTextView detailText
    ) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.iconView = iconView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * findViewById also matches the root itself when its ID equals the one searched, and otherwise
     * searches its descendants. SquareCheckBoxBinding searches the same ViewIds.checkBox ID, so
     * both layouts must use it for their check box.
     */
    public static CheckBoxRowBinding bind(View root) {
        int id;
        missingId: {
            id = ViewIds.checkBox;
            HCSmoothCheckBox checkBox = root.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }

            id = ViewIds.checkBoxRowIcon;
            AppCompatImageView iconView = root.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            id = ViewIds.checkBoxRowTitle;
            AppCompatTextView titleText = root.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.checkBoxRowSubtitle;
            AppCompatTextView subtitleText = root.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            // The detail text is checked last, so the message names it only when the four earlier
            // lookups all succeeded.
            id = ViewIds.checkBoxRowDetail;
            AppCompatTextView detailText = root.findViewById(id);
            if (detailText == null) {
                break missingId;
            }

            // The RelativeLayout cast happens after the lookups, so a wrong root type throws
            // ClassCastException only for a layout that has every child.
            return new CheckBoxRowBinding((RelativeLayout) root, checkBox, iconView, titleText,
                    subtitleText, detailText);
        }

        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
