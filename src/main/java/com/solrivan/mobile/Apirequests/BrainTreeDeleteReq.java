/*
 * Holds a single public string field, empty, and has no behavior of its own.
 */
package com.solrivan.mobile.Apirequests;

public class BrainTreeDeleteReq {
    public String empty;
}
