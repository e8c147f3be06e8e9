package com.solrivan.mobile.activities;

/**
 * Paystack card payment screen; holds the chosen plan's code for it.
 */
public class PaystackMethod extends BaseActivity {
    public static String planname = "";
}
