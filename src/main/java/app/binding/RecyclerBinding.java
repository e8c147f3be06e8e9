/*
 * Inflates or binds a FrameLayout wrapping a single RecyclerView. bind looks the list up by id and
 * throws with that id's name if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.LayoutIds;
import app.ViewIds;

public final class RecyclerBinding {
  private final FrameLayout root;

  public final RecyclerView recyclerView;

  private RecyclerBinding(FrameLayout root, RecyclerView recyclerView) {
    this.root = root;
    this.recyclerView = recyclerView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static RecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached even when attachToParent is true; the addView below does the
    // attaching.
    View root = inflater.inflate(LayoutIds.recyclerLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return RecyclerBinding.bind(root);
  }

  public static RecyclerBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.recycler;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView != null) {
        // The root cast comes after the lookup, so a root of the wrong type fails with
        // ClassCastException, not with the missing-view message.
        return new RecyclerBinding((FrameLayout) rootView, recyclerView);
      }
      break missingId;
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
