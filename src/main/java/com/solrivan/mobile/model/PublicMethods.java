/*
 * Stateless checks; the e-mail test is delegated to Constant.isEmail.
 */
package com.solrivan.mobile.model;

import com.solrivan.mobile.Api.Constant;

/**
 * Checks on what the user typed into the sign-up and sign-in fields.
 */
public class PublicMethods {

    public boolean checkIfTextContainsAllNumbers(String text) {
        // matches needs the whole string to fit: "+2348012345678" and "0801" pass, "" and
        // "080-123" fail, and null throws.
        return text.matches("\\+?[0-9]+");
    }

    public boolean checkIfTextIsEmail(String text) {
        return Constant.isEmail(text);
    }
}
