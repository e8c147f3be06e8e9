/*
 * One static list shared by the whole process. The setter stores the given reference as is, and
 * the getter returns null until the setter runs.
 */
package com.solrivan.mobile.model;

import java.util.List;

/**
 * Holds the popular titles the home screen loads, for the search screen to show before a search.
 */
public class Popularsearchesmodel {

    private static List<Movie> popularSearchedMovies;

    public static void setPopularsearch(List<Movie> movies) {
        popularSearchedMovies = movies;
    }

    public static List<Movie> getPopularSearchedMovies() {
        return popularSearchedMovies;
    }
}
