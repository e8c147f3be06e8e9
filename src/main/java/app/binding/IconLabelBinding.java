/*
 * Binds a small layout holding an image and a text label. It either inflates the layout first
 * through inflate or takes an existing root in bind, and it fails with a NullPointerException
 * naming the first missing child id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.LayoutIds;
import app.ViewIds;

public final class IconLabelBinding {
  public final AppCompatImageView icon;

  public final AppCompatTextView label;

  private IconLabelBinding(FrameLayout rootView, AppCompatImageView icon,
      AppCompatTextView label) {
    this.icon = icon;
    this.label = label;
  }

  public static IconLabelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. Attachment happens below only when requested, and the
    // parent must then be non-null.
    View root = inflater.inflate(LayoutIds.icon_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IconLabelBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.label;
      AppCompatTextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException after both children were found.
      return new IconLabelBinding((FrameLayout) rootView, icon, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
