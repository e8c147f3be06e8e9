/*
 * Finds the plan list and the sign-in view in SelectPreferredPlanActivity's window, assigns the
 * list to its field and routes clicks on the sign-in view to the activity's signin method; unbind
 * undoes both.
 */
package com.solrivan.mobile.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

/**
 * Binds SelectPreferredPlanActivity's plan list and its sign-in click, as ButterKnife's processor
 * writes it for the other screens.
 */
public class SelectPreferredPlanActivity_ViewBinding implements Unbinder {
  private SelectPreferredPlanActivity target;

  /**
   * Kept so unbind can remove the click listener, which would otherwise keep holding the activity.
   */
  private View signinView;

  @UiThread
  public SelectPreferredPlanActivity_ViewBinding(SelectPreferredPlanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectPreferredPlanActivity_ViewBinding(final SelectPreferredPlanActivity target, View source) {
    this.target = target;

    target.availablePlans = Utils.findRequiredViewAsType(source, R.id.available_plans, "field 'availablePlans'", RecyclerView.class);
    signinView = Utils.findRequiredView(source, R.id.signin, "method 'signin'");
    // ButterKnife's debouncing listener ignores a click that arrives right after another, so a
    // double tap does not run signin twice.
    signinView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPreferredPlanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availablePlans = null;

    signinView.setOnClickListener(null);
    signinView = null;
  }
}
