package com.solrivan.mobile.Apiresponses;

/**
 * DeleteResponse is a non-static inner class; msg defaults to empty in both.
 */
public class SubprofileAddResponse {
    public String msg;

    public SubprofileAddResponse() {
        this.msg = "";
    }

    public class DeleteResponse{
         public String msg;

        public DeleteResponse() {
            this.msg = "";
        }
    }
}
