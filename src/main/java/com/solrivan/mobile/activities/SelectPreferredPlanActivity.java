/*
 * Shows subscription plans grouped into categories. Each card has a checkbox, a spinner of the
 * category's plans, the chosen plan's price and a fixed feature list. onCreate attaches an adapter
 * to the still-empty plans list, then asks General.getCountryCode for the country, stores the code
 * lowercased on success and calls fetchPlans. fetchPlans maps the country to a currency through
 * getCurrency and requests the plans for it. updatePlans sorts and groups the response into
 * Category objects, expands the first two and swaps them in, and checking a box goes through
 * onSelectionPlanChecked, which keeps the selected flags and the expanded bodies in step.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.model.SubcriptionPlan;
import com.solrivan.mobile.model.TestSubPlansModel;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPreferredPlanActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * One card: the category name, its plans in ascending amount order as built by updatePlans,
     * and whether its body is expanded.
     */
    static class Category{
        String category = "";
        List<SubcriptionPlan> subPlans;
        boolean selected = false;
    }
    private Unbinder unbinder;

    @BindView(R.id.available_plans)
    RecyclerView availablePlans;

    /**
     * Replaced as a whole by updatePlans, so the binder and onSelectionPlanChecked read the field
     * each time rather than keeping the old list.
     */
    List<Category> plans = new ArrayList<>();

    IBKRecyclerAdapter availablePlansAdapter;
    MySharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_preferred_plan);
        unbinder = ButterKnife.bind(this);

        mySharedPreferences = new MySharedPreferences(this);

        // Feature lines shared by every card, reusing the PlanInfo type from
        // SelectPreferredPlan2Activity.
        List<SelectPreferredPlan2Activity.PlanInfo> planInfos = new ArrayList<>();
        planInfos.add(new SelectPreferredPlan2Activity.PlanInfo("HD available"));
        planInfos.add(new SelectPreferredPlan2Activity.PlanInfo("Watch on your laptop, tv, phone and tablet"));
        planInfos.add(new SelectPreferredPlan2Activity.PlanInfo("Unlimited movies and tv shows"));
        planInfos.add(new SelectPreferredPlan2Activity.PlanInfo("Cancel anytime"));


        // Binds one category card; the Category is read from plans by position at bind time and
        // captured by the listeners below.
        availablePlansAdapter = new IBKRecyclerAdapter(R.layout.subscription_plans_2, (holder, position) -> {

            View categoryInfoBody = holder.itemView.findViewById(R.id.category_info_body);
            CheckBox selectPlan = holder.itemView.findViewById(R.id.plan_category);
            AppCompatSpinner categoryOptions = holder.itemView.findViewById(R.id.category_options);
            TextView price = holder.itemView.findViewById(R.id.plan_price);
            View select = holder.itemView.findViewById(R.id.select_btn);

            Category category_ = plans.get(position);

            selectPlan.setText(category_.category);

            // Spinner labels follow the order of subPlans, so a spinner position indexes straight
            // into subPlans.
            List<String> planNames = new ArrayList<>();
            for(SubcriptionPlan subcriptionPlan : category_.subPlans){
                planNames.add(subcriptionPlan.plan);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, planNames);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categoryOptions.setAdapter(dataAdapter);

            categoryOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    SubcriptionPlan subcriptionPlan = category_.subPlans.get(pos);
                    // Formats with grouping and two decimals, e.g. 1000.0 becomes 1,000.00 in a
                    // locale that groups with commas.
                    price.setText(String.format("%,.2f", subcriptionPlan.amount));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // Starts each card at its first, cheapest plan; the price text is filled in by the
            // selection listener, not here.
            categoryOptions.setSelection(0);


            // Restores the expanded state from the model, since a recycled card view can still
            // show the state of another category.
            if(category_.selected){
                categoryInfoBody.setVisibility(View.VISIBLE);
                selectPlan.setChecked(true);
            } else {
                categoryInfoBody.setVisibility(View.GONE);
                selectPlan.setChecked(false);
            }

            // Passes this card's own Category and body view, so the handler changes exactly this
            // card.
            selectPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onSelectionPlanChecked(category_, isChecked, categoryInfoBody);
                }
            });

            // Opens the payment screen with no extras.
            select.setOnClickListener(v -> startActivity(new Intent(this, PaymentMethodActivity.class)));

            // The nested feature list is rebuilt on every bind, with the same four lines for every
            // card.
            IBKRecyclerAdapter planInfoAdapter = new IBKRecyclerAdapter(R.layout.subscription_plan_sub_textview, ((holder1, position1) -> {
                SelectPreferredPlan2Activity.PlanInfo planInfo = planInfos.get(position1);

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
        // Hands the adapter the empty list first, so no cards show until the country and the plans
        // have loaded.
        availablePlansAdapter.swapItems(plans);


        showProgress();

        // The country lookup comes first because getCurrency depends on userCountryShortName; on
        // failure the callback returns and no plans are requested.
        General.getCountryCode(this, (success, countryCode) -> {
            hideProgress();

            if(!success){
                ToastUtils.showWarningMessageToast(SelectPreferredPlanActivity.this, "Unable to get Country");
                return;
            }

            // Lowercased here, although getCurrency compares without regard to case.
            userCountryShortName = countryCode.toLowerCase();
            ToastUtils.showSuccessMessageToast(getBaseContext(), countryCode);
            fetchPlans();
        });

    }

    @OnClick(R.id.signin)
    public void signin(){
        startActivity(new Intent(getBaseContext(), SigninActivity.class));
    }

    /**
     * Requests the plans for the current currency; both callbacks hide the progress indicator, and
     * only a 2xx response reaches updatePlans.
     */
    private void fetchPlans(){

        showProgress();
        ApiInterface apiInterface = RetrofitService.initializer();

        String currency = getCurrency();
        ToastUtils.showInfoMessageToast(getBaseContext(), currency);
        Call<List<SubcriptionPlan>> call = apiInterface.getSubscriptionPlan(currency);

        call.enqueue(new Callback<List<SubcriptionPlan>>() {
            @Override
            public void onResponse(Call<List<SubcriptionPlan>> call, Response<List<SubcriptionPlan>> response) {
                hideProgress();
                if(response.isSuccessful()){
                    ToastUtils.showSuccessMessageToast(SelectPreferredPlanActivity.this, "Success");
                    updatePlans(response.body());
                }else{
                    ToastUtils.showErrorMessageToast(SelectPreferredPlanActivity.this, "Unable to Fetch Plans");
                }
            }

            @Override
            public void onFailure(Call<List<SubcriptionPlan>> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(SelectPreferredPlanActivity.this, "Unable to Fetch Plans");
            }
        });
    }

    /**
     * Maps the country code, ignoring case, to a currency code: ng gives NGN, gh gives GHC, ke
     * gives KES, and any other code gives USD.
     */
    private String getCurrency(){
        if(userCountryShortName.equalsIgnoreCase("NG")){
            return "NGN";
        } else if (userCountryShortName.equalsIgnoreCase("GH")){
            return "GHC";
        } else if (userCountryShortName.equalsIgnoreCase("KE")){
            return "KES";
        } else {
            return "USD";
        }
    }

    /**
     * Rebuilds the categories from the server list: sort by amount, group by category, wrap each
     * group in a Category, then expand the first two and swap the new list into the adapter.
     */
    private void updatePlans(List<SubcriptionPlan> subcriptionPlans){
        plans.clear();

        try {
            // Sorting before grouping leaves each category's plans in ascending amount order and
            // orders the categories by their cheapest plan. E.g. A 500, B 300, A 200 sorts to A
            // 200, B 300, A 500, giving categories A then B, with A holding 200 and 500.
            subcriptionPlans.sort((o1, o2) -> Double.compare(o1.amount, o2.amount));
        } catch (Error error){
            error.printStackTrace();
        }
        // The map finds each category's list, and the separate list keeps the category order,
        // which a HashMap does not.
        Map<String, List<SubcriptionPlan>> subscriptionPlanMap = new HashMap<>();
        List<String> categories = new ArrayList<>();

        // Group plans by category, keeping the order in which categories first appear
        for(SubcriptionPlan subcriptionPlan : subcriptionPlans){
            String category = subcriptionPlan.category;
            List<SubcriptionPlan> subcriptionPlans_ = subscriptionPlanMap.containsKey(category) ? subscriptionPlanMap.get(category) :
                    new ArrayList<>();
            if(!subscriptionPlanMap.containsKey(category)){
                subscriptionPlanMap.put(category, subcriptionPlans_);
                categories.add(category);
            }

            subcriptionPlans_.add(subcriptionPlan);
        }

        List<Category> categories_ = new ArrayList<>();
        for(String category : categories){
            Category category1 = new Category();
            category1.category = category;
            category1.subPlans = subscriptionPlanMap.get(category);

            categories_.add(category1);
        }

        // Expands at most two categories: none if the response is empty, and only one if there is
        // a single category.
        if(categories_.size() > 0){
            categories_.get(0).selected = true;
        }
        if(categories_.size() > 1){
            categories_.get(1).selected = true;
        }

        // Assigns a new list object, which is why the adapter has to be handed it again through
        // swapItems.
        plans = categories_;
        availablePlansAdapter.swapItems(plans);
    }

    /**
     * Builds three fixed categories of three plans each. Plan names join the category name and the
     * plan label without a space, e.g. Category 1plan 1, and amounts rise from 1000 to 700000.
     */
    private List<Category> getTestData(){

        List<Category> categories = new ArrayList<>();

        List<SubcriptionPlan> subcriptionPlans_ = new ArrayList<>();
        SubcriptionPlan subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 1";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 1";
        subcriptionPlan.amount = 1000;
        subcriptionPlans_.add(subcriptionPlan);

        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 1";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 2";
        subcriptionPlan.amount = 5000;
        subcriptionPlans_.add(subcriptionPlan);

        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 1";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 3";
        subcriptionPlan.amount = 7000;
        subcriptionPlans_.add(subcriptionPlan);

        Category category = new Category();
        category.category = "Category 1";
        category.subPlans = subcriptionPlans_;

        categories.add(category);

        subcriptionPlans_ = new ArrayList<>();
        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 2";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 1";
        subcriptionPlan.amount = 10000;
        subcriptionPlans_.add(subcriptionPlan);

        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 2";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 2";
        subcriptionPlan.amount = 50000;
        subcriptionPlans_.add(subcriptionPlan);

        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 2";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 3";
        subcriptionPlan.amount = 70000;
        subcriptionPlans_.add(subcriptionPlan);

        category = new Category();
        category.category = "Category 2";
        category.subPlans = subcriptionPlans_;
        categories.add(category);

        subcriptionPlans_ = new ArrayList<>();
        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 3";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 1";
        subcriptionPlan.amount = 100000;
        subcriptionPlans_.add(subcriptionPlan);

        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 3";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 2";
        subcriptionPlan.amount = 500000;
        subcriptionPlans_.add(subcriptionPlan);

        subcriptionPlan = new SubcriptionPlan();
        subcriptionPlan.category = "Category 3";
        subcriptionPlan.plan = subcriptionPlan.category + "plan 3";
        subcriptionPlan.amount = 700000;
        subcriptionPlans_.add(subcriptionPlan);

        category = new Category();
        category.category = "Category 3";
        category.subPlans = subcriptionPlans_;

        categories.add(category);

        return categories;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Checking a box makes its category the only selected one and rebinds every card, so the
     * others collapse and this body expands through the bind code. Unchecking clears only this
     * category's flag and hides its body directly, without a rebind.
     */
    final void onSelectionPlanChecked(Category category, boolean isChecked, View planBody) {
        if(isChecked){
            for(Category category_ : plans) {
                category_.selected = false;
            }
            category.selected = true;
            availablePlansAdapter.notifyDataSetChanged();
        } else {
            category.selected = false;
            planBody.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two sample TestSubPlansModel entries, each with six feature lines.
     */
    private ArrayList<TestSubPlansModel> fetchData() {
        ArrayList<TestSubPlansModel> getData = new ArrayList<>();

        List<String> description1 = new ArrayList<>();
        description1.add("HD available");
        description1.add("Watch on your laptop, tv, phone and tablet");
        description1.add("Unlimited movies and tv shows");
        description1.add("Cancel anytime");
        description1.add("12.5mb");
        description1.add("1 Day subscription");

        TestSubPlansModel subPlansModel = new TestSubPlansModel( "12.5MB DATA PLAN", "25.00", description1);
        getData.add(subPlansModel);

        List<String> description2 = new ArrayList<>();
        description2.add("HD available");
        description2.add("Watch on your laptop, tv, phone and tablet");
        description2.add("Unlimited movies and tv shows");
        description2.add("Cancel anytime");
        description2.add("25mb");
        description2.add("1 Day subscription");

        subPlansModel = new TestSubPlansModel("25MB DATA PLAN","50.00",description2);
        getData.add(subPlansModel);


        return getData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings after the super call, clearing the bound view field.
        unbinder.unbind();
    }
}
