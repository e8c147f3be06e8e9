/*
 * Carries a single country string, null until a caller sets it.
 */
package com.solrivan.mobile.Apirequests;

public class PostlocationReq {
    public String country;
}
