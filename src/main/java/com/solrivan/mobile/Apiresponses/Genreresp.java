/*
 * Wraps the list found under the JSON key genre; it is null when that key is absent.
 */
package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Genreresp {

    @SerializedName("genre")
    public List<GenreSingle> genre;
}
