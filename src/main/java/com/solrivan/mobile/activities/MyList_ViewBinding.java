/*
 * Connects MyList's myLikes field to the R.id.my_likes view and clears it again on unbind. The
 * one-argument constructor searches the activity's decor view.
 */
package com.solrivan.mobile.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class MyList_ViewBinding implements Unbinder {
  private MyList target;

  @UiThread
  public MyList_ViewBinding(MyList target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyList_ViewBinding(MyList target, View source) {
    this.target = target;

    target.myLikes = Utils.findRequiredViewAsType(source, R.id.my_likes, "field 'myLikes'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyList target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLikes = null;
  }
}
