/*
 * Connects a DownloadMoviesAdapter.MovieItemViewHolder to the views of one row and later lets go
 * of them. The constructor looks up twelve child views of the source view by resource id and
 * stores each in the holder's matching field. unbind drops the holder reference and sets every one
 * of those fields back to null. Only the first call to unbind does this work, because a second
 * call finds target already null and throws.
 */
package com.solrivan.mobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class DownloadMoviesAdapter$MovieItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the holder's fields. A null value means the bindings have
   * already been cleared.
   */
  private DownloadMoviesAdapter.MovieItemViewHolder target;

  @UiThread
  public DownloadMoviesAdapter$MovieItemViewHolder_ViewBinding(
      DownloadMoviesAdapter.MovieItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not in the row layout or the view cannot be cast
    // to the given class. The quoted description names the field in that error message.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.movieName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'movieName'", TextView.class);
    target.downloadStatus = Utils.findRequiredViewAsType(source, R.id.download_status, "field 'downloadStatus'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarPaused = Utils.findRequiredViewAsType(source, R.id.progress_bar_paused, "field 'progressBarPaused'", ProgressBar.class);
    // Typed as a plain ViewGroup, so any container type can be used for action_buttons in the
    // layout.
    target.group = Utils.findRequiredViewAsType(source, R.id.action_buttons, "field 'group'", ViewGroup.class);
    target.gotoSeason = Utils.findRequiredViewAsType(source, R.id.goto_season, "field 'gotoSeason'", ImageButton.class);
    target.seasonName = Utils.findRequiredViewAsType(source, R.id.season_name, "field 'seasonName'", TextView.class);
    target.stopDownloadBtn = Utils.findRequiredViewAsType(source, R.id.stop_download, "field 'stopDownloadBtn'", ImageButton.class);
    target.pauseBtn = Utils.findRequiredViewAsType(source, R.id.pause_download, "field 'pauseBtn'", ImageButton.class);
    target.retryBtn = Utils.findRequiredViewAsType(source, R.id.retry_download, "field 'retryBtn'", ImageButton.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'play'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadMoviesAdapter.MovieItemViewHolder target = this.target;
    // Makes unbind a one-shot call, so a repeated call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the guard above already sees null
    // if unbind is called again.
    this.target = null;

    target.thumbnail = null;
    target.movieName = null;
    target.downloadStatus = null;
    target.progressBar = null;
    target.progressBarPaused = null;
    target.group = null;
    target.gotoSeason = null;
    target.seasonName = null;
    target.stopDownloadBtn = null;
    target.pauseBtn = null;
    target.retryBtn = null;
    target.play = null;
  }
}
