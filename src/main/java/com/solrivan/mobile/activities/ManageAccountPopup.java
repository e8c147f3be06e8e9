/*
 * Turns the JSON list passed in the intent into profiles and shows each name in a vertical list. A
 * tap serializes that profile again and hands it to the edit screen.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.model.SubcribeProfile;

import java.util.List;

/**
 * Lists the account's profiles (passed as JSON under "sub_profiles"); a tap opens the profile, or
 * the "add" tile, in SubProfileEdit.
 */
public class ManageAccountPopup extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account_popup);
        // The same Gson instance both reads the list and writes the tapped profile, so the JSON
        // that SubProfileEdit receives uses the same field mapping.
        Gson gson = RetrofitService.scalarconvert();
        List<SubcribeProfile> profiles = gson.fromJson(getIntent().getStringExtra("sub_profiles"),
                new TypeToken<List<SubcribeProfile>>() {}.getType());
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());

        // The binder reads from the profiles list captured here by position, so it must hold the
        // same items, in the same order, as those handed to swapItems below.
        IBKRecyclerAdapter adapter = new IBKRecyclerAdapter(R.layout.manage_profile_item, (holder, position) -> {
            SubcribeProfile profile = profiles.get(position);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(profile.name);
            holder.itemView.setOnClickListener(v -> {
                Intent toEdit = new Intent(this, SubProfileEdit.class);
                toEdit.putExtra(Constant.SUB_PROFILE, gson.toJson(profile));
                startActivity(toEdit);
            });
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.swapItems(profiles);
    }
}
