/*
 * Second step of a password reset. The user enters a received code plus a new password typed
 * twice. When all three fields are filled and the two passwords match, the code and password go to
 * General.resetPassSecond. A successful result toasts, opens SigninActivity and closes this
 * screen.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.ToastUtils;

public class ChangePassSecondScreen extends BaseActivity {
    Unbinder unbinder;
    @BindView(R.id.proceed)
    AppCompatButton proceed;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.confirm_password)
    EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass_second_screen);
        unbinder = ButterKnife.bind(this);

        proceed.setOnClickListener(v -> {
            // The empty checks are not trimmed, so a field holding only spaces passes. The match
            // check compares the two password strings exactly.
            if (code.getText().toString().isEmpty() || password.getText().toString().isEmpty() || confirmPassword.getText().toString().isEmpty())
                ToastUtils.showErrorMessageToast(getBaseContext(), "please fill all field(s)");
            else if (!password.getText().toString().equals(confirmPassword.getText().toString()))
                ToastUtils.showErrorMessageToast(getBaseContext(), "passwords do not match");
                else changePass();




        });
    }
    private void changePass() {

        // The callback gets a success flag and a message, and only the success branch takes any
        // action here.
        General.resetPassSecond(this, code.getText().toString(),password.getText().toString(), (success, message) -> {

            if(success) {
                ToastUtils.showSuccessMessageToast(getBaseContext(), "successful");
                startActivity(new Intent(this,SigninActivity.class));
                // finish() takes this screen off the back stack, so pressing back from sign-in
                // does not return to the reset form.
                finish();
            }




        });
    }

}
