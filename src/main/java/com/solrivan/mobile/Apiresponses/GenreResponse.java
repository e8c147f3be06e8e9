/*
 * A genre whose toString returns just its name, so a list of these displays genre names directly;
 * id is read from the _id key and, with the timestamps, is package-private.
 */
package com.solrivan.mobile.Apiresponses;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class GenreResponse {
    @SerializedName("_id")
    String id;
    public String name;
    String createdAt,updatedAt;

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
