package com.solrivan.mobile.Apiresponses;

/**
 * Only token is public; the other fields are package-private and keep their preset defaults unless
 * the JSON supplies them.
 */
public class LoginResponse {
    public String token="";
    boolean isActive=false,isFirstTime=false,isSubscribed=false;
    String status="Not subscribed",username="sampleuser",email="sample.user@mail.example",ibakaId="Ibk0000";
boolean email_isConfirmed=false;
String activationcode="000000",currentMovie="The Right Kind of Wrong";

}
