/*
 * Email-change variant of the email screen. Its verify wraps the code in a VerifyChangeEmailBody
 * and posts it to verifyChangeEmail with the inherited testAuthToken. Any 2xx response shows a
 * confirmation and closes the screen. Other statuses and network failures show a fixed failure
 * message.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyChangeEmailActivity extends VerifyEmailActivity {


    Verify.onVerificationSuccess callback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void verify(String activationcode, String phone, boolean isSources, Verify.onVerificationSuccess callback) {

        this.callback = callback;


        VerifyChangeEmailBody body = new VerifyChangeEmailBody();
        body.activationcode = activationcode;


        Call<String> call = RetrofitService.initializer().verifyChangeEmail(testAuthToken, body);
        showProgress();
        showProgress();

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                hideProgress();
                // Any 2xx counts as success here, unlike the 200-only checks in Verify.
                if (response.isSuccessful()) {
                    onVerificationSuccess();

                } else {
                    onActivationCodeFailed(response);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                onActivationCodeFailed(t);

            }
        });


    }

    /**
     * Takes Object so that both the error Response and the Throwable from onFailure can be passed
     * in. The argument is not read, and only a fixed message is shown.
     */
    public void onActivationCodeFailed(Object response) {

        ToastUtils.showSuccessMessageToast(this, "operation failed");
    }

    /**
     * Overrides the plan-selection routing in Verify. finish() returns to the screen that opened
     * this one.
     */
    @Override
    public void onVerificationSuccess() {
        ToastUtils.showSuccessMessageToast(this, "Phone changed successfully");
        finish();
    }

    /**
     * Request body for verifyChangeEmail. Its single field holds the code and starts as an empty
     * string.
     */
    public static class VerifyChangeEmailBody {
        String activationcode = "";
    }
}
