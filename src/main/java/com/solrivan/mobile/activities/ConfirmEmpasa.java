/*
 * Screen where the user confirms an M-Pesa payment before going on to profile creation. The
 * activate button asks General.confirmMpesa to check the payment; a confirmed payment opens
 * CreateProfileActivity and closes the earlier screens of the task. getUserDetails is a separate
 * check that reloads the user, stores it and goes on only if the user is subscribed.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmEmpasa extends BaseActivity {


    @BindView(R.id.save_btn)
    AppCompatButton activate;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_empasa);
        unbinder = ButterKnife.bind(this);

        activate.setOnClickListener(v -> {
            // Only a successful confirmation does anything; otherwise the screen stays as it is,
            // with no message.
            General.confirmMpesa(this, (isSuccessful, mpesaConfirmResponse) -> {
                if (isSuccessful) {
                    ToastUtils.showSuccessMessageToast(getBaseContext(), "Success");
                    startActivity(new Intent(ConfirmEmpasa.this, CreateProfileActivity.class));
                    // finishAffinity closes this screen and those below it in the task, so back
                    // cannot return to the payment steps.
                    finishAffinity();
                }
            });
        });
    }
    /**
     * Loads the user with the auth token and keeps it as JSON under the "user" preference. It then
     * checks isSubscribed to choose between opening profile creation and showing a not-confirmed
     * message.
     */
    public void getUserDetails() {

        Call<UserDetails> userDetailsCall = RetrofitService.initializer().getUserDetails(testAuthToken);

        showProgress();

        userDetailsCall.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {

                hideProgress();

                // Any 2xx reply is handled here. A 200 whose user is not subscribed still gets the
                // info toast.
                if (response.isSuccessful() || response.code() == 200) {

                    String gs = new GsonBuilder().create().toJson(response.body());
                    mySharedPreferences.setStringToSharedpreferences("user", gs);
                    String user = mySharedPreferences.getSharedPreferencesString("user");

                    if (response.body().user.isSubscribed) {
                        startActivity(new Intent(getApplicationContext(), CreateProfileActivity.class));
                    } else {
                        ToastUtils.showInfoMessageToast(getApplication(),
                                "payment has not been confirmed");
                    }

                } else {

                    ToastUtils.showInfoMessageToast(getApplication(),
                            "payment has not been confirmed");
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                hideProgress();
                // A network failure clears General.isSubValue and shows no message.
                General.isSubValue = false;
            }
        });

    }
}
