/*
 * Looks up each view PaymentMethodActivity needs in its window and assigns it to the matching
 * field, and unbind clears those fields again. Every lookup is required, so construction must
 * happen after the activity's layout is set. unbind may be called only once per binding.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

/**
 * Binds PaymentMethodActivity's @BindView fields, as ButterKnife's processor writes it for the
 * other screens.
 */
public class PaymentMethodActivity_ViewBinding implements Unbinder {
  /**
   * Held only to know whether the bindings are live; unbind sets it to null.
   */
  private PaymentMethodActivity target;

  @UiThread
  public PaymentMethodActivity_ViewBinding(PaymentMethodActivity target) {
    // Without an explicit root, the activity's decor view is searched, which covers the whole
    // content set with setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root, so the same bindings work for any view that contains these ids.
   */
  @UiThread
  public PaymentMethodActivity_ViewBinding(PaymentMethodActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is of another type. The
    // quoted text names the field in that error, so a broken layout points to the right binding.
    target.creditCard = Utils.findRequiredViewAsType(source, R.id.credit_card, "field 'creditCard'", ViewGroup.class);
    target.paywithPayPal = Utils.findRequiredViewAsType(source, R.id.pay_with_paypal, "field 'paywithPayPal'", ViewGroup.class);
    target.payWithPaystack = Utils.findRequiredViewAsType(source, R.id.pay_with_paystack, "field 'payWithPaystack'", ViewGroup.class);
    target.paywithBankAuto = Utils.findRequiredViewAsType(source, R.id.pay_with_paystack_bank, "field 'paywithBankAuto'", ViewGroup.class);
    target.paywithQuickTeller = Utils.findRequiredViewAsType(source, R.id.pay_with_quickteller, "field 'paywithQuickTeller'", ViewGroup.class);
    target.paywithVoucher = Utils.findRequiredViewAsType(source, R.id.pay_with_voucher, "field 'paywithVoucher'", ViewGroup.class);
    target.paywithMpasa = Utils.findRequiredViewAsType(source, R.id.pay_with_mpasa, "field 'paywithMpasa'", ViewGroup.class);
    target.paywithBank = Utils.findRequiredViewAsType(source, R.id.pay_with_bank, "field 'paywithBank'", ViewGroup.class);
    target.payWithFlutterWave = Utils.findRequiredViewAsType(source, R.id.flutter_wave, "field 'payWithFlutterWave'", ViewGroup.class);
    target.payWithFlutterWaveOther = Utils.findRequiredViewAsType(source, R.id.flutter_wave_other, "field 'payWithFlutterWaveOther'", ViewGroup.class);
    target.paywithDirectPay = Utils.findRequiredViewAsType(source, R.id.pay_with_directPay, "field 'paywithDirectPay'", ViewGroup.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    // This field is bound as a plain View, with no type check, so any view with this id will do.
    target.payWithIpay = Utils.findRequiredView(source, R.id.Ipay_card, "field 'payWithIpay'");
    target.parentConstraint = Utils.findRequiredViewAsType(source, R.id.mother_constraint, "field 'parentConstraint'", ConstraintLayout.class);
    target.masterCard = Utils.findRequiredViewAsType(source, R.id.master_card_flutter_wave, "field 'masterCard'", ImageView.class);
    target.visaCard2 = Utils.findRequiredViewAsType(source, R.id.visa_card2, "field 'visaCard2'", ImageView.class);
    target.masterCard2 = Utils.findRequiredViewAsType(source, R.id.master_card2, "field 'masterCard2'", ImageView.class);
    target.amexCard = Utils.findRequiredViewAsType(source, R.id.amex_card2, "field 'amexCard'", ImageView.class);
    target.flutterWaveTitle = Utils.findRequiredViewAsType(source, R.id.flutter_wave_title, "field 'flutterWaveTitle'", TextView.class);
    target.flutterWaveTitleOther = Utils.findRequiredViewAsType(source, R.id.flutter_wave_title_other, "field 'flutterWaveTitleOther'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.signInBtn = Utils.findRequiredViewAsType(source, R.id.sign_out, "field 'signInBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentMethodActivity target = this.target;
    // A second call finds target already null and throws, so the binding cannot be cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views after unbinding, so code
    // that runs later must not touch these fields.
    target.creditCard = null;
    target.paywithPayPal = null;
    target.payWithPaystack = null;
    target.paywithBankAuto = null;
    target.paywithQuickTeller = null;
    target.paywithVoucher = null;
    target.paywithMpasa = null;
    target.paywithBank = null;
    target.payWithFlutterWave = null;
    target.payWithFlutterWaveOther = null;
    target.paywithDirectPay = null;
    target.logo = null;
    target.payWithIpay = null;
    target.parentConstraint = null;
    target.masterCard = null;
    target.visaCard2 = null;
    target.masterCard2 = null;
    target.amexCard = null;
    target.flutterWaveTitle = null;
    target.flutterWaveTitleOther = null;
    target.info = null;
    target.signInBtn = null;
  }
}
