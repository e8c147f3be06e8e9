package com.solrivan.mobile.payments;

import static com.solrivan.mobile.account.Backend.await;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.SelectPreferredPlanActivityNew;
import com.solrivan.mobile.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

    @Test
    public void plansOfTheUsersCurrencyAreListedAndTheChosenOneIsKept() {
        Backend.signIn("ada@mail.test", "secret123");
        SelectPreferredPlanActivityNew plans = Robolectric.buildActivity(SelectPreferredPlanActivityNew.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.available_plans);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        plans.findViewById(R.id.continueBtn).performClick();
        MySharedPreferences prefs = new MySharedPreferences(plans);
        assertEquals("basic-ngn", prefs.getSharedPreferencesString("sub_plan_id"));
        assertEquals(1500, (int) prefs.getSharedPreferencesInt("sub_plan_cost"));
    }
}
