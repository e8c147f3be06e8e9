/*
 * Contract for showing and hiding a progress indicator around work.
 */
package com.solrivan.mobile.Interface;

public interface Listener {
    void showProgress();
    void hideProgress();
}
