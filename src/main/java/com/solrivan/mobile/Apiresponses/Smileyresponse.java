/*
 * Reply model: a list of Resource entries, each exposing one image url; both the list and the url
 * start empty, not null.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the smiley call: the list of smiley images.
 */
public class Smileyresponse {
    public List<Resource> resources = new ArrayList<>();

    public static class Resource {
        String url = "";

        public String getUrl() {
            return url;
        }
    }
}
