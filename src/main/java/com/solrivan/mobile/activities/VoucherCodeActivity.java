/*
 * Reads a voucher code and, after a non-empty check, stores it as the chosen payment method and
 * moves on to order confirmation. redeemVoucher is static and accepts any BaseActivity. With
 * doChecks false it also posts the code to the subscription endpoint, and on success it records
 * the voucher payment and opens profile creation.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoucherCodeActivity extends BaseActivity {
    @BindView(R.id.code)
    EditText voucher_tv;
    @BindView(R.id.redeem_btn)
    Button redeemBtn;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_code);
        unbinder = ButterKnife.bind(this);

        redeemBtn.setOnClickListener(view -> {

            String voucherCode = voucher_tv.getText().toString();

            // doChecks is true here, so redeemVoucher only rejects a blank code and sends no
            // request.
            if(redeemVoucher(VoucherCodeActivity.this,voucherCode,true)){
                MySharedPreferences mySharedPrefs = new MySharedPreferences(VoucherCodeActivity.this);
                mySharedPrefs.setStringToSharedpreferences("payment_method", "voucher_payment");

                Map<String, Object> vouch = new HashMap<>();
                vouch.put("voucher_code", voucherCode);
                // The map becomes a JSON object string; for example, the code AB12 is stored as
                // {"voucher_code":"AB12"} under the key "voucher_key_value".
                JSONObject vouchValues = new JSONObject(vouch);

                mySharedPrefs.setStringToSharedpreferences("voucher_key_value", vouchValues.toString());
                startActivity(new Intent(this, ConfirmOrderActivity.class));
            }
        });
    }

    /**
     * Returns false only for a code that is blank after trimming, and true otherwise. When a
     * request is sent, true means only that it was queued, because the outcome arrives later in
     * the callback.
     */
    public static boolean redeemVoucher(BaseActivity context, String voucherCode, boolean doChecks) {

        if (voucherCode.trim().isEmpty()) {
            ToastUtils.showErrorMessageToast(context, "Please Enter a Voucher code");
            return false;
        }


        // With doChecks set, only the code is validated and no request is sent
        if(doChecks){
            return true;
        }

        context.showProgress();
        RetrofitService.initializer().subcribeWithVoucher(BaseActivity.testAuthToken, voucherCode).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                context.hideProgress();
                if (response.isSuccessful()) {

                    // Quotes are stripped before display, so a body of "\"OK\"" is shown as OK.
                    String msg = response.body().replaceAll("\"", "");
                    ToastUtils.showSuccessMessageToast(context, msg);
                    proceedRegistration(context);

                } else {
                    try {
                        String error = response.errorBody().string().replaceAll("\"", "");
                        ToastUtils.showErrorMessageToast(context, error);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                context.hideProgress();
                t.printStackTrace();
                ToastUtils.showErrorMessageToast(context, t.getMessage());
            }
        });

        return true;
    }



    /**
     * Stores "voucher_payment" as the payment method on the request path, which does not go
     * through onCreate's save, and then opens CreateProfileActivity from the given context.
     */
    private static void proceedRegistration(BaseActivity context) {
        MySharedPreferences mySharedPrefs = new MySharedPreferences(context);
        mySharedPrefs.setStringToSharedpreferences("payment_method", "voucher_payment");
        context.startActivity(new Intent(context, CreateProfileActivity.class));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
