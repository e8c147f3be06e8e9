/*
 * Holds an id, creation and start times, a plan id read from plan_id, a status, a status update
 * time and a package-private list of links. Every string starts empty, some through field
 * initializers and the rest through the constructor, while links stays null.
 */
package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaypalResponse {
public String id,createTime="",startTime="";
    @SerializedName("plan_id")
    public String planId = "";
    public String status,statusUpdateTime;

  public  static class  Link {
      String href="",rel="",method="";
    }

    List<Link> links;

    public PaypalResponse(){
        this.id = "";
        this.statusUpdateTime = "";
        this.status = "";
    }


}
