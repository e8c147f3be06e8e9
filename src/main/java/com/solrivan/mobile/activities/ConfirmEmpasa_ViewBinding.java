/*
 * Binds ConfirmEmpasa's activate field to the save_btn view and clears it on unbind; a second
 * unbind throws.
 */
package com.solrivan.mobile.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class ConfirmEmpasa_ViewBinding implements Unbinder {
  private ConfirmEmpasa target;

  @UiThread
  public ConfirmEmpasa_ViewBinding(ConfirmEmpasa target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmEmpasa_ViewBinding(ConfirmEmpasa target, View source) {
    this.target = target;

    // Throws an exception naming the field if save_btn is missing or is not an AppCompatButton.
    target.activate = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'activate'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmEmpasa target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activate = null;
  }
}
