/*
 * Implementers receive the confirm or the cancel answer through these two methods.
 */
package com.solrivan.mobile.utils;

/**
 * Callback of the Popups confirm and alert dialogs.
 */
public interface IShowModal {
    void onConfirmResponse();

    void onCancelResponse();
}
