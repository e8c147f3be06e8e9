package com.solrivan.mobile.Apiresponses;

/**
 * created_At keeps the JSON key spelling as its field name.
 */
public class Spotlightsresponse {
public String movieTitle,url_1,url_2,banner,imageTitle,description;
public String created_At;
}
