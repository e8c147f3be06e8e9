/*
 * Builds the bank list from the JSON in the "banks" preference or, when nothing parses from it,
 * from a backend fetch whose callback fills the same list and refreshes the adapter. Each row
 * shows a bank's name, account number, account name and instruction. The paid button asks the
 * backend for the user's subscription state and moves on to profile creation only when the backend
 * reports the user as subscribed.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solrivan.mobile.Apiresponses.IbakaBanksResponse;
import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank transfer: lists the company's bank accounts (pref "banks", or api/users/get/bank/details when
 * none are stored) with their instructions; "I have paid" re-checks the subscription.
 */
public class SelectYourBankPopup extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_your_bank_popup);
        // banks is the list the adapter shows. stored is only the parsed preference, and it is
        // null when the preference holds no JSON, which is what sends the code to the network.
        List<IbakaBanksResponse.Banks> banks = new ArrayList<>(), stored = new GsonBuilder().create().fromJson(mySharedPreferences.getSharedPreferencesString("banks"),
                new TypeToken<List<IbakaBanksResponse.Banks>>() {}.getType());
        IBKRecyclerAdapter adapter = new IBKRecyclerAdapter(R.layout.bank_item, (holder, index) -> {
            IbakaBanksResponse.Banks bank = banks.get(index);
            ((TextView) holder.itemView.findViewById(R.id.bank_name)).setText(bank.name);
            ((TextView) holder.itemView.findViewById(R.id.account_number)).setText(bank.account_number);
            ((TextView) holder.itemView.findViewById(R.id.account_name)).setText(bank.account_name);
            ((TextView) holder.itemView.findViewById(R.id.instruction)).setText(bank.instruction);
        });
        RecyclerView list = findViewById(R.id.banks);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        if (stored != null) banks.addAll(stored);
        else General.getIbakaBanks(this, (isSuccess, found) -> {
            // On failure nothing is added and the list stays empty, but the adapter is still
            // refreshed.
            if (isSuccess) banks.addAll(found.banks);
            adapter.notifyDataSetChanged();
        });
        adapter.swapItems(banks);
        // The subscription is checked afresh on each tap, so the user can press again once the
        // transfer has cleared.
        findViewById(R.id.paid_btn).setOnClickListener(v -> General.checkIfuserHasSubscription(this, (isSuccess, userDetails) -> {
            if (isSuccess && userDetails.user.isSubscribed) {
                startActivity(new Intent(this, CreateProfileActivity.class));
            } else {
                ToastUtils.showInfoMessageToast(this, "payment has not been confirmed");
            }
        }));
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
    }
}
