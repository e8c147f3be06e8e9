/*
 * Reads the profile from the intent, fills the name field and two spinners from it, and picks the
 * request by case: delete and edit use the profile's id, while a dummy profile is added as new.
 * All three calls go through send, which shows progress and, on success, shows the server's
 * message, returns RESULT_OK and closes. On failure the screen stays open with an error.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.SubprofileAddResponse;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.SubcribeProfile;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a sub-profile (opened with the "add" tile) or edits or deletes the one it is given in the
 * Constant.SUB_PROFILE extra; closes when the server accepts, so the More screen refetches.
 */
public class SubProfileEdit extends BaseActivity {

    private SubcribeProfile profile;
    private EditText name;
    private Spinner maturityLevel;
    private Spinner avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_profile_edit);
        profile = new GsonBuilder().create().fromJson(getIntent().getStringExtra(Constant.SUB_PROFILE), SubcribeProfile.class);
        name = findViewById(R.id.name);
        maturityLevel = findViewById(R.id.maturity_level);
        avatar = findViewById(R.id.avatar);
        // For the add tile the name field starts empty, while the spinners are still set from its
        // values.
        if (!profile.isDummy) name.setText(profile.name);
        select(maturityLevel, profile.maturityLevel);
        select(avatar, profile.avatar);
        findViewById(R.id.delete_btn).setVisibility(profile.isDummy ? View.GONE : View.VISIBLE);
        findViewById(R.id.delete_btn).setOnClickListener(v -> send(RetrofitService.initializer().deleteSubProfile(testAuthToken, profile.id)));
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    /** Shows the profile's own value in the spinner (the first item stays for a value it lacks). */
    private static void select(Spinner spinner, String value) {
        // The loop does not stop at a match, so when several items share the text the last one is
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(value)) spinner.setSelection(i);
    }

    private void save() {
        String newName = name.getText().toString().trim();
        // Checked after trimming, so a name of only spaces is refused before any request.
        if (newName.isEmpty()) {
            ToastUtils.showErrorMessageToast(this, "Please enter a profile name");
            return;
        }
        if (profile.isDummy) {
            // A new profile is sent as three separate values; an edit below wraps the same three
            // in a SubcribeProfileEdit body under the profile's id.
            send(RetrofitService.initializer().addSubProfiles(testAuthToken, maturityLevel.getSelectedItem().toString(), newName, avatar.getSelectedItem().toString()));
            return;
        }
        SubcribeProfile.SubcribeProfileEdit edit = new SubcribeProfile.SubcribeProfileEdit();
        edit.name = newName;
        edit.maturityLevel = maturityLevel.getSelectedItem().toString();
        edit.avatar = avatar.getSelectedItem().toString();
        send(RetrofitService.initializer().editSubProfiles(testAuthToken, profile.id, edit));
    }

    /**
     * Generic over the call's body type, so add, edit and delete share one set of callbacks.
     */
    private <T> void send(Call<T> call) {
        showProgress();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    Object body = response.body();
                    // The message is taken from SubprofileAddResponse when the body is one; any
                    // other body is read as SubprofileAddResponse.DeleteResponse.
                    ToastUtils.showSuccessMessageToast(SubProfileEdit.this, body instanceof SubprofileAddResponse
                            ? ((SubprofileAddResponse) body).msg : ((SubprofileAddResponse.DeleteResponse) body).msg);
                    // RESULT_OK is set before finish, so a screen that started this one for a
                    // result receives it.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showErrorMessageToast(SubProfileEdit.this, "Unable to save the profile");
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(SubProfileEdit.this, "Unable to save the profile");
            }
        });
    }
}
