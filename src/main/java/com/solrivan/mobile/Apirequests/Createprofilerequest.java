/*
 * Plain data holder whose public fields are filled in by the caller and serialized by the API
 * client as the request body.
 */
package com.solrivan.mobile.Apirequests;

/**
 * Body of profile create and edit.
 */
public class Createprofilerequest {
    public String name, email, phone, gender, dob, maturityLevel, avatar;
}
