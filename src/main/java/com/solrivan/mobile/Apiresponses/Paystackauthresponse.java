package com.solrivan.mobile.Apiresponses;

/**
 * Paystack's transaction verify reply: data.status is the transaction's state ("success" when paid).
 */
public class Paystackauthresponse {
    public Data data;

    public static class Data {
        public String status;
    }
}
