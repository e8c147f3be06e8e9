/*
 * Binds an existing layout with a FrameLayout root to its text label and its icon, reporting the
 * first missing child id through a NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;

public final class LabelIconBinding {
  private final FrameLayout rootView;

  public final AppCompatTextView label;

  public final AppCompatImageView icon;

  private LabelIconBinding(FrameLayout rootView, FrameLayout container,
      AppCompatTextView label, AppCompatImageView icon) {
    this.rootView = rootView;
    this.label = label;
    this.icon = icon;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static LabelIconBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException and never reaches the missing-id message. id is still unassigned at
      // this point, which compiles because no break can occur before the first lookup sets it.
      FrameLayout container = (FrameLayout) rootView;

      id = ViewIds.text;
      AppCompatTextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.label_icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      return new LabelIconBinding((FrameLayout) rootView, container, label, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
