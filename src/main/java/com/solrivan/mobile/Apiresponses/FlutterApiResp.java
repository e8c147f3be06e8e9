/*
 * Holds one phone-confirmation flag that starts false.
 */
package com.solrivan.mobile.Apiresponses;

public class FlutterApiResp {
    public boolean phone_isConfirmed;

    public FlutterApiResp() {
        this.phone_isConfirmed = false;
    }
}
