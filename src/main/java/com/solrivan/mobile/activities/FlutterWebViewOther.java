/*
 * Reuses the whole parent flow; only the recurring query value changes to false.
 */
package com.solrivan.mobile.activities;

/**
 * Flutterwave's checkout for the other (mobile money, one-off) payment options: FlutterWebView
 * without the recurring charge.
 */
public class FlutterWebViewOther extends FlutterWebView {

    @Override
    boolean isRecurring() {
        return false;
    }
}
