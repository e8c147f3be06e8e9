/*
 * Lets the user replace their account phone number. On creation the user's country is looked up,
 * and the country picker and code label are preset from it. proceed() reads the number from the
 * field bound as Email, takes the old number from the stored user JSON and adds the picker's
 * dialing code when needed. It then posts both to changeNumber with a progress indicator. A 200
 * reply opens VerifyChangeNumberActivity with the number as typed. A 400 reply gets a fixed
 * "already validated" toast, and other failures get a generic error toast.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.hbb20.CountryCodePicker;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePhoneNumber extends BaseActivity {
    private Unbinder unbinder;
    public static final int ACTIVATION_REQUEST_CODE = 100;
    @BindView(R.id.proceed)
    AppCompatButton proceedBtn;
    @BindView(R.id.country)
    CountryCodePicker country;
    @BindView(R.id.country_code)
    TextView countryCode;
    @BindView(R.id.email)
    TextView Email;
    String currentEmail;

    boolean isUpdate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        unbinder = ButterKnife.bind(this);
        // The launching Intent must carry extras with a "title" string.
        String title = getIntent().getExtras().getString("title");

        // The country lookup runs asynchronously and shows its own progress indicator. The picker
        // keeps its existing country until the callback arrives.
        getUserCountry();
        setTitle(title);



    }

    @OnClick(R.id.proceed)
    public void proceed() {
        // Despite the field's name, this holds the new phone number, not an email address.
        String newEmail = Email.getText().toString().trim();
        if (newEmail.isEmpty()) {
            ToastUtils.showErrorMessageToast(this, "Enter new phone");
            return;
        }

        UserDetails userDetails=null;
        // The old number is read from the user JSON cached under "user" through a new
        // MySharedPreferences instance.
        String userDetailsJson = new MySharedPreferences(this).getSharedPreferencesString("user");

        Gson gson=new GsonBuilder().create();
        userDetails=gson.fromJson(userDetailsJson,UserDetails.class);

        PhoneChangeBody phoneChangeBody = new PhoneChangeBody();
        phoneChangeBody.oldPhone = userDetails.user.phone;
        // Prefix the selected country code unless the number already starts with '+'
        if(!newEmail.substring(0,1).equalsIgnoreCase("+"))
            phoneChangeBody.newPhone = country.getSelectedCountryCodeWithPlus() + newEmail;
        else phoneChangeBody.newPhone = newEmail;


        // Sent with testAuthToken as the auth argument, the same way ChangeEmail sends its
        // request.
        Call<String> call = RetrofitService.initializer().changeNumber(testAuthToken, phoneChangeBody);
        showProgress();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                hideProgress();
                // Logs every HTTP status under the tag "respcode" before branching on it.
                Log.i("respcode",response.code()+"");
                // Only an exact 200 counts as success. Other 2xx codes reach the generic failure
                // toast.
                if (response.isSuccessful() && response.code() == 200) {
                    ToastUtils.showSuccessMessageToast(getBaseContext(), response.body());
                    onEmailChangeSuccess();

                } else if (response.code() == 400) {
                    // Any 400 reply shows this fixed text, whatever the server's error body says.
                    ToastUtils.showErrorMessageToast(getBaseContext(), "phone number already validated");
                }else  onEmailChangeFail(response);
            }

            @Override
            public void onFailure(Call<String> call,
                                  Throwable t) {
                // Transport failures hide the progress indicator too, then use the generic error
                // toast.
                hideProgress();
                onEmailChangeFail(t);
            }
        });
    }

    private void getUserCountry() {
        showProgress();
        General.getCountryCode(this, (b, countryCode) -> {
            hideProgress();
            if (b) {
                // The returned code is lowercased before it is applied as the picker's name code,
                // so "GB" becomes "gb". The value is also kept in userCountryShortName.
                userCountryShortName = countryCode.toLowerCase();
                country.setCountryForNameCode(userCountryShortName);
                // The label then shows the dialing code with a plus sign, such as "+44", so the
                // user can see what will be prefixed.
                this.countryCode.setText(country.getSelectedCountryCodeWithPlus());
            } else {
                // On failure the picker and label stay as they were, and proceed() prefixes
                // whatever country the picker holds.
                ToastUtils.showWarningMessageToast(this, "Unable to get Country");
            }
        });
    }

    public void onEmailChangeSuccess() {
        // The "phone" extra is the raw field text. If the user did not type a plus sign, this is
        // the number without the country prefix that was sent to the server.
        startActivity(new Intent(this, VerifyChangeNumberActivity.class).putExtra("type","update").putExtra("phone",Email.getText().toString()));
    }

    public void onEmailChangeFail(Object o) {

        ToastUtils.showErrorMessageToast(this, "An Error Occurred");
    }

    /**
     * When Gson serializes this request body, its fields use the keys old_phone and new_phone.
     * Both default to empty strings.
     */
    public static class PhoneChangeBody {

        @SerializedName("old_phone")
        String oldPhone = "";
        @SerializedName("new_phone")
        String newPhone = "";

    }
}
