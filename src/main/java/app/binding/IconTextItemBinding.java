/*
 * Holds the icon and title views of the icon-and-text item layout, either inflated from
 * LayoutIds.icon_text_item or bound to an existing root. bind requires ViewIds.icon and
 * ViewIds.text_title below a LinearLayout root, and throws with the missing id's resource name
 * otherwise.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.LayoutIds;
import app.ViewIds;

public final class IconTextItemBinding {
  private final LinearLayout rootView;

  public final AppCompatImageView imageIcon;

  public final AppCompatTextView textTitle;

  private IconTextItemBinding(LinearLayout rootView,
      AppCompatImageView imageIcon, AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.imageIcon = imageIcon;
    this.textTitle = textTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IconTextItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.icon_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return IconTextItemBinding.bind(root);
  }

  /**
   * The icon lookup runs first, so when both views are absent the exception names icon.
   */
  public static IconTextItemBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.icon;
      AppCompatImageView imageIcon = rootView.findViewById(id);
      if (imageIcon == null) {
        break missingId;
      }

      id = ViewIds.text_title;
      AppCompatTextView textTitle = rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      // The root cast runs last, so a missing child is reported before a root of the wrong type
      // causes ClassCastException.
      return new IconTextItemBinding((LinearLayout) rootView, imageIcon, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
