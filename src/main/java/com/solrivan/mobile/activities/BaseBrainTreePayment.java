/*
 * The token fetched in onCreate is only cached in preferences, and brainTreeTransactionInitiated
 * reads it back later. A payment started before the fetch returns therefore uses whatever token
 * was stored earlier. Subclasses set paymentMethod and drive the flow.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.ToastUtils;

/**
 * Base of the Braintree payment screens: fetches the backend's mobile token on start, opens the
 * Braintree fragment with it when a card is tokenized, and reports Braintree errors and cancels.
 */
public class BaseBrainTreePayment extends BaseActivity implements BraintreeErrorListener, BraintreeCancelListener {

    BraintreeFragment braintreeFragment;
    String paymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        General.brainTreeToken(this, (isSuccess, token) -> {
            // A failed fetch writes nothing, which leaves any earlier token in place.
            if (isSuccess) mySharedPreferences.setStringToSharedpreferences("braintree_token", token);
        });
    }

    /** Called by makePayment before Card.tokenize: opens the fragment with the mobile token. */
    public void brainTreeTransactionInitiated() {
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, mySharedPreferences.getSharedPreferencesString("braintree_token"));
            // Registering this activity routes Braintree's error and cancel callbacks back here,
            // along with nonce callbacks in subclasses that implement them.
            braintreeFragment.addListener(this);
        } catch (InvalidArgumentException e) {
            // A rejected token is handled like any Braintree error: the progress dialog closes and
            // a toast asks the user to retry.
            onError(e);
        }
    }

    @Override
    public void onError(Exception error) {
        // hideProgress is wrapped so that a failure while closing the dialog cannot stop the
        // toast.
        try {
            hideProgress();
        } catch (Exception e) {
        }
        ToastUtils.showErrorMessageToast(this, "could not process your card, please try again");
    }

    @Override
    public void onCancel(int requestCode) {
        try {
            hideProgress();
        } catch (Exception e) {
        }
    }
}
