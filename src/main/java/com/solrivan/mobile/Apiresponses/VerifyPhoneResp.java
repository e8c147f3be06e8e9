/*
 * The message and token start as empty strings and are read through getters after deserialization.
 */
package com.solrivan.mobile.Apiresponses;

/**
 * Reply to the phone activation call: a message and the new token.
 */
public class VerifyPhoneResp {
    String msg = "";
    String token = "";

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
