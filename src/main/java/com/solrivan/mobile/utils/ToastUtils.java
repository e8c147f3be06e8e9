/*
 * Shows short toasts for errors, info, success and warnings. All four public methods pass straight
 * to show, so every kind looks the same.
 */
package com.solrivan.mobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's messages to the user, by kind.
 */
public class ToastUtils {

    public static void showErrorMessageToast(Context context, String message) {
        show(context, message);
    }

    public static void showInfoMessageToast(Context context, String message) {
        show(context, message);
    }

    public static void showSuccessMessageToast(Context context, String message) {
        show(context, message);
    }

    public static void showWarningMessageToast(Context context, String message) {
        show(context, message);
    }

    /**
     * Every message uses LENGTH_SHORT. Toast.makeText must run on a thread with a Looper, normally
     * the main thread.
     */
    private static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
