/*
 * Inflates or binds a FrameLayout that wraps one waiting view. inflate creates the tree
 * unattached, adds it to parent if asked, and passes it to bind. bind finds the waiting view by id
 * or throws with that id's name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synevik.library.utils.views.waiting_view.HCWaitingView;

import app.LayoutIds;
import app.ViewIds;

public final class WaitingBinding {
  private final FrameLayout rootView;

  public final HCWaitingView waitingView;

  private WaitingBinding(FrameLayout rootView, HCWaitingView waitingView) {
    this.rootView = rootView;
    this.waitingView = waitingView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static WaitingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.waitingLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return WaitingBinding.bind(root);
  }

  public static WaitingBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.waitingView;
      HCWaitingView waitingView = rootView.findViewById(id);
      if (waitingView != null) {
        // Returns only when the waiting view exists; the FrameLayout cast then fails only if the
        // root is of another type.
        return new WaitingBinding((FrameLayout) rootView, waitingView);
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
