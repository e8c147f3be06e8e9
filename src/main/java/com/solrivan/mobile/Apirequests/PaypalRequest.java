/*
 * Groups plan, amount and description strings, all null until assigned.
 */
package com.solrivan.mobile.Apirequests;

public class PaypalRequest {
    public String plan;
    public String amount;
    public String description;
}
