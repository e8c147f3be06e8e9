/*
 * Binds NoDownloadFragment's single Button field to find_download_button in its layout and clears
 * it on unbind.
 */
package com.solrivan.mobile.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class NoDownloadFragment_ViewBinding implements Unbinder {
  private NoDownloadFragment target;

  @UiThread
  public NoDownloadFragment_ViewBinding(NoDownloadFragment target, View source) {
    this.target = target;

    target.findDownload = Utils.findRequiredViewAsType(source, R.id.find_download_button, "field 'findDownload'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoDownloadFragment target = this.target;
    // A second unbind throws here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.findDownload = null;
  }
}
