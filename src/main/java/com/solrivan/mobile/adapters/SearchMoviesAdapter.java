/*
 * Declares only the callback a result list calls with the movie that was tapped.
 */
package com.solrivan.mobile.adapters;

import com.solrivan.mobile.model.Movie;

/**
 * The search grid's click contract: a tapped result opens its details.
 */
public class SearchMoviesAdapter {

    public interface onMovieClickCallback {
        void onViewMore(Movie movie);
    }
}
