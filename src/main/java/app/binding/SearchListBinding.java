/*
 * Gives typed access to the search field, result list and placeholder of the search list screen,
 * under a FrameLayout root that doubles as rootContent. inflate builds
 * LayoutIds.screen_search_list and passes the root to bind. bind casts the root first, then checks
 * placeholder_view, rv_search_list and search_field in that order, throwing with the first missing
 * id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.search_view.SearchFieldView;

import app.LayoutIds;
import app.ViewIds;

public final class SearchListBinding {
  private final FrameLayout rootView;

  public final PlaceholderView placeholder;

  /**
   * The same FrameLayout that getRoot returns.
   */
  public final FrameLayout rootContent;

  public final RecyclerView rvSearchList;

  public final SearchFieldView searchField;

  private SearchListBinding(FrameLayout rootView, FrameLayout rootContent,
      PlaceholderView placeholder, RecyclerView rvSearchList,
      SearchFieldView searchField) {
    this.rootView = rootView;
    this.placeholder = placeholder;
    this.rootContent = rootContent;
    this.rvSearchList = rvSearchList;
    this.searchField = searchField;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, so parent only supplies layout parameters. The view is added by
   * hand when attachToParent is true, which needs a non-null parent.
   */
  public static SearchListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.screen_search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return SearchListBinding.bind(root);
  }

  public static SearchListBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    FrameLayout rootContent = (FrameLayout) rootView;
    int id;
    missingId: {
      id = ViewIds.placeholder_view;
      PlaceholderView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = ViewIds.rv_search_list;
      RecyclerView rvSearchList = rootView.findViewById(id);
      if (rvSearchList == null) {
        break missingId;
      }

      id = ViewIds.search_field;
      SearchFieldView searchField = rootView.findViewById(id);
      if (searchField == null) {
        break missingId;
      }

      // rootContent is passed twice, once as the root and once as the rootContent field.
      return new SearchListBinding(rootContent, rootContent, placeholder, rvSearchList,
          searchField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
