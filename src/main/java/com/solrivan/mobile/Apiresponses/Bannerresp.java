/*
 * Describes a banner entry with status, creation date, id, title, short description, movie title,
 * picture and three URLs. The constructor sets every field to an empty string, so any key missing
 * from the JSON reads as empty rather than null.
 */
package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.SerializedName;

public class Bannerresp {
    public String status;
    public String date_created;
    /**
     * Gson fills this field from the JSON key _id.
     */
    @SerializedName("_id")
    public String id;
    public String title;
    public String short_description;
    public String movie_title;
    public String picture;
    public String url_2;
    public String url_1;
    public String mobileUrl;

    public Bannerresp() {
        this.status = "";
        this.date_created = "";
        this.id = "";
        this.title = "";
        this.short_description = "";
        this.movie_title = "";
        this.picture = "";
        this.url_2 = "";
        this.url_1 = "";
        this.mobileUrl = "";
    }
}
