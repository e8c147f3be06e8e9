/*
 * Holds the PayPal client ID as a public static string that any code may read or reassign.
 */
package com.solrivan.mobile.Config;

public class Config {
    public static String PAYPAL_CLIENT_ID="YOUR_PAYPAL_CLIENT_ID";

}
