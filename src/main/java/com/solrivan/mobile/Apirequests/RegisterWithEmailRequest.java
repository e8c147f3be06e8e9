/*
 * Three public fields that the constructor sets in username, email, password order; the API client
 * serializes them as this call's body.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of register_email.
 */
public class RegisterWithEmailRequest {
    public String username;
    public String email;
    public String password;

    public RegisterWithEmailRequest(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }
}
