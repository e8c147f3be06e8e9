/*
 * Binds the views of a ConfirmOrderActivity layout to that activity's fields, and later clears
 * them, in ButterKnife's Unbinder style. A constructor looks up each view by resource id under a
 * root view and assigns it to the matching activity field. unbind then sets the same fields to
 * null and drops the activity reference. The constructor must run first, and unbind may run only
 * once per binding.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class ConfirmOrderActivity_ViewBinding implements Unbinder {
  private ConfirmOrderActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups below fail.
   */
  @UiThread
  public ConfirmOrderActivity_ViewBinding(ConfirmOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmOrderActivity_ViewBinding(ConfirmOrderActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws if the id is missing under source or the view is of
    // another class; the quoted field name goes into that error message.
    target.signInBtn = Utils.findRequiredViewAsType(source, R.id.sign_in, "field 'signInBtn'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.planName = Utils.findRequiredViewAsType(source, R.id.plan_name, "field 'planName'", TextView.class);
    target.planCost = Utils.findRequiredViewAsType(source, R.id.plan_cost, "field 'planCost'", TextView.class);
    target.paymentLogo = Utils.findRequiredViewAsType(source, R.id.payment_logo, "field 'paymentLogo'", ImageView.class);
    target.subStarts = Utils.findRequiredViewAsType(source, R.id.sub_starts, "field 'subStarts'", TextView.class);
    // Field and id names differ here: continueBtn is wired to save_btn, and editCard below is
    // wired to edit_card_number.
    target.continueBtn = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'continueBtn'", Button.class);
    target.cancleeBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancleeBtn'", Button.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
    target.change = Utils.findRequiredViewAsType(source, R.id.change, "field 'change'", TextView.class);
    target.changePaymentMethod = Utils.findRequiredViewAsType(source, R.id.change_payment_method, "field 'changePaymentMethod'", TextView.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
    target.changeCard = Utils.findRequiredViewAsType(source, R.id.change_card, "field 'changeCard'", TextView.class);
    target.changePlan = Utils.findRequiredViewAsType(source, R.id.change_plan, "field 'changePlan'", TextView.class);
    target.editCard = Utils.findRequiredViewAsType(source, R.id.edit_card_number, "field 'editCard'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmOrderActivity target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields the constructor assigned, so the activity holds no view references
    // after unbind.
    target.signInBtn = null;
    target.userName = null;
    target.planName = null;
    target.planCost = null;
    target.paymentLogo = null;
    target.subStarts = null;
    target.continueBtn = null;
    target.cancleeBtn = null;
    target.edit = null;
    target.change = null;
    target.changePaymentMethod = null;
    target.layoutBottomSheet = null;
    target.changeCard = null;
    target.changePlan = null;
    target.editCard = null;
  }
}
