/*
 * Binds the ten views used by BrainTreeMethodNoPostalCode to its fields and clears them again on
 * unbind.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class BrainTreeMethodNoPostalCode_ViewBinding implements Unbinder {
  private BrainTreeMethodNoPostalCode target;

  @UiThread
  public BrainTreeMethodNoPostalCode_ViewBinding(BrainTreeMethodNoPostalCode target) {
    // Uses the activity's decor view as the root for the lookups, so setContentView must run
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrainTreeMethodNoPostalCode_ViewBinding(BrainTreeMethodNoPostalCode target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type. The message names
    // the field to help trace the error.
    target.cardnumber = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardnumber'", EditText.class);
    target.exp = Utils.findRequiredViewAsType(source, R.id.exp_date, "field 'exp'", EditText.class);
    target.cvv = Utils.findRequiredViewAsType(source, R.id.cvvnopost, "field 'cvv'", EditText.class);
    target.subscribeBtn = Utils.findRequiredViewAsType(source, R.id.proceed, "field 'subscribeBtn'", Button.class);
    target.planAmount = Utils.findRequiredViewAsType(source, R.id.plan_amount, "field 'planAmount'", TextView.class);
    target.amountVH = Utils.findRequiredViewAsType(source, R.id.amount_vh, "field 'amountVH'", LinearLayout.class);
    target.planName = Utils.findRequiredViewAsType(source, R.id.plan_name, "field 'planName'", TextView.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", CheckBox.class);
    target.paypal = Utils.findRequiredViewAsType(source, R.id.pay_pal, "field 'paypal'", LinearLayout.class);
    target.cvvInfo = Utils.findRequiredViewAsType(source, R.id.cvv_info, "field 'cvvInfo'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrainTreeMethodNoPostalCode target = this.target;
    // Clearing target first means a second unbind fails fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the activity must not use these views after onDestroy.
    target.cardnumber = null;
    target.exp = null;
    target.cvv = null;
    target.subscribeBtn = null;
    target.planAmount = null;
    target.amountVH = null;
    target.planName = null;
    target.terms = null;
    target.paypal = null;
    target.cvvInfo = null;
  }
}
