/*
 * Three public fields that the constructor sets in username, phone, password order; the API client
 * serializes them as this call's body.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of register_phone.
 */
public class RegisterWithPhoneRequest {
    public String username;
    public String phone;
    public String password;

    public RegisterWithPhoneRequest(String username, String phone, String password) {
        this.username = username;
        this.phone = phone;
        this.password = password;
    }
}
