/*
 * Binds DownloadFragment's five annotated view fields to views found by id in the inflated root,
 * and clears them again on unbind. DownloadFragment gets an instance from ButterKnife.bind in
 * onCreateView and calls unbind from onDestroyView.
 */
package com.solrivan.mobile.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class DownloadFragment_ViewBinding implements Unbinder {
  private DownloadFragment target;

  @UiThread
  public DownloadFragment_ViewBinding(DownloadFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type makes ButterKnife throw, naming
    // the field from the description string.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.delete_button = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete_button'", ImageButton.class);
    target.delete_bar = Utils.findRequiredViewAsType(source, R.id.delete_bar, "field 'delete_bar'", RelativeLayout.class);
    target.cancle_btn = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancle_btn'", ImageButton.class);
    target.select_text = Utils.findRequiredViewAsType(source, R.id.select_txt, "field 'select_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadFragment target = this.target;
    // Single use: a second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.delete_button = null;
    target.delete_bar = null;
    target.cancle_btn = null;
    target.select_text = null;
  }
}
