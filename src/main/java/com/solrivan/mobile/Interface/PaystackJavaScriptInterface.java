/*
 * Bridges the Paystack web page to the app through two script-callable methods. Finishing shows a
 * success toast and opens profile creation, while closing returns to the payment method screen.
 * checkUserdetails is only callable from Java. It loads the user by token, stores the reply as
 * JSON under "user" in the inherited preferences helper, and opens profile creation only when the
 * user is subscribed. Progress display is inherited from BaseActivity.
 */
package com.solrivan.mobile.Interface;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.CreateProfileActivity;
import com.solrivan.mobile.activities.PaymentMethodActivity;
import com.solrivan.mobile.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaystackJavaScriptInterface extends BaseActivity {
    /**
     * Context used to show toasts and start screens, assigned only in the constructor.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    public PaystackJavaScriptInterface(Context c) {
        mContext = c;
    }

    /**
     * Ignores src and trusts the page's completion signal, without checking with the server.
     */
    @JavascriptInterface
    public void finishedPaystack( String src) {

        ToastUtils.showSuccessMessageToast(mContext, "payment successful");

        mContext.startActivity(new Intent(mContext, CreateProfileActivity.class));
    }
     /**
      * Returns to the payment method screen and does nothing else.
      */
     @JavascriptInterface
    public void close() {

        mContext.startActivity(new Intent(mContext, PaymentMethodActivity.class));

    }



    /**
     * Enqueues the request and returns immediately; every outcome is handled in the callback.
     */
    public  void  checkUserdetails(String userToken) {
        showProgress();
        Call<UserDetails> userDetailsCall = RetrofitService.initializer().getUserDetails(userToken);
        userDetailsCall.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                hideProgress();
                if (response.isSuccessful()) {

                    UserDetails userD =response.body();
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    String userString = gson.toJson(userD);

                    // Stores the serialized reply so that other screens can read it from the
                    // "user" key.
                    mySharedPreferences.setStringToSharedpreferences("user", userString);

                    // Only the subscribed flag decides between the success path and the support
                    // message.
                    if (userD.user.isSubscribed){
                        ToastUtils.showSuccessMessageToast(mContext, "payment successful");


                        mContext.startActivity(new Intent(mContext, CreateProfileActivity.class));

                    }else {
                        ToastUtils.showInfoMessageToast(getBaseContext(), "payment failed...contact support" );

                    }

                } else {
                    // Shows the bare HTTP status code as the message, such as "500".
                    ToastUtils.showErrorMessageToast(getBaseContext(), "" +response.code() );

                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                // On a transport failure the indicator is hidden and no message is shown.
                hideProgress();

            }
        });


    }


}
