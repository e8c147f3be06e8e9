/*
 * Carries a single plan string, null until a caller sets it.
 */
package com.solrivan.mobile.Apirequests;

public class UpdatePlanReq {
    public String plan;
}
