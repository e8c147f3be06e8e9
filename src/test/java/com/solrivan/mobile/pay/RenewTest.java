/*
 * Tests the renew-subscription prompt for a user with a card on file and a user without one.
 * renewPrompt signs in, builds PopRenewSub and waits for its cancel label, which tells the two
 * cases apart: Change card when a card is on file, Cancel otherwise.
 */
package com.solrivan.mobile.pay;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.PopRenewSub;
import com.solrivan.mobile.activities.SelectPreferredPlanActivityNew;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenewTest {

    private static PopRenewSub renewPrompt(String email, String password, String cancelLabel) throws Exception {
        Pay.signIn(email, password);
        PopRenewSub prompt = Robolectric.buildActivity(PopRenewSub.class).setup().get();
        TextView cancel = prompt.findViewById(R.id.cancel_btn);
        // Waiting for the expected label makes sure the prompt has loaded the user's state before
        // renew is pressed.
        Backend.await(() -> cancelLabel.contentEquals(cancel.getText()));
        return prompt;
    }

    @Test
    public void aCardSubscriberRenewsAndTheChargeEndsUnpaid() throws Exception {
        SERVER.markPaidByCard("paula@mail.test", "basic-ngn");
        PopRenewSub prompt = renewPrompt("paula@mail.test", "paulapass12", "Change card");
        Pay.click(prompt, R.id.renew_btn);
        Pay.awaitToast("Unable to renew your subscription");
        // The renew call is logged by SERVER as unpaid, which matches the failure toast.
        assertEquals(true, SERVER.log().contains("billing api/payment/braintree/renew for paula@mail.test: unpaid"));
    }

    @Test
    public void withoutACardOnFileRenewChoosesAPlanAgain() throws Exception {
        PopRenewSub prompt = renewPrompt("pat@mail.test", "patpass12", "Cancel");
        Pay.click(prompt, R.id.renew_btn);
        Pay.opened(prompt, SelectPreferredPlanActivityNew.class);
        // Going back to plan selection stores type 0 in preferences.
        assertEquals(0, (int) new MySharedPreferences(prompt).getSharedPreferencesInt("type"));
    }
}
