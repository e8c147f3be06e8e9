/*
 * Runs a sign-up screen that collects an email, a username and a password and starts registration
 * through CreateAccount. onCreate writes not-logged-in and registering flags to shared
 * preferences, binds the views, wires the listeners, and then looks up the user's country. The
 * continue button checks the fields, stores the email and calls registerUser. The RegisterListener
 * callbacks hide the progress dialog, then either open a verification screen or show the error.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hbb20.CountryCodePicker;
import com.synevik.library.core.SyneVik;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Interface.Listener;
import com.solrivan.mobile.Interface.RegisterListener;
import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.ProgressDialogController;
import com.solrivan.mobile.model.CreateAccount;
import com.solrivan.mobile.model.PublicMethods;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountActivity extends BaseActivity implements Listener, AdapterView.OnItemSelectedListener, RegisterListener {

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.username)
    EditText username;
    @BindView(R.id.password)
    EditText password;

    @BindView(R.id.show_password)
    TextView showPassWord;

    @BindView(R.id.chat_button)
    FloatingActionButton chat;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.checkBox)
    CheckBox notifyOnNewletterCheckBox;
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.country)
    CountryCodePicker country;
    private Unbinder unbinder;
    private PublicMethods pubmethods;
    private ProgressDialogController mProgressDialogController;

    @BindView(R.id.continue_btn)
    Button continueBtn;
    @BindView(R.id.sign_in)
    TextView signInBtn;

  /**
   * True while the password is shown as plain text; it starts false, meaning masked.
   */
  boolean isPasswordvisible = false;

    List<String> categories = new ArrayList<>();
    String phoneNumber = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_an_account);
        // mySharedPreferences is not declared in this class, so these writes use the inherited
        // instance; a new MySharedPreferences replaces it later in onCreate.
        mySharedPreferences.setBoolToSharedpreferences("isLoggedIn", false);
        mySharedPreferences.setBoolToSharedpreferences(Constant.IS_REGISTER, true);
        pubmethods = new PublicMethods();
        // Must come before any listener setup below, since each view field stays null until
        // ButterKnife assigns it.
        unbinder = ButterKnife.bind(this);

      countryCode.setVisibility(View.GONE);
        showPassWord.setOnClickListener(view -> {
          if (isPasswordvisible) {
            isPasswordvisible = false;
            password.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPassWord.setText("Show");
            // After the input type changes, the cursor is put back at the end of the text; with
            // eight characters typed, the selection becomes index 8.
            password.setSelection(password.getText().length());
          } else {
            isPasswordvisible = true;
            password.setInputType(InputType.TYPE_CLASS_TEXT);
            showPassWord.setText("Hide");
            password.setSelection(password.getText().length());
          }

        });

        chat.setOnClickListener(view -> {
            SyneVik.showChatScreen(this);
        });
        logo.setOnClickListener(v -> {
            startActivity(new Intent(CreateAccountActivity.this,OnboardingActivity.class));
            // finish removes this screen, so going back from onboarding does not return here.
            finish();
        });
        country.setVisibility(View.INVISIBLE);
        mySharedPreferences = new MySharedPreferences(this);
        String token = mySharedPreferences.getSharedPreferencesString("token");
        // Only log whether a token exists, never its value
        Log.i("tokenIs", token == null || token.isEmpty() ? "absent" : "present");



        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All-digit input copies the picker's code with a plus sign and a trailing space,
                // such as "+44 ", into countryCode; both branches keep the picker and the label
                // hidden.
                if (pubmethods.checkIfTextContainsAllNumbers(email.getText().toString())) {
                    country.setVisibility(View.INVISIBLE);
                    countryCode.setText(country.getSelectedCountryCodeWithPlus() + " ");
                    countryCode.setVisibility(View.GONE);

                } else {
                    country.setVisibility(View.INVISIBLE);
                    countryCode.setVisibility(View.GONE);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        signInBtn.setOnClickListener(v -> {
            startActivity(new Intent(getBaseContext(), SigninActivity.class));
        });
        continueBtn.setOnClickListener(v -> {
            // Only the email and password are tested for emptiness; the username is sent as typed.
            if (!email.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
                // The input is stored under both keys before the format check, so an address that
                // fails the check is still saved.
                mySharedPreferences.setStringToSharedpreferences("regvalue", email.getText().toString());
                mySharedPreferences.setStringToSharedpreferences("login email", email.getText().toString());
                if (pubmethods.checkIfTextIsEmail(email.getText().toString())) {
                    CreateAccount createAccount = new CreateAccount(CreateAccountActivity.this, mySharedPreferences);
                    // The progress dialog shown here is hidden in registrationSuccesful or
                    // RegistrationFailed.
                    showProgress();
                    mySharedPreferences.setBoolToSharedpreferences("isemail", true);
                  // The first argument selects email registration; the isemail flag set just above
                  // records the same choice.
                  createAccount.registerUser("email", username.getText().toString(), password.getText().toString(), email.getText().toString());
                }

                else {
                    ToastUtils.showErrorMessageToast(getBaseContext(), "Email is not valid");
                }

            } else {
                ToastUtils.showErrorMessageToast(getBaseContext(), "Please fill all fields!");
            }
        });
        // Runs last, once the views are bound, because its callback writes to the country picker.
        getUserCountry();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls every bound view field; the toast after it needs only the activity context.
        unbinder.unbind();
        ToastUtils.showWarningMessageToast(CreateAccountActivity.this, "Profile not set!");
    }

    /**
     * Quote marks become spaces, so a quoted "Done" shows as " Done ". Routing depends on the
     * email field: all digits opens VerifyNumberActivity with the phone extra, and a valid email
     * opens VerifyEmailActivity. Both intents carry type "register", and any other input opens
     * nothing.
     */
    @Override
    public void registrationSuccesful(String success) {
        hideProgress();
        ToastUtils.showSuccessMessageToast(getBaseContext(), success.replace("\"", " "));
        if (pubmethods.checkIfTextContainsAllNumbers(email.getText().toString())) {
            Intent i = new Intent(getBaseContext(), VerifyNumberActivity.class).putExtra("type", "register");
            i.putExtra("phone", phoneNumber);
            startActivity(i);
        } else if (pubmethods.checkIfTextIsEmail(email.getText().toString())) {

            startActivity(new Intent(getBaseContext(), VerifyEmailActivity.class).putExtra("type", "register"));
        }
    }

    @Override
    public void RegistrationFailed(String failure) {
        hideProgress();
        ToastUtils.showErrorMessageToast(getBaseContext(), failure);
    }



    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String item = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows a progress dialog while General.getCountryCode resolves the country, and hides it in
     * the callback whichever way the lookup ends.
     */
    private void getUserCountry() {
        showProgress();
        General.getCountryCode(CreateAccountActivity.this, (isSucessful, countryName) -> {
            hideProgress();
            if (isSucessful) {
                // The name code is lowercased before it goes to the picker, so "US" becomes "us".
                userCountryShortName = countryName.toLowerCase();
                country.setCountryForNameCode(userCountryShortName);
            } else {
                ToastUtils.showWarningMessageToast(this, "Unable to get Country");
            }
        });
    }
}
