/*
 * Shows a vertical list of wallet transaction rows through IBKRecyclerAdapter, using ten fixed
 * "Hello" strings as its items.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WalletHistory extends BaseActivity {

    @BindView(R.id.wallet_transactions)
    RecyclerView walletTransacton;
    IBKRecyclerAdapter adapter;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_wallet_history);
        unbinder = ButterKnife.bind(this);
        setTitle("Wallet History");

        // The bind callback is empty, so this class writes nothing into each
        // wallet_transaction_item row.
        adapter =new IBKRecyclerAdapter(R.layout.wallet_transaction_item, (holder, item) -> {

        });
        walletTransacton.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        walletTransacton.setItemAnimator(new DefaultItemAnimator());
        walletTransacton.setAdapter(adapter);

        // Builds ten identical entries, one for each value of i from 0 to 9.
        List<String>list = new ArrayList<>();
        for (int i = 0; i <10 ; i++) {
            list.add(new String("Hello"));
        }

        // Hands the finished list to the adapter in one call rather than adding items one by one.
        adapter.swapItems(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bindings taken in onCreate; walletTransacton is null afterwards.
        unbinder.unbind();
    }
}
