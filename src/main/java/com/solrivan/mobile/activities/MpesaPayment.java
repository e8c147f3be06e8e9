/*
 * Collects a phone number, pairs it with the plan name stored in preferences and starts an M-Pesa
 * payment with the user's token. On a successful reply it moves on to the confirmation screen;
 * otherwise it shows an error and stays, so the user can retry.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.Mpesarequest;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * M-Pesa: the phone number and plan go to api/payment/mpasa/initiate, which sends the payment
 * prompt to the phone; ConfirmEmpasa then confirms it.
 */
public class MpesaPayment extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpesa_payment);
        findViewById(R.id.proceed).setOnClickListener(v -> {
            Mpesarequest request = new Mpesarequest();
            request.phone = ((EditText) findViewById(R.id.phone_number)).getText().toString().trim();
            request.plan = mySharedPreferences.getSharedPreferencesString("sub_plan_name");
            // Checked after trimming, so a number of only spaces counts as empty and no request is
            // sent.
            if (request.phone.isEmpty()) {
                ToastUtils.showErrorMessageToast(this, "Please enter your M-Pesa phone number");
                return;
            }
            // The progress indicator is hidden in both callbacks, so every path out of the request
            // clears it.
            showProgress();
            RetrofitService.initializer().mpesaPayment(testAuthToken, request).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        // This screen is not finished, so Back from confirmation returns here with
                        // the number still filled in.
                        startActivity(new Intent(MpesaPayment.this, ConfirmEmpasa.class));
                    } else {
                        ToastUtils.showErrorMessageToast(MpesaPayment.this, "Could not start M-Pesa payment");
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    hideProgress();
                    ToastUtils.showErrorMessageToast(MpesaPayment.this, "Could not start M-Pesa payment");
                }
            });
        });
    }
}
