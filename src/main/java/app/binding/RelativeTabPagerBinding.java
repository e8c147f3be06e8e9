/*
 * Binds a layout whose root is a RelativeLayout to a TabLayout and a ViewPager, inflating it first
 * when inflate is used. tabs is looked up before pager, so a layout lacking both is reported as
 * missing tabs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.LayoutIds;
import app.ViewIds;

public final class RelativeTabPagerBinding {
  private final RelativeLayout rootView;

  public final TabLayout tabs;

  public final ViewPager pager;

  private RelativeTabPagerBinding(RelativeLayout rootView, TabLayout tabs,
      ViewPager pager) {
    this.rootView = rootView;
    this.tabs = tabs;
    this.pager = pager;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static RelativeTabPagerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation. The view joins the parent only
    // through the addView call below, and binding then runs on the attached root.
    View root = inflater.inflate(LayoutIds.relative_tab_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RelativeTabPagerBinding bind(View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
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

      // The root must be a RelativeLayout; any other type throws ClassCastException after both
      // children were found.
      return new RelativeTabPagerBinding((RelativeLayout) rootView, tabs, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
