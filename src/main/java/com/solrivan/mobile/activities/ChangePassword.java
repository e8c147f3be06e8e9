/*
 * Screen for changing a known password. The old and new passwords are passed to
 * General.changePassword, and the message returned by its callback is shown as a success or error
 * toast. The action bar's up arrow closes the screen, and the view bindings are released in
 * onDestroy.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.ToastUtils;

public class ChangePassword extends BaseActivity {

    private Unbinder unbinder;

    @BindView(R.id.proceed)
    AppCompatButton proceedBtn;
    @BindView(R.id.old_password)
    EditText oldPassword;
    @BindView(R.id.new_password)
    EditText newPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        unbinder = ButterKnife.bind(this);
        setTitle("Change password");
        // Shows the up arrow, which onOptionsItemSelected handles through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        proceedBtn.setOnClickListener(v -> changePass());

    }

    private void changePass() {

        // The field values are sent as typed, without trimming or a local empty check. Any
        // validation message comes back through the callback's message.
        General.changePassword(this, oldPassword.getText().toString(),newPassword.getText().toString(), (success, message) -> {
            if(success)
                ToastUtils.showSuccessMessageToast(getBaseContext(), message);
            else ToastUtils.showErrorMessageToast(getBaseContext(), message);



        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy() nulls the bound view fields.
        unbinder.unbind();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The up arrow just finishes the activity and does not rebuild the parent.
                finish();
                return true;
            default:
                // Other menu items also return true, so they are reported as handled.
                return true;
        }
    }

}
