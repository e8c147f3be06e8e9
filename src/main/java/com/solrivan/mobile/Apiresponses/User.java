/*
 * Holds an id and two activation codes, each empty by default, with a getter and setter for each.
 * The fields are public too, so direct access and the accessors read and write the same values.
 */
package com.solrivan.mobile.Apiresponses;

public class User {

  public   String ibakaId="";

    public String getActivationcode() {
        return activationcode;
    }

    public void setActivationcode(String activationcode) {
        this.activationcode = activationcode;
    }

    /**
     * Declared after its accessors; field order has no effect on behavior.
     */
    public String activationcode ="";

    public String getIbakaId() {
        return ibakaId;
    }

    public void setIbakaId(String ibakaId) {
        this.ibakaId = ibakaId;
    }

    /**
     * Separate from activationcode; the two are stored and set independently.
     */
    public String activationcode_phone="";

    public String getActivationcode_phone() {
        return activationcode_phone;
    }

    public void setActivationcode_phone(String activationcode_phone) {
        this.activationcode_phone = activationcode_phone;
    }
}
