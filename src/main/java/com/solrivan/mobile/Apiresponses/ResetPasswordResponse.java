package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.SerializedName;

/**
 * passwordResetCode maps from "passwordresetcode" and defaults to empty.
 */
public class ResetPasswordResponse {
@SerializedName("passwordresetcode")
public String passwordResetCode;

    public ResetPasswordResponse() {
        this.passwordResetCode = "";
    }
}
