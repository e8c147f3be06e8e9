/*
 * Picks the endpoint from the shape of the input, then sends the reset code. On success the
 * server's message is shown as a toast and the code screen replaces this one. On an error status
 * the raw error body, with its quotes stripped, is shown instead.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.PublicMethods;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of the password reset: the e-mail (or phone number) the reset code goes to; then
 * ChangePassSecondScreen takes the code and the new password.
 */
public class ForgotPasswordEnterEmailActivity extends BaseActivity {

    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_enter_email);
        email = findViewById(R.id.email);
        findViewById(R.id.proceed).setOnClickListener(v -> sendCode());
    }

    private void sendCode() {
        String value = email.getText().toString().trim();
        // trim means that spaces alone count as empty, so blank input stops before any request is
        // made.
        if (value.isEmpty()) {
            ToastUtils.showErrorMessageToast(this, "Please enter your email or phone number");
            return;
        }
        // When checkIfTextContainsAllNumbers accepts the text it is sent as a phone number; any
        // other text is sent as an e-mail.
        Call<String> call = new PublicMethods().checkIfTextContainsAllNumbers(value)
                ? RetrofitService.initializer().passwordResetSendPhoneCode(value)
                : RetrofitService.initializer().passwordResetSendEmail(value);
        showProgress();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    ToastUtils.showSuccessMessageToast(ForgotPasswordEnterEmailActivity.this, response.body());
                    startActivity(new Intent(ForgotPasswordEnterEmailActivity.this, ChangePassSecondScreen.class));
                    finish();
                    return;
                }
                try {
                    // Quotes are removed because the error body may be a JSON string literal: a
                    // quoted "Email not found" shows as Email not found.
                    ToastUtils.showErrorMessageToast(ForgotPasswordEnterEmailActivity.this, response.errorBody().string().replace("\"", ""));
                } catch (IOException e) {
                    // A failed read of the error body only logs, and the user then sees no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(ForgotPasswordEnterEmailActivity.this, "Unable to send the code, check your connection");
            }
        });
    }
}
