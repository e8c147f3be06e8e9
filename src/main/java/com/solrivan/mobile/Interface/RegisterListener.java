/*
 * Contract for reporting registration success or failure with a message string.
 */
package com.solrivan.mobile.Interface;

public interface RegisterListener {
    void registrationSuccesful(String message);
    void RegistrationFailed(String error);
}
