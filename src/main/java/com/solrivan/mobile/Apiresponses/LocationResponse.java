/*
 * Holds a zipcode, country code, country name and continent, plus a nested currency object that
 * carries one code.
 */
package com.solrivan.mobile.Apiresponses;

public class LocationResponse {
   public String zipcode,country_code2,country_name,continent_name;
    public LocationResponse.currency currency;


    public class currency{
        public String code;
    }
}
