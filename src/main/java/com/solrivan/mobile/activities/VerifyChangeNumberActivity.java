/*
 * Phone-change screen. verify puts the code in a VerifyChangeNumberBody and posts it to
 * verifyChangeNumber with the inherited testAuthToken, then sorts the reply by status. A 200 or a
 * 400 each shows server text. Any other status, and any network failure, ends in the fixed
 * "operation failed" message.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyChangeNumberActivity extends VerifyNumberActivity {


    Verify.onVerificationSuccess callback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void verify(String activationcode_phone, String phone, boolean isSources, Verify.onVerificationSuccess callback) {

        this.callback = callback;


        VerifyChangeNumberBody body = new VerifyChangeNumberBody();
        body.activationcode_phone = activationcode_phone;


        // The change request is authorised with the inherited testAuthToken.
        Call<String> call = RetrofitService.initializer().verifyChangeNumber(testAuthToken, body);
        showProgress();

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                hideProgress();
                // A 200 response shows the response body and then closes the screen. A 400 shows
                // the server's text from errorBody() as the error message, because for a non-2xx
                // status response.body() is null.
                if (response.isSuccessful() && response.code() == 200) {
                    ToastUtils.showSuccessMessageToast(getBaseContext(), response.body());
                    onVerificationSuccess();

                } else if (response.code() == 400) {
                    // If reading the error body throws, message stays null and is passed to the
                    // toast unchanged.
                    String message = null;
                    try {
                        message = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showErrorMessageToast(getBaseContext(), message);

                } else {
                    // Every other status, including 2xx codes other than 200 (for example 204) and
                    // server errors, gets the generic failure message.
                    onActivationCodeFailed(response);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                hideProgress();
                // Called with the Throwable for network or conversion failures.
                onActivationCodeFailed(t);

            }
        });


    }

    /**
     * Accepts either a Response or a Throwable. Neither is inspected.
     */
    public void onActivationCodeFailed(Object response) {

        ToastUtils.showSuccessMessageToast(this, "operation failed");
    }

    /**
     * Replaces the routing in Verify with a toast, and closes the screen so the previous one is
     * shown again.
     */
    @Override
    public void onVerificationSuccess() {
        ToastUtils.showSuccessMessageToast(this, "Phone changed successfully");
        finish();
    }

    /**
     * Request body for verifyChangeNumber, carrying the code under the field name
     * activationcode_phone.
     */
    public static class VerifyChangeNumberBody {
        String activationcode_phone = "";
    }
}
