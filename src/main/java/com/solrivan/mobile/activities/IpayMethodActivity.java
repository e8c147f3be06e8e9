/*
 * The amount shown is the stored plan cost, and the request carries the stored plan name. The
 * phone number is also stored in IpayWebView.ipayphone before the call is made. A successful
 * status opens the page without finishing this screen, so back returns here; any error status or
 * failure only shows a toast.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hbb20.CountryCodePicker;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.Mpesarequest;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * iPay: the phone number (with the picked country code) and plan go to api/payment/ipay/initiate,
 * then iPay's page (IpayWebView) takes the payment.
 */
public class IpayMethodActivity extends BaseActivity {

    @BindView(R.id.amount_to_pay)
    TextView amountToPay;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.back_btn)
    ImageButton backBtn;
    @BindView(R.id.subscribe_btn)
    AppCompatButton subscribeBtn;
    @BindView(R.id.country)
    CountryCodePicker country;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipay_method);
        unbinder = ButterKnife.bind(this);
        // Shown as a bare number with no currency sign, unlike the card screen.
        amountToPay.setText(String.valueOf(mySharedPreferences.getSharedPreferencesInt("sub_plan_cost")));
        backBtn.setOnClickListener(v -> finish());
        subscribeBtn.setOnClickListener(v -> {
            // Only an empty number is rejected here; any other text is sent as typed.
            if (phoneNumber.getText().toString().trim().isEmpty()) {
                ToastUtils.showErrorMessageToast(this, "Please enter your phone number");
                return;
            }
            Mpesarequest request = new Mpesarequest();
            // The picked country code is prefixed without a plus sign: code 1 and number 5550100
            // give 15550100.
            request.phone = country.getSelectedCountryCode() + phoneNumber.getText().toString().trim();
            request.plan = mySharedPreferences.getSharedPreferencesString("sub_plan_name");
            // Set before the request, so the number is already stored even when the call then
            // fails.
            IpayWebView.ipayphone = request.phone;
            showProgress();
            RetrofitService.initializer().ipayPayment(testAuthToken, request).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    hideProgress();
                    // The reply body is not read; only the status decides what happens next.
                    if (response.isSuccessful()) {
                        startActivity(new Intent(IpayMethodActivity.this, IpayWebView.class));
                    } else {
                        ToastUtils.showErrorMessageToast(IpayMethodActivity.this, "Could not start iPay payment");
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    hideProgress();
                    ToastUtils.showErrorMessageToast(IpayMethodActivity.this, "Could not start iPay payment");
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds after super.onDestroy so the bound views are released with the activity.
        unbinder.unbind();
    }
}
