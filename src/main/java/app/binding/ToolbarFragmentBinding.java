/*
 * Gives typed access to the toolbar of a layout that pairs a toolbar with a fragment container
 * under a LinearLayout root. inflate builds LayoutIds.fragment_toolbar, and the one-argument form
 * passes no parent and never attaches. bind requires both fragment_container and toolbar_view and
 * throws naming the first one missing. The toolbar is then exposed as toolbarContainer.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;

import com.synevik.library.utils.views.toolbar.HCToolbarView;

import app.LayoutIds;
import app.ViewIds;

public final class ToolbarFragmentBinding {
  private final LinearLayout rootView;

  public final HCToolbarView toolbarContainer;

  private ToolbarFragmentBinding(LinearLayout rootView,
      FragmentContainerView fragmentContainer, HCToolbarView toolbarContainer) {
    this.rootView = rootView;
    this.toolbarContainer = toolbarContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent there are no parent layout parameters, and the view is never added anywhere;
   * the caller must place the returned root.
   */
  public static ToolbarFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToolbarFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.fragment_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ToolbarFragmentBinding.bind(root);
  }

  /**
   * The fragment_container check runs first. A layout without it throws even when toolbar_view is
   * present, and the exception names fragment_container.
   */
  public static ToolbarFragmentBinding bind(View rootView) {
    // "id" holds the id being looked up, so a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.fragment_container;
      FragmentContainerView fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = ViewIds.toolbar_view;
      HCToolbarView toolbarContainer = rootView.findViewById(id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // The LinearLayout cast runs after both lookups succeed, so missing children are reported
      // before a wrong root type.
      return new ToolbarFragmentBinding((LinearLayout) rootView, fragmentContainer,
          toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
