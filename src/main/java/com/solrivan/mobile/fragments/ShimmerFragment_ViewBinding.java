/*
 * Binds ShimmerFragment's seven shimmer fields to the matching views in the inflated layout and
 * nulls them again on unbind.
 */
package com.solrivan.mobile.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.solrivan.mobile.R;

public class ShimmerFragment_ViewBinding implements Unbinder {
  private ShimmerFragment target;

  @UiThread
  public ShimmerFragment_ViewBinding(ShimmerFragment target, View source) {
    // The target is kept so unbind can later clear the same fragment's fields.
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a ShimmerFrameLayout, naming the
    // field in the message.
    target.shimmerLayout1 = Utils.findRequiredViewAsType(source, R.id.shimmer1, "field 'shimmerLayout1'", ShimmerFrameLayout.class);
    target.shimmerLayout2 = Utils.findRequiredViewAsType(source, R.id.shimmer2, "field 'shimmerLayout2'", ShimmerFrameLayout.class);
    target.shimmerLayout3 = Utils.findRequiredViewAsType(source, R.id.shimmer3, "field 'shimmerLayout3'", ShimmerFrameLayout.class);
    target.shimmerLayout4 = Utils.findRequiredViewAsType(source, R.id.shimmer4, "field 'shimmerLayout4'", ShimmerFrameLayout.class);
    target.shimmerLayout5 = Utils.findRequiredViewAsType(source, R.id.shimmer5, "field 'shimmerLayout5'", ShimmerFrameLayout.class);
    target.shimmerLayout6 = Utils.findRequiredViewAsType(source, R.id.shimmer6, "field 'shimmerLayout6'", ShimmerFrameLayout.class);
    target.shimmerLayout7 = Utils.findRequiredViewAsType(source, R.id.shimmer7, "field 'shimmerLayout7'", ShimmerFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShimmerFragment target = this.target;
    // A second unbind throws here, because the first call nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seven fields are nulled so the fragment no longer holds references to the destroyed
    // views.
    target.shimmerLayout1 = null;
    target.shimmerLayout2 = null;
    target.shimmerLayout3 = null;
    target.shimmerLayout4 = null;
    target.shimmerLayout5 = null;
    target.shimmerLayout6 = null;
    target.shimmerLayout7 = null;
  }
}
