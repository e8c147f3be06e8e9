/*
 * Carries the search text in a field named title, which the constructor sets once.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of the search call: the text typed.
 */
public class Searchreq {
    public String title;

    public Searchreq(String title) {
        this.title = title;
    }
}
