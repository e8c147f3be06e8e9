/*
 * Generated ButterKnife binder for SelectPreferredPlan2Activity. The constructor finds the
 * available_plans RecyclerView in the given view, or in the window's decor view, and stores it in
 * the activity's field, and unbind clears that field and drops the target.
 */
package com.solrivan.mobile.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class SelectPreferredPlan2Activity_ViewBinding implements Unbinder {
  private SelectPreferredPlan2Activity target;

  @UiThread
  public SelectPreferredPlan2Activity_ViewBinding(SelectPreferredPlan2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectPreferredPlan2Activity_ViewBinding(SelectPreferredPlan2Activity target, View source) {
    this.target = target;

    target.availablePlans = Utils.findRequiredViewAsType(source, R.id.available_plans, "field 'availablePlans'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPreferredPlan2Activity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availablePlans = null;
  }
}
