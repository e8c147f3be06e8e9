/*
 * Bundles an email, a plan and a recurring flag, set together by its one constructor; the flag is
 * a boxed Boolean, so null is accepted.
 */
package com.solrivan.mobile.Apirequests;

public class FlutterWaveReq {
    public Boolean recurring;
    public String email = "", plan = "";

    public FlutterWaveReq(String email, String plan, Boolean recurring) {
        this.email = email;
        this.plan = plan;
        this.recurring = recurring;
    }
}
