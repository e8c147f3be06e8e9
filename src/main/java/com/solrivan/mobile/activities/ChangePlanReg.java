/*
 * Shows the subscription plans offered for the user's country and lets the user pick one and go
 * on. onCreate binds the views and calls getUserCountry, which looks up the country code.
 * fetchPlans then asks for plans priced in that country's currency. A successful reply is turned
 * by PlanApiRes.createPlans into plans plus a fixed feature table, which updateView draws as a row
 * of plan names above a grid of feature values, one column per plan. Each plan's checked flag is
 * the shared selection state: planOnclick moves it and redraws, and the continue button stores the
 * checked plan in preferences before opening payment or calling updatePlan.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.UpdatePlanReq;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePlanReg extends BaseActivity {

    @BindView(R.id.available_plans)
    RecyclerView availablePlans;
    @BindView(R.id.plan_details)
    RecyclerView planDetails;
    @BindView(R.id.continueBtn)
    AppCompatButton continueBtn;
    @BindView(R.id.logo)
    ImageView logo;
    /**
     * Adapters for the plan-name row and the feature table. Both are created in updateView, and
     * planOnclick refreshes them after the selection moves.
     */
    IBKRecyclerAdapter availablePlansAdapter;
    IBKRecyclerAdapter planDetailsAdapter;
    /**
     * Holds the plans and features last passed to updateView. The click handlers and row binders
     * read it only when they run, so they always see the current selection.
     */
    PlanApiRes kenyanDemoRes;
    private Unbinder unbinder;
    /**
     * Set in onCreate before getUserCountry starts any request, because the network callbacks and
     * the continue button write through it.
     */
    MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_preferred_plan_new);
        unbinder = ButterKnife.bind(this);

        // The logo leads somewhere only when the stored "type" is 0; for any other value the tap
        // does nothing.
        logo.setOnClickListener(v -> {
            if (new MySharedPreferences(this).getSharedPreferencesInt("type") == 0) {
                startActivity(new Intent(this, OnboardingActivity.class));
            }
        });

        mySharedPreferences = new MySharedPreferences(this);


        // Starts the chain: country lookup, then plan fetch, then user details and drawing of the
        // tables. The progress indicator shown by getUserCountry is hidden by whichever step ends
        // the chain.
        getUserCountry();
    }
    /**
     * Clears every stored preference and opens sign-in. finishAffinity closes this screen and
     * those below it in the task, so back cannot return to them.
     */
    @OnClick(R.id.sign_out)
    public void signin() {
        mySharedPreferences.clearSharedPreference();
        startActivity(new Intent(this, SigninActivity.class));
        finishAffinity();
    }

    /**
     * Sends the chosen plan to the server with the auth token. The plan code in the request is
     * read from the "sub_plan_id" preference, which the continue button writes just before calling
     * here; the planId argument is only logged.
     */
    private void updatePlan(String planId){

    // Any exception from showing the progress indicator is swallowed, so the request is still
    // sent.
    try {
        showProgress();
    } catch (Exception e) {}
        Log.i("planIdIs", planId);
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        UpdatePlanReq updatePlanReq = new UpdatePlanReq();
        ApiInterface apiInterface  = RetrofitService.initializer();
        updatePlanReq.plan = new MySharedPreferences(this).getSharedPreferencesString("sub_plan_id");
        Call<String> subbie = apiInterface.updatePlan(testAuthToken, updatePlanReq);
        subbie.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    hideProgress();
                } catch (Exception e) {
                }
                Log.i("brainResp",""+response.code());
                String gs = new GsonBuilder().create().toJson(response.body());

                // A 200 starts MainActivity; any other 2xx starts CreateProfileActivity.
                if (response.isSuccessful()) {
                    ToastUtils.showSuccessMessageToast(getBaseContext(), "Success");

                    if(response.code() == 200){
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                    } else {
                        startActivity(new Intent(getBaseContext(), CreateProfileActivity.class));
                    }
                } else {

                    Log.i("brainResp",""+response.message());
                    // A non-2xx reply and a network failure both end with the same error toast.
                    ToastUtils.showErrorMessageToast(getBaseContext(),
                            "Subscription not successful , Please try again");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    hideProgress();
                } catch (Exception e) {
                }
                Log.i("brainResp",""+t.getMessage());
                ToastUtils.showErrorMessageToast(getBaseContext(),
                        "Subscription not successful , Please try again");

            }
        });

    }




    /**
     * Requests plans in the currency chosen by getCurrency. On success the list becomes a
     * PlanApiRes, user details are fetched and the tables are drawn. On an error reply or a
     * failure, showCallFailure hides the progress indicator and shows an error.
     */
    private void fetchPlans() {
        ApiInterface apiInterface = RetrofitService.initializer();
        Call<List<PlanApiRes.Plan>> subscriptionPlansCall = apiInterface.getSubscriptionPlanNew2(getCurrency());
        subscriptionPlansCall.enqueue(new Callback<List<PlanApiRes.Plan>>() {
            @Override
            public void onResponse(Call<List<PlanApiRes.Plan>> call, Response<List<PlanApiRes.Plan>> response) {
                // A reply that comes after the screen is gone has no views left to fill.
                if (isDestroyed()) return;
                if (response.isSuccessful()) {
                    Log.i("planresp" , "is " + new GsonBuilder().create().toJson(response.body()));
                    PlanApiRes subscriptionPlans = new PlanApiRes();
                    subscriptionPlans.createPlans(response.body());
                    // getUserdetails hides the progress indicator when its own call returns. The
                    // indicator stays up until that second request ends, while the plan tables are
                    // drawn at once.
                    getUserdetails();
                    updateView(subscriptionPlans);

                } else {
                    showCallFailure(response);
                }
            }

            @Override
            public void onFailure(Call<List<PlanApiRes.Plan>> call, Throwable t) {
                showCallFailure(t);
            }
        });
    }

    /**
     * The lookup calls back with a success flag. The code is lowercased and stored, and
     * getCurrency compares ignoring case, so "KE" and "ke" pick the same currency. If the lookup
     * fails, no plans are fetched and only a warning is shown.
     */
    private void getUserCountry() {
        showProgress();
        General.getCountryCode(this, (isSuccessful, geoLocationResponse) -> {
            if (isSuccessful) {

                userCountryShortName = geoLocationResponse.toLowerCase();
                fetchPlans();
            } else {
                hideProgress();

                ToastUtils.showWarningMessageToast(this, "Unable to get your location");
            }
        });
    }


    /**
     * Stores the user as JSON under "user" and the user's _id under "subscription_user_id". An
     * error reply or a failure stores nothing and only hides the progress indicator.
     */
    private void getUserdetails(){

        ApiInterface apiInterface = RetrofitService.initializer();
        apiInterface.getUserDetails(BaseActivity.testAuthToken).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    UserDetails userDetails = response.body();
                    String user = new GsonBuilder().create().toJson(userDetails);
                    mySharedPreferences.setStringToSharedpreferences("user", user);
                    mySharedPreferences.setStringToSharedpreferences("subscription_user_id", response.body().user._id);

                    Log.i("resp", response.code() + "");


                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                hideProgress();
            }
        });
    }

    /**
     * The argument, an error response or a Throwable, is not read; every failure gets the same
     * message.
     */
    public void showCallFailure(Object o) {
        hideProgress();
        ToastUtils.showErrorMessageToast(this,
                "Something went wrong , unable to load subscriptions");
    }

    /**
     * Wires the continue button and both tables to the given plans. The name row and each feature
     * row both use a grid with one column per plan, so feature values line up under their plan
     * names.
     */
    private void updateView(PlanApiRes kenyanDemoRes) {

        this.kenyanDemoRes = kenyanDemoRes;
        continueBtn.setOnClickListener(v->{
            // createPlans checks the first plan whenever the list is not empty; with no plan
            // there is nothing to continue with.
            PlanApiRes.Plan selectedPlan = null;
            for (PlanApiRes.Plan plan: this.kenyanDemoRes.plans
            ) {
                if (plan.checked) {

                    selectedPlan = plan;
                    break;
                }
            }
            if (selectedPlan == null) return;

            MySharedPreferences pref = new MySharedPreferences(getBaseContext());
            pref.setStringToSharedpreferences("sub_plan_id",
                    selectedPlan.planCode);
            // The long amount is narrowed to int, so an amount beyond the int range would wrap.
            pref.setIntToSharedpreferences("sub_plan_cost",
                    (int) selectedPlan.amount);
            pref.setStringToSharedpreferences("plan_description", selectedPlan.name);
            // Both sub_plan_name and sub_plan_id hold the plan code. plan_description holds the
            // plan's name, which is read from the JSON "duration" field.
            pref.setStringToSharedpreferences("sub_plan_name", selectedPlan.planCode);

            // A stored "type" of 0 goes to payment method selection; any other type sends the plan
            // change straight to the server. finish() runs right after either branch, while the
            // updatePlan request may still be pending.
            if (mySharedPreferences.getSharedPreferencesInt("type").intValue() == 0) startActivity(new Intent(this, PaymentMethodActivity.class));
            else updatePlan(selectedPlan.planCode);
            finish();
        });

        // Binds one plan name per cell. The checked plan gets the dark background and white text,
        // and its category is copied into Constant.SUBSCRIPTION_FREQUENCY each time it is bound.
        availablePlansAdapter = new IBKRecyclerAdapter(R.layout.subscription_plans_details_new_plan_name_view, (holder, index) -> {
            TextView textView = holder.itemView.findViewById(R.id.text);
            PlanApiRes.Plan plan = this.kenyanDemoRes.plans.get(index);
            textView.setText(plan.category);
            if (plan.checked) {
                textView.setBackgroundColor(ContextCompat.getColor(this,R.color.ibakaDark));
                textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                Constant.SUBSCRIPTION_FREQUENCY = textView.getText().toString();
            } else {
                textView.setBackgroundColor(ContextCompat.getColor(this,R.color.ibakaLight));
                textView.setTextColor(ContextCompat.getColor(this, R.color.ibakaDark));
            }

            holder.itemView.setOnClickListener(v -> {
                planOnclick(index);
            });
        });
        // With zero plans the grids still get one column, as GridLayoutManager needs at least one.
        int plansCount = Math.max(1, this.kenyanDemoRes.plans.size());
        availablePlans.setLayoutManager(new GridLayoutManager(this, plansCount ));
        availablePlans.setAdapter(availablePlansAdapter);
        availablePlansAdapter.swapItems(this.kenyanDemoRes.plans);
        availablePlansAdapter.notifyDataSetChanged();

        // Captured once so the binder can hide the bottom divider on the last feature row only;
        // with 10 features, index 9 has no divider.
        int itemCount = this.kenyanDemoRes.features.size();
        planDetailsAdapter = new IBKRecyclerAdapter(R.layout.subscription_plans_details_new, (holder, index) -> {
            PlanApiRes.Features features = this.kenyanDemoRes.features.get(index);
            TextView textView = holder.itemView.findViewById(R.id.feature_name);
            textView.setText(features.name);
            if (index == (itemCount - 1)) {
                holder.itemView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
            }

            RecyclerView planAvailability = holder.itemView.findViewById(R.id.feature_available);
            // Each feature row builds its own inner adapter on every bind, with one cell per plan
            // showing that plan's value for this feature.
            IBKRecyclerAdapter featureAvailabilityAdapter = new IBKRecyclerAdapter(R.layout.subscription_plans_details_new_sub_view, (innerHolder, innerIndex) -> {
                TextView textView1 = innerHolder.itemView.findViewById(R.id.text);
                ImageView check = innerHolder.itemView.findViewById(R.id.check);
                PlanApiRes.Plan plan = this.kenyanDemoRes.plans.get(innerIndex);

                // For plans built by createPlans this is a String for the price feature and true
                // for the rest; it is null when the plan has no entry for the id. A String shows
                // as text with the check icon hidden, while a Boolean or null leaves the text
                // hidden.
                Object value = plan.getFeatureValueWithId(features.id);
                textView1.setVisibility(View.GONE);
                boolean textToDisplay = false;
                if (value instanceof String) {
                    textToDisplay = true;
                    textView1.setVisibility(View.VISIBLE);
                    check.setVisibility(View.GONE);
                    textView1.setText((String) value);
                } else if (value instanceof Boolean) {
                    boolean available = (Boolean) value;
                }

                if (plan.checked) {
                    ImageViewCompat.setImageTintList(check, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.ibakaDark)));
                    textView1.setTextColor(ContextCompat.getColor(this, R.color.ibakaDark));

                    // For the checked plan's price cell, the shown price text, plan code and
                    // category are written to preferences and PaystackMethod.planname on every
                    // bind. They therefore follow the selection after planOnclick redraws.
                    if (textToDisplay) {
                        PaystackMethod.planname = plan.planCode;
                        mySharedPreferences.setStringToSharedpreferences("sub_plan_cost",textView1.getText().toString());
                        mySharedPreferences.setStringToSharedpreferences("sub_plan_name",PaystackMethod.planname);
                        mySharedPreferences.setStringToSharedpreferences("plan_cate",plan.category);
                    }

                } else {
                    ImageViewCompat.setImageTintList(check, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.darkGray)));
                    textView1.setTextColor(ContextCompat.getColor(this, R.color.darkGray));

                }

            });
            planAvailability.setLayoutManager(new GridLayoutManager(this, plansCount ));
            planAvailability.setAdapter(featureAvailabilityAdapter);
            featureAvailabilityAdapter.swapItems(this.kenyanDemoRes.plans);
            featureAvailabilityAdapter.notifyDataSetChanged();

        });
        planDetails.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        planDetails.setAdapter(planDetailsAdapter);
        planDetailsAdapter.swapItems(this.kenyanDemoRes.features);
        planDetailsAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves exactly one plan checked: all flags are cleared, the tapped index is set, then both
     * adapters are notified. Rebinding the feature table rebuilds each inner grid, which recolours
     * the columns.
     */
    private void planOnclick(int index) {
        for (PlanApiRes.Plan plan: kenyanDemoRes.plans
        ) {
            plan.checked = false;
        }
        kenyanDemoRes.plans.get(index).checked = true;
        availablePlansAdapter.notifyDataSetChanged();
        planDetailsAdapter.notifyDataSetChanged();
    }

    /**
     * Maps country code to currency; any other country falls back to USD.
     */
    private String getCurrency() {
        // For example, a stored "ng" gives "NGN", while "us" or any unlisted code gives "USD".
        String currency = "USD";
        if (userCountryShortName.equalsIgnoreCase("NG")) {
            Log.i("gottenCountry",userCountryShortName);
            currency = "NGN";
        } else if (userCountryShortName.equalsIgnoreCase("GH")) {
            currency = "GHS";
        } else if (userCountryShortName.equalsIgnoreCase("KE")) {
            currency = "KES";
        }
        return currency;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound views and the sign-out listener set up by ButterKnife.bind in
        // onCreate.
        unbinder.unbind();
    }

    /**
     * Holds the plan list and the feature rows of the comparison table. Plans are filled either
     * from a server list by createPlans or with fixed values by createNigeriaPlan; in both cases
     * the features come from a fixed list of names.
     */
    public static class PlanApiRes {



        /**
         * One subscription plan as read by Gson. The annotated fields take their values from
         * "_id", "duration" and "plan", and the rest from JSON keys of the same name. checked is
         * the on-screen selection flag.
         */
        public static class Plan {

            /**
             * One feature cell of a plan: feature_id matches a Features.id, and value is what the
             * table shows, either a price String or a Boolean.
             */
            private static class SupportedFeatures  {
                int feature_id;
                Object value;

            }



            @SerializedName("_id")
            String id = "";
            @SerializedName("duration")
            String name = "";
            String category = "";

            @SerializedName("plan")
            String planCode = "" ;

            long amount;


            String currencyCode= "";

            int order;
            List<SupportedFeatures> features  = new ArrayList<>();
            boolean checked = false;

            /**
             * Linear scan that returns the value of the first entry whose feature_id matches, or
             * null if none does.
             */
            public Object getFeatureValueWithId(int id) {
                for (SupportedFeatures supportedFeatures : features
                ) {
                    if (supportedFeatures.feature_id == id) {
                        return supportedFeatures.value;
                    }
                }
                return null;
            }
        }

        /**
         * A table row: id links to SupportedFeatures.feature_id, name is the label shown and order
         * is its position number.
         */
        private static class Features {
            int id;
            String name;
            int order;
        }

        List<Features> features = new ArrayList<>();
        List<Plan> plans = new ArrayList<>();

        /**
         * Copies the given list into plans, checks the cheapest plan and builds ten feature rows
         * with ids 1 to 10. It then appends to each plan a price entry for feature 1 and a true
         * entry for every other feature; entries are appended, not replaced.
         */
        public PlanApiRes createPlans(List<Plan> plans) {
            this.plans.clear();
            // The copy is taken before the sort, so plans keeps the received order and the sort
            // reorders only the caller's list to find the cheapest plan. The Plan objects are
            // shared, so checking it there also checks it here.
            this.plans.addAll(plans);
            int plansCount = plans.size();
            if (plansCount >= 1) {
                Collections.sort(plans, new Comparator<Plan>() {
                    @Override
                    public int compare(Plan l, Plan r) {
                        return Long.compare(l.amount,r.amount);
                    }
                });
                // Sorted by amount ascending, the cheapest plan comes first. For example, amounts
                // 1500, 500, 4500 sort to 500, 1500, 4500, and the 500 plan is checked. The sort
                // is stable, so plans with equal amounts keep their relative order.
                plans.get(0).checked = true;
            }

           //adding features

            String[] features = new String[]{
                    "Monthly price after free month ends",
                    "plus 14 days Extra!",
                    "HD available",
                    "Watch on your laptop, Tv, phone and tablet",
                    "Unlimited movies & Tv shows",
                    "Cancel anytime",
                    "Data purchased",
                    "Validity period",
                    "Download functionality",
                    "Casting"};

            for (int i = 0; i<features.length; i++) {
                Features feature = new Features();
                feature.id = i+1;
                feature.name = features[i];
                feature.order = i+1;
                this.features.add(feature);
            }


            // every feature except the price one is available in all plans
            int featuresCount = this.features.size();
            List<Plan.SupportedFeatures> featureSet = new ArrayList<>();
            for (int i = 0; i < featuresCount; i++) {
                Features feature = this.features.get(i);
                // Since id and order are both i+1, this test is true only for the first feature,
                // the price row.
                if (feature.id==1 || feature.order==1) {
                } else {
                    // One SupportedFeatures object per feature is shared by every plan's list.
                    Plan.SupportedFeatures supportedFeature = new Plan.SupportedFeatures();
                    supportedFeature.feature_id = feature.id;
                    supportedFeature.value = true;

                    featureSet.add(supportedFeature);
                }
            }

            for (Plan plan: plans
            ) {
                Plan.SupportedFeatures supportedFeatures = new Plan.SupportedFeatures();
                supportedFeatures.feature_id = 1;
                // The price text is the currency code, a space and the amount, for example "KES
                // 500".
                supportedFeatures.value = plan.currencyCode + " " + plan.amount;
                plan.features.add(supportedFeatures);
                plan.features.addAll(featureSet);
            }
            return this;
        }

        /**
         * Fills in four fixed plans with preset prices instead of server data. The feature rows
         * get ids 1 to 10 but order 0 to 9, and the monthly plan starts checked.
         */
        public PlanApiRes createNigeriaPlan() {
            String[] features = new String[]{
                    "Monthly price after free month ends",
                    "plus 14 days Extra!",
                    "HD available",
                    "Watch on your laptop, Tv, phone and tablet",
                    "Unlimited movies & Tv shows",
                    "Cancel anytime",
                    "Data purchased",
                    "Validity period",
                    "Download functionality",
                    "Casting"};

            for (int i = 0; i<features.length; i++) {
                Features feature = new Features();
                feature.id = i+1;
                feature.name = features[i];
                feature.order = i;
                this.features.add(feature);
            }

            Plan monthly = new Plan();
            monthly.name = "Monthly";
            monthly.order = 1;
            monthly.checked = true;
            plans.add(monthly);


            Plan quarterly = new Plan();
            quarterly.name = "Quarterly";
            quarterly.order = 2;
            plans.add(quarterly);


            Plan biannualy = new Plan();
            biannualy.name = "Bi-annualy";
            biannualy.order = 3;
            plans.add(biannualy);

            Plan annualy = new Plan();
            annualy.name = "Annually";
            annualy.order = 4;
            plans.add(annualy);


            // Feature 1 of each plan holds its price text.
            Plan.SupportedFeatures monthlyPrice = new Plan.SupportedFeatures();
            monthlyPrice.feature_id = 1;
            monthlyPrice.value = "N1500";
            monthly.features.add(monthlyPrice);
            Plan.SupportedFeatures quarterlyPrice = new Plan.SupportedFeatures();
            quarterlyPrice.feature_id = 1;
            quarterlyPrice.value = "N4500";
            quarterly.features.add(quarterlyPrice);
            Plan.SupportedFeatures biannualyPrice = new Plan.SupportedFeatures();
            biannualyPrice.feature_id = 1;
            biannualyPrice.value = "N9000";
            biannualy.features.add(biannualyPrice);

            Plan.SupportedFeatures annualyPrice = new Plan.SupportedFeatures();
            annualyPrice.feature_id = 1;
            annualyPrice.value = "N9000";
            annualy.features.add(annualyPrice);

            // all the features after the first one
            int featuresCount = this.features.size();
            // Every feature other than id 1 gets one shared true entry, added to all four plans.
            for (int i = 0; i < featuresCount; i++) {
                Features feature = this.features.get(i);
                if (feature.id==1) {
                } else {
                    Plan.SupportedFeatures supportedFeature = new Plan.SupportedFeatures();
                    supportedFeature.feature_id = feature.id;
                    supportedFeature.value = true;

                    monthly.features.add(supportedFeature);
                    quarterly.features.add(supportedFeature);
                    biannualy.features.add(supportedFeature);
                    annualy.features.add(supportedFeature);
                }
            }

            return this;
        }


    }
}
