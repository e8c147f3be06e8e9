/*
 * Shared steps for the payment tests: signing in, opening the payment-method screen, clicking
 * views and waiting for results. Every wait polls through Backend.await rather than sleeping, so
 * each helper returns only once its condition holds. opened and awaitToast are the usual
 * follow-ups to click, because clicks start activities and show toasts asynchronously.
 */
package com.solrivan.mobile.pay;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.LoginRequest;
import com.solrivan.mobile.activities.PaymentMethodActivity;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.utils.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the payment tests: a signed-in user on the payment-method screen. */
final class Pay {

    /** Logs in through the app's login call and keeps the token where the app keeps it. */
    static void signIn(String email, String password) throws Exception {
        SERVER.log();
        // Logs in synchronously on the test thread. Retrofit gives a null body on an error
        // response, so a failed login throws a NullPointerException here.
        String token = RetrofitService.initializer().login(new LoginRequest(email, password)).execute().body().token;
        // Stores the token in the application's preferences, so activities built afterwards in the
        // same test read the same value.
        new MySharedPreferences(RuntimeEnvironment.getApplication()).setStringToSharedpreferences("token", token);
    }

    /** The payment-method screen once its location and account look-ups have answered. */
    static PaymentMethodActivity methods(String email, String password) throws Exception {
        signIn(email, password);
        PaymentMethodActivity methods = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        // The screen is ready only when both answers are in. The location answer must be stored,
        // and the latest toast must read Subscription not created, which is what users without a
        // paid plan get here.
        Backend.await(() -> !new MySharedPreferences(methods).getSharedPreferencesString("location_resp").isEmpty()
                && "Subscription not created".equals(ShadowToast.getTextOfLatestToast()));
        return methods;
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    static void awaitToast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Waits for any started intent, then passes it with the expected class to Backend.next.
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Backend.next(from, type);
    }
}
