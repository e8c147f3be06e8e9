/*
 * Inflates or binds a LinearLayout screen with a toolbar container and the toolbar inside it. bind
 * finds the container and then the toolbar by id, and throws with the name of the first one
 * missing. The binding keeps only the root and the toolbar.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.synevik.library.utils.views.toolbar.HCToolbarView;

import app.LayoutIds;
import app.ViewIds;

public final class ToolbarBinding {
  private final LinearLayout root;

  public final HCToolbarView toolbarView;

  /**
   * toolbarLayout must be present for bind to succeed, but no field stores it.
   */
  private ToolbarBinding(LinearLayout root, FrameLayout toolbarLayout,
      HCToolbarView toolbarView) {
    this.root = root;
    this.toolbarView = toolbarView;
  }

  public LinearLayout getRoot() {
    return root;
  }

  public static ToolbarBinding inflate(LayoutInflater inflater) {
    // Convenience overload with no parent and nothing attached.
    return ToolbarBinding.inflate(inflater, null, false);
  }

  public static ToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(LayoutIds.toolbarScreenLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ToolbarBinding.bind(root);
  }

  public static ToolbarBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.toolbarContainer;
      FrameLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout != null) {
        id = ViewIds.toolbar;
        HCToolbarView toolbarView = rootView.findViewById(id);
        if (toolbarView != null) {
          // The LinearLayout cast runs only once both children have been found.
          return new ToolbarBinding((LinearLayout) rootView, toolbarLayout, toolbarView);
        }
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
