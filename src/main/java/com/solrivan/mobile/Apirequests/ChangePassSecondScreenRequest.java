/*
 * Pairs a password with a code in two public string fields.
 */
package com.solrivan.mobile.Apirequests;

public class ChangePassSecondScreenRequest {
    public String password,code;
}
