/*
 * Inflates or binds the main screen layout, a FrameLayout root with content, navigation, side,
 * branding, bottom bar and placeholder children. bind checks the seven ids one by one, stops at
 * the first absent view and reports its resource name. Only when all seven are present does it
 * build the binding, which keeps the root and four of the views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;

import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

import app.LayoutIds;
import app.ViewIds;

public final class MainLayoutBinding {
  private final FrameLayout root;

  public final View contentView;

  public final HCBrandingView brandingView;

  public final LinearLayout bottomBar;

  public final PlaceholderView placeholderView;

  /**
   * navView, navLayout and sideView must be present for bind to succeed, yet no field stores them.
   */
  private MainLayoutBinding(FrameLayout root, View contentView, FragmentContainerView navView,
      FrameLayout navLayout, FragmentContainerView sideView, HCBrandingView brandingView,
      LinearLayout bottomBar, PlaceholderView placeholderView) {
    this.root = root;
    this.contentView = contentView;
    this.brandingView = brandingView;
    this.bottomBar = bottomBar;
    this.placeholderView = placeholderView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static MainLayoutBinding inflate(LayoutInflater inflater) {
    // No parent and no attaching: the view is inflated on its own, without layout parameters from
    // a parent.
    return MainLayoutBinding.inflate(inflater, null, false);
  }

  public static MainLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.mainLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return MainLayoutBinding.bind(root);
  }

  public static MainLayoutBinding bind(View rootView) {
    // Tracks the id being looked up; for example, if only the bottom bar is absent, it ends as
    // mainBottomBar and that name goes into the message.
    int id;
    missingId: {
      id = ViewIds.mainContent;
      View contentView = rootView.findViewById(id);
      if (contentView != null) {
        id = ViewIds.mainNavContainer;
        FragmentContainerView navView = rootView.findViewById(id);
        if (navView != null) {
          id = ViewIds.mainNavLayout;
          FrameLayout navLayout = rootView.findViewById(id);
          if (navLayout != null) {
            id = ViewIds.mainSideContainer;
            FragmentContainerView sideView = rootView.findViewById(id);
            if (sideView != null) {
              id = ViewIds.mainBranding;
              HCBrandingView brandingView = rootView.findViewById(id);
              if (brandingView != null) {
                id = ViewIds.mainBottomBar;
                LinearLayout bottomBar = rootView.findViewById(id);
                if (bottomBar != null) {
                  id = ViewIds.placeholder;
                  PlaceholderView placeholderView = rootView.findViewById(id);
                  if (placeholderView != null) {
                    // The cast happens last, so a root that is not a FrameLayout throws
                    // ClassCastException only after every child was found.
                    return new MainLayoutBinding((FrameLayout) rootView, contentView, navView, navLayout, sideView, brandingView, bottomBar, placeholderView);
                  }
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
