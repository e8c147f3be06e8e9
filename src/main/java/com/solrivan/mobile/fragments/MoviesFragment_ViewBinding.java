/*
 * Binds MoviesFragment's fields to the views of its inflated layout and releases them on unbind.
 * The constructor looks up every field once by id and casts it to the declared type. It throws
 * IllegalStateException with the quoted field name if a view is not found or has another type.
 * unbind clears the target reference first, so a second call fails, and then sets all fields back
 * to null. No click handlers are attached here, so none need removing.
 */
package com.solrivan.mobile.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.solrivan.mobile.R;

public class MoviesFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means this binding has already been
   * released.
   */
  private MoviesFragment target;

  @UiThread
  public MoviesFragment_ViewBinding(MoviesFragment target, View source) {
    this.target = target;

    // The order of the lookups has no effect, because each call searches the whole source view on
    // its own.
    target.trendingRcv = Utils.findRequiredViewAsType(source, R.id.trending, "field 'trendingRcv'", RecyclerView.class);
    target.notificationCardView = Utils.findRequiredViewAsType(source, R.id.notification_card, "field 'notificationCardView'", CardView.class);
    target.whatchSpotLight = Utils.findRequiredViewAsType(source, R.id.whatch_spotlight, "field 'whatchSpotLight'", AppCompatButton.class);
    target.categoriesRcv = Utils.findRequiredViewAsType(source, R.id.categories, "field 'categoriesRcv'", RecyclerView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageButton.class);
    // V_1 uses findRequiredView without a type, so it stays a plain View and no cast check is
    // made; moviewFrame below is bound the same way.
    target.V_1 = Utils.findRequiredView(source, R.id.V1, "field 'V_1'");
    target.notificationCount = Utils.findRequiredViewAsType(source, R.id.number_of_notifications, "field 'notificationCount'", TextView.class);
    target.imageOne = Utils.findRequiredViewAsType(source, R.id.img1, "field 'imageOne'", ImageView.class);
    // ShimmerFrameLayout comes from the Facebook shimmer library; the layout must use that class
    // at this id for the cast to pass.
    target.shimmer1 = Utils.findRequiredViewAsType(source, R.id.shimmer1, "field 'shimmer1'", ShimmerFrameLayout.class);
    target.ScrolV = Utils.findRequiredViewAsType(source, R.id.scrolV, "field 'ScrolV'", NestedScrollView.class);
    target.TopBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'TopBar'", LinearLayout.class);
    target.TopBarSelected = Utils.findRequiredViewAsType(source, R.id.topBarSelected, "field 'TopBarSelected'", LinearLayout.class);
    target.selecteMovie = Utils.findRequiredViewAsType(source, R.id.select_movie, "field 'selecteMovie'", TextView.class);
    target.selectTvSries = Utils.findRequiredViewAsType(source, R.id.select_tv_series, "field 'selectTvSries'", TextView.class);
    // The spinners are bound only as views here; this binding sets neither their adapters nor any
    // selection listeners.
    target.spinnerMovie = Utils.findRequiredViewAsType(source, R.id.spinner_movie, "field 'spinnerMovie'", Spinner.class);
    target.spinnerGenre = Utils.findRequiredViewAsType(source, R.id.spinner_genre, "field 'spinnerGenre'", Spinner.class);
    // moviesBtn and tvSeriesBtn only need to be Button instances or subclasses, while
    // whatchSpotLight above is checked against AppCompatButton.
    target.moviesBtn = Utils.findRequiredViewAsType(source, R.id.movies_btn, "field 'moviesBtn'", Button.class);
    target.tvSeriesBtn = Utils.findRequiredViewAsType(source, R.id.tv_series_btn, "field 'tvSeriesBtn'", Button.class);
    target.logo1 = Utils.findRequiredViewAsType(source, R.id.logo1, "field 'logo1'", ImageView.class);
    target.logo2 = Utils.findRequiredViewAsType(source, R.id.logo2, "field 'logo2'", ImageView.class);
    target.notification1 = Utils.findRequiredViewAsType(source, R.id.notification1, "field 'notification1'", ImageView.class);
    target.notification2 = Utils.findRequiredViewAsType(source, R.id.notification2, "field 'notification2'", ImageView.class);
    target.moviewFrame = Utils.findRequiredView(source, R.id.frame, "field 'moviewFrame'");
    target.trendingShimmer = Utils.findRequiredViewAsType(source, R.id.trending_shimmer, "field 'trendingShimmer'", ShimmerFrameLayout.class);
    target.categoriesShimmer = Utils.findRequiredViewAsType(source, R.id.categories_shimmer, "field 'categoriesShimmer'", ShimmerFrameLayout.class);
    target.showingNowMovie = Utils.findRequiredViewAsType(source, R.id.showing_now, "field 'showingNowMovie'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoviesFragment target = this.target;
    // Fails at once on a repeated call instead of setting the fields to null a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every field to null lets the destroyed view tree be collected while the fragment
    // instance lives on, for example on the back stack.
    target.trendingRcv = null;
    target.notificationCardView = null;
    target.whatchSpotLight = null;
    target.categoriesRcv = null;
    target.play = null;
    target.V_1 = null;
    target.notificationCount = null;
    target.imageOne = null;
    target.shimmer1 = null;
    target.ScrolV = null;
    target.TopBar = null;
    target.TopBarSelected = null;
    target.selecteMovie = null;
    target.selectTvSries = null;
    target.spinnerMovie = null;
    target.spinnerGenre = null;
    target.moviesBtn = null;
    target.tvSeriesBtn = null;
    target.logo1 = null;
    target.logo2 = null;
    target.notification1 = null;
    target.notification2 = null;
    target.moviewFrame = null;
    target.trendingShimmer = null;
    target.categoriesShimmer = null;
    target.showingNowMovie = null;
  }
}
