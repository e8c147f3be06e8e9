/*
 * Holds status, expiry date and cost as strings, all defaulted to empty by the constructor.
 */
package com.solrivan.mobile.Apiresponses;

public class Mpesaresponse {
    public String status;
    public String expiry_date;
    public String cost;

    public Mpesaresponse() {
        this.status = "";
        this.expiry_date = "";
        this.cost = "";
    }
}
