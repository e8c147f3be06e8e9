/*
 * Carries a single title string, null until a caller sets it.
 */
package com.solrivan.mobile.Apirequests;

public class Popularsearchcountreq {
    public String title;
}
