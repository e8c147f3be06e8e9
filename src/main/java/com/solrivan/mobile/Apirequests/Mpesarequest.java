/*
 * IpayMethodActivity fills phone, prefixed with the country code, and fills plan with the stored
 * plan name.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of the M-Pesa and iPay initiate calls.
 */
public class Mpesarequest {
    public String phone;
    public String plan;
}
