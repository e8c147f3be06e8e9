package com.solrivan.mobile.Apiresponses;

/**
 * Only token is public; the other fields are package-private and filled only from the JSON.
 */
public class LoginResponse {
    public String token;
    boolean isActive,isFirstTime,isSubscribed;
    String status,username,email,ibakaId;
boolean email_isConfirmed;
String activationcode,currentMovie;

}
