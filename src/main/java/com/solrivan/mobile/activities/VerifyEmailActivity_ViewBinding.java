/*
 * Fills in VerifyEmailActivity's view fields. The constructor looks up the button and the seven
 * EditTexts by id under a source view and assigns them to the activity. unbind() clears those
 * fields and the stored target, so it can succeed only once.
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

public class VerifyEmailActivity_ViewBinding implements Unbinder {
  private VerifyEmailActivity target;

  @UiThread
  public VerifyEmailActivity_ViewBinding(VerifyEmailActivity target) {
    // Uses the window's decor view as the search root, so every view in the activity's window can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerifyEmailActivity_ViewBinding(VerifyEmailActivity target, View source) {
    this.target = target;

    // Each lookup is required and checked against the field's type. A missing id or a wrong view
    // type fails here instead of leaving a null field.
    target.verifyBtn = Utils.findRequiredViewAsType(source, R.id.verify_btn, "field 'verifyBtn'", Button.class);
    target.verify_code_1 = Utils.findRequiredViewAsType(source, R.id.verify_code_1, "field 'verify_code_1'", EditText.class);
    target.verify_code_2 = Utils.findRequiredViewAsType(source, R.id.verify_code_2, "field 'verify_code_2'", EditText.class);
    target.verify_code_3 = Utils.findRequiredViewAsType(source, R.id.verify_code_3, "field 'verify_code_3'", EditText.class);
    target.verify_code_4 = Utils.findRequiredViewAsType(source, R.id.verify_code_4, "field 'verify_code_4'", EditText.class);
    target.verify_code_5 = Utils.findRequiredViewAsType(source, R.id.verify_code_5, "field 'verify_code_5'", EditText.class);
    target.verify_code_6 = Utils.findRequiredViewAsType(source, R.id.verify_code_6, "field 'verify_code_6'", EditText.class);
    target.verify_code_7 = Utils.findRequiredViewAsType(source, R.id.verify_code_7, "field 'verify_code_7'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyEmailActivity target = this.target;
    // A second unbind() finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding stops holding the activity even
    // though the fields are nulled through the local copy.
    this.target = null;

    target.verifyBtn = null;
    target.verify_code_1 = null;
    target.verify_code_2 = null;
    target.verify_code_3 = null;
    target.verify_code_4 = null;
    target.verify_code_5 = null;
    target.verify_code_6 = null;
    target.verify_code_7 = null;
  }
}
