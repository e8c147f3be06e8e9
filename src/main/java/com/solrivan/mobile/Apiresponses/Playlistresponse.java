/*
 * Holds a name, cast and genre lists, a banner and two URLs, all null until set.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.List;

public class Playlistresponse {
    public String name;
    public List<String> cast;
    public List<String> genre;
    public String banner;
    public String url_1;
    public String url_2;
}
