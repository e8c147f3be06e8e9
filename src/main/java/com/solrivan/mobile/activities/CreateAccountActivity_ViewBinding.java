/*
 * Binds the sign-up screen's views into CreateAccountActivity's fields by resource id, and later
 * sets them back to null. The constructor searches either a given root view or the activity's
 * decor view. unbind must follow at most once, and afterwards the activity's view fields are null.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hbb20.CountryCodePicker;
import com.solrivan.mobile.R;

public class CreateAccountActivity_ViewBinding implements Unbinder {
  private CreateAccountActivity target;

  @UiThread
  public CreateAccountActivity_ViewBinding(CreateAccountActivity target) {
    // Delegates to the two-argument constructor with the decor view, which holds the layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateAccountActivity_ViewBinding(CreateAccountActivity target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class makes the constructor
    // throw before the later fields are assigned.
    target.signInBtn = Utils.findRequiredViewAsType(source, R.id.sign_in, "field 'signInBtn'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.countryCode = Utils.findRequiredViewAsType(source, R.id.country_code, "field 'countryCode'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", EditText.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.showPassWord = Utils.findRequiredViewAsType(source, R.id.show_password, "field 'showPassWord'", TextView.class);
    target.continueBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn, "field 'continueBtn'", Button.class);
    target.chat = Utils.findRequiredViewAsType(source, R.id.chat_button, "field 'chat'", FloatingActionButton.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", CountryCodePicker.class);
    target.notifyOnNewletterCheckBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'notifyOnNewletterCheckBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateAccountActivity target = this.target;
    // Rejects a repeated unbind, since the first call clears target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Mirrors the constructor's assignments one field at a time, so each bound view reference is
    // released.
    target.signInBtn = null;
    target.email = null;
    target.countryCode = null;
    target.username = null;
    target.logo = null;
    target.password = null;
    target.showPassWord = null;
    target.continueBtn = null;
    target.chat = null;
    target.country = null;
    target.notifyOnNewletterCheckBox = null;
  }
}
