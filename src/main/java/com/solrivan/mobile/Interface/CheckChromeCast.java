/*
 * Callback contract with a single method, isCastAvailable, taking nothing and returning nothing.
 */
package com.solrivan.mobile.Interface;

public interface CheckChromeCast {

    public void isCastAvailable();
 }
