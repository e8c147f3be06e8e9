/*
 * Lists the subscription payment options, shows or hides each one according to the user's saved
 * location and country code, and sends a tap to the matching payment screen. onCreate binds the
 * views and shows a progress dialog. It starts a location lookup whose callback runs
 * checkUserCountry, enqueues an account check, fetches the bank list in the background and then
 * wires the click listeners. Most listeners first call checkIfuserHasSubscription, whose boolean
 * comes from the isSubValue field that the asynchronous account callbacks write. Screens started
 * for a result report back through onActivityResult, which dispatches on request code. Steps share
 * data through shared preferences under keys such as location_resp, sub_plan_id, sub_plan_name,
 * payment_method and banks.
 */
package com.solrivan.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.braintreepayments.api.dropin.DropInResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.FlutterWaveReq;
import com.solrivan.mobile.Apiresponses.LocationResponse;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentMethodActivity extends BaseActivity {


    @BindView(R.id.credit_card)
    ViewGroup creditCard;
    @BindView(R.id.pay_with_paypal)
    ViewGroup paywithPayPal;
    @BindView(R.id.pay_with_paystack)
    ViewGroup payWithPaystack;
    @BindView(R.id.pay_with_paystack_bank)
    ViewGroup paywithBankAuto;
    @BindView(R.id.pay_with_quickteller)
    ViewGroup paywithQuickTeller;

    @BindView(R.id.pay_with_voucher)
    ViewGroup paywithVoucher;
    @BindView(R.id.pay_with_mpasa)
    ViewGroup paywithMpasa;
    @BindView(R.id.pay_with_bank)
    ViewGroup paywithBank;
    @BindView(R.id.flutter_wave)
    ViewGroup payWithFlutterWave;
    @BindView(R.id.flutter_wave_other)
    ViewGroup payWithFlutterWaveOther;
    @BindView(R.id.pay_with_directPay)
    ViewGroup paywithDirectPay;

    @BindView(R.id.logo)
    ImageView logo;
    /**
     * Holds the binding returned by ButterKnife.bind; onDestroy releases it.
     */
    private Unbinder unbinder;
    @BindView(R.id.Ipay_card)
    View payWithIpay;
    /**
     * These codes go to startActivityForResult and are matched in onActivityResult by separate if
     * blocks, so each must differ from the others and from
     * Constant.FLUTTER_WAVE_ACTIVITY_REQUESTCODE.
     */
    private static final int PAYPAL_REQUEST_CODE = 7171;
    int REQUEST_CODE=1;
    int IPAY_REQUEST_CODE=12;
    int DIRECT_PAY_REQ_CODE=1100;

    @BindView(R.id.mother_constraint)
    ConstraintLayout parentConstraint;
    @BindView(R.id.master_card_flutter_wave)
    ImageView masterCard;
    @BindView(R.id.visa_card2)
    ImageView visaCard2;
    @BindView(R.id.master_card2)
    ImageView masterCard2;
    @BindView(R.id.amex_card2)
    ImageView amexCard;
    @BindView(R.id.flutter_wave_title)
    TextView flutterWaveTitle;
    @BindView(R.id.flutter_wave_title_other)
    TextView flutterWaveTitleOther;
    @BindView(R.id.info)
    TextView info;
    @BindView(R.id.sign_out)
    TextView signInBtn;

    /**
     * Last subscription state written by the account callbacks. It starts false, becomes true only
     * when a response has both isSubscribed and regStageTwo set, and is reset to false on a
     * network failure.
     */
    boolean isSubValue;
    /**
     * Shown in onCreate and hidden by the account callbacks, or by onCreate itself when the first
     * check returns false.
     */
    ProgressDialog pd;
    MySharedPreferences mySharedPreferences;
    UserDetails userdetails;
    private String countryPhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_method);
        // Built before the views are bound because the country code and the later checks read
        // preferences through it.
        mySharedPreferences = new MySharedPreferences(this);
        countryPhoneCode = mySharedPreferences.getSharedPreferencesString("country_code");
        // Writes 3000 under "amount" on every create, replacing any earlier value.
        mySharedPreferences.setIntToSharedpreferences("amount", 3000);
        unbinder = ButterKnife.bind(this);
        // Hidden by default. checkUserCountry only ever sets this row to GONE, so nothing in this
        // class shows it again.
        payWithPaystack.setVisibility(View.GONE);
        pd = new ProgressDialog(this);
        pd.setMessage("loading");
        pd.show();
        // The callback ignores both isSuccess and location and always runs checkUserCountry, which
        // reads the location already saved under location_resp.
        General.getLocation(this, (isSuccess, location) -> checkUserCountry());

        // The check only enqueues the account request and returns isSubValue straight away. On a
        // fresh create that field is still false, so the else branch hides the dialog and shows
        // the toast. If the response later reports a subscription, the callback itself opens
        // CreateProfileActivity.
        if (checkIfuserHasSubscription()) {
            startActivity(new Intent(this, CreateProfileActivity.class));
        } else {
            pd.hide();
            ToastUtils.showInfoMessageToast(this, "Subscription not created");
        }


        // Runs on a background executor; getBanksList only enqueues a call, and its result is
        // stored later under "banks".
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getBanksList();
            }
        });

        // Opens OnboardingActivity without finishing this screen, so Back returns here.
        logo.setOnClickListener(v -> {

            startActivity(new Intent(this, OnboardingActivity.class));

        });


        // Builds a request from the saved login email and sub_plan_id with the flag true. Only
        // when General.checkOnFlutter reports success does it open FlutterWebView for a result.
        payWithFlutterWave.setOnClickListener(v -> {
            int finalPaystackAmount = (int) mySharedPreferences.getSharedPreferencesInt("sub_plan_cost");

            // This local shadows the field of the same name for the rest of the lambda.
            MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
            String finalAmount = mySharedPreferences.getSharedPreferencesString("sub_plan_id");
            FlutterWaveReq flutterWaveReq = new FlutterWaveReq(mySharedPreferences.getSharedPreferencesString("login email"), mySharedPreferences.
                    getSharedPreferencesString("sub_plan_id"), true);

                Log.i("flutterW", "is " + mySharedPreferences.getSharedPreferencesString("sub_plan_id"));
                General.checkOnFlutter(this, flutterWaveReq, (isSuccess, checkOnFlutter) -> {
                    if (isSuccess) {
                        Intent intent = new Intent(this, FlutterWebView.class);
                        startActivityForResult(intent, Constant.FLUTTER_WAVE_ACTIVITY_REQUESTCODE);

                    } else {
                        ToastUtils.showSuccessMessageToast(this, "Could not get your email for payment");

                    }


                });



        });
        // Same flow as the listener above, but with the flag false and FlutterWebViewOther as the
        // target. Both screens return under the same request code, so onActivityResult handles
        // them identically.
        payWithFlutterWaveOther.setOnClickListener(v -> {
            int finalPaystackAmount = (int) mySharedPreferences.getSharedPreferencesInt("sub_plan_cost");

            MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
            String finalAmount = mySharedPreferences.getSharedPreferencesString("sub_plan_id");
            FlutterWaveReq flutterWaveReq = new FlutterWaveReq(mySharedPreferences.getSharedPreferencesString("login email"), mySharedPreferences.
                    getSharedPreferencesString("sub_plan_id"), false);
            Log.i("flutterW", "is " + mySharedPreferences.getSharedPreferencesString("sub_plan_id"));

            General.checkOnFlutter(this, flutterWaveReq, (isSuccess, checkOnFlutter) -> {
                if (isSuccess) {
                    Intent intent = new Intent(this, FlutterWebViewOther.class);
                    startActivityForResult(intent, Constant.FLUTTER_WAVE_ACTIVITY_REQUESTCODE);
                } else {
                    ToastUtils.showSuccessMessageToast(this, "Could not get your email for payment");

                }


            });

        });
        // Clears every stored preference, including location_resp and the plan values, then
        // finishAffinity closes this task's activities so Back cannot return to this screen.
        signInBtn.setOnClickListener(v ->{
            mySharedPreferences.clearSharedPreference();
            startActivity(new Intent(this, SigninActivity.class));
            finishAffinity();
        });


        // Chooses the card screen from userCountryShortName. Case-insensitive "us", "uk" or "ca"
        // opens BrainTreeMethod, and every other code, including "ng", opens
        // BrainTreeMethodNoPostalCode. For example, "CA" goes to BrainTreeMethod and "KE" to
        // BrainTreeMethodNoPostalCode.
        creditCard.setOnClickListener(v -> {
            if (checkIfuserHasSubscription()) {
                ToastUtils.showInfoMessageToast(getBaseContext(), "you have subscription already.");
            } else {

                if (userCountryShortName.equals("ng")) {
                    startActivity(new Intent(this, BrainTreeMethodNoPostalCode.class));
                } else if (userCountryShortName.equalsIgnoreCase("us")
                        || userCountryShortName.equalsIgnoreCase("uk")
                        || userCountryShortName.equalsIgnoreCase("ca")) {
                    startActivity(new Intent(this, BrainTreeMethod.class));
                } else {
                    startActivity(new Intent(this, BrainTreeMethodNoPostalCode.class));
                }

            }
        });


        // Runs no subscription check. It fetches a URL for the saved sub_plan_name and opens
        // DirectPay with it as the "url" extra; on failure the tap does nothing.
        paywithDirectPay.setOnClickListener(v->{
            General.getDirectPayURL(this, mySharedPreferences.getSharedPreferencesString("sub_plan_name"), (isSuccess, result) -> {
                if(isSuccess){
                    String urlForDirectPay = result.url;
                    Intent gotoDirecPayPage = new Intent(this, DirectPay.class).putExtra("url", urlForDirectPay);
                    startActivityForResult(gotoDirecPayPage, DIRECT_PAY_REQ_CODE);
                }
            });
        });

        // Parses the saved location JSON. Nigeria goes to payWithPaystack, and every other
        // country, in Africa or not, opens PaystackMethod.
        payWithPaystack.setOnClickListener(v -> {
            if (checkIfuserHasSubscription()) {
                ToastUtils.showInfoMessageToast(getBaseContext(), "you have subscription already.");
            } else {


                String locationResponse = mySharedPreferences.getSharedPreferencesString("location_resp");

                Gson gson = new GsonBuilder().create();
                LocationResponse locationResponse1 = gson.fromJson(locationResponse, LocationResponse.class);

                // The catch absorbs a missing location_resp or null name fields, so the tap only
                // logs and does nothing.
                try {
                    if (locationResponse1.continent_name.equalsIgnoreCase("Africa")) {
                        if (locationResponse1.country_name.equalsIgnoreCase("Nigeria")) {
                            payWithPaystack();

                        } else {
                            //go to paystack bank component
                            startActivity(new Intent(this, PaystackMethod.class));

                        }


                    } else {
                        startActivity(new Intent(this, PaystackMethod.class));
                    }

                } catch (Exception ce) {
                    Log.i("catchError", ce.toString());
                }


            }
        });

        // Records "braintree_paypal" as the payment method and continues to ConfirmOrderActivity.
        paywithPayPal.setOnClickListener(v -> {
            if (checkIfuserHasSubscription()) {
                ToastUtils.showInfoMessageToast(getBaseContext(), "you have subscription already.");
            } else {

                setPaymentMethodAndProceed("braintree_paypal");

            }
        });
        // Every branch below opens PaystackMethod. The parse only matters in that a missing or
        // malformed location makes the tap log and do nothing.
        paywithBankAuto.setOnClickListener(v -> {
            if (checkIfuserHasSubscription()) {
                ToastUtils.showInfoMessageToast(getBaseContext(), "you have subscription already.");
            } else {


                String locationResponse = mySharedPreferences.getSharedPreferencesString("location_resp");

                Gson gson = new GsonBuilder().create();
                LocationResponse locationResponse1 = gson.fromJson(locationResponse, LocationResponse.class);

                try {
                    if (locationResponse1.continent_name.equalsIgnoreCase("Africa")) {
                        if (locationResponse1.country_name.equalsIgnoreCase("Nigeria")) {
                            startActivity(new Intent(this, PaystackMethod.class));

                        } else {
                            //go to paystack bank component
                            startActivity(new Intent(this, PaystackMethod.class));

                        }


                    } else {
                        startActivity(new Intent(this, PaystackMethod.class));
                    }

                } catch (Exception ce) {
                    Log.i("catchError", ce.toString());
                }


            }
        });


        // Sends the user to SelectYourBankPopup when no subscription is reported.
        paywithBank.setOnClickListener(v -> {
            if (checkIfuserHasSubscription()) {
                ToastUtils.showInfoMessageToast(getBaseContext(), "you have subscription already.");
            } else {

                startActivity(new Intent(this, SelectYourBankPopup.class));
            }
        });
        // Opens the voucher screen with no subscription check.
        paywithVoucher.setOnClickListener(v -> {
            startActivity(new Intent(this, VoucherCodeActivity.class));
        });

        paywithMpasa.setOnClickListener(v -> {
            if (checkIfuserHasSubscription()) {
                ToastUtils.showInfoMessageToast(getBaseContext(), "you have subscription already.");
            } else {

                startActivity(new Intent(this, MpesaPayment.class));

            }
        });


        // Started for a result so that a RESULT_OK return under IPAY_REQUEST_CODE triggers
        // senIpayDetailsToServer.
        payWithIpay.setOnClickListener(v -> {
            if (checkIfuserHasSubscription()) {
                ToastUtils.showInfoMessageToast(getBaseContext(), "you have subscription already.");
            } else {
                startActivityForResult(new Intent(this, IpayWebView.class), IPAY_REQUEST_CODE);
            }
        });

    }

    /**
     * Stores the token under "braintree_token" only on success; on failure any earlier token stays
     * in place.
     */
    private void getBrainTreeToken() {


        General.brainTreeToken(this, (isSuccess, token) -> {
            if (isSuccess) {
                mySharedPreferences.setStringToSharedpreferences("braintree_token", token);
            }
        });

    }

    /**
     * Serialises the returned bank list to JSON with Gson and saves it under "banks". A failed
     * call stores nothing, so any earlier list remains.
     */
    private void getBanksList() {

        General.getIbakaBanks(this, (isSuccess, IbakaBanks1) -> {
            if (isSuccess) {
                Log.i("bankName", "" + IbakaBanks1.banks.size());
                Gson gson = new GsonBuilder().create();
                String bankJson = gson.toJson(IbakaBanks1.banks);
                mySharedPreferences.setStringToSharedpreferences("banks", bankJson);

            }
        });

    }

    /**
     * Records "paystack_payment" as the payment method before opening PaystackPayWithbank, so that
     * screen can read the choice.
     */
    private void payWithPaystack() {
        new MySharedPreferences(this).setStringToSharedpreferences("payment_method", "paystack_payment");
        startActivity(new Intent(this, PaystackPayWithbank.class));


    }


    /**
     * Saves the chosen method under "payment_method" before starting ConfirmOrderActivity, which
     * reads it from preferences.
     */
    private void setPaymentMethodAndProceed(String method) {

        new MySharedPreferences(this).setStringToSharedpreferences("payment_method", method);
        startActivity(new Intent(this, ConfirmOrderActivity.class));


    }

    /**
     * The request-code checks are separate ifs, not an else chain, so each result is tested
     * against every block below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_CODE) {


            // The drop-in result and error are read only into locals; nothing else here acts on
            // them.
            switch (resultCode) {
                case RESULT_OK:
                    DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                    break;
                case RESULT_CANCELED:
                    // the user canceled
                    break;
                default:
                    Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                    break;
            }
        }
        // Acts only on RESULT_OK. A true Constant.FLUTTER_WAVE_INTENT_KEY extra schedules a
        // recheck, while a false or missing extra shows an error toast.
        if (requestCode==Constant.FLUTTER_WAVE_ACTIVITY_REQUESTCODE &&resultCode== RESULT_OK){
            if(data.getBooleanExtra(Constant.FLUTTER_WAVE_INTENT_KEY, false)){
                // recheck the subscription after a short delay
                try {
                    showProgress();
                }catch (Exception e){}
             // The no-argument Handler uses the current thread's Looper, here the main thread, so
             // the recheck runs on the UI thread 5000 ms, or 5 seconds, later.
             new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkIfuserHasSubscriptionForFlutterWave();
                    }
                }, 5000);
            }else{
                ToastUtils.showErrorMessageToast(this, "Could not complete request");
            }
        }

        // Any other result code from the iPay screen is ignored.
        if (requestCode==IPAY_REQUEST_CODE&&resultCode==RESULT_OK){
            senIpayDetailsToServer();
        }
        // On RESULT_OK the confirmation is turned into JSON indented by 4 spaces before
        // ConfirmOrderActivity opens. A JSON error is swallowed, so nothing opens in that case.
        if (requestCode == PAYPAL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirmation != null) {
                    try {
                        String paymentDetails = confirmation.toJSONObject().toString(4);

                        startActivity(new Intent(this, ConfirmOrderActivity.class));


                    } catch (Exception e) {

                    }

                }

            } else if (resultCode == RESULT_CANCELED) {

                ToastUtils.showErrorMessageToast(getBaseContext(), "Canceled");


            }

        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            ToastUtils.showErrorMessageToast(getBaseContext(), "Invalid");

        }

        if (requestCode == DIRECT_PAY_REQ_CODE && resultCode == RESULT_OK) {
            Log.i("directPayLvl", "got to check sub");
            // The returned value is isSubValue as left by earlier responses, because the request
            // started here is answered only after this method returns.
            if (checkIfuserHasSubscription())  {
                //go to next step
                mySharedPreferences.setStringToSharedpreferences("payment_method","direct_pay");
                startActivity(new Intent(this, CreateProfileActivity.class));
            }else{
                ToastUtils.showInfoMessageToast(getBaseContext(),"subscription not created, contact support");
            }

        }
    }

    /**
     * Reads the static fields of IpayWebView together with the saved sub_plan_name. On success it
     * records "paystack_payment" as the method and opens CreateProfileActivity; a failure does
     * nothing.
     */
    public void senIpayDetailsToServer(){
        General.sendIpayToServer(this, IpayWebView.ipayphone, IpayWebView.ipayemail, mySharedPreferences.getSharedPreferencesString("sub_plan_name"), IpayWebView.ipayname, IpayWebView.ipayamount, IpayWebView.ipaydescription, IpayWebView.ipayinvoiceId, (isSuccess, ipayToServerResponse) -> {
            if(isSuccess){
                mySharedPreferences.setStringToSharedpreferences("payment_method","paystack_payment");
                startActivity(new Intent(this,CreateProfileActivity.class));
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings after the superclass teardown.
        unbinder.unbind();
    }


    /**
     * Sets visibility in two passes: first from the continent and country in location_resp, then
     * from userCountryShortName. The switch runs last, so it overrides the first pass. For
     * example, a Nigerian user gets payWithFlutterWave hidden in the first pass and shown again by
     * case "NG", so both Flutter rows appear.
     */
    private void checkUserCountry() {
        String locationResponse = mySharedPreferences.getSharedPreferencesString("location_resp");

        Gson gson = new GsonBuilder().create();
        LocationResponse locationResponse1 = gson.fromJson(locationResponse, LocationResponse.class);
        try {
            if (locationResponse1.continent_name.equalsIgnoreCase("Africa")) {
                Log.i("countrynow", userCountryShortName);
                creditCard.setVisibility(View.GONE);
                masterCard.setVisibility(View.GONE);
                flutterWaveTitle.setText("Pay with Card");
                amexCard.setVisibility(View.GONE);


                // For African countries other than Nigeria, the later switch can still override
                // this. "KE" keeps the bank-auto row visible, while "GH" hides it and both Flutter
                // rows.
                if (!locationResponse1.country_name.equalsIgnoreCase("Nigeria")) {
                    //go to paystack bank component

                    paywithBankAuto.setVisibility(View.VISIBLE);
                    flutterWaveTitleOther.setText("Pay with mobile Money(Flutter Wave)");
                    paywithDirectPay.setVisibility(View.VISIBLE);

                } else {
                    creditCard.setVisibility(View.GONE);
                    paywithPayPal.setVisibility(View.GONE);
                    paywithQuickTeller.setVisibility(View.GONE);
                    payWithPaystack.setVisibility(View.GONE);
                    paywithDirectPay.setVisibility(View.VISIBLE);
                    paywithVoucher.setVisibility(View.GONE);
                    payWithIpay.setVisibility(View.GONE);
                    paywithBankAuto.setVisibility(View.GONE);
                    paywithMpasa.setVisibility(View.GONE);
                    payWithFlutterWave.setVisibility(View.GONE);
                    payWithFlutterWaveOther.setVisibility(View.VISIBLE);
                    paywithDirectPay.setVisibility(View.GONE);

                }


            } else {
                // Outside Africa the card row shows and the direct-pay and bank-auto rows are
                // hidden before the switch below runs.
                flutterWaveTitle.setText("Credit Card (Flutter Wave)");
                info.setText("get 20% off initial subscription");
                info.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                creditCard.setVisibility(View.VISIBLE);
                paywithDirectPay.setVisibility(View.GONE);
                paywithBankAuto.setVisibility(View.GONE);
            }

        } catch (Exception ce) {
            Log.i("catchError", ce.toString());
        }


        // Upper-casing makes the match case-insensitive. Codes other than NG, KE and GH, for
        // example "US", take the default branch.
        switch (userCountryShortName.toUpperCase()) {
            case "NG":
                paywithMpasa.setVisibility(View.GONE);
                paywithQuickTeller.setVisibility(View.GONE);
                paywithPayPal.setVisibility(View.GONE);
                paywithVoucher.setVisibility(View.GONE);
                payWithIpay.setVisibility(View.GONE);
                paywithBankAuto.setVisibility(View.GONE);
                payWithFlutterWave.setVisibility(View.VISIBLE);

                break;
            case "KE":
                creditCard.setVisibility(View.GONE);
                paywithPayPal.setVisibility(View.GONE);
                paywithQuickTeller.setVisibility(View.GONE);
                payWithPaystack.setVisibility(View.GONE);
                paywithBank.setVisibility(View.VISIBLE);
                paywithVoucher.setVisibility(View.GONE);
                payWithIpay.setVisibility(View.GONE);

                paywithBankAuto.setVisibility(View.VISIBLE);
                paywithMpasa.setVisibility(View.GONE);
                break;
            case "GH":
                creditCard.setVisibility(View.GONE);
                paywithPayPal.setVisibility(View.GONE);
                paywithQuickTeller.setVisibility(View.GONE);
                paywithBank.setVisibility(View.VISIBLE);
                payWithPaystack.setVisibility(View.GONE);
                paywithDirectPay.setVisibility(View.VISIBLE);

                paywithVoucher.setVisibility(View.GONE);
                payWithIpay.setVisibility(View.GONE);

                paywithBankAuto.setVisibility(View.GONE);
                paywithMpasa.setVisibility(View.GONE);
                payWithFlutterWave.setVisibility(View.GONE);
                payWithFlutterWaveOther.setVisibility(View.GONE);


                break;
            default:
                paywithMpasa.setVisibility(View.GONE);
                paywithQuickTeller.setVisibility(View.GONE);
                paywithVoucher.setVisibility(View.GONE);
                paywithBank.setVisibility(View.VISIBLE);
                payWithPaystack.setVisibility(View.GONE);
                paywithPayPal.setVisibility(View.GONE);
                payWithIpay.setVisibility(View.GONE);

                paywithBankAuto.setVisibility(View.GONE);
                break;
        }


    }



    /**
     * Enqueues an account request and returns isSubValue as it stands at call time, before this
     * request is answered. The callback writes Constant.PAYSTACK_EMAIL and, when both isSubscribed
     * and regStageTwo are true, sets the field and opens CreateProfileActivity. A non-200 answer
     * leaves the field unchanged. Each call makes a new request, so repeated calls can open
     * CreateProfileActivity more than once.
     */
    private boolean checkIfuserHasSubscription(){
        // testAuthToken, like userCountryShortName, showProgress and hideProgress, comes from
        // BaseActivity.
        Call<UserDetails> getAccount = RetrofitService.initializer().getUserDetails(testAuthToken);
        try {
            // Any exception from showing progress is ignored, so the request is still enqueued.
            showProgress();
        }catch (Exception e){

        }

        getAccount.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                try {
                    pd.hide();
                    hideProgress();
                }catch (Exception e){

                }
                // Requires exactly 200, so other 2xx codes such as 204 are treated like a failed
                // response and change nothing.
                if (response.isSuccessful() && response.code() == 200) {

                    Log.i("accountResp","is"+response.body().toString());
                    // Stored in a static field of Constant, where other screens can read it.
                    Constant.PAYSTACK_EMAIL = response.body().user.email;

                    Log.i("userDPay","is "+response.body().user.regStageThree+" and "+response.body().user.isSubscribed);
                    if(response.body().user.isSubscribed && response.body().user.regStageTwo) {
                        isSubValue = true;

                        startActivity(new Intent(PaymentMethodActivity.this, CreateProfileActivity.class));

                        Log.i("userSubIs1","is"+isSubValue);
                    }

                }

            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                try {
                    pd.hide();
                    hideProgress();
                }catch (Exception e){

                }
                isSubValue= false;
            }
        });
        Log.i("userSubIs","is"+isSubValue);

        return isSubValue;
    }
    /**
     * Enqueues a request and returns isSubValue at call time; the caller's outcome is handled
     * inside the callback. Unlike the check above, either flag alone is enough here. For example,
     * isSubscribed false with regStageTwo true still shows "Payment received".
     */
    private boolean checkIfuserHasSubscriptionForFlutterWave(){
        Call<UserDetails> getAccount = RetrofitService.initializer().getUserDetails(testAuthToken);
        try {
            showProgress();
        }catch (Exception e){

        }
        getAccount.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                try {
                    pd.hide();
                    hideProgress();
                }catch (Exception e){

                }
                if (response.isSuccessful() && response.code() == 200) {

                    Log.i("accountResp","is"+response.body().toString());
                    Constant.PAYSTACK_EMAIL = response.body().user.email;

                    Log.i("userDPay","is "+response.body().user.regStageThree+" and "+response.body().user.isSubscribed);
                    // Both branches open CreateProfileActivity and differ only in the toast. This
                    // method never sets isSubValue to true.
                    if(response.body().user.isSubscribed || response.body().user.regStageTwo) {

                        startActivity(new Intent(PaymentMethodActivity.this, CreateProfileActivity.class));
                        ToastUtils.showSuccessMessageToast(PaymentMethodActivity.this,"Payment received");
                    }
                    else{
                        startActivity(new Intent(PaymentMethodActivity.this, CreateProfileActivity.class));

                        ToastUtils.showErrorMessageToast(PaymentMethodActivity.this,"Failed to create subscription");
                    }

                }

            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                try {
                    pd.hide();
                    hideProgress();
                }catch (Exception e){

                }        ToastUtils.showErrorMessageToast(PaymentMethodActivity.this,"Failed to create subscription");

                isSubValue = false;
            }
        });
        return isSubValue;
    }


}
