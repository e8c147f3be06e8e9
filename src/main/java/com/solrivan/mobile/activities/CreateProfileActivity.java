/*
 * Reads the form when the button is tapped, checks only that a name was given, and posts the
 * request with the stored token. A successful reply with a body is serialized back to JSON, saved
 * in preferences, and home replaces this screen. An error status, an empty body or a network
 * failure leaves the user here with a toast.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.Createprofilerequest;
import com.solrivan.mobile.Apiresponses.Createprofileresponse;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile creation after sign-up and payment: name, gender, birth date and maturity level go to
 * api/profile/create; the profile is kept in pref create_profile_response and home opens.
 */
public class CreateProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        findViewById(R.id.proceed).setOnClickListener(v -> createProfile());
    }

    private void createProfile() {
        Createprofilerequest req = new Createprofilerequest();
        req.name = ((EditText) findViewById(R.id.name)).getText().toString().trim();
        req.dob = ((EditText) findViewById(R.id.dob)).getText().toString().trim();
        req.gender = ((Spinner) findViewById(R.id.gender)).getSelectedItem().toString();
        req.maturityLevel = ((Spinner) findViewById(R.id.maturity_level)).getSelectedItem().toString();
        // The e-mail is the one saved at log-in under the "login email" key; it is not typed on
        // this screen.
        req.email = mySharedPreferences.getSharedPreferencesString("login email");
        // The check runs after all fields are read; an empty name stops before any progress dialog
        // or network call.
        if (req.name.isEmpty()) {
            ToastUtils.showErrorMessageToast(this, "Please enter a profile name");
            return;
        }
        showProgress();
        RetrofitService.initializer().createprofile(testAuthToken, req).enqueue(new Callback<Createprofileresponse>() {
            @Override
            public void onResponse(Call<Createprofileresponse> call, Response<Createprofileresponse> response) {
                hideProgress();
                // A 2xx status with no body counts as failure, so nothing is stored and the screen
                // stays.
                if (response.isSuccessful() && response.body() != null) {
                    mySharedPreferences.setStringToSharedpreferences("create_profile_response",
                            new GsonBuilder().create().toJson(response.body()));
                    startActivity(new Intent(CreateProfileActivity.this, MainActivity.class));
                    // Finishing removes the form from the back stack, so pressing back from home
                    // does not return here.
                    finish();
                } else {
                    ToastUtils.showErrorMessageToast(CreateProfileActivity.this, "Unable to create profile");
                }
            }

            @Override
            public void onFailure(Call<Createprofileresponse> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(CreateProfileActivity.this, "Unable to create profile");
            }
        });
    }
}
