/*
 * Attaches MovieDetailsFragment's view fields and its like-button click handler to an inflated
 * layout, and detaches them on unbind. The constructor looks up every field by id and routes taps
 * on the like view to likeMovie through a debouncing listener. unbind clears the fields, removes
 * that listener, and may run only once per binding.
 */
package com.solrivan.mobile.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solrivan.mobile.CustomClasses.ExpandableTextView;
import com.solrivan.mobile.R;

public class MovieDetailsFragment_ViewBinding implements Unbinder {
  private MovieDetailsFragment target;

  /**
   * Held so unbind can remove the click listener; the field itself is set to null there too.
   */
  private View likeView;

  @UiThread
  public MovieDetailsFragment_ViewBinding(final MovieDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.more_movie = Utils.findRequiredViewAsType(source, R.id.more_movie, "field 'more_movie'", RecyclerView.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageButton.class);
    target.addMovieBtn = Utils.findRequiredViewAsType(source, R.id.add, "field 'addMovieBtn'", ImageButton.class);
    target.shareView = Utils.findRequiredViewAsType(source, R.id.share, "field 'shareView'", ImageButton.class);
    // Found as a plain View first and then cast, because the same view serves both the likeBtn
    // field and the click handler; castView throws IllegalStateException if the view is not an
    // ImageButton.
    view = Utils.findRequiredView(source, R.id.like, "field 'likeBtn' and method 'likeMovie'");
    target.likeBtn = Utils.castView(view, R.id.like, "field 'likeBtn'", ImageButton.class);
    likeView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has processed the
    // current one, so a quick double tap calls likeMovie once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.likeMovie();
      }
    });
    target.movieImage = Utils.findRequiredViewAsType(source, R.id.movie_image, "field 'movieImage'", ImageView.class);
    target.movieName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'movieName'", TextView.class);
    target.movieMatching = Utils.findRequiredViewAsType(source, R.id.movie_matching, "field 'movieMatching'", TextView.class);
    target.movieDuration = Utils.findRequiredViewAsType(source, R.id.movie_duration, "field 'movieDuration'", TextView.class);
    // The layout must use the app's ExpandableTextView at this id, or this lookup throws.
    target.movieDescription = Utils.findRequiredViewAsType(source, R.id.movie_description, "field 'movieDescription'", ExpandableTextView.class);
    target.staring = Utils.findRequiredViewAsType(source, R.id.staring_tv, "field 'staring'", TextView.class);
    target.director = Utils.findRequiredViewAsType(source, R.id.director_tv, "field 'director'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.more_movie = null;
    target.playBtn = null;
    target.addMovieBtn = null;
    target.shareView = null;
    target.likeBtn = null;
    target.movieImage = null;
    target.movieName = null;
    target.movieMatching = null;
    target.movieDuration = null;
    target.movieDescription = null;
    target.staring = null;
    target.director = null;
    target.backBtn = null;

    // Removing the listener stops taps after unbind from calling likeMovie on a fragment whose
    // fields are already null.
    likeView.setOnClickListener(null);
    likeView = null;
  }
}
