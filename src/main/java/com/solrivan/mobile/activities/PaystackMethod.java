/*
 * Reads card number, expiry and CVV from the form and runs them through validateAndProceed, which
 * stores them in static fields, records Paystack as the payment method and, unless told not to,
 * starts the payment. The payment runs as a chain: initiate asks the backend to open a transaction
 * under a fresh reference, verify asks Paystack about that same reference, and declined ends
 * either step with an error. The progress indicator shown in initiate stays up until verify
 * succeeds or declined runs.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.Paystackauthresponse;
import com.solrivan.mobile.Apiresponses.PaystakTxnresp;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paystack card payment screen: the card is checked, the backend opens a transaction for the
 * chosen plan (api/payment/paystack/initiate) and Paystack is asked whether it was paid.
 */
public class PaystackMethod extends BaseActivity {
    public static String planname = "";
    public static String PaystackCardNumber = "";
    public static String PaystackExpdate = "";
    public static String PaystackCVV = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paystack_method);
        ((TextView) findViewById(R.id.plan_amount)).setText(String.valueOf(mySharedPreferences.getSharedPreferencesInt("sub_plan_cost")));
        findViewById(R.id.proceed).setOnClickListener(v -> validateAndProceed(this,
                ((EditText) findViewById(R.id.card_number)).getText().toString(),
                ((EditText) findViewById(R.id.exp_date)).getText().toString(),
                ((EditText) findViewById(R.id.cvv)).getText().toString(),
                String.valueOf(mySharedPreferences.getSharedPreferencesInt("sub_plan_cost")), false));
    }

    /**
     * Static, so other screens can reuse the checks with their own activity. With noProceed true
     * it only validates and stores the card and returns true, without any network call.
     */
    public static boolean validateAndProceed(BaseActivity ctx, String cardNumber, String expDate, String cvv, String amount, boolean noProceed) {
        if (cardNumber.isEmpty() || expDate.isEmpty() || cvv.isEmpty()) {
            ToastUtils.showErrorMessageToast(ctx, "Plese fill all fields!");
            return false;
        }
        // The month must be 01 to 12, followed by a slash and two digits: 07/25 passes, while 7/25
        // or 13/25 fail.
        if (!expDate.matches("(0[1-9]|1[0-2])/\\d\\d")) {
            ToastUtils.showErrorMessageToast(ctx, "Expiry date should be MM/YY");
            return false;
        }
        // Kept in static fields, so the values outlive this activity and can be read from any
        // screen.
        PaystackCardNumber = cardNumber;
        PaystackExpdate = expDate;
        PaystackCVV = cvv;
        ctx.mySharedPreferences.setStringToSharedpreferences("payment_method", "paystack_payment");
        if (!noProceed) initiate(ctx);
        return true;
    }

    private static void initiate(BaseActivity ctx) {
        // A random reference ties the backend transaction to the later Paystack lookup; both calls
        // must use this same value.
        String reference = UUID.randomUUID().toString();
        ctx.showProgress();
        RetrofitService.initializer().paystackSendtxn(BaseActivity.testAuthToken, reference,
                ctx.mySharedPreferences.getSharedPreferencesString("sub_plan_name"), Constant.PAYSTACK_EMAIL,
                ctx.mySharedPreferences.getSharedPreferencesString("country_code")).enqueue(new Callback<PaystakTxnresp>() {
            @Override
            public void onResponse(Call<PaystakTxnresp> call, Response<PaystakTxnresp> response) {
                if (response.isSuccessful()) verify(ctx, reference);
                else declined(ctx);
            }

            @Override
            public void onFailure(Call<PaystakTxnresp> call, Throwable t) {
                declined(ctx);
            }
        });
    }

    private static void verify(BaseActivity ctx, String reference) {
        RetrofitService.initializerforpaystack().getPaystackAuth(reference).enqueue(new Callback<Paystackauthresponse>() {
            @Override
            public void onResponse(Call<Paystackauthresponse> call, Response<Paystackauthresponse> response) {
                // Only a successful reply whose data reports status "success" counts as paid; a
                // missing data block or any other status is treated as declined.
                if (response.isSuccessful() && response.body().data != null && "success".equals(response.body().data.status)) {
                    ctx.hideProgress();
                    ToastUtils.showSuccessMessageToast(ctx, "payment successful");
                    ctx.startActivity(new Intent(ctx, CreateProfileActivity.class));
                } else declined(ctx);
            }

            @Override
            public void onFailure(Call<Paystackauthresponse> call, Throwable t) {
                declined(ctx);
            }
        });
    }

    private static void declined(BaseActivity ctx) {
        ctx.hideProgress();
        ToastUtils.showErrorMessageToast(ctx, "transaction declined");
    }
}
