/*
 * Every screen's onCreate reloads the shared state from preferences. The token and postal code
 * land in static fields that other code reads without an instance, so they hold whatever the most
 * recently created screen loaded. Subclasses must call super.onCreate before using
 * mySharedPreferences or the progress helpers.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.solrivan.mobile.Apiresponses.LocationResponse;
import com.solrivan.mobile.adapters.ProgressDialogController;
import com.solrivan.mobile.utils.MySharedPreferences;

/**
 * Base of the app's screens: the saved auth token, the preferences, the user's country and the
 * progress dialog they share.
 */
public class BaseActivity extends AppCompatActivity {

    /** The token the backend gave at verification or log-in, sent as the Authorization header. */
    public static String testAuthToken;
    /** The postal code of the location the app stored ("location_resp"), sent with card payments. */
    public static String postalCode;
    /**
     * Starts empty rather than null; nothing in this class sets it.
     */
    public static String userCountryShortName = "";

    public MySharedPreferences mySharedPreferences;
    /** Whether the member may play (set by the home screen from the user's subscription, read by every screen). */
    public static boolean canPlayMovie;
    private ProgressDialogController progressDialogController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreferences = new MySharedPreferences(this);
        testAuthToken = mySharedPreferences.getSharedPreferencesString("token");
        // With no stored location the parse gives null, and the next line then sets postalCode to
        // null instead of throwing.
        LocationResponse location = new Gson().fromJson(mySharedPreferences.getSharedPreferencesString("location_resp"), LocationResponse.class);
        postalCode = location == null ? null : location.zipcode;
        progressDialogController = new ProgressDialogController(getSupportFragmentManager(), "Please wait...");
    }

    public void showProgress() {
        // The check keeps a second caller from stacking another dialog while one is already
        // showing.
        if (!progressDialogController.isProgressVisible()) progressDialogController.startProgress();
    }

    public void hideProgress() {
        progressDialogController.finishProgress();
    }
}
