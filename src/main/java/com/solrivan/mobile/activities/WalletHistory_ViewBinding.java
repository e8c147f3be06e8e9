/*
 * Looks up the wallet_transactions RecyclerView in the given root, or in the activity's decor
 * view, and assigns it to WalletHistory; unbind clears it.
 */
package com.solrivan.mobile.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class WalletHistory_ViewBinding implements Unbinder {
  private WalletHistory target;

  @UiThread
  public WalletHistory_ViewBinding(WalletHistory target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletHistory_ViewBinding(WalletHistory target, View source) {
    this.target = target;

    target.walletTransacton = Utils.findRequiredViewAsType(source, R.id.wallet_transactions, "field 'walletTransacton'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletHistory target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.walletTransacton = null;
  }
}
