/*
 * Holds one genre name, defaulted to empty rather than null.
 */
package com.solrivan.mobile.Apiresponses;

public class GenreSingle {
    public String name;

    public GenreSingle() {
        this.name = "";
    }
}
