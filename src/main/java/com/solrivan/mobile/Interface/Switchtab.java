/*
 * Contract for switching to the tab at the given integer index.
 */
package com.solrivan.mobile.Interface;

public interface Switchtab {
    void doSwitch(int index);
}
