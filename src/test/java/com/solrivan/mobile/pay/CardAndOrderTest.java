/*
 * Drives the card, PayPal and confirm-order steps of the payment flow through Robolectric against
 * the SERVER backend. Each test signs in and opens the payment-method screen through Pay. It moves
 * to each next activity with Pay.opened, then polls for toasts or button labels with
 * Backend.await, because the network answers arrive asynchronously. Assertions read the views, the
 * shared preferences and the request logs kept by SERVER and its gateways. Every charge attempted
 * here ends as unpaid or with a failure toast.
 */
package com.solrivan.mobile.pay;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.BrainTreeMethodNoPostalCode;
import com.solrivan.mobile.activities.ChangePlanReg;
import com.solrivan.mobile.activities.ConfirmOrderActivity;
import com.solrivan.mobile.activities.PaymentMethodActivity;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardAndOrderTest {

    @Test
    public void cardFieldsAreCheckedTokenizedThenTheChargeEndsUnpaid() throws Exception {
        PaymentMethodActivity methods = Pay.methods("pat@mail.test", "patpass12");
        Pay.click(methods, R.id.credit_card);
        BrainTreeMethodNoPostalCode card = Pay.opened(methods, BrainTreeMethodNoPostalCode.class);
        // Waits until the card screen has stored a non-empty braintree_token preference, so the
        // proceed clicks below run after the token has arrived.
        Backend.await(() -> !new MySharedPreferences(card).getSharedPreferencesString("braintree_token").isEmpty());

        // Validation runs in a fixed order: the terms box is checked before the fields, so the
        // empty-field message only shows once terms are accepted.
        Pay.click(card, R.id.proceed);
        Pay.awaitToast("you need to agree to our terms and conditions");
        ((CheckBox) card.findViewById(R.id.terms)).setChecked(true);
        Pay.click(card, R.id.proceed);
        Pay.awaitToast("Plese fill all fields!");

        ((EditText) card.findViewById(R.id.card_number)).setText("4111111111111112");
        ((EditText) card.findViewById(R.id.exp_date)).setText("12/30");
        ((EditText) card.findViewById(R.id.cvvnopost)).setText("123");
        // This number gets as far as the gateway's credit-card endpoint, as the log check below
        // shows, but the screen answers with the failure toast and stays open.
        Pay.click(card, R.id.proceed);
        Pay.awaitToast("could not process your card, please try again");
        assertTrue(SERVER.gateways().log().contains("POST /braintree/v1/payment_methods/credit_cards"));

        ((EditText) card.findViewById(R.id.card_number)).setText("4111111111111111");
        // Changing only the card number is enough to get past the card step. The subscription call
        // that follows is logged by SERVER as unpaid, yet the confirm-order screen still opens.
        Pay.click(card, R.id.proceed);
        Pay.opened(card, ConfirmOrderActivity.class);
        assertTrue(SERVER.log().contains("billing api/payment/braintree/sub for pat@mail.test: unpaid"));
        // The stored last four digits come from the number typed in, so 4111111111111111 gives
        // 1111.
        assertEquals("1111", new MySharedPreferences(card).getSharedPreferencesString("last_four_of_card"));
        assertEquals("100001", BaseActivity.postalCode);
    }

    @Test
    public void payPalThenConfirmOrderRetryChangeMethodAndPlan() throws Exception {
        PaymentMethodActivity methods = Pay.methods("pat@mail.test", "patpass12");
        Pay.click(methods, R.id.pay_with_paypal);
        ConfirmOrderActivity order = Pay.opened(methods, ConfirmOrderActivity.class);
        TextView startBtn = order.findViewById(R.id.save_btn);
        // After PayPal fails to start, the confirm-order button ends up labelled Retry; the dialog
        // is read only after that label appears.
        Backend.await(() -> "Retry".contentEquals(startBtn.getText()));

        // Clicking edit_card_number in the latest dialog ends with the PayPal failure toast, which
        // points the user to the card instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_card_number).performClick();
        Pay.awaitToast("could not initiate paypal, please use your card");

        startBtn.performClick();
        // Retry calls the braintree retry billing endpoint, which SERVER records as unpaid for
        // this user.
        Backend.await(() -> SERVER.log().contains("billing api/payment/braintree/retry for pat@mail.test: unpaid"));
        Pay.click(order, R.id.change_payment_method);
        Pay.opened(order, PaymentMethodActivity.class);
        Pay.click(order, R.id.change);
        // Clicking change starts ChangePlanReg, and the edit view on the order screen becomes
        // visible.
        assertEquals(ChangePlanReg.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertTrue(order.findViewById(R.id.edit).isShown());
    }

    @Test
    public void aChargedCardUserStartsMembershipAndItEndsUnpaid() throws Exception {
        // markPaidByCard gives paula a card subscription on basic-ngn, so the order button reads
        // Start Membership rather than Retry; the start call still fails and ends in the support
        // toast.
        SERVER.markPaidByCard("paula@mail.test", "basic-ngn");
        Pay.signIn("paula@mail.test", "paulapass12");
        ConfirmOrderActivity order = org.robolectric.Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        TextView startBtn = order.findViewById(R.id.save_btn);
        Backend.await(() -> "Start Membership".contentEquals(startBtn.getText()));
        startBtn.performClick();
        Pay.awaitToast("unable to start membership, please contact support");
    }
}
