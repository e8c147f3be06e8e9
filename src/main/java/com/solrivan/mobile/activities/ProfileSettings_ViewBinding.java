/*
 * ButterKnife binding for ProfileSettings, created by ButterKnife.bind in its onCreate. It looks
 * up each form view in the window and assigns it to the matching activity field. The two verify
 * TextViews also get click listeners that call onClickVerifyPhone and onClickVerifyEmail. unbind
 * reverses this by nulling every field and removing both listeners.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.solrivan.mobile.R;

public class ProfileSettings_ViewBinding implements Unbinder {
  private ProfileSettings target;

  /**
   * Kept so unbind can remove the listener after the activity field is nulled.
   */
  private View verifyPhoneView;

  private View verifyEmailView;

  @UiThread
  public ProfileSettings_ViewBinding(ProfileSettings target) {
    // Searches from the window's decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileSettings_ViewBinding(final ProfileSettings target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view is of another type, naming
    // the field in the message, so a layout change breaks binding at once instead of leaving a
    // null field.
    target.nameEdittext = Utils.findRequiredViewAsType(source, R.id.firstNameET, "field 'nameEdittext'", EditText.class);
    target.emailEdittext = Utils.findRequiredViewAsType(source, R.id.emailET, "field 'emailEdittext'", EditText.class);
    target.dobEdittext = Utils.findRequiredViewAsType(source, R.id.dateOfBirthET, "field 'dobEdittext'", EditText.class);
    target.usernameEdittext = Utils.findRequiredViewAsType(source, R.id.usernameET, "field 'usernameEdittext'", EditText.class);
    target.phoneEdittext = Utils.findRequiredViewAsType(source, R.id.phoneET, "field 'phoneEdittext'", EditText.class);
    target.country_spinner = Utils.findRequiredViewAsType(source, R.id.countryDD, "field 'country_spinner'", AppCompatSpinner.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", CountryCodePicker.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.genderET, "field 'gender'", AppCompatSpinner.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'saveBtn'", Button.class);
    // One lookup serves both the field and the click target; the description names both so a
    // failure message points at each use.
    view = Utils.findRequiredView(source, R.id.verify_phone, "field 'verifyPhone' and method 'onClickVerifyPhone'");
    target.verifyPhone = Utils.castView(view, R.id.verify_phone, "field 'verifyPhone'", TextView.class);
    verifyPhoneView = view;
    // DebouncingOnClickListener drops further clicks until the next frame, so a double tap does
    // not start two verification screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVerifyPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.verify_email, "field 'verifyEmail' and method 'onClickVerifyEmail'");
    target.verifyEmail = Utils.castView(view, R.id.verify_email, "field 'verifyEmail'", TextView.class);
    verifyEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVerifyEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileSettings target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdittext = null;
    target.emailEdittext = null;
    target.dobEdittext = null;
    target.usernameEdittext = null;
    target.phoneEdittext = null;
    target.country_spinner = null;
    target.country = null;
    target.gender = null;
    target.saveBtn = null;
    target.verifyPhone = null;
    target.verifyEmail = null;

    // Removing the listeners drops the anonymous classes that still reference the activity.
    verifyPhoneView.setOnClickListener(null);
    verifyPhoneView = null;
    verifyEmailView.setOnClickListener(null);
    verifyEmailView = null;
  }
}
