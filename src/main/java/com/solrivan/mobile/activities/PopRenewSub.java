/*
 * Activity that asks the user to renew a subscription, or to change the card or PayPal account it
 * is billed to. onCreate starts fetchUserAccountDetails, whose response fills userDetails and
 * relabels the cancel button; both click handlers read that shared field, so neither acts on the
 * account until the fetch has succeeded. Renew either sends the user to plan selection or posts a
 * RenewReq holding the selected plan. callPayPal opens a PayPal billing agreement through a
 * Braintree fragment; the nonce comes back to onPaymentMethodNonceCreated, which shows the
 * progress dialog and hands it to sendNonceToServer.
 */
package com.solrivan.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.BraintreeRequest;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the Braintree listener, so the nonce, error and cancel callbacks from the
 * PayPal flow all arrive in this activity.
 */
public class PopRenewSub extends BaseActivity implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {

    /**
     * Progress dialog for the PayPal nonce upload; only the upload callbacks dismiss it.
     */
    ProgressDialog dialog;
    @BindView(R.id.cancel_btn)
    AppCompatButton cancel;
    /**
     * Null until a successful account fetch, and replaced on each later successful fetch.
     */
    UserDetails userDetails;
    @BindView(R.id.renew_btn)
    AppCompatButton renewBtn;

    private Unbinder unbinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_renew_sub);
        unbinder = ButterKnife.bind(this);
        dialog = new ProgressDialog(this);
        // With both flags off, neither back nor an outside tap can close the dialog while the
        // upload runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The account fetch is async, so userDetails stays null until it returns; until then cancel
        // just closes the screen and renew does nothing.
        fetchUserAccountDetails();
        renewBtn.setOnClickListener(v->renewPlan());
        cancel.setOnClickListener(v -> {
            // Opens the card screen only for a Braintree card subscriber, meaning braintreeId is
            // not the literal text "null" and the method is "braintree-card". The type 1 is stored
            // in preferences and also passed as an extra. In every other case, including an
            // unfinished fetch, the screen just closes.
            if (userDetails != null && !userDetails.user.braintreeId.equalsIgnoreCase("null") && userDetails.user.currentSubscriptionMethod.equalsIgnoreCase("braintree-card")) {
                new MySharedPreferences(PopRenewSub.this).setIntToSharedpreferences("type", 1);
                startActivity(new Intent(PopRenewSub.this, BrainTreeMethodNoPostalCode.class).putExtra("type", 1)
                );
            } else {
                finish();
            }
        });
    }

    private void callPayPal() {
        try {


            // newInstance can throw for a bad key or activity state; the catch below turns any
            // exception from this block into an error toast.
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, "<BRAINTREE_TOKENIZATION_KEY>");

            // Without this listener the fragment would have nowhere to deliver the nonce, error or
            // cancel result.
            mBraintreeFragment.addListener(PopRenewSub.this);

            PayPalRequest request = new PayPalRequest()
                    .localeCode("US")
                    .billingAgreementDescription(
                            "android paypal"


                    );
            // Returns at once; the result arrives later through onPaymentMethodNonceCreated,
            // onError or onCancel.
            PayPal.requestBillingAgreement(mBraintreeFragment, request);
        } catch (Exception e) {
            ToastUtils.showErrorMessageToast(this, "could not initiate paypal, please use your card");
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        String nonce = paymentMethodNonce.getNonce();
        // An exception from showing the dialog is swallowed so the nonce is still sent.
        try {
            dialog.setMessage("please wait...");
            dialog.show();
        } catch (Exception ex) {

        }
        sendNonceToServer(nonce);
    }

    private void sendNonceToServer(String s) {
        Log.i("nonceIs", s);
        MySharedPreferences preferences = new MySharedPreferences(PopRenewSub.this);
        // The method marker and the "**** Paypal" label are written before the request goes out,
        // so they stay even if the server rejects it.
        preferences.setStringToSharedpreferences("payment_method", "braintree_paypal");

        BraintreeRequest request = new BraintreeRequest();
        preferences.setStringToSharedpreferences("lastFourNew", "**** Paypal");
        int pos = mySharedPreferences.getSharedPreferencesInt("type");
        Call<String> call;
        // The body object is filled in after the call is built; Retrofit converts it when the call
        // is enqueued below, so those fields are what the request carries.
        call = RetrofitService.initializer().updatePaypal(testAuthToken, request);
        request.nonceFromTheClient = s;
        // These empty values are overwritten below, so the log at the next step always shows an
        // empty plan.
        request.plan = "";
        request.description = "";
        // postalCode is read from a field this class does not declare.
        request.postalCode = postalCode;

        Log.i("brainT", "is " + request.plan);

        request.nonceFromTheClient = s;
        // The final plan and description come from the preferences keys "sub_plan_id" and
        // "plan_description"; a missing key gives whatever the preferences helper returns.
        request.plan = preferences.getSharedPreferencesString("sub_plan_id");
        request.description = preferences.getSharedPreferencesString("plan_description");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i("paypalResp", "is " + response.code());
                // If reading or logging the body throws, the error body's toString is logged
                // instead.
                try {
                    Log.i("paypalResp", "is " + response.body());

                } catch (Exception ex) {
                    Log.i("paypalResp", "is " + response.errorBody().toString());
                }
                try {
                    dialog.dismiss();
                } catch (Exception ex) {

                }
                // Only an exact 200 counts as success; a 201 passes isSuccessful but still shows
                // the error toast.
                if (response.code() == 200 && response.isSuccessful()) {

                    ToastUtils.showSuccessMessageToast(PopRenewSub.this, "Paypal updated successfully");
                } else {
                    ToastUtils.showErrorMessageToast(PopRenewSub.this, "Couldn't change paypal");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {

                }
                ToastUtils.showErrorMessageToast(PopRenewSub.this, "Couldn't change paypal");
            }
        });
    }


    /**
     * Braintree errors end here with no message; the dialog has not been shown yet at this stage,
     * so nothing needs dismissing.
     */
    @Override
    public void onError(Exception error) {
        // An error occurred.
    }

    /**
     * A cancelled PayPal flow produces no nonce, so the dialog was never shown and nothing is
     * undone.
     */
    @Override
    public void onCancel(int requestCode) {
    }


    /**
     * Renews with the user's stored plan, or sends the user to choose a plan when an in-place
     * renewal does not apply.
     */
    private void renewPlan() {
        if (userDetails == null) {
            return;
        }
        // Plan selection is opened, with type 0 stored, when there is no Braintree id, when the
        // method is not "braintree-card", or when the user is neither subscribed nor on recurring
        // payment. Example: isSubscribed false and recurrent_payment true skips this branch and
        // renews.
        if (userDetails.user.braintreeId.equalsIgnoreCase("null") || !userDetails.user.currentSubscriptionMethod.equalsIgnoreCase("braintree-card") || (!userDetails.user.isSubscribed && !userDetails.user.recurrent_payment)) {
            new MySharedPreferences(PopRenewSub.this).setIntToSharedpreferences("type", 0);
            startActivity(new Intent(PopRenewSub.this, SelectPreferredPlanActivityNew.class));
            return;
        }
        new MySharedPreferences(PopRenewSub.this);
        String plan = userDetails.user.selectedPlan;
        RenewReq req = new RenewReq();
        req.plan =plan;

        Log.i("planIs", plan);
        // Sends the plan in a RenewReq body with the token inherited from the base activity.
        Call<String> sign = RetrofitService.initializer().renewSub(testAuthToken, req);


        showProgress();
        sign.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    // The refetch is queued before this activity finishes; finishAffinity then
                    // closes this activity and those below it in the task, so back from
                    // MainActivity does not return here.
                    fetchUserAccountDetails();
                    ToastUtils.showSuccessMessageToast(PopRenewSub.this, "Subscription Renewed Successfully");
                    startActivity(new Intent(PopRenewSub.this, MainActivity.class));
                    finishAffinity();
                } else {
                    Log.i("renewCode", " is " + response.code());
                    ToastUtils.showErrorMessageToast(PopRenewSub.this, "Unable to renew your subscription");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only hides the progress and shows no message.
                hideProgress();

            }
        });
    }


    /**
     * Shows progress, then GETs the account. On success it stores the body in userDetails and sets
     * the cancel label: "Cancel" for non-card-Braintree users, otherwise "Change Paypal" when
     * tiedMethod is "paypal" and "Change card" for anything else. The label rule matches the one
     * in the cancel click handler.
     */
    public void fetchUserAccountDetails() {

        Call<UserDetails> sign;
        try {
            // The guard lets the request go out even if showing progress throws.
            showProgress();
        }catch (Exception ex){

        }

        sign = RetrofitService.initializer().getUserDetails(testAuthToken);
        sign.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                try {
                    hideProgress();
                }catch (Exception ex){

                }
                if (response.isSuccessful()) {
                    // Logs the whole account body as JSON.
                    Log.i("accountResp", "is" + new GsonBuilder().create().toJson(response.body()));
                    try {

                        // userDetails is set before the label checks, so if a field there is null,
                        // the exception is swallowed and the label stays unchanged while
                        // userDetails is still set.
                        userDetails = response.body();
                        if (response.body().user.braintreeId.equalsIgnoreCase("null") || !userDetails.user.currentSubscriptionMethod.equalsIgnoreCase("braintree-card")) {
                            cancel.setText("Cancel");
                        } else {
                            if (userDetails.user.tiedMethod.equalsIgnoreCase("paypal")) {
                                cancel.setText("Change Paypal");

                            } else {
                                cancel.setText("Change card");

                            }
                        }

                    } catch (Exception ex) {

                    }


                }
            }


            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                // On failure userDetails keeps its previous value, null on the first fetch, so
                // renew keeps doing nothing.
                hideProgress();


            }
        });


    }


}
