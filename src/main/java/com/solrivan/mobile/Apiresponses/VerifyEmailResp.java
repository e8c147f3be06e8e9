/*
 * The message and token start as empty strings and are read through getters after deserialization.
 */
package com.solrivan.mobile.Apiresponses;

/**
 * Reply to the e-mail activation call: a message and the new token.
 */
public class VerifyEmailResp {
    String msg = "";
    String token = "";

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
