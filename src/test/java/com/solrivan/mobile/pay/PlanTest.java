/*
 * Checks choosing a subscription plan and the payment methods that follow, against the shared test
 * SERVER. The plans offered and the payment rows shown both depend on the country the server
 * reports. The tests also cover failed and empty plan answers, answers that arrive after the
 * screen is destroyed, and a paid account going straight on to profile creation. Tests that change
 * SERVER restore it in finally, because later tests share the same server.
 */
package com.solrivan.mobile.pay;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.CreateProfileActivity;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.PaymentMethodActivity;
import com.solrivan.mobile.activities.SelectPreferredPlanActivityNew;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the activities on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    @Test
    public void choosePlanByCountryThenPaymentRowsByLocation() throws Exception {
        Pay.signIn("pat@mail.test", "patpass12");
        SelectPreferredPlanActivityNew plans = Robolectric.buildActivity(SelectPreferredPlanActivityNew.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.available_plans);
        // Waits for the reported country's two plans.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        RecyclerView details = plans.findViewById(R.id.plan_details);
        // Measuring with spec 0, which is UNSPECIFIED, and then laying out into 1000 by 1000,
        // makes the RecyclerView create its children so getChildAt(0) exists.
        details.measure(0, 0);
        details.layout(0, 0, 1000, 1000);
        RecyclerView priceRow = details.getChildAt(0).findViewById(R.id.feature_available);
        // The first price row shows the currency code and the amount.
        assertEquals("NGN 1500", ((TextView) priceRow.getChildAt(0).findViewById(R.id.text)).getText().toString());
        plans.findViewById(R.id.continueBtn).performClick();
        MySharedPreferences prefs = new MySharedPreferences(plans);
        // Continue stores the chosen plan's id and cost for the payment screens.
        assertEquals("basic-ngn", prefs.getSharedPreferencesString("sub_plan_id"));
        assertEquals(1500, (int) prefs.getSharedPreferencesInt("sub_plan_cost"));

        PaymentMethodActivity methods = Pay.opened(plans, PaymentMethodActivity.class);
        // Payment rows depend on the location answer, so the test waits until that answer is
        // stored.
        Backend.await(() -> !prefs.getSharedPreferencesString("location_resp").isEmpty());
        // the stand-in locates the user in Nigeria: card through Flutterwave (both rows) and bank transfer, no PayPal or iPay
        assertEquals(View.GONE, methods.findViewById(R.id.credit_card).getVisibility());
        assertEquals(View.GONE, methods.findViewById(R.id.pay_with_paypal).getVisibility());
        assertEquals(View.GONE, methods.findViewById(R.id.Ipay_card).getVisibility());
        // Both card rows for this country must show, not just one of them.
        assertEquals(View.VISIBLE, methods.findViewById(R.id.flutter_wave).getVisibility());
        assertEquals(View.VISIBLE, methods.findViewById(R.id.flutter_wave_other).getVisibility());
        assertEquals(View.VISIBLE, methods.findViewById(R.id.pay_with_bank).getVisibility());
    }

    @Test
    public void aUserInKenyaIsOfferedTheKesPlan() throws Exception {
        // Switches the country the server reports to Kenya; finally switches it back for the tests
        // that follow.
        SERVER.setGoogleDomain("google.co.ke");
        try {
            Pay.signIn("pat@mail.test", "patpass12");
            SelectPreferredPlanActivityNew plans = Robolectric.buildActivity(SelectPreferredPlanActivityNew.class).setup().get();
            RecyclerView list = plans.findViewById(R.id.available_plans);
            // Only waits for the adapter to exist; the plan id stored by Continue is what the test
            // checks.
            Backend.await(() -> list.getAdapter() != null);
            plans.findViewById(R.id.continueBtn).performClick();
            assertEquals("basic-kes", new MySharedPreferences(plans).getSharedPreferencesString("sub_plan_id"));
        } finally {
            SERVER.setGoogleDomain("google.com.ng");
        }
    }

    @Test
    public void aFailedOrEmptyPlanListLeavesTheScreenUsable() throws Exception {
        Pay.signIn("pat@mail.test", "patpass12");
        try {
            // Makes the plans request fail with status 500.
            SERVER.answerPlansWith(500);
            SelectPreferredPlanActivityNew failed = Robolectric.buildActivity(SelectPreferredPlanActivityNew.class).setup().get();
            Pay.awaitToast("Something went wrong , unable to load subscriptions");
            // The progress fragment must be gone after the failure, so the screen is not left
            // blocked.
            Backend.await(() -> failed.getSupportFragmentManager().findFragmentByTag("progress") == null);

            // A successful answer that yields no plans must leave the list empty.
            SERVER.answerPlansWith(200);
            SelectPreferredPlanActivityNew empty = Robolectric.buildActivity(SelectPreferredPlanActivityNew.class).setup().get();
            RecyclerView list = empty.findViewById(R.id.available_plans);
            Backend.await(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getItemCount());
            empty.findViewById(R.id.continueBtn).performClick();
            // Continue with no plan chosen must start nothing.
            assertEquals(null, shadowOf(empty).getNextStartedActivity());
        } finally {
            // In finally, so a failed assertion still resets the shared server's plans answer to
            // 0.
            SERVER.answerPlansWith(0);
        }
    }

    @Test
    public void plansThatArriveAfterTheScreenIsClosedAreDropped() throws Exception {
        Pay.signIn("pat@mail.test", "patpass12");
        // The screen is destroyed right after it is created, before any reply comes back.
        Robolectric.buildActivity(SelectPreferredPlanActivityNew.class).create().destroy();
        // the country and plan replies come back over loopback while the main looper runs
        long end = System.currentTimeMillis() + 2000;
        // Keeps the main looper running for two seconds. The test has no assertion and passes if
        // the late replies cause no exception.
        Backend.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aPaidUserGoesOnToCreateTheProfile() throws Exception {
        // Marks the account as already paid for the plan before signing in.
        SERVER.markPaid("pia@mail.test", "basic-ngn");
        Pay.signIn("pia@mail.test", "piapass12");
        PaymentMethodActivity methods = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        // For a paid account the payment screen moves straight on to profile creation.
        CreateProfileActivity profile = Pay.opened(methods, CreateProfileActivity.class);
        ((EditText) profile.findViewById(R.id.name)).setText("Pia");
        Pay.click(profile, R.id.proceed);
        // Waits until the proceed tap starts something, then checks that it is the home screen.
        Backend.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
