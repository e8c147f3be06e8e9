/*
 * Decodes the main profile from the intent's JSON extra so it can show the name, then routes each
 * row to its own settings screen. The e-mail and phone screens get their header text through a
 * "title" extra.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.SubcribeProfile;

/**
 * The account of the main profile (passed as JSON under Constant.SUB_PROFILE): edit the profile,
 * change the password, the e-mail or the phone number.
 */
public class Account extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Requires the caller to pass the profile JSON under Constant.SUB_PROFILE; only its name
        // field is used here.
        SubcribeProfile profile = RetrofitService.scalarconvert()
                .fromJson(getIntent().getStringExtra(Constant.SUB_PROFILE), SubcribeProfile.class);
        ((TextView) findViewById(R.id.profile_name)).setText(profile.name);
        // Back only finishes the screen; nothing here is edited, so there is no result to return.
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.edit_profile).setOnClickListener(v -> startActivity(new Intent(this, ProfileSettings.class)));
        findViewById(R.id.change_password).setOnClickListener(v -> startActivity(new Intent(this, ChangePassword.class)));
        findViewById(R.id.change_email).setOnClickListener(v -> startActivity(new Intent(this, ChangeEmail.class).putExtra("title", "Change email")));
        findViewById(R.id.change_phone).setOnClickListener(v -> startActivity(new Intent(this, ChangePhoneNumber.class).putExtra("title", "Change phone number")));
    }
}
