/*
 * Describes one movie in full: title, images, two URLs, genre, cast and category arrays, text
 * fields, counts, rating and flags. Only status has a default (empty); other object fields stay
 * null and numeric and boolean fields stay zero or false when absent.
 */
package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.SerializedName;

public class MovieResponse {
    public String status = "";

    public String title;
    public String thumbnail;
    public String banner;
    public String url_1;
    public String url_2;
    public String[] genre;
    public String[] cast;
    public String[] category;
    public String synopsis;
    public String info;
    public String maturityLevel;
    /**
     * Read from the JSON key movie_length.
     */
    @SerializedName("movie_length")
    public String movieLength;
    public String releaseDate;
    public  boolean hasOtherEpisodes;
    public  boolean hasOtherSeasons;
    public int like;
    public int dislike;
   public int rating;
    public String dropdownBanner;
    /**
     * Package-private, unlike the fields around it.
     */
    String language;
   public String publishedDate;
    public boolean isTrending;
    public boolean isPopular;
    public boolean isNewMovie;

    /**
     * Read from no_of_episodes; stays 0 when absent.
     */
    @SerializedName("no_of_episodes")
    public int noOfEpisodes;

    /**
     * Read from the JSON key _id.
     */
    @SerializedName("_id")
   public String id;
    public String pictures_urls[];


}
