/*
 * Binds ChangePhoneNumber's number field, proceed button, country code label and country picker to
 * their layout views. Clicks on the proceed button go through ButterKnife's debouncing listener to
 * ChangePhoneNumber.proceed(). unbind() nulls all four fields and detaches that listener, and it
 * may run only once.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.solrivan.mobile.R;

public class ChangePhoneNumber_ViewBinding implements Unbinder {
  private ChangePhoneNumber target;

  private View proceedView;

  @UiThread
  public ChangePhoneNumber_ViewBinding(ChangePhoneNumber target) {
    // Uses the window's decor view as the lookup root, so the content view must be set before
    // binding. ChangePhoneNumber binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePhoneNumber_ViewBinding(final ChangePhoneNumber target, View source) {
    this.target = target;

    View view;
    target.Email = Utils.findRequiredViewAsType(source, R.id.email, "field 'Email'", TextView.class);
    // A single lookup serves both the proceedBtn field and the click handler. The description
    // names both in case the view is missing.
    view = Utils.findRequiredView(source, R.id.proceed, "field 'proceedBtn' and method 'proceed'");
    target.proceedBtn = Utils.castView(view, R.id.proceed, "field 'proceedBtn'", AppCompatButton.class);
    proceedView = view;
    // Debouncing ignores rapid repeat taps, so one tap sends a single changeNumber request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
    target.countryCode = Utils.findRequiredViewAsType(source, R.id.country_code, "field 'countryCode'", TextView.class);
    // The picker is cast to CountryCodePicker, and a different view class under R.id.country
    // throws here.
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", CountryCodePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePhoneNumber target = this.target;
    // Clearing target first makes a repeated unbind() call throw instead of detaching the listener
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.Email = null;
    target.proceedBtn = null;
    target.countryCode = null;
    target.country = null;

    // Detaching the listener releases the anonymous class's hold on the activity before the stored
    // view reference is dropped.
    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
