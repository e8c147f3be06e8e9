/*
 * Binds a list screen made of a placeholder view and a RecyclerView under a FrameLayout root.
 * inflate creates the layout, attaches it when asked and delegates to bind. bind looks up the
 * placeholder first and then the list, and the first one absent is named in the thrown
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.synevik.library.utils.views.placeholder.PlaceholderView;

import app.LayoutIds;
import app.ViewIds;

public final class PlaceholderListBinding {
  private final FrameLayout rootView;

  public final PlaceholderView placeholder;

  public final RecyclerView list;

  private PlaceholderListBinding(FrameLayout rootView,
      PlaceholderView placeholder, RecyclerView list) {
    this.rootView = rootView;
    this.placeholder = placeholder;
    this.list = list;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PlaceholderListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the flag below decides attachment. The parent must be non-null when
    // that flag is true.
    View root = inflater.inflate(LayoutIds.placeholder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlaceholderListBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.placeholder;
      PlaceholderView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = ViewIds.recycler_view;
      // The list field is found under the recycler_view id, not under an id named list.
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new PlaceholderListBinding((FrameLayout) rootView, placeholder, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
