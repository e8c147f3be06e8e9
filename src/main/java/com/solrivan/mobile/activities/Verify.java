/*
 * Holds the shared code verification flow for the screens that extend it. makeEmailcall and
 * makePhoenCall send the code with Retrofit. On an HTTP 200 each one saves the returned token in
 * the inherited mySharedPreferences, starts a subscription check on a background thread, shows the
 * server message and then calls the caller's onVerificationSuccess callback. onVerificationSuccess
 * is the default next step and opens plan selection. Subclasses override it, and verify, to change
 * where a successful check leads.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.VerifyEmailResp;
import com.solrivan.mobile.Apiresponses.VerifyPhoneResp;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Verify extends BaseActivity {



    public void onVerificationSuccess() {
        // Every case, including default, opens SelectPreferredPlanActivityNew, so the country code
        // does not change the result. A switch on a String throws NullPointerException if
        // userCountryShortName is null.
        switch (userCountryShortName) {
            case "ng":
                //go to select planActivity
                startActivity(new Intent(this,SelectPreferredPlanActivityNew.class));
                break;
            case "bj":
                startActivity(new Intent(this,SelectPreferredPlanActivityNew.class));
                break;
            case "gh":
                startActivity(new Intent(this,SelectPreferredPlanActivityNew.class));
                break;
            default:

                startActivity(new Intent(this,SelectPreferredPlanActivityNew.class));
                break;

        }
    }







    /**
     * This base version only shows the activation code in an info toast. VerifyChangeEmailActivity
     * overrides it to send a real request.
     */
    public void verify(String activationcode, String phone, boolean isSources, onVerificationSuccess callback) {
        ToastUtils.showInfoMessageToast(getBaseContext(),activationcode);

    }

    public void makeEmailcall(String code, String email, onVerificationSuccess callback) {


        // Only the code is sent to verifyEmail.
        Call<VerifyEmailResp> call=  RetrofitService.initializer().verifyEmail(code);


        ToastUtils.showInfoMessageToast(getBaseContext(),code);

        showProgress();
        call.enqueue(new Callback<VerifyEmailResp>() {
            @Override
            public void onResponse(Call<VerifyEmailResp> call, Response<VerifyEmailResp> response) {

                hideProgress();
                Log.d("verifyRespCode","got response");

                // isSuccessful() accepts any 2xx status, but the extra check means only 200 counts
                // here. A 201 or 204 falls into the else branch.
                if (response.isSuccessful()&&response.code()==200){




                    // refreshUser runs on AsyncTask's background executor, so the subscription
                    // lookup does not block the UI thread that delivers this callback.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshUser();
                        }
                    });

                    VerifyEmailResp resp=response.body();
                    mySharedPreferences.setStringToSharedpreferences("token",response.body().getToken());

                    ToastUtils.showSuccessMessageToast(Verify.this,resp.getMsg());
                    // The caller's callback runs last, after the token is saved and the toast is
                    // shown.
                    callback.procceed();

                }else {
                    Log.d("verifyRespCode",String.valueOf(response.code()));
                    // With no error body the method returns silently. The progress indicator has
                    // already been hidden above.
                    if (response.errorBody() == null) return;
                    try {
                        // The error body can be read only once. Double quotes are removed, so a
                        // JSON string body "Invalid code" is shown as Invalid code.
                        String errorMessage=response.errorBody().string().replaceAll("\"","");
                        ToastUtils.showErrorMessageToast(Verify.this,errorMessage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<VerifyEmailResp> call, Throwable t) {
                // Network or conversion failures are only logged, and the user sees no message.
                hideProgress();
                t.printStackTrace();
                Log.i("verifyError",t.toString());
            }
        });

    }


    /**
     * Opens MainActivity only when the subscription check reports a subscription. Otherwise it
     * does nothing, and the normal success path decides the next screen.
     */
    public void refreshUser() {
        General.checkIfuserHasSubscription(this, (hasSubscription, user) -> {
            if (hasSubscription) {
                Log.i("resp", "worked");
                startActivity(new Intent(this, MainActivity.class));
            }
        });
    }
    public void makePhoenCall(String code, String email, onVerificationSuccess callback){

        Call<VerifyPhoneResp> call=  RetrofitService.initializer().verifyPhone(code);

        showProgress();
        call.enqueue(new Callback<VerifyPhoneResp>() {
            @Override
            public void onResponse(Call<VerifyPhoneResp> call, Response<VerifyPhoneResp> response) {

                hideProgress();
                Log.i("responseCode",response.code()+"");

                if (response.isSuccessful() && response.code() == 200) {


                    VerifyPhoneResp resp=response.body();
                    // Unlike makeEmailcall, this saves the token before the background refresh is
                    // started.
                    mySharedPreferences.setStringToSharedpreferences("token",response.body().getToken());


                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshUser();
                        }
                    });
                    ToastUtils.showSuccessMessageToast(Verify.this,resp.getMsg());
                    callback.procceed();

                }else {
                    Log.d("verifyRespCode",String.valueOf(response.code()));
                    if (response.errorBody() == null) return;
                    try {
                        String errorMessage=response.errorBody().string().replaceAll("\"","");
                        ToastUtils.showErrorMessageToast(Verify.this,errorMessage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<VerifyPhoneResp> call, Throwable t) {
                hideProgress();
                t.printStackTrace();
                Log.i("verifyError",t.toString());
            }
        });

    }

    /**
     * Callback that the verify calls run after a 200 response has been handled.
     */
    public interface onVerificationSuccess {
        void procceed();
    }
}
