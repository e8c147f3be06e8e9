/*
 * Connects a ChangePlanReg's view fields and sign-out click to its layout, and undoes that on
 * unbind. The constructors fill the fields from the view tree and register the click listener;
 * unbind clears them and may run only once.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class ChangePlanReg_ViewBinding implements Unbinder {
  private ChangePlanReg target;

  private View view7f0b04e0;

  @UiThread
  public ChangePlanReg_ViewBinding(ChangePlanReg target) {
    // With only the activity given, the search root is its window's decor view, so setContentView
    // must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePlanReg_ViewBinding(final ChangePlanReg target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the view is missing or of another type.
    target.availablePlans = Utils.findRequiredViewAsType(source, R.id.available_plans, "field 'availablePlans'", RecyclerView.class);
    target.planDetails = Utils.findRequiredViewAsType(source, R.id.plan_details, "field 'planDetails'", RecyclerView.class);
    target.continueBtn = Utils.findRequiredViewAsType(source, R.id.continueBtn, "field 'continueBtn'", AppCompatButton.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.sign_out, "method 'signin'");
    view7f0b04e0 = view;
    // The debouncing listener drops rapid repeat taps, so signin runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePlanReg target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availablePlans = null;
    target.planDetails = null;
    target.continueBtn = null;
    target.logo = null;

    view7f0b04e0.setOnClickListener(null);
    view7f0b04e0 = null;
  }
}
