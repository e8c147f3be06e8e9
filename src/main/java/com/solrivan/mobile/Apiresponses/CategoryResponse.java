/*
 * A named category with its movies; the constructor starts name empty and movies as an empty list,
 * so a missing key still leaves a list callers can iterate.
 */
package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.SerializedName;
import com.solrivan.mobile.model.Movie;

import java.util.ArrayList;
import java.util.List;

public class CategoryResponse {
    /**
     * Read from the JSON key _id; unlike name and movies it has no default.
     */
    @SerializedName("_id")
    public  String id;
    public String name;
    /**
     * Package-private, so only code in this package can read these timestamps.
     */
    String createdAt,updatedAt;
    public List<Movie> movies;

    public CategoryResponse() {
        this.name = "";
        this.movies = new ArrayList<>();
    }
}
