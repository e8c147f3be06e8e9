/*
 * Holds one like count that starts at zero.
 */
package com.solrivan.mobile.Apiresponses;

public class Likemovieresp {
    public  int like;

    public Likemovieresp() {
        this.like = 0;
    }
}
