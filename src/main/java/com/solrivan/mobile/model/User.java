/*
 * Keeps one process-wide user profile and stores it as a JSON object in internal storage.
 * getInstance hands out the single shared object, and loadUser reads the stored text, copies each
 * recognised key of the expected type onto that same object and returns it. saveUser writes the
 * same ten keys back from the current field values. Keys that are absent or of the wrong type
 * leave their fields unchanged, so loading over a partly filled profile merges the data rather
 * than replacing it.
 */
package com.solrivan.mobile.model;

import android.content.Context;

import com.solrivan.mobile.model.utils.DeviceActions;

import org.json.JSONObject;

public class User {

    /**
     * Single shared instance, created eagerly; the private constructor blocks other copies, so
     * getInstance and loadUser always return this object.
     */
    private static User user = new User();

    String token = "";

    String id = "";

    String userName = "";

    String ibakaId = "";

    String activationCode = "";

    String email = "";

    String phone = "";

    String country = "";

    /**
     * Masked placeholder until setLastFour is called; loadUser and saveUser neither read nor write
     * this field.
     */
    String lastFour = "****";

    boolean agent = false;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public boolean isLicenseAccepted() {
        return licenseAccepted;
    }

    public void setLicenseAccepted(boolean licenseAccepted) {
        this.licenseAccepted = licenseAccepted;
    }

    /**
     * Like agent, it defaults to false and is restored only from a JSON Boolean value.
     */
    boolean licenseAccepted = false;

    private User() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getIbakaId() {
        return ibakaId;
    }

    public void setIbakaId(String ibakaId) {
        this.ibakaId = ibakaId;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    /**
     * Any failure, such as unreadable storage or text that is not a JSON object, is printed and
     * swallowed, and the shared instance is returned with whatever values it already held.
     */
    public static User loadUser(Context context) {
        try {
            String data = DeviceActions.readDataFromInternalStorage(context);
            JSONObject userAsJsonObject = new JSONObject(data);

            // The instanceof check skips keys whose value has another JSON type, so "token": 123
            // leaves token unchanged instead of overwriting it.
            if (userAsJsonObject.has("token") && userAsJsonObject.get("token") instanceof String) {
                user.token = userAsJsonObject.getString("token");
            }

            if (userAsJsonObject.has("id") && userAsJsonObject.get("id") instanceof String) {
                user.id = userAsJsonObject.getString("id");
            }

            if (userAsJsonObject.has("userName") && userAsJsonObject.get("userName") instanceof String) {
                user.userName = userAsJsonObject.getString("userName");
            }

            if (userAsJsonObject.has("ibakaId") && userAsJsonObject.get("ibakaId") instanceof String) {
                user.ibakaId = userAsJsonObject.getString("ibakaId");
            }

            if (userAsJsonObject.has("activationCode") && userAsJsonObject.get("activationCode") instanceof String) {
                user.activationCode = userAsJsonObject.getString("activationCode");
            }

            if (userAsJsonObject.has("email") && userAsJsonObject.get("email") instanceof String) {
                user.email = userAsJsonObject.getString("email");
            }

            if (userAsJsonObject.has("phone") && userAsJsonObject.get("phone") instanceof String) {
                user.phone = userAsJsonObject.getString("phone");
            }

            if (userAsJsonObject.has("country") && userAsJsonObject.get("country") instanceof String) {
                user.country = userAsJsonObject.getString("country");
            }

            // Flags are checked the same way, so a stored string such as "true" is ignored and the
            // current value stays.
            if (userAsJsonObject.has("agent") && userAsJsonObject.get("agent") instanceof Boolean) {
                user.agent = userAsJsonObject.getBoolean("agent");
            }

            if (userAsJsonObject.has("licenseAccepted") && userAsJsonObject.get("licenseAccepted") instanceof Boolean) {
                user.licenseAccepted = userAsJsonObject.getBoolean("licenseAccepted");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return user;
    }

    /**
     * Builds a fresh JSON object from this instance's fields and passes its text to DeviceActions
     * for storage. Errors are printed and not rethrown, so a caller cannot tell whether the write
     * succeeded.
     */
    public void saveUser(Context context) {
        try {
            JSONObject userAsJsonObject = new JSONObject();
            userAsJsonObject.put("token", token);
            userAsJsonObject.put("id", id);
            userAsJsonObject.put("userName", userName);
            userAsJsonObject.put("ibakaId", ibakaId);
            userAsJsonObject.put("activationCode", activationCode);
            userAsJsonObject.put("email", email);
            userAsJsonObject.put("phone", phone);
            userAsJsonObject.put("country", country);
            userAsJsonObject.put("agent", agent);
            userAsJsonObject.put("licenseAccepted", licenseAccepted);
            String data = userAsJsonObject.toString();
            DeviceActions.writeDataToInternalStorage(context, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the shared object without loading anything; until loadUser runs, its fields hold the
     * defaults above or values set in memory.
     */
    public static User getInstance() {
        return user;
    }

}
