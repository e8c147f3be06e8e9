/*
 * Inflates or binds a FrameLayout holding a placeholder view and a RecyclerView. inflate builds
 * the tree, adds it to parent if asked, and hands it to bind. bind finds the placeholder and then
 * the list by id, and throws with the name of the first one missing.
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

public final class PlaceholderRecyclerBinding {
  private final FrameLayout root;

  public final PlaceholderView placeholderView;

  public final RecyclerView recyclerView;

  private PlaceholderRecyclerBinding(FrameLayout root, PlaceholderView placeholderView,
      RecyclerView recyclerView) {
    this.root = root;
    this.placeholderView = placeholderView;
    this.recyclerView = recyclerView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static PlaceholderRecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied by hand after inflating unattached, so passing true requires a
    // non-null parent.
    View root = inflater.inflate(LayoutIds.placeholderRecyclerLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return PlaceholderRecyclerBinding.bind(root);
  }

  public static PlaceholderRecyclerBinding bind(View rootView) {
    int id;
    missingId: {
      // Uses ViewIds.placeholder, the same id MainLayoutBinding looks up for its placeholder.
      id = ViewIds.placeholder;
      PlaceholderView placeholderView = rootView.findViewById(id);
      if (placeholderView != null) {
        id = ViewIds.placeholderRecycler;
        RecyclerView recyclerView = rootView.findViewById(id);
        if (recyclerView != null) {
          return new PlaceholderRecyclerBinding((FrameLayout) rootView, placeholderView, recyclerView);
        }
      }
      break missingId;
    }
    // Reached only after a null lookup; getResourceName turns the stored id into the name shown in
    // the message.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
