/*
 * Request body for the renewal call; PopRenewSub.renewPlan sets plan from the user's selected
 * plan.
 */
package com.solrivan.mobile.activities;

public class RenewReq {

    public String plan;
}
