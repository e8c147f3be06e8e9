/*
 * Holds the typed credentials as public fields set by the constructor, which the API client then
 * serializes as the request body.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of the log-in call.
 */
public class LoginRequest {
    public String email;
    public String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
