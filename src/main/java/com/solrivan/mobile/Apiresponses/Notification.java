/*
 * Holds a notification's status, type, creation date, banner, id, title, message, start date,
 * featured episode and URL, all as strings. The constructor sets each one to empty, so keys absent
 * from the JSON read as empty rather than null.
 */
package com.solrivan.mobile.Apiresponses;

public class Notification {
public String status,type;
public String creationdate,banner,_id,title,message,date_to_start_showing,episode_featured,url_2;

    public Notification() {
        this.status = "";
        this.type = "";
        this.creationdate = "";
        this.banner = "";
        this._id = "";
        this.title = "";
        this.message = "";
        this.date_to_start_showing = "";
        this.episode_featured = "";
        this.url_2 = "";
    }
}
