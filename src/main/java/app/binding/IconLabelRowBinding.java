/*
 * Binds an existing row layout, whose root must be a LinearLayout, to its icon and text children.
 * There is no inflate path, so the caller supplies an already inflated view and gets a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;

public final class IconLabelRowBinding {
  private final LinearLayout rootView;

  public final AppCompatImageView icon;

  public final AppCompatTextView label;

  private IconLabelRowBinding(LinearLayout rootView, AppCompatImageView icon,
      LinearLayout container, AppCompatTextView label) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IconLabelRowBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.row_icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // The root itself fills the container slot and is cast before the text lookup, so a root
      // that is not a LinearLayout throws ClassCastException even when the icon was found.
      LinearLayout container = (LinearLayout) rootView;

      id = ViewIds.text;
      AppCompatTextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      return new IconLabelRowBinding((LinearLayout) rootView, icon, container, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
