/*
 * Gives typed access to the placeholder, recycler and toolbar views of the list screen, under a
 * RelativeLayout root returned by getRoot. The one-argument inflate delegates to the
 * three-argument form with no parent. That form inflates LayoutIds.screen_list and feeds the root
 * to bind, which checks the three ids in turn and throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

import app.LayoutIds;
import app.ViewIds;

public final class ListScreenBinding {
  private final RelativeLayout rootView;

  public final RecyclerView recyclerView;

  public final PlaceholderView viewPlaceholder;

  public final HCToolbarView viewToolbar;

  private ListScreenBinding(RelativeLayout rootView,
      PlaceholderView viewPlaceholder, RecyclerView recyclerView,
      HCToolbarView viewToolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.viewPlaceholder = viewPlaceholder;
    this.viewToolbar = viewToolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to take layout parameters from. Because
   * attachToParent is false, parent.addView is never reached and the caller must place the view
   * itself.
   */
  public static ListScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ListScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.screen_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ListScreenBinding.bind(root);
  }

  /**
   * Lookups run in the order placeholder_view, recycler_view, toolbar_view, and only the first
   * missing id is reported.
   */
  public static ListScreenBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.placeholder_view;
      PlaceholderView viewPlaceholder = rootView.findViewById(id);
      if (viewPlaceholder == null) {
        break missingId;
      }

      id = ViewIds.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.toolbar_view;
      HCToolbarView viewToolbar = rootView.findViewById(id);
      if (viewToolbar == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all three children are found, so a missing
      // child is reported before a wrong root type.
      return new ListScreenBinding((RelativeLayout) rootView, viewPlaceholder, recyclerView,
          viewToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
