/*
 * Binds Notification's backBtn to R.id.back_btn, searching the decor view when only the activity
 * is given, and nulls it on unbind.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class Notification_ViewBinding implements Unbinder {
  private Notification target;

  @UiThread
  public Notification_ViewBinding(Notification target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Notification_ViewBinding(Notification target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Notification target = this.target;
    // target is cleared on the first unbind, so calling unbind again throws rather than doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
  }
}
