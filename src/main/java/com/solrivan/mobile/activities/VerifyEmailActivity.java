/*
 * Email verification screen with seven single-character input boxes. As each of the first six
 * boxes gets text, focus moves to the next. Pressing the button checks that boxes 2 to 7 are
 * filled, joins them into the code and picks a request from the launching intent's "type" extra.
 * An "update" type calls updateEmail with testAuthToken. Any other value calls verifyEmail and
 * then onVerificationSuccess, which subclasses can override. Views are bound in onCreate and
 * released in onDestroy through the saved Unbinder.
 */
package com.solrivan.mobile.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.Apiresponses.VerifyEmailResp;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyEmailActivity extends Verify {

    public static final String EMAIL = "email";
    public static final String STARTFORRESULT = "startForResult";


    //Ref Layout Views
    @BindView(R.id.verify_code_1)
    EditText verify_code_1;
    /**
     * Boxes verify_code_2 to verify_code_7 are the six characters that verify() checks and joins.
     * verify_code_1 only takes part in moving the focus.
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

    @BindView(R.id.verify_btn)
    Button verifyBtn;





    /**
     * Kept from ButterKnife.bind so that onDestroy can release the bound views.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bind(), because binding looks the views up by id. The
        // listener setup below uses the bound fields, so it must come after bind().
        setContentView(R.layout.activity_verify_email);
        unbinder = ButterKnife.bind(this);


        listenToTextChange();



        verifyBtn.setOnClickListener(v -> {
            verify();
        });


    }



    /**
     * Takes no arguments, so it does not override the four-argument verify in Verify.
     */
    private void verify() {
        // Only boxes 2 to 7 are checked. Box 1 may be empty.
        if (
                verify_code_2.getText().toString().isEmpty() ||
                        verify_code_3.getText().toString().isEmpty() ||
                        verify_code_4.getText().toString().isEmpty() ||
                        verify_code_5.getText().toString().isEmpty() ||
                        verify_code_6.getText().toString().isEmpty() ||
                        verify_code_7.getText().toString().isEmpty()) {

            ToastUtils.showErrorMessageToast(getBaseContext(), "please fill all fields");


        } else {

            // Joins the boxes in order. If boxes 2 to 7 hold 1, 2, 3, 4, 5, 6, the code is
            // "123456".
            String complete_code = verify_code_2.getText().toString() + verify_code_3.getText().toString() +
                    verify_code_4.getText().toString() + verify_code_5.getText().toString() +
                    verify_code_6.getText().toString() + verify_code_7.getText().toString();


            UserDetails user;
            // Reads the saved user JSON under the key "user" and parses it with Gson. Only the
            // update branch uses it, and it passes on the stored email, so that branch needs a
            // saved user.
            String user_string = (new MySharedPreferences(VerifyEmailActivity.this)).getSharedPreferencesString("user");
            user = (new GsonBuilder()).create().fromJson(user_string, UserDetails.class);

            // The launching intent must carry a "type" extra, or getStringExtra returns null and
            // equalsIgnoreCase throws. The match ignores case, so "UPDATE" also takes the update
            // path. Any other value sends a create verification.
            if (getIntent().getStringExtra("type").equalsIgnoreCase("update")) {
                makeEmailUpdatecall(complete_code, user.user.email);
            } else {
                // Calls the two-argument makeEmailcall below, not the inherited three-argument
                // one, so no callback is involved.
                makeEmailcall(complete_code, "");
            }

        }
    }


    /**
     * Unlike the inherited version, a 200 here goes straight to onVerificationSuccess without the
     * background subscription refresh.
     */
    public void makeEmailcall(String code, String email) {

        Log.i("type", "create");
        Call<VerifyEmailResp> call = RetrofitService.initializer().verifyEmail(code);

        showProgress();
        call.enqueue(new Callback<VerifyEmailResp>() {
            @Override
            public void onResponse(Call<VerifyEmailResp> call, Response<VerifyEmailResp> response) {

                hideProgress();
                Log.d("verifyRespCode", "got response");

                if (response.isSuccessful() && response.code() == 200) {


                    VerifyEmailResp resp = response.body();
                    // The token is saved before onVerificationSuccess opens the next screen.
                    mySharedPreferences.setStringToSharedpreferences("token", response.body().getToken());
                    ToastUtils.showSuccessMessageToast(VerifyEmailActivity.this, resp.getMsg());
                    onVerificationSuccess();

                } else {
                    Log.d("verifyRespCode", String.valueOf(response.code()));

                    // Shows the raw status as an info toast before any error text. For a 404 the
                    // user sees "404" and then the server message.
                    ToastUtils.showInfoMessageToast(getBaseContext(),String.valueOf(response.code()));
                    // With no error body, only the status toast is shown.
                    if (response.errorBody() == null) return;
                    try {
                        String errorMessage = response.errorBody().string().replaceAll("\"", "");
                        ToastUtils.showErrorMessageToast(VerifyEmailActivity.this, errorMessage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<VerifyEmailResp> call, Throwable t) {
                hideProgress();
                t.printStackTrace();
                Log.i("verifyError", t.toString());
            }
        });

    }


    /**
     * Sends the code to updateEmail, authorised with testAuthToken. On a 200 it shows a
     * confirmation, starts the background subscription refresh, marks the result RESULT_OK and
     * shows the body text. The screen stays open after success, and the caller receives the result
     * when it closes.
     */
    public void makeEmailUpdatecall(String code, String email) {

        Log.i("type", "update");

        Call<String> call = RetrofitService.initializer().updateEmail(testAuthToken, code);

        showProgress();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                hideProgress();
                Log.d("verifyRespCode", "got response");

                if (response.isSuccessful() && response.code() == 200) {


                    ToastUtils.showSuccessMessageToast(getBaseContext(), "email changed successfully");
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshUser();
                        }
                    });
                    String resp = response.body();
                    // Lets an activity that started this screen for a result see the success.
                    setResult(RESULT_OK);

                    ToastUtils.showSuccessMessageToast(VerifyEmailActivity.this, resp);

                } else {
                    Log.d("verifyRespCode", String.valueOf(response.code()));
                    // The error path works like makeEmailcall: a status toast, then the unquoted
                    // error body if there is one.
                    ToastUtils.showInfoMessageToast(getBaseContext(),String.valueOf(response.code()));
                    if (response.errorBody() == null) return;
                    try {
                        String errorMessage = response.errorBody().string().replaceAll("\"", "");
                        ToastUtils.showErrorMessageToast(VerifyEmailActivity.this, errorMessage);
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
     * Boxes 1 to 6 each get a watcher that moves focus to the next box once they hold non-blank
     * text. Box 7 has no watcher, so focus stays on the last digit. Deleting text never moves
     * focus back.
     */
    private void listenToTextChange() {
        verify_code_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so typing "4" into box 1 moves focus to box 2, but a lone
                // space leaves focus where it is.
                if (verify_code_1.getText().toString().trim().length() > 0) {
                    verify_code_1.clearFocus();
                    verify_code_2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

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
        // Clears the bound view fields. The binding throws if unbind is called a second time.
        unbinder.unbind();
    }


}
