/*
 * A single status field that starts empty until the reply fills it.
 */
package com.solrivan.mobile.Apiresponses;

/**
 * Reply to the Paystack and iPay transaction calls.
 */
public class PaystakTxnresp {
    public String status = "";
}
