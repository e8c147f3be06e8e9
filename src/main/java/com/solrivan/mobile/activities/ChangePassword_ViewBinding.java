/*
 * Assigns ChangePassword's proceed button and its old-password and new-password fields from the
 * layout, and nulls them in unbind(). ChangePassword calls unbind() from onDestroy.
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

public class ChangePassword_ViewBinding implements Unbinder {
  private ChangePassword target;

  @UiThread
  public ChangePassword_ViewBinding(ChangePassword target) {
    // The decor view is the lookup root, so binding must follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePassword_ViewBinding(ChangePassword target, View source) {
    this.target = target;

    // A missing ID or a view of the wrong class throws right here, at bind time.
    target.proceedBtn = Utils.findRequiredViewAsType(source, R.id.proceed, "field 'proceedBtn'", AppCompatButton.class);
    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePassword target = this.target;
    // Clearing target first makes a second unbind() call throw instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.proceedBtn = null;
    target.oldPassword = null;
    target.newPassword = null;
  }
}
