/*
 * Collects a card number, expiry and CVV, either to pay for a subscription plan or to update a
 * stored payment method, and hands them to Braintree for tokenization; a PayPal billing agreement
 * is the other route. The intent extra type sets up the screen and picks which branches of the
 * proceed button run, while the two send methods pick their endpoint from the type stored in
 * shared preferences. When a nonce is delivered to onPaymentMethodNonceCreated, card nonces go to
 * sendNonceToServer and all others to sendNonceToServerPayPal. Both post it with testAuthToken and
 * then close the screen or open ConfirmOrderActivity.
 */
package com.solrivan.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.BraintreeRequest;
import com.solrivan.mobile.Apiresponses.LocationResponse;
import com.solrivan.mobile.Apiresponses.Paystackauthresponse;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.Popups;
import com.solrivan.mobile.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as a Braintree listener in callPayPal, so PayPal nonces come back here. It inherits
 * paymentMethod, postalCode, testAuthToken, braintreeFragment and the progress helpers from
 * BaseBrainTreePayment.
 */
public class BrainTreeMethodNoPostalCode extends BaseBrainTreePayment implements PaymentMethodNonceCreatedListener ,BraintreeErrorListener , BraintreeCancelListener {

    private Unbinder unbinder;
    @BindView(R.id.plan_amount)
    TextView planAmount;
    @BindView(R.id.plan_name)
    TextView planName;
    @BindView(R.id.proceed)
    Button subscribeBtn;
    @BindView(R.id.card_number)
    EditText cardnumber;
    @BindView(R.id.exp_date)
    EditText exp;
    @BindView(R.id.cvvnopost)
    EditText cvv;
    /**
     * Blocking spinner shared by the user-details fetch and the PayPal send path. It is made
     * non-cancelable so the user cannot dismiss it while a request is running.
     */
    private ProgressDialog dialog;
    @BindView(R.id.amount_vh)
    LinearLayout amountVH;
    @BindView(R.id.terms)
    CheckBox terms;
    @BindView(R.id.pay_pal)
    LinearLayout paypal;
    MySharedPreferences mySharedPreferences ;
    @BindView(R.id.cvv_info)
    ImageButton cvvInfo;
    int keyDel ;
    String pendingValue;
    /**
     * Filled only by a successful user-details response, and stays null until then.
     */
    UserDetails userDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brain_tree_method_no_postal_code);
        paymentMethod = "braintree_payment";

        // Defaults to 0 when the extra is absent. Value 0 shows the plan, 3 hides the amount and
        // PayPal, and any other value only hides the amount.
        int type = getIntent().getIntExtra("type", 0);
        unbinder = ButterKnife.bind(this);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Must come after the dialog is built, because this call shows the dialog right away.
        checkIfuserHasSubscription();

        Log.i("typeIs", "s " + type);

        mySharedPreferences = new MySharedPreferences(this) ;

        if (type == 0){
            Log.i("typeIs","create") ;
            planAmount.setText("\u20a6" + mySharedPreferences.getSharedPreferencesInt("sub_plan_cost"));
            planName.setText(mySharedPreferences.getSharedPreferencesString("plan_cate"));
        }  else if (type == 3){
            Log.i("typeIs","update outside app") ;

            amountVH.setVisibility(View.GONE);
            planAmount.setText("");
            planName.setText("");
            paypal.setVisibility(View.GONE);
        } else {
            Log.i("typeIs","update") ;

            amountVH.setVisibility(View.GONE);
            planAmount.setText("");
            planName.setText("");
        }

        paypal.setOnClickListener(view -> callPayPal());

        editTextXhangeListeners();

      subscribeBtn.setOnClickListener(view -> {

          if (!terms.isChecked()){
              ToastUtils.showErrorMessageToast(this, "you need to agree to our terms and conditions");
              return;
          }

          String num = cardnumber.getText().toString() ;
          // Deletes every word character that has at least four more word characters directly
          // after it. So "4111111111111234" becomes "1234", while "4111 1111 1111 1234" is kept
          // whole, because the spaces stop each run at four.
          String cardNumber = num.replaceAll("\\w(?=\\w{4})", "");
          MySharedPreferences mySharedPreferences2 = new MySharedPreferences(this) ;
          mySharedPreferences2.setStringToSharedpreferences("lastFourNew", "**** " + cardNumber);



         String cardnumberr = cardnumber.getText().toString() ;
         String expp = exp.getText().toString() ;
         String cvvv = cvv.getText().toString() ;


          // Passing true only checks that no field is empty, and shows a toast if one is. No
          // tokenization happens at this step.
          boolean canProceed = validateAndProceed(this, cardnumberr, expp, cvvv, true);

          if (canProceed) {

              MySharedPreferences mySharedPreferences4 = new MySharedPreferences(this) ;

              mySharedPreferences4.setStringToSharedpreferences("payment_method", "braintree_payment");
              Map nonceToSend = new HashMap();
              nonceToSend.put("card_number", cardnumberr);
              nonceToSend.put("exp_date", expp);
              nonceToSend.put("cvv", cvvv);

              // Saves the three raw field values as one JSON object under braintree_key_value. The
              // type 1 branch reads it back.
              mySharedPreferences4.setStringToSharedpreferences("braintree_key_value", (new JSONObject(nonceToSend)).toString());

              // Case 1 re-reads the saved JSON, and getString throws if a key is missing. Any
              // exception thrown in this block, including one from parsing location_resp, is
              // swallowed and skips the makePayment call.
              if (type == 1){
                  Log.i("isOne", "isCase One") ;
                  try {
                      String braintreekeyval = mySharedPreferences4.getSharedPreferencesString("braintree_key_value");
                      JSONObject braintreeKeyValue = new JSONObject(braintreekeyval);
                      braintreeKeyValue.getString("card_number");
                      braintreeKeyValue.getString("exp_date");
                      braintreeKeyValue.getString("cvv");

                      LocationResponse response = new GsonBuilder().create().fromJson( (new MySharedPreferences(this)).getSharedPreferencesString("location_resp"), LocationResponse.class ) ;
                      Log.i("locresp", (new MySharedPreferences(this)).getSharedPreferencesString("location_resp"));

                      canProceed = validateAndProceed(this, cardnumberr, expp, cvvv, false);
                  } catch (Exception e){}
              }


              // Only types 0, 1 and 3 reach a validateAndProceed call with false, which is the
              // call that tokenizes the card. Other types stop after the fields are saved.
              if (type == 3){
                  Log.i("isThree", "isCase three") ;
                  String nonce = mySharedPreferences2.getSharedPreferencesString("nonce");
                  canProceed = validateAndProceed(this, cardnumberr, expp, cvvv, false);

              } else if ( (type == 0) ) {
                  Log.i("isZero", "isCase Zero") ;

                  canProceed = validateAndProceed(this, cardnumberr, expp, cvvv, false);
              }

          }

        });
        // The popup is built once here and only shown when the info button is tapped.
        Popups popups = new Popups() ;
        popups.createCVVInfoPopUp(this);
        cvvInfo.setOnClickListener(v -> {
            popups.showCVVInfoPopUp();
        });
    }


    private void checkIfuserHasSubscription() {
        // Fetches the user's details with the base-class token. On success, the email is copied
        // into the static Constant.PAYSTACK_EMAIL and the emailnew preference.
        Call<UserDetails> call = RetrofitService.initializer().getUserDetails(testAuthToken);
        // show and dismiss are wrapped because they can throw IllegalStateException if the window
        // state no longer allows them.
        try {
            dialog.setMessage("please wait...");
            dialog.show();
        } catch (IllegalStateException e) {
        }
        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                Log.i("emailnew", "is " + response.code() + " and " + response.code());
                Log.i("respString", new GsonBuilder().create().toJson(response.body()));
                try {
                    dialog.dismiss();
                }catch (IllegalStateException e){}
                // A non-200 response or a failed network call both show an error toast and leave
                // userDetails untouched.
                if (response.isSuccessful() && (response.code() == 200)) {
                    userDetails = response.body();
                    String s = new GsonBuilder().create().toJson(response.body());
                    Constant.PAYSTACK_EMAIL = response.body().user.email;
                    (new MySharedPreferences(getApplicationContext())).setStringToSharedpreferences("emailnew", response.body().user.email);
                    Log.i("emailnew", response.body().user.email);
                } else {
                    ToastUtils.showErrorMessageToast(BrainTreeMethodNoPostalCode.this, "could not get your details");
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                try{dialog.dismiss();}catch (IllegalStateException e){}
                ToastUtils.showErrorMessageToast(getApplicationContext(), "couldn't get your details");
                Log.i("emailnew", t.toString());

            }
        });
    }
    /**
     * Creates its own BraintreeFragment and registers this activity for nonce, error and cancel
     * callbacks. Then it starts a PayPal billing agreement. If any exception is thrown while
     * starting, including by newInstance, the user sees a toast asking them to use a card instead.
     */
    private void callPayPal(){
        try{
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, "YOUR_BRAINTREE_TOKENIZATION_KEY");
            mBraintreeFragment.addListener(this);
            PayPal.requestBillingAgreement(mBraintreeFragment, new PayPalRequest().localeCode("US").billingAgreementDescription("android paypal"));
        } catch (Exception e){
            ToastUtils.showErrorMessageToast(this, "could not initiate paypal, please use your card") ;
        }

    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // A CardNonce means the card flow; any other nonce type goes down the PayPal path.
        String nonce = paymentMethodNonce.getNonce();
        try {
            dialog.show();
        } catch (Exception e){}
        if (paymentMethodNonce instanceof CardNonce) sendNonceToServer(nonce);
        else sendNonceToServerPayPal(nonce);
    }

    /**
     * Marks the method as braintree_paypal and sets the stored label to "**** Paypal". Then it
     * posts the nonce to the endpoint chosen by the stored type: 3 goes to updatePaypal, 1 to
     * updateCard, and anything else to subWithBraintree.
     */
    private void sendNonceToServerPayPal(String nonce) {
        Log.i("nonceIs", nonce) ;
        MySharedPreferences mySharedPreferences2 = new MySharedPreferences(this) ;
        mySharedPreferences2.setStringToSharedpreferences("payment_method", "braintree_paypal");


        BraintreeRequest braintreeRequest = new BraintreeRequest() ;

        String braintreePaypal = "**** ".concat("Paypal");
        MySharedPreferences mySharedPreferences = new MySharedPreferences(BrainTreeMethodNoPostalCode.this);
        mySharedPreferences.setStringToSharedpreferences("lastFourNew", braintreePaypal);


        // Reads the type from preferences, not from the intent extra read in onCreate, so the two
        // values can differ.
        int type = this.mySharedPreferences.getSharedPreferencesInt("type");
        ApiInterface apiInterface = RetrofitService.initializer() ;

        Call<String> call ;

        // The request object is filled in after the Call is built but before enqueue. Retrofit
        // converts the body when the call is enqueued, so these values are the ones sent.
        if (type == 3) {
            call = apiInterface.updatePaypal(testAuthToken, braintreeRequest);
            braintreeRequest.nonceFromTheClient = nonce ;
            braintreeRequest.plan = "" ;
            braintreeRequest.description = "" ;
            braintreeRequest.postalCode = postalCode ;

            Log.i("brainT","is "+braintreeRequest.plan );
        } else if (type == 1){
            call = apiInterface.updateCard(testAuthToken, braintreeRequest);
            braintreeRequest.nonceFromTheClient = nonce ;
            braintreeRequest.plan = "" ;
            braintreeRequest.description = "" ;
            braintreeRequest.postalCode = postalCode ;
            Log.i("brainT","is "+braintreeRequest.plan );

        } else{
            call = apiInterface.subWithBraintree(testAuthToken, braintreeRequest);
            braintreeRequest.nonceFromTheClient = nonce ;
            braintreeRequest.plan = mySharedPreferences2.getSharedPreferencesString("sub_plan_id") ;
            braintreeRequest.description = mySharedPreferences2.getSharedPreferencesString("plan_description") ;
            braintreeRequest.postalCode = postalCode ;
        }

        // These run after every branch, so plan and description always end up with the stored plan
        // values, overwriting the empty strings set for types 1 and 3.
        braintreeRequest.nonceFromTheClient = nonce ;
        braintreeRequest.plan = mySharedPreferences2.getSharedPreferencesString("sub_plan_id") ;
        braintreeRequest.description = mySharedPreferences2.getSharedPreferencesString("plan_description") ;



        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i("paypalResp", "is " + response.code());
                try {
                    Log.i("paypalResp", "is " + response.body());
                } catch (Exception e){
                    Log.i("paypalResp", "is " + response.errorBody().toString() );
                }

                try{dialog.dismiss();}catch (Exception e){}
                if ((response.code() == 200) && response.isSuccessful()){
                    ToastUtils.showSuccessMessageToast(BrainTreeMethodNoPostalCode.this, "updated successfully");
                } else {
                    ToastUtils.showErrorMessageToast(BrainTreeMethodNoPostalCode.this, "could not update paypal");
                }


                // The screen moves on whether or not the request succeeded: types 3 and 1 close
                // it, and others open ConfirmOrderActivity. A network failure only shows a toast.
                if (type == 3){
                    finish() ;
                } else if (type == 1) {
                    finish();
                }  else {
                    startActivity(new Intent(BrainTreeMethodNoPostalCode.this, ConfirmOrderActivity.class)) ;
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            try{dialog.dismiss();}catch(Exception e){}
                ToastUtils.showErrorMessageToast(BrainTreeMethodNoPostalCode.this, "could not change pay pal");
            }
        });
    }

    /**
     * This is the card counterpart of the PayPal send. The stored type picks updateCard for 1,
     * updatePaypal for 3 and subWithBraintree otherwise. All fields, including postalCode, are set
     * before enqueue.
     */
    private void sendNonceToServer(String nonce) {
        Log.i("nonceIs", nonce) ;

        try{showProgress();}catch (Exception e){}
        MySharedPreferences mySharedPreferences2 = new MySharedPreferences(this) ;
        mySharedPreferences2.setStringToSharedpreferences("payment_method", paymentMethod);
        BraintreeRequest braintreeRequest = new BraintreeRequest() ;
        ApiInterface apiInterface = RetrofitService.initializer() ;
        Call<String> call ;
        int type = mySharedPreferences.getSharedPreferencesInt("type");
        if (type == 1){
            call = apiInterface.updateCard(testAuthToken, braintreeRequest);
        } else if (type == 3){
            call = apiInterface.updatePaypal(testAuthToken, braintreeRequest);
        } else {
            call = apiInterface.subWithBraintree(testAuthToken, braintreeRequest);
        }

        braintreeRequest.nonceFromTheClient = nonce ;
        braintreeRequest.plan = mySharedPreferences2.getSharedPreferencesString("sub_plan_id") ;
        braintreeRequest.description = mySharedPreferences2.getSharedPreferencesString("plan_description") ;
        braintreeRequest.postalCode = postalCode ;


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try{hideProgress();}catch (Exception e){}

                Log.i("brainResp", ""+ response.code() ) ;
                String s = new GsonBuilder().create().toJson(response.body()) ;
                // Only a type 1 success shows the toast and calls finish(). ConfirmOrderActivity
                // is started on every response and on failure, even right after that finish().
                if ((response.code() == 200 ) && response.isSuccessful() && (type == 1)){
                    ToastUtils.showSuccessMessageToast(BrainTreeMethodNoPostalCode.this, "updated successfully");
                    finish() ;
                }
                startActivity(new Intent(getBaseContext(), ConfirmOrderActivity.class)) ;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgress();
                Log.i("brainResp", t.getMessage()) ;
                startActivity(new Intent(getBaseContext(), ConfirmOrderActivity.class)) ;

            }
        });
    }



    /**
     * Returns true when all three fields are non-empty. When noProceed is false, it also calls
     * makePayment with the spaces removed from the card number. If any field is empty, it shows a
     * toast and returns false without tokenizing.
     */
    public static boolean validateAndProceed(BaseBrainTreePayment baseBrainTreePayment, String cardnumber, String exp, String cvv, boolean noProceed) {
        if ((!cardnumber.isEmpty() && !exp.isEmpty() && !cvv.isEmpty())) {
             if (!noProceed){
                 makePayment(baseBrainTreePayment, cardnumber.replace(" ", ""), exp, cvv  ) ;
             }

            return true;
        } else {
            ToastUtils.showErrorMessageToast(baseBrainTreePayment, "Plese fill all fields!");
            return false;
        }

    }

    public static void makePayment(BaseBrainTreePayment baseBrainTreePayment, String cardnumber, String exp, String cvv ) {
        // Needs at least four characters, otherwise substring throws. For example,
        // "4111111111111234" stores "1234".
        String lastFour = cardnumber.substring(cardnumber.length() - 4);
        MySharedPreferences mySharedPreferences = new MySharedPreferences(baseBrainTreePayment);
        mySharedPreferences.setStringToSharedpreferences("last_four_of_card", lastFour);

        Log.i("cardLastFour", mySharedPreferences.getSharedPreferencesString("last_four_of_card")) ;
        // postalCode is read from the base class, because this method is static. The expiry is
        // passed as typed, for example "07/25".
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardnumber)
                .expirationDate(exp)
                .cvv(cvv)
                .postalCode(postalCode);

        // Tokenization runs asynchronously on the base class's braintreeFragment, so this method
        // returns before any nonce exists.
        baseBrainTreePayment.brainTreeTransactionInitiated();
        Card.tokenize(baseBrainTreePayment.braintreeFragment, cardBuilder);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views. A second unbind on the same binder throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Only the expiry field gets a watcher. It formats month input while the user types.
     */
    private void editTextXhangeListeners() {
        exp.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String input = s.toString();
                // If the text parses as MM/yy, it is left alone. Otherwise a single or double
                // digit month is padded and/or given a trailing slash. The setText calls re-enter
                // this watcher with the new text.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                Calendar cal = Calendar.getInstance();
                // try to get a date
                try {
                    cal.setTime(sdf.parse(input));
                    return; // return if we reach this point (we have a valid date)
                } catch (ParseException e) { }
                // if we arrive here, we know that we don't have a valid date
                if (s.length() == 2) {
                    // add '/' if it was deleted by user
                    int currentMonth = Integer.parseInt(input);
                    // For example, "12" becomes "12/", while "13" is left unchanged.
                    // Integer.parseInt expects digits only.
                    if (currentMonth <= 12){
                        exp.setText(exp.getText().toString() + "/");
                        exp.setSelection(exp.getText().toString().length());
                    }

                } else {
                    // add leading '0' if user enters month with single digit (eg. 7 -> 07)
                    if (s.length() == 1) {
                        int currentMonth = Integer.parseInt(input);
                        // For example, "7" becomes "07/", while "1" waits because it could start
                        // 10 to 12. The re-entry with "07/" does not parse, and at length 3 it
                        // changes nothing.
                        if (currentMonth > 1){
                            exp.setText("0" + exp.getText().toString() + "/");
                            exp.setSelection(exp.getText().toString().length());
                        }
                    }
                }
                exp.getText().toString();
            }});
    }

    /**
     * Requests a Paystack authorization for the given email from a separate Retrofit service. It
     * only reports success or failure with a toast, and a network failure is ignored.
     */
    private void getPaystackAuth(String email){
        Call<Paystackauthresponse> call = RetrofitService.initializerforpaystack().getPaystackAuth(email) ;
        call.enqueue(new Callback<Paystackauthresponse>() {
            @Override
            public void onResponse(Call<Paystackauthresponse> call, Response<Paystackauthresponse> response) {
                if ((response.isSuccessful()) && (response.code() == 200)){
                    ToastUtils.showSuccessMessageToast(getBaseContext(), "got the auth");
                } else {
                    ToastUtils.showErrorMessageToast(getBaseContext(), "failed");
                }
            }

            @Override
            public void onFailure(Call<Paystackauthresponse> call, Throwable t) {

            }
        });
    }
}
