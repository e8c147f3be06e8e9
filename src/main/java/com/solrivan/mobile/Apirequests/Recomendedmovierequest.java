/*
 * A one-field body built through its constructor; the id is the only content it sends.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of the recommendations call: the id of the movie picked.
 */
public class Recomendedmovierequest {
    public String id;

    public Recomendedmovierequest(String id) {
        this.id = id;
    }
}
