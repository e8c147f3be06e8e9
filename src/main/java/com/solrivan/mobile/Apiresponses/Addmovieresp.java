/*
 * Links an id and a user, both defaulted to empty by the constructor, to a nested movie object
 * that stays null until set.
 */
package com.solrivan.mobile.Apiresponses;

public class Addmovieresp {
    public String id;
    public String user;
    public AddMovierespMovieObject movie;

    public Addmovieresp() {
        this.id = "";
        this.user = "";
    }
}
