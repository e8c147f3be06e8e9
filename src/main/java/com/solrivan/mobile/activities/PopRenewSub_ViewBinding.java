/*
 * ButterKnife binding that ButterKnife.bind in PopRenewSub.onCreate creates. It looks up the
 * cancel and renew buttons in the activity's view tree and assigns them to its fields; unbind
 * nulls them again.
 */
package com.solrivan.mobile.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class PopRenewSub_ViewBinding implements Unbinder {
  private PopRenewSub target;

  @UiThread
  public PopRenewSub_ViewBinding(PopRenewSub target) {
    // Searches the whole window from the decor view, so both buttons must exist in the layout set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PopRenewSub_ViewBinding(PopRenewSub target, View source) {
    this.target = target;

    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancel'", AppCompatButton.class);
    target.renewBtn = Utils.findRequiredViewAsType(source, R.id.renew_btn, "field 'renewBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PopRenewSub target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.renewBtn = null;
  }
}
