/*
 * Gives typed access to a recycler view and a placeholder view that share a FrameLayout root.
 * inflate builds LayoutIds.recycler_placeholder and passes the root to bind. bind requires
 * list_recycler and placeholder_view below it and throws naming whichever is missing first.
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

public final class RecyclerPlaceholderBinding {
  private final FrameLayout rootView;

  /**
   * The same view that getRoot returns; bind passes one FrameLayout for both.
   */
  public final FrameLayout placeholderRoot;

  public final RecyclerView recyclerView;

  public final PlaceholderView viewPlaceholder;

  private RecyclerPlaceholderBinding(FrameLayout rootView,
      RecyclerView recyclerView, FrameLayout placeholderRoot,
      PlaceholderView viewPlaceholder) {
    this.rootView = rootView;
    this.placeholderRoot = placeholderRoot;
    this.recyclerView = recyclerView;
    this.viewPlaceholder = viewPlaceholder;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static RecyclerPlaceholderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.recycler_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RecyclerPlaceholderBinding.bind(root);
  }

  public static RecyclerPlaceholderBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.list_recycler;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast sits between the two lookups. A root that is not a FrameLayout therefore throws
      // ClassCastException only when list_recycler was found, and before placeholder_view is
      // checked.
      FrameLayout placeholderRoot = (FrameLayout) rootView;

      id = ViewIds.placeholder_view;
      PlaceholderView viewPlaceholder = rootView.findViewById(id);
      if (viewPlaceholder == null) {
        break missingId;
      }

      return new RecyclerPlaceholderBinding(placeholderRoot, recyclerView, placeholderRoot,
          viewPlaceholder);
    }
    // id is list_recycler or placeholder_view, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
