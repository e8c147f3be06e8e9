/*
 * Connects a DownloadSeasonMoviesAdapter.MovieItemViewHolder to the six child views of one row and
 * later lets go of them. The constructor finds each view by resource id in the source view and
 * stores it in the holder's field. unbind nulls those same fields and can run only once.
 */
package com.solrivan.mobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrivan.mobile.R;

public class DownloadSeasonMoviesAdapter$MovieItemViewHolder_ViewBinding implements Unbinder {
  /**
   * A null value means unbind has already run, which the guard in unbind checks.
   */
  private DownloadSeasonMoviesAdapter.MovieItemViewHolder target;

  @UiThread
  public DownloadSeasonMoviesAdapter$MovieItemViewHolder_ViewBinding(
      DownloadSeasonMoviesAdapter.MovieItemViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing from the row layout or the view cannot be cast to the expected
    // class. The quoted text names the field in that message.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.movieName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'movieName'", TextView.class);
    target.downloadStatus = Utils.findRequiredViewAsType(source, R.id.download_status, "field 'downloadStatus'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarPaused = Utils.findRequiredViewAsType(source, R.id.progress_bar_paused, "field 'progressBarPaused'", ProgressBar.class);
    target.group = Utils.findRequiredViewAsType(source, R.id.action_buttons, "field 'group'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadSeasonMoviesAdapter.MovieItemViewHolder target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call is rejected by the check above.
    this.target = null;

    target.thumbnail = null;
    target.movieName = null;
    target.downloadStatus = null;
    target.progressBar = null;
    target.progressBarPaused = null;
    target.group = null;
  }
}
