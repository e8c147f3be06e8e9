/*
 * Describes a movie by banner, name, first URL and cast list; banner and name default to empty,
 * the others to null.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.List;

public class AddMovierespMovieObject {
    public String banner="";
    public String name="";
    public String url_1;
    public List<String> cast;
}
