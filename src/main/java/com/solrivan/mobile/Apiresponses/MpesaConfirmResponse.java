/*
 * Pairs a user string with an integer status.
 */
package com.solrivan.mobile.Apiresponses;

public class MpesaConfirmResponse {
    public String user;
    public int status;
}
