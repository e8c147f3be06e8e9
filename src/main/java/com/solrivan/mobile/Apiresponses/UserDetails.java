/*
 * Groups a user record, a subscription and a plan as nested static types. The user part covers
 * identity, confirmation and registration-stage flags, payment and subscription details, and the
 * profile being watched. plan starts as a fresh Plan, so it is non-null by default, while user and
 * subscription stay null until set.
 */
package com.solrivan.mobile.Apiresponses;

public class UserDetails {
    public USer user;


    public static class USer{
        /**
         * Boxed Boolean, so it can be null, unlike the primitive flags below.
         */
        public Boolean recurrent_payment;
       public String _id,email, ibakaId,username,braintreeId;
     /**
      * Package-private fields in these nested types can be read only from this package.
      */
     String status="";
       public boolean email_isConfirmed,regStageOne,regStageThree,regStageTwo;
     String subscription_id="";
     boolean isActive;
     public String currentSubscriptionMethod="";
     public String tiedMethod,expiry_date, maskedNumber,selectedPlan,phone;
     public boolean phone_isConfirmed,isCharged,isWatching,isFirstTime,isSubscribed;
     /**
      * Null unless a watching profile is supplied.
      */
     public WatchingProfile watching_profile;
    }

    public static class WatchingProfile{
        public String movie,name,device;
    }


    public Subcription subscription;

    /**
     * Plan and status default to empty; cost, expiry date, method and channel stay null.
     */
    public static class  Subcription{
        public   String plan="",status="",cost;
        public String expiry_date,method;
    String email="";
    boolean recurrent_payment;
    public String channel;
    }

public Plan plan=new Plan();


    /**
     * Defaults are a zero amount, empty strings, a validity_week of 4 and a null
     * deviceAvailability array.
     */
    public static class Plan{
       public double amount=0;
       public String category="";
       public String plan="";
       String status="";
       int validity_week=4;
       String[] deviceAvailability;
       public String currencyCode="";
       public String dataGift="";

        public String duration="";

    }
}
