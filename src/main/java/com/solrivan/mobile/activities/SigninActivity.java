/*
 * Prefills the e-mail of the last successful login, validates the two fields and posts them to the
 * login endpoint. A reply is sorted three ways: a 401 shows the server's own message, and any
 * other failure or empty body offers the change-password popup. A success stores the token in both
 * the shared static field and preferences, then replaces this screen with the home screen.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.LoginRequest;
import com.solrivan.mobile.Apiresponses.LoginResponse;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.Popups;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Log-in screen: sends the e-mail and password, keeps the token and opens the home screen.
 */
public class SigninActivity extends BaseActivity {

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        // The e-mail saved on the last successful login, so a returning user only types the
        // password.
        email.setText(mySharedPreferences.getSharedPreferencesString(Constant.LOGIN_EMAIL));
        findViewById(R.id.sign_in_btn).setOnClickListener(v -> login());
        findViewById(R.id.create_account_btn).setOnClickListener(v -> startActivity(new Intent(this, CreateAccountActivity.class)));
    }

    private void login() {
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
        String mail = email.getText().toString().trim(), pass = password.getText().toString();
        if (mail.isEmpty() || pass.isEmpty()) {
            ToastUtils.showErrorMessageToast(this, "Please fill all fields!");
            return;
        }
        showProgress();
        RetrofitService.initializer().login(new LoginRequest(mail, pass)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                hideProgress();
                if (response.code() == 401) { // an account never verified: the server says so
                    try {
                        ToastUtils.showErrorMessageToast(SigninActivity.this, response.errorBody().string());
                    } catch (java.io.IOException e) {
                        // An error body that cannot be read is handled like a network failure.
                        onFailure(call, e);
                    }
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showErrorMessageToast(SigninActivity.this, "Wrong e-mail or password");
                    Popups popups = new Popups();
                    popups.createPopChangePass(SigninActivity.this, "Forgot your password?");
                    popups.showPopChangePass();
                    return;
                }
                // The static token is set before MainActivity starts, so screens created from now
                // on see it. The SharedPreferences copy outlives the process.
                testAuthToken = response.body().token;
                mySharedPreferences.setStringToSharedpreferences("token", testAuthToken);
                mySharedPreferences.setStringToSharedpreferences(Constant.LOGIN_EMAIL, mail);
                mySharedPreferences.setBoolToSharedpreferences("isLoggedIn", true);
                startActivity(new Intent(SigninActivity.this, MainActivity.class));
                // Finishing removes the sign-in screen, so Back from home does not return to it.
                finish();
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(SigninActivity.this, "Unable to sign in, check your connection");
            }
        });
    }
}
