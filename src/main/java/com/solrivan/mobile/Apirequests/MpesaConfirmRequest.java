/*
 * Wraps one string field named play and nothing else.
 */
package com.solrivan.mobile.Apirequests;

public class MpesaConfirmRequest {

    public String play;
}
