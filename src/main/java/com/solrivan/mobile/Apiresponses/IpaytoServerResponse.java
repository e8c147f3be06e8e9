/*
 * Holds status, id, user, email and number strings, all null until set.
 */
package com.solrivan.mobile.Apiresponses;

public class IpaytoServerResponse {
      public String status;
      public String _id;
      public String user;
      public String email;
      public String number;
}
