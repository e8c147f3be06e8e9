package com.solrivan.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * A movie or episode as the backend lists it.
 */
public class Movie {
    @SerializedName("_id")
    public String id = "";
    public String title = "";
    public String url_1 = "";
    public String url_2 = "";
    public String banner = "";
    public String thumbnail = "";
    public String dropdownBanner = "";
    public String synopsis = "";
    @SerializedName("movie_length")
    public String movieLength = "";
    public String[] cast = {};
    public String[] genre = {};
    public String[] category = {};
}
