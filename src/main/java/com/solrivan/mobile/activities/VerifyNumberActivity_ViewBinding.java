/*
 * Connects VerifyNumberActivity's annotated fields to views found in a view tree and clears them
 * again later. The one-argument constructor searches the activity's decor view by delegating to
 * the two-argument one, and unbind sets the fields to null and may run only once.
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

public class VerifyNumberActivity_ViewBinding implements Unbinder {
  private VerifyNumberActivity target;

  @UiThread
  public VerifyNumberActivity_ViewBinding(VerifyNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerifyNumberActivity_ViewBinding(VerifyNumberActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the searched tree or its view is not
    // of the requested class, so the layout must already be set when binding happens.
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
    VerifyNumberActivity target = this.target;
    // target is cleared before the fields, so a repeated unbind fails fast instead of touching the
    // activity a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
