/*
 * Groups a client nonce, an amount, a plan, a description and a postal code, all as strings that
 * stay null until assigned.
 */
package com.solrivan.mobile.Apirequests;

public class BraintreeRequest {
    public String nonceFromTheClient;
    public String amount;
    public String plan;
    public String description;
    public String postalCode;
}
