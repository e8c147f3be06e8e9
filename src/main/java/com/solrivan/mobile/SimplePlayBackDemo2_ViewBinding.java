/*
 * Binds four views of the SimplePlayBackDemo2 screen by resource id and clears them again. Each
 * lookup throws IllegalStateException if the view is missing or has a different type. unbind must
 * run only once.
 */
package com.solrivan.mobile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SimplePlayBackDemo2_ViewBinding implements Unbinder {
  private SimplePlayBackDemo2 target;

  @UiThread
  public SimplePlayBackDemo2_ViewBinding(SimplePlayBackDemo2 target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SimplePlayBackDemo2_ViewBinding(SimplePlayBackDemo2 target, View source) {
    this.target = target;

    target.increaseVolume = Utils.findRequiredViewAsType(source, R.id.speaker_volume_control, "field 'increaseVolume'", ImageButton.class);
    target.movieTitle = Utils.findRequiredViewAsType(source, R.id.movie_title, "field 'movieTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageButton.class);
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekBar, "field 'volumeSeekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimplePlayBackDemo2 target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.increaseVolume = null;
    target.movieTitle = null;
    target.backBtn = null;
    target.volumeSeekBar = null;
  }
}
