/*
 * Assigns VoucherCodeActivity's code field and redeem button from a view tree, using the
 * activity's decor view when no root is given. Both are set to null on a single permitted unbind.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class VoucherCodeActivity_ViewBinding implements Unbinder {
  private VoucherCodeActivity target;

  @UiThread
  public VoucherCodeActivity_ViewBinding(VoucherCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoucherCodeActivity_ViewBinding(VoucherCodeActivity target, View source) {
    this.target = target;

    target.voucher_tv = Utils.findRequiredViewAsType(source, R.id.code, "field 'voucher_tv'", EditText.class);
    target.redeemBtn = Utils.findRequiredViewAsType(source, R.id.redeem_btn, "field 'redeemBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoucherCodeActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voucher_tv = null;
    target.redeemBtn = null;
  }
}
