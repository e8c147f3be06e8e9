/*
 * A one-field body object that its constructor fills, sent as the request body by the API client.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of the like and dislike calls: the movie's id.
 */
public class Likereq {
    public String id;

    public Likereq(String id) {
        this.id = id;
    }
}
