/*
 * Holds plan, amount and description strings; the empty constructor leaves all three null.
 */
package com.solrivan.mobile.Apirequests;

public class PaystackAfricaRequest {
     public String plan;
     public String amount;
     public String description;

    public PaystackAfricaRequest() {
    }
}
