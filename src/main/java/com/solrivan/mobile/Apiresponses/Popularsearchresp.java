package com.solrivan.mobile.Apiresponses;

import com.solrivan.mobile.model.Movie;

import java.util.List;

/**
 * movies is null when the key is absent.
 */
public class Popularsearchresp {
  public   List<Movie> movies;
}
