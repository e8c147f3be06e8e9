/*
 * Connects MoreFragment's view fields to the views in its inflated layout and disconnects them
 * again. The constructor fills each field by id. unbind may run at most once; it clears the same
 * fields so the fragment does not keep the views after its view is destroyed.
 */
package com.solrivan.mobile.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class MoreFragment_ViewBinding implements Unbinder {
  private MoreFragment target;

  @UiThread
  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is not in the layout or
    // the view has another type; the quoted text is used only in that message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.manageAccount = Utils.findRequiredViewAsType(source, R.id.manage_account, "field 'manageAccount'", TextView.class);
    target.signOut = Utils.findRequiredViewAsType(source, R.id.sign_out, "field 'signOut'", TextView.class);
    target.appSettings = Utils.findRequiredViewAsType(source, R.id.app_settings, "field 'appSettings'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.becomeAnAgent = Utils.findRequiredViewAsType(source, R.id.become_an_agent, "field 'becomeAnAgent'", TextView.class);
    target.dashboard = Utils.findRequiredViewAsType(source, R.id.dashboard, "field 'dashboard'", TextView.class);
    target.topup = Utils.findRequiredViewAsType(source, R.id.topup, "field 'topup'", TextView.class);
    target.help = Utils.findRequiredViewAsType(source, R.id.help, "field 'help'", TextView.class);
    target.mylist = Utils.findRequiredViewAsType(source, R.id.mylist, "field 'mylist'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    // Clearing target first makes a second unbind throw here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.manageAccount = null;
    target.signOut = null;
    target.appSettings = null;
    target.account = null;
    target.becomeAnAgent = null;
    target.dashboard = null;
    target.topup = null;
    target.help = null;
    target.mylist = null;
  }
}
