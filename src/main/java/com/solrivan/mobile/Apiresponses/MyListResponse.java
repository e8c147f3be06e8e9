/*
 * An entry with a public movie name and movie id and package-private date and id, all empty by
 * default; id is read from _id.
 */
package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.SerializedName;

public class MyListResponse {
    public String movieName="";
    public String movieId = "";
    String dateAdded = "";
    @SerializedName("_id")
    String id="";
}
