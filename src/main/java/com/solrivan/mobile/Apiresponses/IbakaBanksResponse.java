/*
 * Holds a list of bank entries, each with creation date, status, name, account number, account
 * name, transfer code and instruction.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.List;

public class IbakaBanksResponse {
    public List<Banks> banks;

   /**
    * Inner rather than static, so each Banks instance belongs to an enclosing response object.
    */
   public class Banks{
        public String date_created;
        public String status;
        public String name;
        public String account_number;
        public String account_name;
        public String transfer_code;
        public String instruction;
   }
}
