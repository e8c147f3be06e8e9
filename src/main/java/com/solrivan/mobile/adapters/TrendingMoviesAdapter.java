/*
 * Declares only the callback the trending row calls with the movie that was tapped.
 */
package com.solrivan.mobile.adapters;

import com.solrivan.mobile.model.Movie;

/**
 * The trending row's click contract: a tapped title opens its details.
 */
public class TrendingMoviesAdapter {

    public interface onMovieClickCallback {
        void onViewMore(Movie movie);
    }
}
