/*
 * Binds ChangeEmail's email text field and proceed button to their views and sends debounced
 * clicks on the button to ChangeEmail.proceed(). unbind() reverses all of this exactly once.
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

import com.solrivan.mobile.R;

public class ChangeEmail_ViewBinding implements Unbinder {
  private ChangeEmail target;

  private View proceedView;

  @UiThread
  public ChangeEmail_ViewBinding(ChangeEmail target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    // ChangeEmail calls setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeEmail_ViewBinding(final ChangeEmail target, View source) {
    this.target = target;

    View view;
    target.Email = Utils.findRequiredViewAsType(source, R.id.email, "field 'Email'", TextView.class);
    view = Utils.findRequiredView(source, R.id.proceed, "field 'proceedBtn' and method 'proceed'");
    target.proceedBtn = Utils.castView(view, R.id.proceed, "field 'proceedBtn'", AppCompatButton.class);
    // The button view is kept so that unbind() can detach its click listener later.
    proceedView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, which stops
    // a double tap from sending two change requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeEmail target = this.target;
    // Clearing target first makes a second unbind() call throw instead of clearing the views
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.Email = null;
    target.proceedBtn = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
