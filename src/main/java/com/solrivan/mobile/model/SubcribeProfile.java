/*
 * Gson target for one profile; id comes from the "_id" key and the strings default to empty.
 */
package com.solrivan.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * A main profile or sub-profile of the account. isDummy marks the "add" tile of the More screen.
 */
public class SubcribeProfile {
    @SerializedName("_id")
    public String id = "";
    public String name = "";
    public String avatar = "";
    public String maturityLevel = "";
    public boolean isDummy = false;

    /**
     * Body of the sub-profile edit call.
     */
    public static class SubcribeProfileEdit {
        /**
         * These stay null until set, unlike the profile's fields.
         */
        public String name, maturityLevel, avatar;
    }
}
