/*
 * Binds a tabbed screen made of a placeholder, a TabLayout and a ViewPager under a FrameLayout
 * root. inflate creates the layout, attaches it when asked and binds it. bind checks placeholder,
 * tabs and pager in that order, so the first one absent is the id named in the thrown
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

import app.LayoutIds;
import app.ViewIds;

public final class TabPagerBinding {
  private final FrameLayout rootView;

  public final PlaceholderView placeholder;

  public final TabLayout tabs;

  public final ViewPager pager;

  private TabPagerBinding(FrameLayout rootView, PlaceholderView placeholder,
      TabLayout tabs, ViewPager pager) {
    this.rootView = rootView;
    this.placeholder = placeholder;
    this.tabs = tabs;
    this.pager = pager;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static TabPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, the inflater returns the root of the inflated layout rather than
    // the parent, and that root is what bind needs.
    View root = inflater.inflate(LayoutIds.tab_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TabPagerBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.placeholder;
      PlaceholderView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      id = ViewIds.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = ViewIds.pager;
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      // The FrameLayout cast comes after all three lookups, so a root of another type throws
      // ClassCastException only once every child was found.
      return new TabPagerBinding((FrameLayout) rootView, placeholder, tabs, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
