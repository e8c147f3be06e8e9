/*
 * Carries one method string, which starts empty rather than null.
 */
package com.solrivan.mobile.Apirequests;

public class CancelSub {
 public String method="";

    public CancelSub() {
    }
}
