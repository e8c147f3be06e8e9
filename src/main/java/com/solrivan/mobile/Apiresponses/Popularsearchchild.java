/*
 * Holds one search result's status, thumbnail, length, rating, title, synopsis, episode flag,
 * cast, banner, dropdown banner and two URLs, set through a single twelve-argument constructor.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.List;

public class Popularsearchchild{
    /**
     * The empty default is overwritten by whatever the constructor receives, including null.
     */
    public String status="";
public String thumbnail, movie_length;
public int rating;
public String title,synopsis;

public boolean hasOtherEpisodes;
public List<String> cast;
public String banner,url_2,url_1;
public String dropdownBanner;

/**
 * Parameter order differs from field order, for example movie_length comes after banner and rating
 * after dropdownBanner, so swapping two string arguments still compiles.
 */
public Popularsearchchild(String status, String thumbnail, boolean hasOtherEpisodes, List<String> cast, String banner, String movie_length, String synopsis, String dropdownBanner, int rating, String title, String url_1, String url_2) {
    this.status = status;
    this.thumbnail = thumbnail;

    this.hasOtherEpisodes = hasOtherEpisodes;
    this.cast = cast;
    this.banner = banner;
    this.movie_length = movie_length;
    this.synopsis = synopsis;
    this.dropdownBanner = dropdownBanner;
    this.rating = rating;
    this.title = title;
    this.url_1 = url_1;
    this.url_2 = url_2;
}
}
