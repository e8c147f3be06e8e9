/*
 * Profile edit screen. onCreate binds the views, restores the form from the profile JSON saved in
 * preferences, and fills the country and gender spinners. Saving compares the typed email and
 * phone with the User object: a changed value reveals its verify link, and the form is posted only
 * when both match. A verify link starts a verification screen for a result, and a successful
 * result writes the new value into User, so the next save matches and goes through. A successful
 * post stores the returned profile back under the same preferences key that setValues reads.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.GsonBuilder;
import com.hbb20.CountryCodePicker;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.Createprofilerequest;
import com.solrivan.mobile.Apiresponses.Createprofileresponse;
import com.solrivan.mobile.Interface.Listener;
import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.ProgressDialogController;
import com.solrivan.mobile.model.User;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the Listener callbacks showProgress and hideProgress on top of a
 * ProgressDialogController.
 */
public class ProfileSettings extends BaseActivity implements Listener {

    @BindView(R.id.firstNameET)
    EditText nameEdittext;
    @BindView(R.id.emailET)
    EditText emailEdittext;
    @BindView(R.id.dateOfBirthET)
    EditText dobEdittext;
    @BindView(R.id.usernameET)
    EditText usernameEdittext;
    @BindView(R.id.phoneET)
    EditText phoneEdittext;
    @BindView(R.id.countryDD)
    AppCompatSpinner country_spinner;

    @BindView(R.id.country)
    CountryCodePicker country;
    @BindView(R.id.genderET)
    AppCompatSpinner gender;
    @BindView(R.id.save_btn)
    Button saveBtn;
    @BindView(R.id.verify_phone)
    TextView verifyPhone;
    @BindView(R.id.verify_email)
    TextView verifyEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        unbinder = ButterKnife.bind(this);
        mProgressDialogController = new ProgressDialogController(getSupportFragmentManager(), "Please wait...");
        // Must come after binding, because it writes into the bound fields, and before the gender
        // selection below, which reads the createprofileresponse it parses.
        setValues();
        user = User.getInstance();
        setTitle("Profile Setting");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        saveBtn.setOnClickListener(v -> saveUserProfile());
        List<String> spinnerArray = new ArrayList<>();

        // "Country" sits at position 0 as a prompt entry; the country spinner is not read when
        // saving.
        spinnerArray.add("Country");
        spinnerArray.add("Nigeria");
        spinnerArray.add("America");
        spinnerArray.add("Canada");
        spinnerArray.add("Germany");
        spinnerArray.add("Ghana");


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country_spinner.setAdapter(adapter);

        List<String> spinnerArray1 = new ArrayList<>();
        spinnerArray1.add("Male");
        spinnerArray1.add("Female");

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // the adapter must be set first, setting it resets the selection
        gender.setAdapter(adapter1);
        try {
            // Any stored gender other than "male" (case ignored) selects Female, e.g. "FEMALE"
            // gives 1. If no profile was parsed, the exception is caught and the spinner stays at
            // position 0, Male.
            if (createprofileresponse.getGender().equalsIgnoreCase("Male")) {
                gender.setSelection(0);
            } else {
                gender.setSelection(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The verify links stay hidden until a save finds a changed email or phone.
        verifyEmail.setVisibility(View.GONE);
        verifyPhone.setVisibility(View.GONE);
    }

    /**
     * These codes let onActivityResult tell which field a verification result belongs to.
     */
    private static final int VERIFY_EMAIL_REQUEST_CODE = 1;
    private static final int VERIFY_PHONE_REQUEST_CODE = 2;

    /**
     * Email is checked before phone, so when both differ only the email link shows; after the
     * email is verified, the next save reveals the phone link. A null stored email or phone never
     * equals the typed text, so it always asks for verification.
     */
    private void saveUserProfile() {
        String emailText = emailEdittext.getText().toString();
        String phoneText = phoneEdittext.getText().toString();

        verifyEmail.setVisibility(View.GONE);
        verifyPhone.setVisibility(View.GONE);

        if (!emailText.equals(user.getEmail())) {
            verifyEmail.setVisibility(View.VISIBLE);
            ToastUtils.showErrorMessageToast(this, "Please verify your email");
        } else if (!phoneText.equals(user.getPhone())) {
            verifyPhone.setVisibility(View.VISIBLE);
            ToastUtils.showErrorMessageToast(this, "Please verify your phone number");
        } else {
            proceedUserProfileUpdate();
        }
    }

    private void proceedToEmailVerify() {
        Intent intent = new Intent(this, VerifyEmailActivity.class);
        intent.putExtra("startForResult", true);
        intent.putExtra("type", "update");
        // The result comes back to onActivityResult with code 1.
        startActivityForResult(intent, VERIFY_EMAIL_REQUEST_CODE);
    }

    private void proceedToPhoneVerify() {
        Intent intent = new Intent(this, VerifyNumberActivity.class);
        intent.putExtra("startForResult", true);
        intent.putExtra("type", "update");
        // The result comes back to onActivityResult with code 2.
        startActivityForResult(intent, VERIFY_PHONE_REQUEST_CODE);
    }

    /**
     * Sends the form to api/profile/edit and keeps the returned profile as create_profile_response.
     */
    private void proceedUserProfileUpdate() {
        showProgress();

        String email = emailEdittext.getText().toString();
        String phone = phoneEdittext.getText().toString();
        String name = nameEdittext.getText().toString();
        // The maturity level is not on the form, so it is copied from the stored profile, or sent
        // as null when none was loaded.
        String maturity_level = createprofileresponse == null ? null : createprofileresponse.getMaturityLevel();
        // The local variable shadows the spinner field, so the spinner is reached through
        // ProfileSettings.this.
        String gender = ProfileSettings.this.gender.getSelectedItem().toString();
        String dob = dobEdittext.getText().toString();
        Createprofilerequest req = new Createprofilerequest();
        req.email = email; req.phone = phone; req.name = name; req.maturityLevel = maturity_level; req.gender = gender; req.dob = dob;
        RetrofitService.initializer().editMother(testAuthToken, req).enqueue(new Callback<Createprofileresponse>() {
            @Override
            public void onResponse(Call<Createprofileresponse> call, Response<Createprofileresponse> response) {
                hideProgress();
                if (!response.isSuccessful()) {
                    ToastUtils.showErrorMessageToast(ProfileSettings.this, "Unable to save your profile");
                    return;
                }
                // Overwrites the same key setValues reads, so reopening this screen shows the
                // saved values; the User object is not changed here.
                mySharedPreferences.setStringToSharedpreferences("create_profile_response", new GsonBuilder().create().toJson(response.body()));
                ToastUtils.showSuccessMessageToast(ProfileSettings.this, "Profile saved");
            }

            @Override
            public void onFailure(Call<Createprofileresponse> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(ProfileSettings.this, "Unable to save your profile");
            }
        });
    }

    /**
     * Taken from User.getInstance() in onCreate; it holds the last verified email and phone that
     * save compares against.
     */
    User user;

    /**
     * Restores the form from the profile JSON in preferences. If parsing fails, the rest is
     * skipped and createprofileresponse stays null, so the save sends no maturity level.
     */
    private void setValues() {
        try {
            mySharedPreferences = new MySharedPreferences(ProfileSettings.this);
            PROFILE_JSON_OBJECT_STRING = mySharedPreferences.getSharedPreferencesString("create_profile_response");
            // Logs the stored JSON string before it is parsed.
            Log.i("profileDetails", PROFILE_JSON_OBJECT_STRING);
            createprofileresponse = new GsonBuilder().create().fromJson(PROFILE_JSON_OBJECT_STRING, Createprofileresponse.class);
            phoneEdittext.setText(createprofileresponse.getPhone());
            nameEdittext.setText(createprofileresponse.getName());
            // Date of birth is shown read-only but is still sent with each save.
            dobEdittext.setEnabled(false);
            dobEdittext.setText(createprofileresponse.getDob());
            emailEdittext.setEnabled(true);
            phoneEdittext.setEnabled(true);
            phoneEdittext.setTextColor(getResources().getColor(R.color.cl_ui_gray_dark));
            emailEdittext.setText(createprofileresponse.getEmail());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Createprofileresponse createprofileresponse;
    String PROFILE_JSON_OBJECT_STRING;  //Used to get the existing created profile json object string
    /**
     * Assigned in setValues and used again by the save callback to store the returned profile.
     */
    MySharedPreferences mySharedPreferences;
    private Unbinder unbinder;
    private ProgressDialogController mProgressDialogController;

    @Override
    public void showProgress() {
        // Skips starting a second dialog while one is visible; the controller must already exist,
        // which onCreate ensures before any save.
        if (!mProgressDialogController.isProgressVisible()) {
            mProgressDialogController.startProgress();
        }
    }

    @Override
    public void hideProgress() {
        // Tolerates a null controller, unlike showProgress.
        if (mProgressDialogController != null) {
            mProgressDialogController.finishProgress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Saves the edited value only when the verify screen reports success.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == VERIFY_EMAIL_REQUEST_CODE) {
            // Records the field's current text as verified. Example: email changed from a to b,
            // save shows the link, verification returns OK, the user's email becomes b, and the
            // next save posts.
            user.setEmail(emailEdittext.getText().toString());
            user.saveUser(this);
        } else if (requestCode == VERIFY_PHONE_REQUEST_CODE) {
            user.setPhone(phoneEdittext.getText().toString());
            user.saveUser(this);
        }
    }

    /**
     * ButterKnife binds this click handler through the generated binding.
     */
    @OnClick(R.id.verify_phone) public void onClickVerifyPhone() {
        proceedToPhoneVerify();
    }

    @OnClick(R.id.verify_email) public void onClickVerifyEmail() {
        proceedToEmailVerify();
    }

}
