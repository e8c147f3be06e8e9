/*
 * Wraps one private preferences file named by Constant.WALGATES_DATA. Setters save with apply, and
 * getters fall back to defaults for missing keys.
 */
package com.solrivan.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrivan.mobile.Api.Constant;

/**
 * The app's preferences file: token, user, plan and payment choices, notifications.
 */
public class MySharedPreferences {

    private final SharedPreferences preferences;

    public MySharedPreferences(Context context) {
        preferences = context.getSharedPreferences(Constant.WALGATES_DATA, Context.MODE_PRIVATE);
    }

    public void setStringToSharedpreferences(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getSharedPreferencesString(String key) {
        // Missing keys give "" here and 0 in getSharedPreferencesInt. Reading a key stored with
        // another type throws ClassCastException.
        return preferences.getString(key, "");
    }

    public void setIntToSharedpreferences(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public Integer getSharedPreferencesInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setBoolToSharedpreferences(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clearSharedPreference() {
        preferences.edit().clear().apply();
    }
}
