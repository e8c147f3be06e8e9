/*
 * Shows the order summary for a subscription plan and lets the user either start the membership or
 * retry a charge that failed. On creation it fills the plan name, cost, start date and payment
 * logo from shared preferences, then fetches the user's details. That response decides whether the
 * main button reads "Retry" or "Start Membership", and whether the bottom-sheet dialog shows its
 * edit row or its change row. A retry goes through a server retry call, a voucher redemption, or a
 * PayPal billing agreement whose nonce is posted to the server. Each server call started here ends
 * by fetching the user's details again, so the server's record drives the screen, and every
 * Retrofit call is kept so onDestroy can cancel it.
 */
package com.solrivan.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.BraintreeRequest;
import com.solrivan.mobile.Apiresponses.LocationResponse;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.User;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed as the listener in callPayPal, so the nonce callback below runs once the user approves a
 * PayPal billing agreement.
 */
public class ConfirmOrderActivity extends BaseBrainTreePayment implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {

    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.plan_name)
    TextView planName;
    @BindView(R.id.plan_cost)
    TextView planCost;
    @BindView(R.id.sub_starts)
    TextView subStarts;
    @BindView(R.id.payment_logo)
    ImageView paymentLogo;
    @BindView(R.id.cancel_btn)
    Button cancleeBtn;
    @BindView(R.id.save_btn)
    Button continueBtn;
    @BindView(R.id.sign_in)
    TextView signInBtn;
    @BindView(R.id.change)
    TextView change;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.change_payment_method)
    TextView changePaymentMethod;
    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;
    @BindView(R.id.change_plan)
    TextView changePlan;
    @BindView(R.id.change_card)
    TextView changeCard;
    @BindView(R.id.edit_card_number)
    TextView editCard;
    boolean isRetry = false;

    private Unbinder unbinder;
    User user;
    /**
     * Read once in onCreate for the logo and for the continue button's voucher check. It hides an
     * inherited field of the same name, which onConfirm sets through super.
     */
    String paymentMethod;
    /**
     * One progress dialog shared by checkIfuserHasSubscription and retry. The user cannot cancel
     * it by touch or back, so only a request callback closes it.
     */
    private ProgressDialog dialog;
    String bottomSheetMsg;
    BottomSheetBehavior sheetBehavior;
    /**
     * Replaced by a fresh inflation on every toggleBottomSheet call.
     */
    View view;
    /**
     * Holds every Retrofit call this screen starts, finished or not, so onDestroy can cancel them.
     * The onFailure handlers return early for cancelled calls, so no UI is touched after
     * destruction.
     */
    private final List<Call<?>> pendingCalls = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        setTitle("");

        unbinder = ButterKnife.bind(this);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("please wait...");
        dialog.setCancelable(false);

        // The request is asynchronous, and Retrofit on Android delivers callbacks on the main
        // thread, so its result cannot be handled before the rest of onCreate has set listeners
        // and filled the views.
        checkIfuserHasSubscription(true);
        layoutBottomSheet.setVisibility(View.GONE);
        // This text and the edit-card-number text inside the inline sheet both just close the
        // screen. They belong to the layout's own sheet, not to the dialog built by
        // toggleBottomSheet.
        changeCard.setOnClickListener(view1 -> {
            Log.i("bottom","seen");
            finish();
        });

        ((TextView) layoutBottomSheet.findViewById(R.id.edit_card_number)).setOnClickListener(view2 -> {
            Log.i("bottom","seen");
            finish();
        });

        // Not shown from here; toggleBottomSheet inflates its own copy before use.
        view = getLayoutInflater().inflate(R.layout.bottom_sheet_payment, null);

        // BottomSheetBehavior.from throws IllegalArgumentException unless the layout is a child of
        // a CoordinatorLayout with a bottom-sheet behavior set.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);


        user = User.getInstance();
        userName.setText(user.getUserName());

        //gets present date
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        // Gives the day, the month name abbreviated in the device's default locale, and a
        // four-digit year, so the subscription is shown as starting today.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c);
        subStarts.setText(formattedDate);

        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        String planNameSP = mySharedPreferences.getSharedPreferencesString("sub_plan_name");
        planName.setText(planNameSP);
        // A stored cost of 20 displays as "20/" followed by Constant.SUBSCRIPTION_FREQUENCY. Any
        // exception while reading leaves the layout's text in place.
        try {
            int planCost1 = mySharedPreferences.getSharedPreferencesInt("sub_plan_cost");
            planCost.setText(planCost1 + "/" + Constant.SUBSCRIPTION_FREQUENCY);
        } catch (Exception exception) {
        }

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {


            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {


            }
        });

        paymentMethod = mySharedPreferences.getSharedPreferencesString("payment_method");

        // Values not listed leave the layout's default logo. Card and Paystack payments share the
        // card logo.
        switch (paymentMethod) {
            case "braintree_payment":
                paymentLogo.setImageResource(R.drawable.master_card_logo);

                break;
            case "braintree_paypal":
                paymentLogo.setImageResource(R.drawable.paypal);
                break;
            case "paystack_payment":
                paymentLogo.setImageResource(R.drawable.master_card_logo);
                break;
            case "voucher_payment":
                paymentLogo.setImageResource(R.drawable.voucher);
                break;
        }

        cancleeBtn.setOnClickListener(view -> finish());

        // The label comes from the layout or from the last user-details response. "Edit" opens the
        // card form with the "type" preference set to 3, which sendNonceToServer treats like any
        // value other than 1. Both targets are started with request code 89.
        edit.setOnClickListener(view -> {

            if (edit.getText().toString().equalsIgnoreCase("Edit")) {
                new MySharedPreferences(this).setIntToSharedpreferences("type", 3);

                startActivityForResult(new Intent(this, BrainTreeMethodNoPostalCode.class), 89);
            } else
                startActivityForResult(new Intent(this, PaymentMethodActivity.class), 89);
        });

        change.setOnClickListener(view -> startActivity(new Intent(this, ChangePlanReg.class)));

        // Deletes the stored Braintree record first; the method picker opens only if that
        // succeeds, otherwise an error toast is shown.
        changePaymentMethod.setOnClickListener(view -> {

            General.deleteBrainTreeId(this, (success, message) -> {
                if (success) {
                    startActivity(new Intent(this, PaymentMethodActivity.class));
                } else
                    ToastUtils.showErrorMessageToast(this, "User data does not exist on brain tree");
            });

        });

        signInBtn.setOnClickListener(view -> startActivity(new Intent(getBaseContext(), SigninActivity.class)));

        // The button text is set in checkIfuserHasSubscription. "Retry" (any case) retries the
        // charge (a voucher is redeemed through onConfirm); any other text starts the membership.
        continueBtn.setOnClickListener(view -> {
            // The voucher check uses the value read in onCreate, while onConfirm reads the
            // preference again itself.
            if (!continueBtn.getText().toString().equalsIgnoreCase("Retry"))
                startMembership();
            else if (paymentMethod.equals("voucher_payment"))
                onConfirm();
            else
                retry();
        });

    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        String nonceFromTheClient = paymentMethodNonce.getNonce();

        try {
            // showProgress and hideProgress are inherited. Exceptions from showing the progress
            // are ignored so the nonce is still sent.
            showProgress();
        } catch (Exception exception) {
        }
        sendNonceToServer(nonceFromTheClient);
    }

    private void sendNonceToServer(String nonceFromTheClient) {

        Log.i("nonceIs", nonceFromTheClient);
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        // Both preferences are written before the request, so they stay set even if the server
        // rejects the nonce.
        mySharedPreferences.setStringToSharedpreferences("payment_method", "braintree_paypal");

        BraintreeRequest braintreeRequest = new BraintreeRequest();

        new MySharedPreferences(this).setStringToSharedpreferences("lastFourNew", "**** " + "Paypal");
        // this.mySharedPreferences selects the inherited instance, because the local of the same
        // name shadows it.
        int typeIs = this.mySharedPreferences.getSharedPreferencesInt("type");

        Call<String> response;
        ApiInterface apiInterface = RetrofitService.initializer();

        // Type 1 is set by the bottom sheet when the edit label reads "Edit" and updates the saved
        // PayPal method. Any other value, such as 0 or 3, subscribes with the stored plan id and
        // description.
        if (typeIs == 1) {
            response = apiInterface.updatePaypal(testAuthToken, braintreeRequest);
            braintreeRequest.nonceFromTheClient = nonceFromTheClient;
            braintreeRequest.plan = "";
            braintreeRequest.description = "";
            braintreeRequest.postalCode = postalCode;
            Log.i("brainT", "is " + braintreeRequest.plan);

        } else {
            response = apiInterface.subWithBraintree(testAuthToken, braintreeRequest);
            braintreeRequest.nonceFromTheClient = nonceFromTheClient;
            braintreeRequest.plan = mySharedPreferences.getSharedPreferencesString("sub_plan_id");
            braintreeRequest.description = mySharedPreferences.getSharedPreferencesString("plan_description");
            braintreeRequest.postalCode = postalCode;
        }

        braintreeRequest.nonceFromTheClient = nonceFromTheClient;
        braintreeRequest.plan = mySharedPreferences.getSharedPreferencesString("sub_plan_id");
        braintreeRequest.description = mySharedPreferences.getSharedPreferencesString("plan_description");
        Log.i("paypalTok", testAuthToken);
        // Registered before enqueue so that destroying the screen mid-request cancels it.
        pendingCalls.add(response);
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i("paypalResp", "is " + response.code());

                try {
                    Log.i("paypalResp", "is " + response.body());

                } catch (Exception exception) {
                    Log.i("paypalResp", "is " + response.errorBody().toString());

                }
                try {
                    hideProgress();
                } catch (Exception exception) {
                }

                // The outcome is read back from the server through a fresh details fetch with
                // isOnLoad false, whatever the response code. That fetch may also open
                // CreateProfileActivity.
                checkIfuserHasSubscription(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call cancelled in onDestroy ends up here; returning early avoids touching a
                // destroyed screen.
                if (call.isCanceled()) return;
                try {
                    hideProgress();
                } catch (Exception exception) {
                }
                checkIfuserHasSubscription(false);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the cost display so a cost changed while another screen was on top is shown on
        // return.
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        try {
            int planCost1 = mySharedPreferences.getSharedPreferencesInt("sub_plan_cost");
            planCost.setText(planCost1 + "/" + Constant.SUBSCRIPTION_FREQUENCY);
        } catch (Exception exception) {
        }

    }

    /**
     * Creates a Braintree fragment attached to this activity and asks PayPal for a billing
     * agreement rather than a one-off payment; the result arrives through the listener callbacks.
     * Any exception, for example from a rejected authorization, is reported with a toast
     * suggesting card payment.
     */
    private void callPayPal() {

        try {
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, "YOUR_BRAINTREE_TOKENIZATION_KEY");
            mBraintreeFragment.addListener(this);
            PayPalRequest request = new PayPalRequest()
                    .localeCode("US")
                    .billingAgreementDescription("android paypal");
            PayPal.requestBillingAgreement(mBraintreeFragment, request);
        } catch (Exception exception) {
            ToastUtils.showErrorMessageToast(this, "could not initiate paypal, please use your card");
        }
    }

    /**
     * Sends the email that checkIfuserHasSubscription stores under "emailnew", so it depends on an
     * earlier successful details fetch. On failure the edit-row sheet is shown with an error
     * toast. On success the details are fetched again.
     */
    private void startMembership() {

        String emailForTheRequest = new MySharedPreferences(this).getSharedPreferencesString("emailnew");
        Log.i("emailnewStart", emailForTheRequest);

        General.checkMemberShip(this, emailForTheRequest, (success, message) -> {
            Log.i("memberShipIs", "is " + message + " and " + success);

            if (!success) {
                toggleBottomSheet(false);
                ToastUtils.showErrorMessageToast(getApplication(), "unable to start membership, please contact support");
            } else {
                ToastUtils.showSuccessMessageToast(getApplicationContext(), "successful");
                checkIfuserHasSubscription(false);
            }
        });

    }

    /**
     * isOnLoad is true only for the first fetch from onCreate. In that case the sheet appears only
     * for an uncharged user and CreateProfileActivity is never launched.
     */
    private void checkIfuserHasSubscription(boolean isOnLoad) {

        Call<UserDetails> response = RetrofitService.initializer().getUserDetails(testAuthToken);
        pendingCalls.add(response);
        try {
            dialog.setMessage("please wait...");
            dialog.show();
        } catch (IllegalStateException exception) {
        }

        response.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                Log.i("emailnew", "is " + response.code() + " and " + response.code());
                Gson gson = new GsonBuilder().create();
                String jsonResp = gson.toJson(response.body());
                Log.i("respString", jsonResp);
                try {
                    // The dialog is closed before any branch, so no path leaves it showing.
                    dialog.dismiss();
                } catch (IllegalStateException exception) {
                }
                if (response.isSuccessful() && response.code() == 200) {

                    Gson gson2 = new GsonBuilder().create();
                    String userDetailsJson = gson2.toJson(response.body());

                    // The email is stored for Paystack and for startMembership's later request.
                    Constant.PAYSTACK_EMAIL = response.body().user.email;
                    new MySharedPreferences(getApplicationContext()).setStringToSharedpreferences("emailnew", response.body().user.email);

                    Log.i("emailnew", response.body().user.email);

                    // An uncharged user gets "Retry" and a sheet. It uses the edit row when the
                    // Braintree id is any text other than "null" (ignoring case) and the current
                    // method is "braintree-card", and the change row otherwise. For example, id
                    // "abc" with method "braintree-card" gives "Edit" and shouldChange false.
                    if (!response.body().user.isCharged) {
                        continueBtn.setText("Retry");
                        if (!response.body().user.braintreeId.equalsIgnoreCase("null") && response.body().user.currentSubscriptionMethod.equalsIgnoreCase("braintree-card")) {
                            edit.setText("Edit");
                            toggleBottomSheet(false);
                        } else {
                            edit.setText("Change");
                            toggleBottomSheet(true);
                        }

                    } else {
                        // A charged user loses both the edit and change controls, and the button
                        // starts the membership.
                        edit.setVisibility(View.GONE);
                        change.setVisibility(View.GONE);
                        continueBtn.setText("Start Membership");
                    }

                    // After a user action the sheet is shown whatever the charge state, using the
                    // same Edit or Change choice.
                    if (!isOnLoad) {
                        if (!response.body().user.braintreeId.equalsIgnoreCase("null") && response.body().user.currentSubscriptionMethod.equalsIgnoreCase("braintree-card")) {
                            edit.setText("Edit");
                            toggleBottomSheet(false);

                        } else {
                            edit.setText("Change");
                            toggleBottomSheet(true);

                        }
                    }
                    // The profile screen opens only after a user action, never on the first load.
                    if (response.body().user.regStageTwo && !isOnLoad) {
                        startActivity(new Intent(getBaseContext(), CreateProfileActivity.class));
                    }

                } else if (response.body() != null) {

                    // Reached for a successful response other than 200 that has a body, since
                    // Retrofit leaves body null for error codes. Both branches apply the same Edit
                    // or Change choice.
                    if (!isOnLoad) {
                        if (!response.body().user.braintreeId.equalsIgnoreCase("null") && response.body().user.currentSubscriptionMethod.equalsIgnoreCase("braintree-card")) {
                            edit.setText("Edit");
                            toggleBottomSheet(false);

                        } else {
                            edit.setText("Change");
                            toggleBottomSheet(true);
                        }
                    } else {
                        if (!response.body().user.braintreeId.equalsIgnoreCase("null") && response.body().user.currentSubscriptionMethod.equalsIgnoreCase("braintree-card")) {
                            edit.setText("Edit");
                            toggleBottomSheet(false);

                        } else {
                            edit.setText("Change");
                            toggleBottomSheet(true);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                if (call.isCanceled()) return;
                try {
                    dialog.dismiss();
                } catch (IllegalStateException exception) {
                }
                // A network failure leaves the button and sheet as they were and only reports the
                // failure with a toast.
                ToastUtils.showErrorMessageToast(getApplicationContext(), "couldn't get your details");
                Log.i("emailnew", t.toString());

            }
        });
    }

    /**
     * Asks the server to charge the existing subscription again, with blank nonce, amount and
     * description and the stored plan name as plan. Whatever the result, the details are fetched
     * again, so the button stays "Retry" until the server reports the user as charged.
     */
    private void retry() {

        ApiInterface apiInterface = RetrofitService.initializer();

        BraintreeRequest braintreeRequest = new BraintreeRequest();
        braintreeRequest.description = "";
        braintreeRequest.amount = "";
        braintreeRequest.plan = new MySharedPreferences(this).getSharedPreferencesString("sub_plan_name");
        braintreeRequest.nonceFromTheClient = "";
        Log.i("brainTreeVald", braintreeRequest.description + "___" + braintreeRequest.amount + "____" + braintreeRequest.plan + "____");
        Call<String> callValidate = apiInterface.retrySub(testAuthToken, braintreeRequest);
        pendingCalls.add(callValidate);
        try {
            dialog.setMessage("please wait...");
            dialog.show();
        } catch (IllegalStateException exception) {
        }


        callValidate.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    dialog.dismiss();
                } catch (IllegalStateException exception) {
                }

                checkIfuserHasSubscription(false);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (call.isCanceled()) return;
                try {
                    dialog.dismiss();
                } catch (IllegalStateException exception) {
                }

                checkIfuserHasSubscription(false);

            }
        });
    }


    /**
     * Each call builds and shows a new BottomSheetDialog from a fresh inflation. shouldChange true
     * shows the change-card row, and false shows the edit row. The dialog is not kept in a field,
     * so only its own buttons or the user can close it.
     */
    private void toggleBottomSheet(boolean shouldChange) {
        view = getLayoutInflater().inflate(R.layout.bottom_sheet_payment, null);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
        MySharedPreferences preferences = new MySharedPreferences(this);
        preferences.getSharedPreferencesString("lastFourNew");
        TextView editCardNumber = view.findViewById(R.id.edit_card_number);
        TextView changeCardText = view.findViewById(R.id.change_card);
        TextView changePlanText = view.findViewById(R.id.change_plan);
        TextView lastFour = view.findViewById(R.id.lastFour);
        TextView secondLastFour = view.findViewById(R.id.lastFour2);
        ImageView cardIcon = view.findViewById(R.id.card_icon);
        ImageView cardIcon2 = view.findViewById(R.id.card_icon);
        LinearLayout editLin = view.findViewById(R.id.edit_lin);
        LinearLayout changeLin = view.findViewById(R.id.changeLin);
        TextView planNameInView = view.findViewById(R.id.plan_name);
        planNameInView.setText("plane name " + preferences.getSharedPreferencesString("sub_plan_name"));
        // mySharedPreferences here is the inherited instance. The activity's plan name text is
        // replaced with the "plan_cate" value.
        planName.setText(mySharedPreferences.getSharedPreferencesString("plan_cate"));
        // Card digits are masked; for PayPal the masks are cleared and the PayPal icon is shown.
        lastFour.setText("*** *** ***");
        secondLastFour.setText("*** *** ***");

        // Read fresh, unlike the field set in onCreate; the click handler below captures this
        // local.
        String paymentMethod = new MySharedPreferences(this).getSharedPreferencesString("payment_method");
        if (paymentMethod.equalsIgnoreCase("braintree_paypal")) {
            cardIcon.setImageResource(R.drawable.paypal);
            cardIcon2.setImageResource(R.drawable.paypal);
            lastFour.setText("");
            secondLastFour.setText("");

        }

        changePlanText.setOnClickListener(view1 -> {
            startActivity(new Intent(this, ChangePlanReg.class));
            mBottomSheetDialog.dismiss();
        });

        if (shouldChange) {

            editLin.setVisibility(View.GONE);
            changeLin.setVisibility(View.VISIBLE);
        } else {

            editLin.setVisibility(View.VISIBLE);
            changeLin.setVisibility(View.GONE);


        }

        if (preferences.getSharedPreferencesString("lastFourNew").equalsIgnoreCase("Paypal")) {
            lastFour.setText("Pay pal");
            secondLastFour.setText("Pay pal");
        }
        ((TextView) view.findViewById(R.id.msg)).setText("we were unable to charge your account for subscription");

        editCardNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For PayPal, "type" becomes 1 when the activity's edit label reads "Edit", so the
                // new nonce updates the saved PayPal method, and 0 otherwise, so it subscribes.
                // The label is read at click time, after the last details fetch set it. Other
                // methods simply close the screen.
                if (paymentMethod.equalsIgnoreCase("braintree_paypal")) {

                    if (edit.getText().toString().equalsIgnoreCase("Edit"))
                        new MySharedPreferences(ConfirmOrderActivity.this).setIntToSharedpreferences("type", 1);
                    else
                        new MySharedPreferences(ConfirmOrderActivity.this).setIntToSharedpreferences("type", 0);

                    callPayPal();
                } else
                    finish();

            }
        });


        changeCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the method picker and closes this screen, so the new method is chosen from
                // there.
                startActivity(new Intent(ConfirmOrderActivity.this, PaymentMethodActivity.class));
                finish();
            }
        });

    }


    /**
     * Reads the payment method again and starts the matching payment flow. Card and voucher
     * details are JSON strings kept in preferences. A missing or malformed value throws, the stack
     * trace is printed, and nothing is shown to the user.
     */
    private void onConfirm() {
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        String paymentMethod = mySharedPreferences.getSharedPreferencesString("payment_method");
        try {
            Log.i("paymentMethos", paymentMethod);
            switch (paymentMethod) {
                case "braintree_payment":
                    String braintree_info = mySharedPreferences.getSharedPreferencesString("braintree_key_value");
                    JSONObject jsonObject = new JSONObject(braintree_info);

                    String cardNumber = jsonObject.getString("card_number");
                    String expDate = jsonObject.getString("exp_date");
                    String cvv = jsonObject.getString("cvv");
                    Gson gson = new GsonBuilder().create();
                    LocationResponse locationResponse = gson.fromJson(new MySharedPreferences(this).getSharedPreferencesString("location_resp"), LocationResponse.class);
                    Log.i("locresp", new MySharedPreferences(this).getSharedPreferencesString("location_resp"));
                    BrainTreeMethod.validateAndProceed(this, cardNumber,
                            expDate, cvv, false);


                    break;
                case "paystack_payment":

                    // this selects the inherited preferences, because the local declared above
                    // shadows them. A stored cost of 20 is passed as "20", with the card details
                    // taken from PaystackMethod's static fields.
                    String planCostVal = String.valueOf(this.mySharedPreferences.getSharedPreferencesInt("sub_plan_cost"));
                    PaystackMethod.validateAndProceed(this, PaystackMethod.PaystackCardNumber,
                            PaystackMethod.PaystackExpdate, PaystackMethod.PaystackCVV, planCostVal, false);


                    break;
                case "voucher_payment":

                    String voucherKey = mySharedPreferences.getSharedPreferencesString("voucher_key_value");
                    JSONObject jsonObjectVoucher = new JSONObject(voucherKey);
                    String voucherCode = jsonObjectVoucher.getString("voucher_code");
                    VoucherCodeActivity.redeemVoucher(this, voucherCode, false);

                    break;
                case "braintree_paypal":

                    // super is needed because this class's own paymentMethod field hides the
                    // inherited one.
                    super.paymentMethod = "braintree_paypal";
                    startActivity(new Intent(this, PayPalSDKMethod.class));

                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    /**
     * Back presses are ignored; the cancel button is the way out of this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Calls are cancelled before the views are unbound, because Retrofit then routes each
        // cancelled call to onFailure, which returns early instead of touching views.
        for (Call<?> pending : pendingCalls) {
            pending.cancel();
        }
        super.onDestroy();
        // Unbinding clears the bound view fields, which is why every pending request was cancelled
        // first.
        unbinder.unbind();
    }
}
