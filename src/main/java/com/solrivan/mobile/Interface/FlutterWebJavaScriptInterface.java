/*
 * Bridges a payment web page to the app through three script-callable methods. Completion, close
 * and failure each show a message where needed, return to the payment method screen and call
 * finish. Two helpers query the user API asynchronously. One records the subscription state in
 * isSubValue and copies the email into Constant.PAYSTACK_EMAIL. The other caches the user JSON
 * under "user" and opens profile creation for subscribed users. Every showProgress and
 * hideProgress call is wrapped so that its exceptions are ignored.
 */
package com.solrivan.mobile.Interface;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.CreateProfileActivity;
import com.solrivan.mobile.activities.PaymentMethodActivity;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlutterWebJavaScriptInterface extends BaseActivity {
    Context mContext;
    /**
     * A boxed Boolean that starts out null. It becomes true when the API reports a subscription or
     * stage two, and false on a network failure.
     */
    Boolean isSubValue;

    /** Instantiate the interface and set the context */
    public FlutterWebJavaScriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void finishedPayment( String src) {

        // The page's argument is only logged; success is reported whatever it contains.
        Log.i("javaScr", "is "+src);

        ToastUtils.showSuccessMessageToast(mContext, "payment successful");

        mContext.startActivity(new Intent(mContext, PaymentMethodActivity.class));
        finish();

    }

    @JavascriptInterface
    public void close() {
        mContext.startActivity(new Intent(mContext, PaymentMethodActivity.class));
        finish();
    }

    @JavascriptInterface
    public void failed() {
        // Failure is shown as a warning, not an error, because the outcome is unknown.
        ToastUtils.showWarningMessageToast(mContext, "payment status undetermined");
        mContext.startActivity(new Intent(mContext, PaymentMethodActivity.class));
        finish();
    }

    /**
     * The request completes later on its callback, so isSubValue changes only when onResponse or
     * onFailure runs.
     */
    private boolean checkIfuserHasSubscription(){
        Call<UserDetails> userDetailsCall = RetrofitService.initializer().getUserDetails(testAuthToken);
        try {
            // Any exception from showing progress is ignored so that the request is still sent.
            showProgress();
        }catch (Exception e){

        }

        userDetailsCall.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {

                try {
                    hideProgress();
                }catch (Exception e){

                }


                if (response.isSuccessful()){
                    // The code must be exactly 200; another successful code such as 201 skips the
                    // update.
                    if (response.code()==200){
                        Log.i("accountResp", "is"+response.body().toString()+"and "+(response.body().user.isSubscribed));
                        // Publishes the user's email through a shared static field for later use
                        // by other code.
                        Constant.PAYSTACK_EMAIL= response.body().user.email;
                        Log.i("userDPay", "is " +response.body().user.regStageThree +" and "+response.body().user.isSubscribed);

                        // Either the subscribed flag or regStageTwo counts as having a
                        // subscription. An unsubscribed reply leaves isSubValue as it was.
                        if (response.body().user.isSubscribed || response.body().user.regStageTwo){
                            isSubValue=true;


                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                try {
                    hideProgress();
                }catch (Exception e){

                }
                // A network failure explicitly marks the user as not subscribed.
                isSubValue=false;


            }
        });


        return isSubValue;
    }




    /**
     * Not exposed to page script. It fetches the user for the given token, caches the result and
     * routes on the subscription flag.
     */
    public  void  checkUserdetails(String userToken) {
        try {
            showProgress();
        }catch (Exception e){

        }

        Call<UserDetails> userDetailsCall = RetrofitService.initializer().getUserDetails(userToken);
        userDetailsCall.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {

                try {
                    hideProgress();
                }catch (Exception e){

                }
                if (response.isSuccessful()) {

                    UserDetails userD =response.body();
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    String userString = gson.toJson(userD);
                    Log.i("flutterUser", "is "+userString+"and " +userD.user.isSubscribed);


                    // Caches the serialized user under "user" before branching, so the cache is
                    // updated even when the subscription check fails.
                    mySharedPreferences.setStringToSharedpreferences("user", userString);


                      // Subscribed users go straight to CreateProfileActivity with no success
                      // toast.
                      if (userD.user.isSubscribed){


                          mContext.startActivity(new Intent(mContext, CreateProfileActivity.class));
                      }else {
                          ToastUtils.showInfoMessageToast(getBaseContext(), "Failed to create subscription" );

                      }

                } else {
                    // Any non-successful HTTP response gets this one generic message; the status
                    // code is not shown.
                    ToastUtils.showErrorMessageToast(getBaseContext(), "Failed to retrieve your details" );

                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                try {
                    hideProgress();
                }catch (Exception e){

                }

                // Network failures get a slightly different message from HTTP errors.
                ToastUtils.showErrorMessageToast(getBaseContext(), "Failed to retrieve details" );


            }
        });


    }


}
