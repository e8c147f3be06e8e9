/*
 * Holds a single url string, null unless set.
 */
package com.solrivan.mobile.Apiresponses;

public class DirectPayResponse {
    public String url;
}
