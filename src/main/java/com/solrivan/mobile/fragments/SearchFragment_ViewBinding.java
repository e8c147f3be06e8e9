/*
 * Binds SearchFragment's five view fields to views looked up in the inflated layout and clears
 * them again on unbind. The constructor uses findRequiredViewAsType, which throws if an id is
 * missing or the view has another type, so the fragment's layout must contain all five ids. unbind
 * nulls the five fields and drops the target, so a second call throws IllegalStateException, and
 * afterwards fragment code must check fields for null before use.
 */
package com.solrivan.mobile.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchEditText'", EditText.class);
    target.clearSearch = Utils.findRequiredViewAsType(source, R.id.search_cancel, "field 'clearSearch'", ImageButton.class);
    target.popularTxt = Utils.findRequiredViewAsType(source, R.id.popular_txt, "field 'popularTxt'", TextView.class);
    target.searchProgress = Utils.findRequiredViewAsType(source, R.id.search_progress, "field 'searchProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchEditText = null;
    target.clearSearch = null;
    target.popularTxt = null;
    target.searchProgress = null;
  }
}
