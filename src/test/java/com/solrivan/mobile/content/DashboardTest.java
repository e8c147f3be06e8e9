/*
 * Starts the dashboard with no sign-in and follows its two links. The profile screen must list
 * five rows and its top-up button must open the bank picker, and the wallet history must list ten
 * transactions.
 */
package com.solrivan.mobile.content;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.Dashboard;
import com.solrivan.mobile.activities.MyProfileActivity;
import com.solrivan.mobile.activities.SelectYourBankPopup;
import com.solrivan.mobile.activities.WalletHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardOpensTheProfileWithItsTopUpAndTheWalletHistory() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.my_profile).performClick();
        MyProfileActivity profile = Backend.next(dashboard, MyProfileActivity.class);
        assertEquals(5, profile.<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
        profile.findViewById(R.id.top_up_btn).performClick();
        Backend.next(profile, SelectYourBankPopup.class);

        // The dashboard is still live under the screens it opened. Its second link is tapped
        // directly, and the next screen is taken from the dashboard rather than from the profile.
        dashboard.findViewById(R.id.wallet_history).performClick();
        WalletHistory history = Backend.next(dashboard, WalletHistory.class);
        assertEquals(10, history.<RecyclerView>findViewById(R.id.wallet_transactions).getAdapter().getItemCount());
    }
}
