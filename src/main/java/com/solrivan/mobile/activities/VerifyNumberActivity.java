/*
 * Collects a six-character verification code from a row of single-character boxes and sends it to
 * one of two Retrofit endpoints, chosen by the "type" extra of the launching Intent. onCreate
 * binds the views and wires the auto-advance watchers and the button. verify() then checks the
 * boxes, joins them and picks verifyCode or verifyCodeUpdate. Both calls run asynchronously, show
 * the inherited progress indicator until a response or failure arrives, and open the next screen
 * on success. The ButterKnife Unbinder taken in onCreate is released in onDestroy.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.VerifyPhoneResp;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyNumberActivity extends Verify {

    public static final String STARTFORRESULT = "startForResult";
    @BindView(R.id.verify_btn)
    Button verifyBtn;

    private Unbinder unbinder;
    @BindView(R.id.verify_code_1)
    EditText verify_code_1;
    /**
     * Each box holds one character of the code; from box 2 onward, the watchers in
     * listenToTextChange move focus to the next box as soon as a character is typed.
     */
    @BindView(R.id.verify_code_2)
    EditText verify_code_2;
    @BindView(R.id.verify_code_3)
    EditText verify_code_3;
    @BindView(R.id.verify_code_4)
    EditText verify_code_4;
    @BindView(R.id.verify_code_5)
    EditText verify_code_5;
    @BindView(R.id.verify_code_6)
    EditText verify_code_6;
    @BindView(R.id.verify_code_7)
    EditText verify_code_7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_number);
        // Binding has to come before listenToTextChange and the click listener, since both
        // dereference the bound fields, which stay null until bind runs.
        unbinder = ButterKnife.bind(this);
        listenToTextChange();
        verifyBtn.setOnClickListener(v -> verify());
    }

    /**
     * Proceeds only when every checked box is non-empty; otherwise it shows an error toast and
     * sends nothing. The code is the plain concatenation of boxes 2 to 7, so 4, 8, 1, 0, 9, 3
     * gives "481093", with no trimming or digit check.
     */
    private void verify() {
        if (!verify_code_2.getText().toString().isEmpty()
                && !verify_code_2.getText().toString().isEmpty()
                && !verify_code_3.getText().toString().isEmpty()
                && !verify_code_4.getText().toString().isEmpty()
                && !verify_code_5.getText().toString().isEmpty()
                && !verify_code_6.getText().toString().isEmpty()
                && !verify_code_7.getText().toString().isEmpty()
        ) {
            String code = verify_code_2.getText().toString()+verify_code_3.getText().toString()+verify_code_4.getText().toString()+verify_code_5.getText().toString()+verify_code_6.getText().toString()+verify_code_7.getText().toString();
            Log.i("phoneSent", "" + getIntent().getStringExtra("phone"));
            // A "type" extra equal to "update" in any letter case routes to the phone-update
            // endpoint, and any other value goes to first-time verification. The extra must be
            // present, because equalsIgnoreCase is called on it directly.
            if (getIntent().getStringExtra("type").equalsIgnoreCase("update")) {
                verifyCodeUpdate(code);
            } else {
                verifyCode(code);
            }
        } else {
            ToastUtils.showErrorMessageToast(getBaseContext(), "please fill all fields");
        }
    }

    /**
     * Sends the code to verifyPhone through enqueue, so the request runs off the main thread.
     * Retrofit on Android delivers the callbacks on the main thread, which lets them touch views
     * and start activities directly.
     */
    private void verifyCode(String code) {
        Call<VerifyPhoneResp> call = RetrofitService.initializer().verifyPhone(code);
        showProgress();
        call.enqueue(new Callback<VerifyPhoneResp>() {
            @Override
            public void onResponse(Call<VerifyPhoneResp> call, Response<VerifyPhoneResp> response) {
                hideProgress();
                Log.i("responseCode", response.code() + "");
                // isSuccessful covers any 2xx status, so the extra check narrows success to
                // exactly 200; a 201 or 204 falls into the error branch.
                if (response.isSuccessful() && response.code() == 200) {
                    VerifyPhoneResp resp = response.body();
                    // The token from the response body is saved under the key "token" in the
                    // inherited preferences helper before the screen changes.
                    mySharedPreferences.setStringToSharedpreferences("token", response.body().getToken());
                    ToastUtils.showSuccessMessageToast(VerifyNumberActivity.this, resp.getMsg());
                    if (getIntent().getExtras().getString("type").equalsIgnoreCase("update")) {
                        moveToMainActivity();
                    } else {
                        moveToPayment();
                    }
                } else {
                    Log.d("verifyRespCode", "here" + String.valueOf(response.code()));

                    // With no error body there is nothing to show, so the callback returns
                    // silently after hiding the progress indicator above.
                    if (response.errorBody() == null) return;
                    try {
                        // Double quotes are stripped from the raw error text, so a body of
                        // "\"Invalid code\"" is shown as error: Invalid code.
                        String error = response.errorBody().string().replaceAll("\"", "");
                        ToastUtils.showErrorMessageToast(VerifyNumberActivity.this, "error: " + error);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyPhoneResp> call, Throwable t) {
                // A transport failure only hides the indicator and logs; no message reaches the
                // user.
                hideProgress();
                t.printStackTrace();
                Log.i("verifyError", t.toString());
            }
        });

    }


    /**
     * Variant for an existing account: sends the inherited testAuthToken together with the code to
     * updatePhone. On exactly HTTP 200 it sets RESULT_OK for any caller waiting on a result, then
     * navigates.
     */
    private void verifyCodeUpdate(String code) {
        Call<String> call = RetrofitService.initializer().updatePhone(testAuthToken, code);
        showProgress();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgress();
                Log.i("responseCode", response.code() + "");
                if (response.isSuccessful() && response.code() == 200) {
                    String resp = response.body();
                    setResult(RESULT_OK);
                    // The success body is shown as received, unlike the error text below, whose
                    // quotes are stripped.
                    ToastUtils.showSuccessMessageToast(VerifyNumberActivity.this, resp);
                    if (getIntent().getExtras().getString("type").equalsIgnoreCase("update")) {
                        Log.i("newTokenIs", "updated");
                        moveToMainActivity();
                    } else {
                        moveToPayment();
                    }
                } else {
                    Log.d("verifyRespCode", String.valueOf(response.code()));
                    if (response.errorBody() == null) return;
                    try {
                        String error = response.errorBody().string().replaceAll("\"", "");
                        ToastUtils.showErrorMessageToast(VerifyNumberActivity.this, error);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                t.printStackTrace();
                Log.i("verifyError", t.toString());
            }
        });

    }


    /**
     * Starts MainActivity without finishing this activity, so it stays on the back stack.
     */
    private void moveToMainActivity() {
        startActivity(new Intent(VerifyNumberActivity.this, MainActivity.class));
    }

    /**
     * Resets the stored int "type" to 0, then opens SelectPreferredPlanActivityNew. The listed
     * country codes and the default case start the same screen, and switching on a null
     * userCountryShortName throws NullPointerException.
     */
    private void moveToPayment() {
        MySharedPreferences mySharedPreferences = new MySharedPreferences(VerifyNumberActivity.this);
        mySharedPreferences.setIntToSharedpreferences("type", 0);

        switch (userCountryShortName) {
            case "ng":
            case "gh":
            case "bj":
                startActivity(new Intent(VerifyNumberActivity.this, SelectPreferredPlanActivityNew.class));
                break;
            default:
                startActivity(new Intent(VerifyNumberActivity.this, SelectPreferredPlanActivityNew.class));
        }
    }


    /**
     * Chains focus forward: when box N holds a non-blank character, focus jumps to box N+1, for N
     * from 2 to 6. Box 7 has no watcher, so focus stays there, and deleting text never moves focus
     * back. Because of the trim, a typed space does not advance.
     */
    private void listenToTextChange() {

        verify_code_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verify_code_2.getText().toString().trim().length() > 0) {
                    verify_code_2.clearFocus();
                    verify_code_3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verify_code_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verify_code_3.getText().toString().trim().length() > 0) {
                    verify_code_3.clearFocus();
                    verify_code_4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verify_code_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verify_code_4.getText().toString().trim().length() > 0) {
                    verify_code_4.clearFocus();
                    verify_code_5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verify_code_5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verify_code_5.getText().toString().trim().length() > 0) {
                    verify_code_5.clearFocus();
                    verify_code_6.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verify_code_6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (verify_code_6.getText().toString().trim().length() > 0) {
                    verify_code_6.clearFocus();
                    verify_code_7.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the bound views to null after super.onDestroy; calling unbind a second time on the
        // same binder throws IllegalStateException.
        unbinder.unbind();
    }
}
