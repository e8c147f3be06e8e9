/*
 * Binds five views of IpayMethodActivity's layout to its fields and releases them again. Each
 * constructor looks each view up by id in the given root and casts it, so binding fails as soon as
 * a view is absent or of the wrong type. unbind nulls the same fields and may be called only once
 * per binding.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.solrivan.mobile.R;

public class IpayMethodActivity_ViewBinding implements Unbinder {
  private IpayMethodActivity target;

  @UiThread
  public IpayMethodActivity_ViewBinding(IpayMethodActivity target) {
    // Without an explicit root, the activity window's decor view is searched, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IpayMethodActivity_ViewBinding(IpayMethodActivity target, View source) {
    this.target = target;

    // The quoted field description is used only in the error raised when the id is missing or the
    // view is not a TextView.
    target.amountToPay = Utils.findRequiredViewAsType(source, R.id.amount_to_pay, "field 'amountToPay'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageButton.class);
    target.subscribeBtn = Utils.findRequiredViewAsType(source, R.id.subscribe_btn, "field 'subscribeBtn'", AppCompatButton.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", CountryCodePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IpayMethodActivity target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the activity from holding views after unbinding.
    target.amountToPay = null;
    target.phoneNumber = null;
    target.backBtn = null;
    target.subscribeBtn = null;
    target.country = null;
  }
}
