/*
 * Fetches subscription plans from the server and shows them as a vertical list of cards. Each card
 * has a nested list of feature lines and a button that records the plan id and opens the payment
 * screen. onCreate builds the card adapter and attaches it, then calls fetchPlans. fetchPlans
 * picks the Kenya endpoint or the all-country endpoint and, on success, hands the body to
 * updatePlans. updatePlans refills the plans list, which the card binder reads by position, and
 * swaps it into the adapter, while the id of the tapped plan is left in the static planId field.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.model.SubcriptionPlan;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPreferredPlan2Activity extends BaseActivity {

    /**
     * One feature line shown in a plan card's nested list.
     */
    static class PlanInfo{
        int index = 0;
        String info;

        public PlanInfo(String info){
            this.info = info;
        }
    }

    /**
     * Display form of a plan: every field is a string ready for a TextView, with empty-string
     * defaults so a card can still bind when a value was never set.
     */
    class Plan{
        int index = 0;
        String planId = "";
        String duration = "";
        String amount = "";
        String currency = "";
        List<PlanInfo> planInfos;
    }

    private Unbinder unbinder;

    @BindView(R.id.available_plans)
    RecyclerView availablePlans;

    /**
     * Backing list the card binder indexes by adapter position; updatePlans clears and refills
     * this same list object before swapping it in.
     */
    List<Plan> plans = new ArrayList<>();

    IBKRecyclerAdapter availablePlansAdapter;
    /**
     * Static, so the id of the last plan tapped stays reachable as
     * SelectPreferredPlan2Activity.planId from other classes after this activity is gone.
     */
    public static String planId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_preferred_plan_2);
        unbinder = ButterKnife.bind(this);

        // Binds one plan card; a new nested adapter is built on every bind, so a recycled card
        // never keeps the feature rows of the plan it showed before.
        availablePlansAdapter = new IBKRecyclerAdapter(R.layout.subscription_plans, (holder, position) -> {
            Plan plan = plans.get(position);
            List<PlanInfo> planInfos = plan.planInfos;

            TextView duration = holder.itemView.findViewById(R.id.duration);
            TextView amount = holder.itemView.findViewById(R.id.amount);
            TextView currency = holder.itemView.findViewById(R.id.currency);
            View select = holder.itemView.findViewById(R.id.select_btn);

            duration.setText(plan.duration);
            amount.setText(plan.amount);

            String currencyCode = plan.currency;

            // Maps the server's currency name to a string resource; any other value, including the
            // empty default, leaves the currency text as it already was.
            switch (currencyCode){
                case "Naira":{
                    currency.setText(getString(R.string.naira));
                    break;
                }
                case "Kenyan Shilling":{
                    currency.setText(getString(R.string.kenyanshilling));
                    break;
                }
                case "US Dollar":{
                    currency.setText(getString(R.string.usdollar));
                    break;
                }
            }

            // Reads the plan through the position captured at bind time, stores its id in the
            // static field, then starts the payment screen.
            select.setOnClickListener(v -> {
               planId = plans.get(position).planId;
                startActivity(new Intent(this, PaymentMethodActivity.class));
            });

            IBKRecyclerAdapter planInfoAdapter = new IBKRecyclerAdapter(R.layout.subscription_plan_sub_textview, ((holder1, position1) -> {
                PlanInfo planInfo = planInfos.get(position1);

                TextView textView = holder1.itemView.findViewById(R.id.textView);

                textView.setText(planInfo.info);
            }));

            RecyclerView planInfosRecycler = holder.itemView.findViewById(R.id.plan_infos);
            planInfosRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            planInfosRecycler.setAdapter(planInfoAdapter);

            planInfoAdapter.swapItems(planInfos);
        });

        availablePlans.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        availablePlans.setItemAnimator(new DefaultItemAnimator());
        availablePlans.setAdapter(availablePlansAdapter);

        fetchPlans();
    }

    /**
     * Returns a new, empty array on each call.
     */
    public JSONArray getAvailablePlans(){
        JSONArray array = new JSONArray();

        return array;
    }

    /**
     * Builds three fixed plans (Weekly 250, Monthly 1000, Annually 8000) that all share one
     * feature list and leave planId and currency at their empty defaults.
     */
    public List<Plan> getPlans(){
        List<PlanInfo> planInfos = new ArrayList<>();
        planInfos.add(new PlanInfo("HD available"));
        planInfos.add(new PlanInfo("Watch on your laptop, tv, phone and tablet"));
        planInfos.add(new PlanInfo("Unlimited movies and tv shows"));
        planInfos.add(new PlanInfo("Cancel anytime"));

        List<Plan> planList = new ArrayList<>();

        Plan plan = new Plan();
        plan.duration = "Weekly";
        plan.amount = "250";
        plan.planInfos = planInfos;
        planList.add(plan);

        plan = new Plan();
        plan.duration = "Monthly";
        plan.amount = "1000";
        plan.planInfos = planInfos;
        planList.add(plan);

        plan = new Plan();
        plan.duration = "Annually";
        plan.amount = "8000";
        plan.planInfos = planInfos;
        planList.add(plan);

        return planList;
    }

    /**
     * Turns server plans into display plans: sorts them by amount, then copies each into a Plan
     * that points at the same four-line feature list.
     */
    private void updatePlans(List<SubcriptionPlan> subcriptionPlans){
        List<PlanInfo> planInfos = new ArrayList<>();
        planInfos.add(new PlanInfo("HD available"));
        planInfos.add(new PlanInfo("Watch on your laptop, tv, phone and tablet"));
        planInfos.add(new PlanInfo("Unlimited movies and tv shows"));
        planInfos.add(new PlanInfo("Cancel anytime"));
        // Clears in place, so the adapter and the binder keep referring to the same list object.
        plans.clear();

        try {
            // Double.compare gives ascending order, e.g. amounts 8000, 250, 1000 become 250, 1000,
            // 8000; the response list itself is sorted in place.
            subcriptionPlans.sort((o1, o2) -> Double.compare(o1.amount, o2.amount));
        } catch (Error error){
            error.printStackTrace();
        }
        for(SubcriptionPlan subcriptionPlan : subcriptionPlans){

            Plan plan = new Plan();
            plan.duration = subcriptionPlan.plan;
            plan.planId = subcriptionPlan.planId;
            plan.planInfos = planInfos;
            // Double.toString keeps the decimal part, so an amount of 250 is shown as 250.0.
            plan.amount = Double.toString(subcriptionPlan.amount);
            plan.currency = subcriptionPlan.currencyCode;

            plans.add(plan);
        }

        availablePlansAdapter.swapItems(plans);
    }

    /**
     * Loads the plans asynchronously; both callbacks hide the progress indicator, so it clears on
     * success, on an error code and on failure.
     */
    private void fetchPlans(){

        showProgress();
        ApiInterface apiInterface = RetrofitService.initializer();

        // Sets the country to ke, so the branch below takes the Kenya endpoint.
        userCountryShortName = "ke";

        Call<List<SubcriptionPlan>> call;
        String countryCode = userCountryShortName.toLowerCase();
        if(countryCode.equals("ke")){
           call = apiInterface.getSubscriptionPlanForKenya();
        } else {
            call = apiInterface.getSubscriptionPlanForALL();
        }

        call.enqueue(new Callback<List<SubcriptionPlan>>() {
            @Override
            public void onResponse(Call<List<SubcriptionPlan>> call, Response<List<SubcriptionPlan>> response) {
                hideProgress();
                // A non-2xx response goes to the else branch and leaves the current list as it
                // was.
                if(response.isSuccessful()){
                    ToastUtils.showSuccessMessageToast(SelectPreferredPlan2Activity.this, "Success");
                    updatePlans(response.body());
                }else{
                    ToastUtils.showErrorMessageToast(SelectPreferredPlan2Activity.this, "Unable to Fetch Plans");
                }
            }

            @Override
            public void onFailure(Call<List<SubcriptionPlan>> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(SelectPreferredPlan2Activity.this, "Unable to Fetch Plans");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings after the super call; the binder throws if unbind is
        // called a second time.
        unbinder.unbind();
    }
}
