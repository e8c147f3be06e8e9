package com.solrivan.mobile.Apiresponses;

/**
 * Has no fields, so it accepts any JSON object and keeps nothing from it.
 */
public class Paystackauthresponse {
}
