/*
 * Lets the user replace their account email. proceed() reads the new address from the email field
 * and takes the old address from the user JSON stored under "user". It sends both to the
 * changeEmail endpoint and shows a progress indicator until the Retrofit callback returns. A 200
 * reply toasts the server's text and opens VerifyChangeEmailActivity. A 400 reply toasts the
 * server's error text, and every other outcome shows one generic error toast.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeEmail extends BaseActivity {
    private Unbinder unbinder;
    public static final int ACTIVATION_REQUEST_CODE = 100;
    @BindView(R.id.proceed)
    AppCompatButton proceedBtn;
    @BindView(R.id.email)
    TextView Email;
    String currentEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        unbinder = ButterKnife.bind(this);
        // The launching Intent must carry extras with a "title" string, and that string becomes
        // the screen title.
        String title = getIntent().getExtras().getString("title");

        setTitle(title);



    }

    @OnClick(R.id.proceed)
    public void proceed() {
        String newEmail = Email.getText().toString().trim();
        if (newEmail.isEmpty()) {
            ToastUtils.showErrorMessageToast(this, "Enter new email");
            return;
        }
        EmailChangeBody body = new EmailChangeBody();
        // The old address comes from the cached user record as a Gson parse of the "user"
        // preference string, not from anything the user types.
        body.oldEmail = new Gson().fromJson(mySharedPreferences.getSharedPreferencesString("user"), UserDetails.class).user.email;
        body.newEmail = newEmail;


        Call<String> call = RetrofitService.initializer().changeEmail(testAuthToken, body);
        showProgress();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                hideProgress();
                // isSuccessful() accepts any 2xx code, but the extra check narrows this to exactly
                // 200. A 201 reply, for example, falls through to the generic failure toast.
                if (response.isSuccessful() && response.code() == 200) {
                    ToastUtils.showSuccessMessageToast(getBaseContext(), response.body());
                    onEmailChangeSuccess();
                } else if (response.code() == 400) {
                    try {
                        // Reading the raw error body can throw IOException, and that case is sent
                        // to the generic failure toast instead.
                        ToastUtils.showErrorMessageToast(getBaseContext(), response.errorBody().string());
                    } catch (java.io.IOException e) {
                        onEmailChangeFail(e);
                    }
                } else onEmailChangeFail(response);
            }

            @Override
            public void onFailure(Call<String> call,
                                  Throwable t) {
                // onFailure covers calls that never produced an HTTP response, so the progress
                // indicator is hidden on this path as well as in onResponse.
                hideProgress();
                onEmailChangeFail(t);
            }
        });
    }

    public void onEmailChangeSuccess() {
        // The "update" type extra tells the verification screen which flow started it.
        startActivity(new Intent(this, VerifyChangeEmailActivity.class).putExtra("type","update"));
    }

    public void onEmailChangeFail(Object o) {

        ToastUtils.showErrorMessageToast(this, "An Error Occurred");
    }

    /**
     * When Gson serializes this request body, its fields use the keys old_email and new_email.
     * Both default to empty strings.
     */
    public static class EmailChangeBody {

        @SerializedName("old_email")
        String oldEmail = "";
        @SerializedName("new_email")
        String newEmail = "";

    }
}
