/*
 * Shared helpers for the account tests. SERVER starts and points the app at itself when this class
 * first loads, so any test that touches Backend brings the server up before an activity reads the
 * settings. await polls a condition while running the main looper. next turns the last intent an
 * activity started into a live activity of the expected class. signIn and enterCode drive the
 * sign-in and code-entry screens.
 */
package com.solrivan.mobile.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solrivan.backend.BackendStandIn;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The backend stand-in shared by the account tests (started once, before the app reads its settings). */
public final class Backend {
    /**
     * Static initialisation runs once per JVM. If start() throws, class initialisation fails and
     * every later use of Backend fails with it.
     */
    public static final BackendStandIn SERVER = start();

    private static BackendStandIn start() {
        try {
            return new BackendStandIn().start().pointAppHere();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's calls answer on it). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 15 s on the wall clock from the first check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The timeout message includes the latest toast and the server's log, to show where
            // the flow stopped.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ", stand-in log: " + SERVER.log());
            // Idling runs the tasks already posted, and the sleep gives the network threads time
            // to post more.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything queued by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // No started intent and an intent for another class both fail, naming the expected class.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        // The activity is built with the original intent, so its extras reach it; setup() takes it
        // through resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the app's sign-in screen and returns the home screen it opens. */
    public static com.solrivan.mobile.activities.MainActivity signIn(String login, String password) {
        com.solrivan.mobile.activities.SigninActivity signin = Robolectric.buildActivity(com.solrivan.mobile.activities.SigninActivity.class).setup().get();
        ((android.widget.EditText) signin.findViewById(com.solrivan.mobile.R.id.email)).setText(login);
        ((android.widget.EditText) signin.findViewById(com.solrivan.mobile.R.id.password)).setText(password);
        signin.findViewById(com.solrivan.mobile.R.id.sign_in_btn).performClick();
        // peekNextStartedActivity leaves the intent in place for next() to consume.
        await(() -> shadowOf(signin).peekNextStartedActivity() != null);
        return next(signin, com.solrivan.mobile.activities.MainActivity.class);
    }

    public static void enterCode(Activity a, String code) {
        // The code's i-th character goes into the i-th box, from verify_code_2 to verify_code_7;
        // for example "123456" puts "1" in verify_code_2 and "6" in verify_code_7. A code shorter
        // than six throws StringIndexOutOfBoundsException, and extra characters are ignored.
        int[] ids = {com.solrivan.mobile.R.id.verify_code_2, com.solrivan.mobile.R.id.verify_code_3, com.solrivan.mobile.R.id.verify_code_4,
                com.solrivan.mobile.R.id.verify_code_5, com.solrivan.mobile.R.id.verify_code_6, com.solrivan.mobile.R.id.verify_code_7};
        for (int i = 0; i < ids.length; i++)
            ((android.widget.EditText) a.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }
}
