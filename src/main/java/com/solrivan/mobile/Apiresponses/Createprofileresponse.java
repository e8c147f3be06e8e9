/*
 * A read-only view of the profile reply: package-private fields that the deserializer fills and
 * getters expose; CreateProfileActivity serializes it back to JSON for storage.
 */
package com.solrivan.mobile.Apiresponses;

/**
 * The profile as the server returns it from create and edit (kept in pref create_profile_response).
 */
public class Createprofileresponse {
    /**
     * Each field starts as an empty string rather than null, so a field missing from the reply
     * reads as empty when the deserializer runs this constructor.
     */
    String name = "", email = "", phone = "", gender = "", dob = "", maturityLevel = "";

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getMaturityLevel() {
        return maturityLevel;
    }
}
