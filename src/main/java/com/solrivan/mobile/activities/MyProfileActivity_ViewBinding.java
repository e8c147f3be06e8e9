/*
 * Wires MyProfileActivity's three view fields to their layout ids and clears them on unbind. Each
 * lookup uses ButterKnife's findRequiredViewAsType, which fails with the given field description
 * when the id is missing or the view has another type. The one-argument constructor searches the
 * window's decor view.
 */
package com.solrivan.mobile.activities;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class MyProfileActivity_ViewBinding implements Unbinder {
  private MyProfileActivity target;

  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target, View source) {
    this.target = target;

    target.planSpinner = Utils.findRequiredViewAsType(source, R.id.plan_spinner, "field 'planSpinner'", AppCompatSpinner.class);
    target.recentlyRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recentlyRecyclerView'", RecyclerView.class);
    target.topupBtn = Utils.findRequiredViewAsType(source, R.id.top_up_btn, "field 'topupBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyProfileActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planSpinner = null;
    target.recentlyRecyclerView = null;
    target.topupBtn = null;
  }
}
