/*
 * Starts the PayPal service and its payment screen in onCreate, using the plan cost and
 * description from preferences, then handles the result in onActivityResult. A confirmed payment
 * is reported to the backend, which leads to profile creation, while a cancel or any failure shows
 * a message. The activity finishes in every outcome, and onDestroy stops the service that onCreate
 * started.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.PaypalRequest;
import com.solrivan.mobile.utils.ToastUtils;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PayPal through the PayPal SDK: opens its payment screen for the chosen plan and, once PayPal
 * confirms, asks the backend to subscribe the user (api/payment/paypal/subscribe).
 */
public class PayPalSDKMethod extends BaseActivity {

    private static final int PAYPAL_REQUEST_CODE = 7171;
    /**
     * One configuration is shared by the service start and the payment intent, so both sides of
     * the SDK use the same environment and client id.
     */
    private static final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK)
            .clientId("YOUR_PAYPAL_CLIENT_ID");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, PayPalService.class).putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config));
        // The whole-number cost from preferences becomes the amount in US dollars: a stored 15 is
        // charged as 15 USD, with the plan description as the item text.
        PayPalPayment payment = new PayPalPayment(new BigDecimal(mySharedPreferences.getSharedPreferencesInt("sub_plan_cost")), "USD",
                mySharedPreferences.getSharedPreferencesString("plan_description"), PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(this, PaymentActivity.class)
                .putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)
                .putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, PAYPAL_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here after the base class has seen them.
        if (requestCode != PAYPAL_REQUEST_CODE) return;
        if (resultCode != RESULT_OK) {
            ToastUtils.showErrorMessageToast(getBaseContext(), "Canceled");
            finish();
            return;
        }
        PaypalRequest request = new PaypalRequest();
        request.plan = mySharedPreferences.getSharedPreferencesString("sub_plan_id");
        // The same integer is sent as text, so a cost of 15 goes out as "15", matching the amount
        // given to PayPal.
        request.amount = String.valueOf(mySharedPreferences.getSharedPreferencesInt("sub_plan_cost"));
        request.description = mySharedPreferences.getSharedPreferencesString("plan_description");
        showProgress();
        RetrofitService.initializer().paypalSubcription(testAuthToken, request).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    startActivity(new Intent(PayPalSDKMethod.this, CreateProfileActivity.class));
                } else {
                    ToastUtils.showErrorMessageToast(PayPalSDKMethod.this, "Subscription not successful , Please try again");
                }
                // Finishing after either reply keeps Back from reopening this screen, which never
                // sets a layout of its own.
                finish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(PayPalSDKMethod.this, "Subscription not successful , Please try again");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }
}
