/*
 * Looks up ChangePassSecondScreen's proceed button, code field and two password fields in its
 * layout and assigns them to the activity. unbind() nulls them again. The activity attaches its
 * own click listener, so no click wiring happens here.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class ChangePassSecondScreen_ViewBinding implements Unbinder {
  private ChangePassSecondScreen target;

  @UiThread
  public ChangePassSecondScreen_ViewBinding(ChangePassSecondScreen target) {
    // The window's decor view is used as the lookup root, which needs setContentView to have run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePassSecondScreen_ViewBinding(ChangePassSecondScreen target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view has a different type, so a layout change
    // shows up as soon as the activity binds.
    target.proceed = Utils.findRequiredViewAsType(source, R.id.proceed, "field 'proceed'", AppCompatButton.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePassSecondScreen target = this.target;
    // Clearing target first makes a second unbind() call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.proceed = null;
    target.password = null;
    target.code = null;
    target.confirmPassword = null;
  }
}
