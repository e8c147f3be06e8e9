/*
 * Gson target; amount is 0.0 and the strings are empty when the JSON omits them.
 */
package com.solrivan.mobile.model;

/**
 * A subscription plan as api/users/plan/{country} returns it.
 */
public class SubcriptionPlan {
    public String category = "";
    public String plan = "";
    public double amount;
    public String planId = "";
    public String currencyCode = "";
}
