/*
 * Holds an app name and a version, both empty strings until filled.
 */
package com.solrivan.mobile.Apiresponses;

public class AppVersionResponse {
   public String name;
   public String version;

    public AppVersionResponse() {
        this.name = "";
        this.version = "";
    }
}
