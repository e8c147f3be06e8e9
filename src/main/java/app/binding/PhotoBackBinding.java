/*
 * Inflates or binds a photo screen whose RelativeLayout root also serves as the toolbar layout.
 * bind finds the back and close buttons, the photo view, a title, the swipe-back layout and a
 * footer by id in that order, and throws with the name of the first missing id. The binding keeps
 * every view except the title and the footer in fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.synevik.library.utils.views.swipe_back.SwipeBackLayout;

import app.LayoutIds;
import app.ViewIds;

public final class PhotoBackBinding {
  private final RelativeLayout root;

  public final AppCompatImageButton backButton;

  public final AppCompatImageButton closeButton;

  public final RelativeLayout toolbarLayout;

  public final PhotoView photoView;

  public final SwipeBackLayout swipeBackLayout;

  /**
   * titleView and footerView must exist for bind to succeed, but neither is stored.
   */
  private PhotoBackBinding(RelativeLayout root, AppCompatImageButton backButton,
      AppCompatImageButton closeButton, RelativeLayout toolbarLayout, PhotoView photoView,
      AppCompatTextView titleView, SwipeBackLayout swipeBackLayout, LinearLayout footerView) {
    this.root = root;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.toolbarLayout = toolbarLayout;
    this.photoView = photoView;
    this.swipeBackLayout = swipeBackLayout;
  }

  public RelativeLayout getRoot() {
    return root;
  }

  public static PhotoBackBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and returns a binding whose root is not attached to any view.
    return PhotoBackBinding.inflate(inflater, null, false);
  }

  public static PhotoBackBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.photoBackLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return PhotoBackBinding.bind(root);
  }

  public static PhotoBackBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.photoBackButton;
      AppCompatImageButton backButton = rootView.findViewById(id);
      if (backButton != null) {
        id = ViewIds.photoCloseButton;
        AppCompatImageButton closeButton = rootView.findViewById(id);
        if (closeButton != null) {
          // The root cast sits between lookups: once both buttons are found, a root that is not a
          // RelativeLayout throws ClassCastException here, before the photo view is searched.
          RelativeLayout toolbarLayout = (RelativeLayout) rootView;
          id = ViewIds.photoView;
          PhotoView photoView = rootView.findViewById(id);
          if (photoView != null) {
            id = ViewIds.photoTitle;
            AppCompatTextView titleView = rootView.findViewById(id);
            if (titleView != null) {
              id = ViewIds.photoSwipeBack;
              SwipeBackLayout swipeBackLayout = rootView.findViewById(id);
              if (swipeBackLayout != null) {
                id = ViewIds.photoFooter;
                LinearLayout footerView = rootView.findViewById(id);
                if (footerView != null) {
                  // toolbarLayout is passed twice, as root and as toolbarLayout, so getRoot() and
                  // the toolbarLayout field return the same object.
                  return new PhotoBackBinding(toolbarLayout, backButton, closeButton, toolbarLayout, photoView, titleView, swipeBackLayout, footerView);
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    // id names whichever of the six lookups failed first; for example, photoTitle when the buttons
    // and photo view exist but the title does not.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
