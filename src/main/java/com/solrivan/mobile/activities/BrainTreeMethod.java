/*
 * Binds the card form with ButterKnife and shows the plan price and name from preferences. On
 * proceed it records the method and hands the fields to the shared validator with noProceed false.
 * The resulting nonce arrives in onPaymentMethodNonceCreated and goes to the backend, and the
 * order-confirmation screen then opens whatever the outcome.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.Popups;
import com.solrivan.mobile.utils.ToastUtils;

/**
 * Card payment through Braintree for the countries that give a postal code (US, UK, CA); the
 * checks and the tokenizing are BrainTreeMethodNoPostalCode's.
 */
public class BrainTreeMethod extends BaseBrainTreePayment implements PaymentMethodNonceCreatedListener {

    @BindView(R.id.card_number)
    EditText cardnumber;
    @BindView(R.id.exp_date)
    EditText exp;
    @BindView(R.id.cvv)
    EditText cvv;
    @BindView(R.id.proceed)
    Button subscribeBtn;
    @BindView(R.id.plan_amount)
    TextView planAmount;
    @BindView(R.id.plan_name)
    TextView planName;
    @BindView(R.id.cvv_info)
    ImageButton cvvInfo;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brain_tree_method);
        // Set here so the click handler can store it under payment_method when the button is
        // tapped.
        paymentMethod = "braintree_payment";
        unbinder = ButterKnife.bind(this);
        // The cost is stored as an int, so a plan cost of 10 shows as "$10", with no decimals.
        planAmount.setText("$" + mySharedPreferences.getSharedPreferencesInt("sub_plan_cost"));
        planName.setText(mySharedPreferences.getSharedPreferencesString("plan_cate"));
        subscribeBtn.setOnClickListener(v -> {
            mySharedPreferences.setStringToSharedpreferences("payment_method", paymentMethod);
            // Passing noProceed false asks the validator to go on to payment once the checks pass;
            // its boolean result is ignored here.
            validateAndProceed(this, cardnumber.getText().toString(), exp.getText().toString(), cvv.getText().toString(), false);
        });
        Popups popups = new Popups();
        popups.createCVVInfoPopUp(this);
        cvvInfo.setOnClickListener(v -> popups.showCVVInfoPopUp());
    }

    public static boolean validateAndProceed(BaseBrainTreePayment baseBrainTreePayment, String cardnumber, String exp, String cvv, boolean noProceed) {
        // Delegates entirely, so both card screens run one set of checks and one tokenizing path.
        return BrainTreeMethodNoPostalCode.validateAndProceed(baseBrainTreePayment, cardnumber, exp, cvv, noProceed);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // The nonce is the only card data sent to the backend; the typed card number never leaves
        // this screen through this call.
        General.sendNoneceToServer(this, paymentMethodNonce.getNonce(), (isSuccess, message) -> {
            hideProgress();
            if (isSuccess) ToastUtils.showSuccessMessageToast(this, "Payment received");
            else ToastUtils.showErrorMessageToast(this, message);
            // Opens ConfirmOrderActivity on success and failure alike; only the toast differs
            // between the two.
            startActivity(new Intent(this, ConfirmOrderActivity.class));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings after super.onDestroy so the views are not held past
        // the activity.
        unbinder.unbind();
    }
}
