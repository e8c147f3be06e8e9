/*
 * Static helpers that send the app's server requests and hand each result to a CallBackTwo, whose
 * first argument is a success flag and whose second is the parsed body, a message or null. Most
 * methods call showProgress on the BaseActivity, then either enqueue a Retrofit call or subscribe
 * to an RxJava Observable, and finally call hideProgress and the callback on the main thread.
 * Every authenticated request reads the shared static BaseActivity.testAuthToken, so that token
 * must be set before any of these methods run. Some results are also written to the activity's
 * mySharedPreferences before the callback fires. A few static fields hold state that outlives any
 * single activity.
 */
package com.solrivan.mobile.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.BrainTreeDeleteReq;
import com.solrivan.mobile.Apirequests.BraintreeRequest;
import com.solrivan.mobile.Apirequests.ChangePassSecondScreenRequest;
import com.solrivan.mobile.Apirequests.FlutterWaveReq;
import com.solrivan.mobile.Apirequests.MpesaConfirmRequest;
import com.solrivan.mobile.Apirequests.PaystackAfricaRequest;
import com.solrivan.mobile.Apirequests.PostlocationReq;
import com.solrivan.mobile.Apirequests.Recomendedmovierequest;
import com.solrivan.mobile.Apiresponses.Addmovieresp;
import com.solrivan.mobile.Apiresponses.AppVersionResponse;
import com.solrivan.mobile.Apiresponses.Bannerresp;
import com.solrivan.mobile.Apiresponses.CategoryApiResponse;
import com.solrivan.mobile.Apiresponses.DirectPayResponse;
import com.solrivan.mobile.Apiresponses.FlutterApiResp;
import com.solrivan.mobile.Apiresponses.IbakaBanksResponse;
import com.solrivan.mobile.Apiresponses.IpaytoServerResponse;
import com.solrivan.mobile.Apiresponses.LocationResponse;
import com.solrivan.mobile.Apiresponses.MovieResponse;
import com.solrivan.mobile.Apiresponses.MpesaConfirmResponse;
import com.solrivan.mobile.Apiresponses.Notification;
import com.solrivan.mobile.Apiresponses.Popularsearchresp;
import com.solrivan.mobile.Apiresponses.Smileyresponse;
import com.solrivan.mobile.Apiresponses.Spotlightsresponse;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.model.Movie;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static, so every field here is shared by every caller in the process. No
 * instance is ever needed.
 */
public class General {

    /**
     * Process-wide flag held in a static field, so any screen can read or change it. The value
     * survives activity recreation but not process death, and it starts as false.
     */
    public static Boolean isShimmering = false;
    /**
     * Set to true by checkIfuserHasSubscription when the user-details request succeeds, and to
     * false when that request fails at the network level. In every other case it keeps its
     * previous value.
     */
    public static Boolean isSubValue = false;
    /**
     * Static listener slot. Whatever object is stored here stays reachable for the life of the
     * process until it is replaced or cleared.
     */
    public static didfinishLoadingMovies finishListener;


    /**
     * Asks the server about the given membership ID. It reports true with "successful" for HTTP
     * 200 or 201, false with "Failed" for any other code, and false with the call's toString on a
     * network failure.
     */
    public static void checkMemberShip(@NonNull BaseActivity ctx, @NonNull String memberShipID, @NonNull CallBackTwo<Boolean, String> callback){
        // showProgress is wrapped so that an exception from the progress UI is swallowed and the
        // request is still sent.
        try {
            ctx.showProgress();
        }catch (Exception e){}

        // The request is queued, so this method returns before any result arrives. The callback
        // runs later on the main thread, which is where Retrofit delivers Callback methods on
        // Android.
        RetrofitService.initializer().checkMemberShip(BaseActivity.testAuthToken, memberShipID).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    ctx.hideProgress();
                }catch (Exception e){}

                // Logs the body twice: once JSON-encoded by Gson, which adds surrounding quotes to
                // a string, and once raw.
                Log.i("memberIS", new GsonBuilder().create().toJson(response.body()) + "___"+response.body());
                // isSuccessful already covers 200 through 299, so these checks narrow success to
                // exactly 200 and 201. A 204, for example, falls into the failure branch.
                if (response.isSuccessful() && response.code() == 200){
                    callback.onReady(true, "successful");
                }else if (response.isSuccessful() && response.code() == 201){
                    callback.onReady(true, "successful");
                }else {
                    try {
                        // An OkHttp error body can be read only once, and here it is consumed just
                        // for logging. The callback never receives its text.
                        Log.i("brainTreeResp", "is "+response.errorBody().string());
                    }catch (Exception e){}
                    callback.onReady(false, "Failed");
                }

            }



            @Override
            public void onFailure(Call<String> call , Throwable t) {
                t.printStackTrace();
                Log.i("brainTreeresp", t.toString());
                Log.i("brainTreeResp", "is "+t.toString());
                try {
                    ctx.hideProgress();
                }catch (Exception e){}

                // The message passed on is call.toString(). The Throwable itself reaches only the
                // log.
                callback.onReady(false, call.toString());

            }

        });

    }

    /**
     * Reads a raw resource line by line and returns it with every line ended by '\n'. A file
     * holding the lines "a" and "b" gives "a\nb\n", an empty resource gives "", and a read error
     * gives null.
     */
    public static String readRawTextFile(@NonNull Context ctx, @RawRes int resId)
    {
        // openRawResource throws Resources.NotFoundException for an unknown ID, and that exception
        // is not caught here.
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while (( line = buf.readLine()) != null) text.append(line).append('\n');
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    /**
     * Sends a reset code and a new password. On HTTP 200 it passes the returned UserDetails;
     * otherwise it passes false with null, possibly after showing a toast.
     */
    public static void resetPassSecond(@NonNull BaseActivity ctx, String code, String password, @NonNull CallBackTwo<Boolean, UserDetails> callback){

     // Unlike in checkMemberShip, the progress calls here are not wrapped, so ctx must be able to
     // show a progress indicator when this runs.
     ctx.showProgress();


        ApiInterface ai = RetrofitService.initializer();
        ChangePassSecondScreenRequest resetPassReq = new ChangePassSecondScreenRequest();
        resetPassReq.code = code;
        resetPassReq.password = password;

        // Progress is shown before enqueue and hidden at the start of both onResponse and
        // onFailure, so the indicator is closed on every outcome.
        ai.resetPassSecond(BaseActivity.testAuthToken, resetPassReq).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
               ctx.hideProgress();

                    // Only exactly 200 counts as success. Other 2xx codes reach the last branch
                    // and report false.
                    if (response.isSuccessful() && response.code() == 200){
                        callback.onReady(true, response.body());

                    }else if (response.code() == 404){
                        try {
                            // For a 404 the error body is treated as a JSON string literal, so
                            // Gson turns a body such as "\"Invalid code\"" into Invalid code for
                            // the toast. If the body is an object instead, Gson throws, the toast
                            // is skipped, and the callback below still fires.
                            String jsonString = response.errorBody().string();

                            String errorResp = new GsonBuilder().create().fromJson(jsonString, String.class);
                            ToastUtils.showErrorMessageToast(ctx, errorResp);
                        }catch (Exception e){}
                        callback.onReady(false, null);
                    }else {
                        Log.i("smileyRes", "failed");
                        callback.onReady(false, null);
                    }
                }


            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                t.printStackTrace();
                ctx.hideProgress();
                Log.i("mpesa", "is "+t.toString());
                // On a network failure the throwable's message goes straight to an error toast
                // before the caller is told.
                ToastUtils.showErrorMessageToast(ctx, t.getMessage());
                callback.onReady(false, null);
            }
        });
    }

    /**
     * Asks the server to confirm a payment for the current token. On HTTP 200 it passes the parsed
     * MpesaConfirmResponse.
     */
    public static void confirmMpesa(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, MpesaConfirmResponse> callback){
        ctx.showProgress();
        ApiInterface ai = RetrofitService.initializer();
        MpesaConfirmRequest mpesaConfirmRequest = new MpesaConfirmRequest();
        mpesaConfirmRequest.play = "test";

        ai.confirmMpesa(BaseActivity.testAuthToken, mpesaConfirmRequest)
                .enqueue(new Callback<MpesaConfirmResponse>() {
                    @Override
                    public void onResponse(Call<MpesaConfirmResponse> call, Response<MpesaConfirmResponse> response) {
                       ctx.hideProgress();
                        if (response.isSuccessful() && response.code() == 200){
                            callback.onReady(true, response.body());

                        }else {
                            try {
                                // For any code other than 200, the error body is decoded from a
                                // JSON string literal, as in resetPassSecond, and shown as an info
                                // toast. Any read or parse failure is swallowed.
                                String jsonString = response.errorBody().string();
                                String errorMessage = new GsonBuilder().create().fromJson(jsonString, String.class);
                                ToastUtils.showInfoMessageToast(ctx,""+errorMessage);
                            }catch (Exception e){
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<MpesaConfirmResponse> call, Throwable t) {
                        t.printStackTrace();
                       ctx.hideProgress();
                        Log.i("mpesa", "is "+t.toString());
                        ToastUtils.showErrorMessageToast(ctx, t.getMessage());
                        callback.onReady(false, null);
                    }
                });
    }

    /**
     * Asks the server to delete the stored payment ID. On HTTP 200 it passes the response body
     * text, and on a network failure it passes null after an error toast.
     */
    public static void deleteBrainTreeId(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, String> callback){
        ctx.showProgress();
        ApiInterface ai = RetrofitService.initializer();
        BrainTreeDeleteReq braintreeDeleteReq = new BrainTreeDeleteReq();
        braintreeDeleteReq.empty="test";
        ai.deleteBraintreeId(BaseActivity.testAuthToken, braintreeDeleteReq)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        ctx.hideProgress();
                        if (response.isSuccessful() && response.code() == 200){
                            callback.onReady(true, response.body());

                        }else {
                            callback.onReady(false, response.errorBody().toString());

                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        ctx.hideProgress();
                        Log.i("mpesa", "is "+t.toString());
                        ToastUtils.showErrorMessageToast(ctx, t.getMessage());
                        callback.onReady(false, null);
                    }
                });
    }

    /**
     * Fetches the smiley resources. On HTTP 200 it logs the first resource URL and then passes the
     * whole response.
     */
    public static void getSmiley(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, Smileyresponse> callback){
        ctx.showProgress();
        RetrofitService.initializer().getSmiley(BaseActivity.testAuthToken)
                .enqueue(new Callback<Smileyresponse>() {
                    @Override
                    public void onResponse(Call<Smileyresponse> call, Response<Smileyresponse> response) {
                        ctx.hideProgress();
                        if (response.isSuccessful() && response.code() == 200){
                            // This log line needs a non-null body with a resources list holding at
                            // least one entry. Otherwise it throws before the callback runs.
                            Log.i("smileyRes", response.body().resources.get(0).getUrl());
                            callback.onReady(true, response.body());
                        }else {
                            Log.i("smileyRes", "failed");
                        }

                    }

                    @Override
                    public void onFailure(Call<Smileyresponse> call, Throwable t) {
                        t.printStackTrace();
                        ctx.hideProgress();
                        callback.onReady(false, null);
                    }
                });
    }

    /**
     * Reports a country code for a watched movie with no auth token and no callback. The outcome
     * reaches only the log, so callers cannot tell whether it worked.
     */
    public static void sendLocationMovie(String cCode, String movieId){
        ApiInterface ai = RetrofitService.initializer();
        PostlocationReq postlocationReq = new PostlocationReq();
        postlocationReq.country = cCode;

        // The movie ID and the country body are sent together, and neither is checked for null
        // here.
        ai.postLocationOnWhatchMovie(movieId, postlocationReq)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i("movielocationResp", "is "+response.code());
                        if (response.isSuccessful()){
                            response.code();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Log.i("movielocationResp", "is "+t.getLocalizedMessage());
                    }
                });

    }

    /**
     * Sends a payment nonce together with the stored plan name and cost. HTTP 200 passes the body,
     * other codes pass "transaction declined", and a network failure passes call.toString().
     */
    public static void sendNoneceToServer(@NonNull BaseActivity activity, @NonNull String nonce, @NonNull CallBackTwo<Boolean, String> callback){

        activity.showProgress();

        ApiInterface ai = RetrofitService.initializer();
        BraintreeRequest braintreeRequest = new BraintreeRequest();
        braintreeRequest.description="";
        // The amount and plan come from the mySharedPreferences keys "sub_plan_cost" and
        // "sub_plan_name", so the plan must be saved there before this is called. A stored int
        // cost of 500 is sent as the string "500".
        braintreeRequest.amount = String.valueOf(activity.mySharedPreferences.getSharedPreferencesInt("sub_plan_cost"));
        braintreeRequest.plan = activity.mySharedPreferences.getSharedPreferencesString("sub_plan_name");
        braintreeRequest.nonceFromTheClient = nonce;
        Log.i("brainTreeVald", braintreeRequest.description + "___"+braintreeRequest.amount+"____"+braintreeRequest.plan+"____"+braintreeRequest.nonceFromTheClient);

        ai.subWithBraintree(BaseActivity.testAuthToken, braintreeRequest)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i("brainTreeResp", "is "+response.code());

                            if (response.isSuccessful() && response.code() == 200){

                                callback.onReady(true, response.body());
                            }else {

                                try {
                                    // The error body is consumed here only for logging.
                                    Log.i("brainTreeResp", "is "+response.errorBody().string());
                                }catch (Exception e){}

                                callback.onReady(false, "transaction declined");
                                if (response.code() == 503){
                                    callback.onReady(false, "transaction declined");
                                }
                            }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Log.i("brainTreeresp", t.toString());
                        Log.i("brainTreeResp", "is "+t.toString());
                        callback.onReady(false, call.toString());
                    }
                });
    }

    /**
     * Builds its request from the stored plan cost and name, as sendNoneceToServer does, and
     * reports success only on HTTP 200.
     */
    public static void sendAfricaPaystackRef(@NonNull BaseActivity activity, @NonNull String reference, @NonNull CallBackTwo<Boolean, String> callback){

        activity.showProgress();

        ApiInterface ai = RetrofitService.initializer();
        PaystackAfricaRequest paystackAfricaRequest = new PaystackAfricaRequest();
        paystackAfricaRequest.description="";
        // This relies on the same "sub_plan_cost" and "sub_plan_name" preferences as
        // sendNoneceToServer. An unset cost is sent as whatever getSharedPreferencesInt returns
        // for a missing key.
        paystackAfricaRequest.amount = String.valueOf(activity.mySharedPreferences.getSharedPreferencesInt("sub_plan_cost"));
        paystackAfricaRequest.plan = activity.mySharedPreferences.getSharedPreferencesString("sub_plan_name");
        Log.i("paystackVald", paystackAfricaRequest.description + "___"+paystackAfricaRequest.amount+"____"+paystackAfricaRequest.plan+"____");

        ai.sebdPaystackAfrica(BaseActivity.testAuthToken, paystackAfricaRequest)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i("PaystackResp", "is "+response.code());

                        if (response.isSuccessful() && response.code() == 200){

                            callback.onReady(true, response.body());
                        }else {
                            Log.i("paystackResp", "is "+response.code());
                            callback.onReady(false, "transaction declined");
                            if (response.code() == 503){
                                callback.onReady(false, "transaction declined");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Log.i("paystackresp", t.toString());
                        Log.i("paystackResp", "is "+t.toString());
                        callback.onReady(false, call.toString());
                    }
                });
    }

    /**
     * Sends the email, name, phone and four further strings as separate arguments of one
     * ApiInterface call. HTTP 200 passes the parsed IpaytoServerResponse, and every other outcome
     * passes null.
     */
    public static void sendIpayToServer(@NonNull BaseActivity ctx, String mEmail, String mName, String mPhone, String mName2, String mName3,
                                        String mName4, String mName5, @NonNull CallBackTwo<Boolean, IpaytoServerResponse> callback){
        ctx.showProgress();
        // All seven strings go to the server as given, and none of them is checked for null here.
        Call<IpaytoServerResponse> call = RetrofitService.initializer().sendIpaytoServer(BaseActivity.testAuthToken,
                mEmail, mName, mPhone, mName2, mName3, mName4, mName5);
        Log.i("ipayDetails", mEmail+"____"+mName+"___"+mPhone+"___"+mName2+"___"+mName3+"__"+mName4+"____"+mName5);
        call.enqueue(new Callback<IpaytoServerResponse>() {
            @Override
            public void onResponse(Call<IpaytoServerResponse> call, Response<IpaytoServerResponse> response) {
                ctx.hideProgress();
                // For a 400 the error body is read from its character stream as a JSON string
                // literal and shown as an info toast. Execution then continues to the branch
                // below, which still reports false.
                if (response.code() == 400){

                    String resp = new Gson().fromJson(response.errorBody().charStream(), String.class);
                    ToastUtils.showInfoMessageToast(ctx, resp);
                }
                if (response.isSuccessful() && response.code() == 200){
                    callback.onReady(true, response.body());
                }else {
                    callback.onReady(false, null);
                }
            }

            @Override
            public void onFailure(Call<IpaytoServerResponse> call, Throwable t) {
                // Here the callback runs before hideProgress, the reverse of onResponse. Any
                // progress the callback starts is therefore hidden right after.
                callback.onReady(false, null);
                ctx.hideProgress();
            }
        });
    }

    public static void checkIsWhatching(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, Smileyresponse> callback){

        Call<UserDetails> call = RetrofitService.initializer().getUserDetails(BaseActivity.testAuthToken);

            ctx.hideProgress();

        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                ctx.hideProgress();
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                ctx.hideProgress();
            }
        });
    }

    /**
     * Fetches the bank list. Any 2xx passes the body, and any other code or a network failure
     * passes null.
     */
    public static void getIbakaBanks(@NonNull BaseActivity activity, @NonNull CallBackTwo<Boolean, IbakaBanksResponse> callback){
        Call<IbakaBanksResponse> call =  RetrofitService.initializer().getBankList(BaseActivity.testAuthToken);
        activity.hideProgress();
        call.enqueue(new Callback<IbakaBanksResponse>() {
            @Override
            public void onResponse(Call<IbakaBanksResponse> call, Response<IbakaBanksResponse> response) {
                if (response.isSuccessful()){
                    callback.onReady(true, response.body());
                }else {
                    callback.onReady(false, null);
                }
            }

            @Override
            public void onFailure(Call<IbakaBanksResponse> call, Throwable t) {
                callback.onReady(false, null);
            }
        });
    }

    /**
     * Sends the caller-built FlutterWaveReq unchanged. Because 200 is itself a 2xx code, the
     * condition below reduces to isSuccessful: any 2xx passes the body and anything else passes
     * null.
     */
    public static void checkOnFlutter(@NonNull BaseActivity ctx, FlutterWaveReq flutterWaveReq, @NonNull CallBackTwo<Boolean, FlutterApiResp> callback){
        ctx.showProgress();
        RetrofitService.initializer().checkOnFlutterWave(BaseActivity.testAuthToken, flutterWaveReq)
                .enqueue(new Callback<FlutterApiResp>() {
                    @Override
                    public void onResponse(Call<FlutterApiResp> call, Response<FlutterApiResp> response) {
                        Log.d("flutterCode", "is "+response.code());
                        Log.d("flutterResp", String.valueOf(response.body()));

                        ctx.hideProgress();
                        if (response.isSuccessful() || response.code() == 200){
                            callback.onReady(true, response.body());
                        }else {
                            callback.onReady(false, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<FlutterApiResp> call, Throwable t) {
                        ctx.hideProgress();

                        Log.d("flutterResp", t.getLocalizedMessage());
                        callback.onReady(false, null);
                    }
                });
    }

    /**
     * Fetches the user details with the shared token. Because 200 is already a 2xx code, success
     * means any 2xx, and every other outcome passes null.
     */
    public static void getUserDetails(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, UserDetails> callback){
        Call<UserDetails> call = RetrofitService.initializer().getUserDetails(BaseActivity.testAuthToken);

        ctx.hideProgress();

        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                Log.d("statcode", ""+response.code());
                ctx.hideProgress();

                if (response.isSuccessful() || response.code() == 200){

                    callback.onReady(true, response.body());
                }else {
                    callback.onReady(false, null);

                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                ctx.hideProgress();
                callback.onReady(false, null);
            }
        });

    }

    /**
     * Fetches the app version with no progress UI. Any 2xx passes the AppVersionResponse, and
     * errors pass null.
     */
    public static void getAppVersion(@NonNull BaseActivity activity, @NonNull CallBackTwo<Boolean, AppVersionResponse> callback){
        Log.d("statcode", "got to get app version");
        RetrofitService.initializer().getAppVersion(BaseActivity.testAuthToken)
                .enqueue(new Callback<AppVersionResponse>() {
                    @Override
                    public void onResponse(Call<AppVersionResponse> call, Response<AppVersionResponse> response) {
                        // Gson writes a null body as the text null, so this log line also runs for
                        // error responses without throwing.
                        Log.d("statcode", ""+new Gson().toJson(response.body(), AppVersionResponse.class));

                        if (response.isSuccessful() || response.code() == 200){
                            callback.onReady(true, response.body());
                        }else {
                            callback.onReady(false, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<AppVersionResponse> call, Throwable t) {
                        Log.d("statcodeerr", ""+t.getMessage());

                        callback.onReady(false, null);
                    }
                });
    }

    /**
     * Requests a payment URL for plan_id. Its progress calls are wrapped in try blocks, as in
     * checkMemberShip.
     */
    public static void getDirectPayURL(@NonNull BaseActivity ctx, String plan_id, @NonNull CallBackTwo<Boolean, DirectPayResponse> callback){
        Log.d("statcode", "got to get app version");
        try {
            ctx.showProgress();
        }catch (Exception e){}

        RetrofitService.initializer().directPayURL(BaseActivity.testAuthToken, plan_id)
                .enqueue(new Callback<DirectPayResponse>() {
                    @Override
                    public void onResponse(Call<DirectPayResponse> call, Response<DirectPayResponse> response) {
                        try {
                            ctx.hideProgress();
                        }catch (Exception e){}

                        // On any 2xx the URL is stored under "direct_pay_url" before the callback
                        // fires, so the callback can read it back from preferences. The body must
                        // be non-null to reach its url field.
                        if (response.isSuccessful() || response.code() == 200){
                            ((BaseActivity) ctx).mySharedPreferences.setStringToSharedpreferences("direct_pay_url", response.body().url);
                            callback.onReady(true, response.body());

                        }else {
                            try {
                                // The error text is read, stripped of double quotes, and shown as
                                // an error toast before the caller hears false.
                                String errorRespString = response.errorBody().string().replaceAll("\"", "");
                                ToastUtils.showErrorMessageToast(ctx, errorRespString);
                                callback.onReady(false, null);

                            } catch (Exception e){

                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<DirectPayResponse> call, Throwable t) {
                        try {
                            ctx.hideProgress();

                        }catch (Exception e){}

                        Log.d("statcodeerr", ""+t.getMessage());

                        callback.onReady(false, null);
                    }
                });
    }

    /**
     * Looks up the device location through a separate Retrofit client created by
     * initializeForLocation, with no auth token.
     */
    public static void getLocation(@NonNull BaseActivity ctx, @Nonnull CallBackTwo<Boolean, LocationResponse> callBack){
       RetrofitService.initializeForLocation().getLocation()
               .enqueue(new Callback<LocationResponse>() {
           @Override
           public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
               if (response.isSuccessful() || response.code() == 200){
                   // On any 2xx the body is re-serialized to JSON and stored under "location_resp"
                   // first. The callback, and anything it triggers, can then read the cached value
                   // back from preferences.
                   String jsonString = new GsonBuilder().create().toJson(response.body());
                   ctx.mySharedPreferences
                           .setStringToSharedpreferences("location_resp", jsonString);
                   callBack.onReady(true, response.body());
                   Log.d("locationCode", ""+ctx.mySharedPreferences.getSharedPreferencesString("location_resp"));
               }else {
                   callBack.onReady(false, null);
               }
           }

           @Override
           public void onFailure(Call<LocationResponse> call, Throwable t) {
               callBack.onReady(false, null);

               Log.d("statcodeerr", ""+t.getMessage());

           }
       });
    }

    /**
     * Works out a two-letter country code from the HTML returned by callGoogle. It gathers every
     * href attribute, then finds the first line of R.raw.countries_and_google_domain whose domain
     * appears among them.
     */
    public static void getCountryCode(@NonNull Context ctx, @NonNull CallBackTwo<Boolean, String> callback){

        RetrofitService.initializeForGoogle().callGoogle()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()){
                            String html = response.body();
                            // The regex matches href="..." including the attribute name and
                            // quotes. Each whole match is appended with no separator between
                            // matches.
                            Pattern pattern = Pattern.compile("href=\"([^\"]*)\"");
                            Matcher matcher = pattern.matcher(html);
                            String hrefAttributes = "";
                            while (matcher.find()) {
                                hrefAttributes = hrefAttributes + matcher.group();
                            }
                            // readRawTextFile returns null on a read error, and in that case the
                            // split below throws.
                            String raw_text = readRawTextFile(ctx, R.raw.countries_and_google_domain);
                            // split drops trailing empty strings, so the newline that
                            // readRawTextFile adds after the last line produces no empty entry.
                            String[] lines = raw_text.split("\n");
                            // This default is the result when no domain from the file appears in
                            // the page.
                            String country_code = "US";

                            for (String line :
                                    lines) {
                                // Every line must contain " = " with the domain after it, or index
                                // 1 is out of bounds. For a line "Name = example.ca" the domain is
                                // example.ca.
                                String domain = line.split(" = ")[1];

                                // Only the hrefs are lowercased, so domains in the file must
                                // already be lowercase to match. The test is a plain substring
                                // check, and file order decides ties because the loop stops at the
                                // first hit.
                                if (hrefAttributes.toLowerCase().contains(domain)) {
                                    String[] splitDomain = domain.split("\\.");
                                    // The last dot-separated label becomes the code. For
                                    // example.ca the split gives example and ca, so ca is kept and
                                    // uppercased below to CA.
                                    country_code = splitDomain[splitDomain.length - 1];
                                    break;
                                }
                            }
                            String countryCode = country_code.toUpperCase();
                            callback.onReady(true, countryCode);
                        }else {
                            callback.onReady(false, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        callback.onReady(false, null);

                    }
                });
    }

    /**
     * Fetches a client token. On any 2xx the body has its double quotes removed, so a JSON string
     * "abc" arrives as abc.
     */
    public static void brainTreeToken(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, String> callback){

        Call<String> call = RetrofitService.initializer().mobileToken(BaseActivity.testAuthToken);
        ctx.showProgress();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                    ctx.hideProgress();
                if (response.isSuccessful()){
                    Log.d("braintreeCA", ""+response.code());

                    // A 2xx with an empty body leaves body() null, and then this line throws
                    // before the callback.
                    String mToken = response.body().replaceAll("\"", "");

                    callback.onReady(true, mToken);
                }else {

                    try {
                        String errorRespString = response.errorBody().string().replaceAll("\"", "");
                        callback.onReady(false, null);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onReady(false, null);
            }
        });

    }

    /**
     * Returns the decoded value of the named query parameter of completeUrl, or null when that
     * parameter is absent. With "status" and a URL whose query is status=ok&x=1, it returns ok.
     */
    public static String getQuery(String query, String completeUrl){
        // Uri.parse does not validate its input. getQueryParameter throws
        // UnsupportedOperationException for an opaque URI such as one beginning with mailto:.
        Uri uri = Uri.parse(completeUrl);

           String auth = uri.getAuthority();
                String path = uri.getPath();
                String scheme = uri.getScheme();
            Set<String> queryString = uri.getQueryParameterNames();
                String status = uri.getQueryParameter(query);

                  return status;
    }

    /**
     * Reports the payment status for plan_id to the server and passes the reply text as the
     * message. A network failure passes "declined".
     */
    public static void verifyDirectPay(@NonNull BaseActivity ctx, String plan_id, String status, @NonNull CallBackTwo<Boolean, String> callback){
        // Creating the Call sends nothing; the request starts only at enqueue, after progress is
        // shown.
        Call<String> call = RetrofitService.initializer().confirmDirectPay(BaseActivity.testAuthToken, plan_id, status);
        ctx.showProgress();

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ctx.hideProgress();
                Log.i("directPayResp", ""+t.getMessage());
                callback.onReady(false, "declined");
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // new Handler() binds to the current thread's looper, which is the main thread
                // inside a Retrofit callback. The progress indicator therefore stays up for 5000
                // ms after the reply, while the callback below runs at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            ctx.hideProgress();

                    }
                }, 5000);

                if (response.isSuccessful()){
                    Log.i("directPayResp", ""+response.code());
                    // Quotes are stripped, so a JSON string body "paid" reaches the caller as
                    // paid. Exactly 200 reports true with that text.
                    String respBody = response.body().replaceAll("\"", "");

                    if (response.code() == 200){
                        callback.onReady(true, respBody);
                    }else if (response.code() == 400){
                        callback.onReady(false, respBody);
                    }

                }else {
                    try {
                        // Non-2xx codes pass the error body with its quotes removed. An
                        // IOException while reading it is only printed.
                        String errorRespString = response.errorBody().string().replaceAll("\"", "");
                        callback.onReady(false, errorRespString);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adds videoID to the user's list. The server replies with a list of Addmovieresp, and on
     * success the first element's user string, with quotes removed, is passed on.
     */
    public static void addMovieToMyList(@NonNull BaseActivity ctx, String videoID,String myListSting, @NonNull CallBackTwo<Boolean, String> callback) {
        List<String> playlistMovies = new ArrayList<String>();
        playlistMovies.add(videoID);
        // Only the shared token and videoID are sent in this call.
        Call<List<Addmovieresp>> call = RetrofitService.initializer().addToMyList(BaseActivity.testAuthToken, videoID);
        Log.i("movieId", videoID);

        ctx.showProgress();

        call.enqueue(new Callback<List<Addmovieresp>>() {
            @Override
            public void onResponse(Call<List<Addmovieresp>> call, Response<List<Addmovieresp>> response) {
                ctx.hideProgress();
                Log.i("respCode", String.valueOf(response.code()));
                // When the caller is a MainActivity, its finished() runs after every HTTP
                // response, success or not, and before the callback. Network failures do not reach
                // it.
                if (ctx instanceof MainActivity){
                    ((MainActivity) ctx).finished();
                    Log.i("instanceOf", "is mainactivity");
                }else {
                    Log.i("instanceOf", "is not mainactivity");
                }


                if (response.isSuccessful()) {
                    // The body must be non-null and hold at least one element, or get(0) throws
                    // before the callback.
                    String respNoquote = response.body().get(0).user.replaceAll("\"", "");
                    callback.onReady(true, respNoquote);
                } else {

                    Log.i("respCod", String.valueOf(response.code()));

                    try {
                        String respNoquote = response.errorBody().string();
                        String respNoquote2 = "";
                        // A 422 is reported with a fixed message whatever its error body says.
                        // Other codes pass the error body text without quotes.
                        if (response.code() == 422){
                            respNoquote2 = "this movie is already in your playlist";
                        }else {
                            respNoquote2 = respNoquote.replaceAll("\"", "");

                        }
                        callback.onReady(false, respNoquote2);
                        Log.i("respcode", ""+response.code());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Addmovieresp>> call, Throwable t) {
                ctx.hideProgress();
                // A network failure passes the throwable's message as the text.
                callback.onReady(false, t.getMessage());
            }
        });

    }

    /**
     * Fetches banners, with the progress calls guarded. Any 2xx passes the list, and other codes
     * or a network failure pass null.
     */
    public static void getBanners(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, List<Bannerresp>> callback) {
        Call<List<Bannerresp>> call = RetrofitService.initializer().getBanners(BaseActivity.testAuthToken);
        try {
            ctx.showProgress();
        }catch (Exception e){}

        call.enqueue(new Callback<List<Bannerresp>>() {
            @Override
            public void onResponse(Call<List<Bannerresp>> call, Response<List<Bannerresp>> response) {
                try {
                    ctx.hideProgress();

                }catch (Exception e){}

                if (response.isSuccessful()) {
                    List<Bannerresp> resp = response.body();
                    callback.onReady(true, resp);
                } else {


                    try {
                        String respNoquote = response.errorBody().string().replaceAll("\"", "");
                        callback.onReady(false, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Bannerresp>> call, Throwable t) {
                try {
                    ctx.hideProgress();

                }catch (Exception e){}

              callback.onReady(false, null );
            }
        });

    }

    /**
     * Fetches the user details to learn the subscription state.
     */
    public static void checkIfuserHasSubscription(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, UserDetails> callback) {


        Call<UserDetails> call = RetrofitService.initializer().getUserDetails(BaseActivity.testAuthToken);

        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                // On any 2xx the body is saved as JSON under "user" and isSubValue becomes true
                // before the callback, so the callback can read both.
                if (response.isSuccessful()) {
                    Log.i("accountResp", "is" + response.body());
                    UserDetails userDetails = response.body();
                    String resp = new GsonBuilder().create().toJson(userDetails);
                    ((BaseActivity) ctx).mySharedPreferences.setStringToSharedpreferences("user", resp);
                    isSubValue = true;
                    callback.onReady(true, response.body());

                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                // On a network failure, isSubValue is reset to false and that same value is passed
                // as the flag.
                ctx.hideProgress();
                isSubValue = false;


                callback.onReady(isSubValue, null);

            }
        });

    }


    /**
     * Sends the new and confirmation passwords as separate arguments. Any 2xx passes the body.
     */
    public static void changePassword(@NonNull BaseActivity ctx, String newPass, String confPass, @NonNull CallBackTwo<Boolean, String> callback) {

        Call<String> call = RetrofitService.initializer().changePassword(BaseActivity.testAuthToken, newPass, confPass);
        ctx.showProgress();

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ctx.hideProgress();
                if (response.isSuccessful()) {
                    Log.i("accountResp", "is" + response.body());

                    callback.onReady(true, response.body());

                } else {
                    try {
                        // Errors pass the error body with its quotes removed, or null if it cannot
                        // be read.
                        callback.onReady(false, response.errorBody().string().replaceAll("\"", ""));
                    } catch (IOException e) {
                        callback.onReady(false, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ctx.hideProgress();
                callback.onReady(false, null);

            }
        });

    }

    /**
     * Loads the movie list through RxJava. subscribeOn(Schedulers.newThread()) runs the request on
     * a fresh thread, and observeOn(mainThread) delivers results on the main thread, so the
     * callback may touch views.
     */
    public static void getMovies(@NonNull BaseActivity activity, @NonNull CallBackTwo<Boolean, List<Movie>> callback) {

        Observable<List<Movie>> responseBodyObservable = RetrofitService.initializer().getMovies(BaseActivity.testAuthToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());


        // Nothing keeps the Disposable from onSubscribe, so the request runs to completion and
        // calls back even if the activity has finished.
        responseBodyObservable.subscribe(new Observer<List<Movie>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull List<Movie> movies) {
                // With a plain body type, the RxJava adapter turns non-2xx codes into onError, so
                // onNext only ever sees a parsed list. Its size is logged after the callback.
                callback.onReady(true, movies);

                Log.i("moviesCount", String.valueOf(movies.size()));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onReady(false, null);

                Log.i("errorIs", e.toString());


            }

            @Override
            public void onComplete() {

            }


        });

    }


    /**
     * Here the Observable wraps the whole Response, so onNext receives every HTTP code and onError
     * only network or conversion failures. Only code 200 is passed on as success.
     */
    public static void getPopularSearches(@NonNull BaseActivity activity, @NonNull CallBackTwo<Boolean, retrofit2.Response<Popularsearchresp>> callback) {

        Observable<retrofit2.Response<Popularsearchresp>> popularObserver = RetrofitService.initializer().getPopularSearches(BaseActivity.testAuthToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        popularObserver.subscribe(new Observer<retrofit2.Response<Popularsearchresp>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(retrofit2.Response<Popularsearchresp> popularsearchresponse) {
                if (popularsearchresponse.code() == 200) {
                    callback.onReady(true, popularsearchresponse);
                } else {
                    Log.i("popularGen", "failed");
                    callback.onReady(false, null);

                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i("popularGen", e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * Reports a clicked search term and keeps progress visible until the first result or error
     * arrives.
     */
    public static void sendClikcedSearch(@NonNull BaseActivity ctx, @NonNull String search, @NonNull CallBackTwo<Boolean, Response<Movie>> callback) {

        ctx.showProgress();
        Observable<Response<Movie>> clickObserver = RetrofitService.initializer().sendPopularCount(BaseActivity.testAuthToken, search)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        clickObserver.subscribe(new Observer<Response<Movie>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Movie> movieResponse) {
                ctx.hideProgress();
                if (movieResponse.code() == 200) {
                    // On 200 the body must be non-null with a non-empty cast array, or this log
                    // line throws before the callback.
                    Log.i("countResp", movieResponse.body().cast[0]);
                    callback.onReady(true, movieResponse);
                } else {
                    callback.onReady(true, null);
                    Log.i("countResp", "failed");

                }
            }

            @Override
            public void onError(Throwable e) {
                ctx.hideProgress();

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Fetches trending movies with no progress UI. Any 2xx passes the list, and other outcomes
     * pass null.
     */
    public static void getTrendingMovies(@NonNull BaseActivity ctx, CallBackTwo<Boolean, List<MovieResponse>> callback) {
        Call<List<MovieResponse>> call = RetrofitService.initializer().getTrendingMovies(BaseActivity.testAuthToken);
        call.enqueue(new Callback<List<MovieResponse>>() {
            @Override
            public void onResponse(Call<List<MovieResponse>> call, Response<List<MovieResponse>> response) {

                if (response.isSuccessful()) {

                    callback.onReady(true, response.body());
                } else {


                    try {
                        String respNoquote = response.errorBody().string().replaceAll("\"", "");
                        callback.onReady(false, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MovieResponse>> call, Throwable t) {
                callback.onReady(false, null);

            }
        });
    }

    /**
     * Wraps id in a Recomendedmovierequest and fetches related movies. Because Response.body() is
     * null for non-2xx codes, a 404 gives (false, null), while a 201 gives (false, list) since
     * only exactly 200 counts as success.
     */
    public static void getRecomendedMovies(@NonNull BaseActivity activity, String id, @NonNull CallBackTwo<Boolean, List<Movie>> callback){

        ApiInterface apiInterface = RetrofitService.initializer();

        Recomendedmovierequest recomendedmovierequest = new Recomendedmovierequest(id);

        Observable<retrofit2.Response<List<Movie>>> recomended = apiInterface.getRecomendedMovie(BaseActivity.testAuthToken, recomendedmovierequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        recomended.subscribe(new Observer<retrofit2.Response<List<Movie>>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(retrofit2.Response<List<Movie>> listRecomendedmovie) {

                if (listRecomendedmovie.code() == 200) {
                    callback.onReady(true, listRecomendedmovie.body());
                } else {
                    callback.onReady(false, listRecomendedmovie.body());

                }

            }

            @Override
            public void onError(Throwable e) {
                callback.onReady(false, null);

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Fetches spotlight entries on a new thread and delivers them on the main thread. A non-2xx
     * code arrives as onError and yields (false, null).
     */
    public static void getSpotlight(@NonNull BaseActivity activity, @NonNull CallBackTwo<Boolean, List<Spotlightsresponse>> callback) {

        Observable<List<Spotlightsresponse>> spotLightObserver = RetrofitService.initializer().getSpotlight(BaseActivity.testAuthToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        spotLightObserver.subscribe(new Observer<List<Spotlightsresponse>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull List<Spotlightsresponse> spotlightsresponses) {
                callback.onReady(true, spotlightsresponses);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onReady(false, null);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Follows the same RxJava pattern for notifications. The list from onNext is passed on
     * unchanged, and errors give (false, null).
     */
    public static void getNotifications(@NonNull BaseActivity activity, @NonNull CallBackTwo<Boolean, List<Notification>> callback){
        Observable<List<Notification>> notificationsObservable = RetrofitService.initializer().getNotification(BaseActivity.testAuthToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        notificationsObservable.subscribe(new Observer<List<Notification>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(@NonNull List<Notification> notification) {

                callback.onReady(true, notification);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onReady(false, null);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Static reference to the last fragment given to passFragment. It keeps that fragment
     * reachable until a new one replaces it.
     */
    public static Fragment mFragme;
    public static void passFragment(Fragment Ifragme) {
        mFragme = Ifragme;
    }


    /**
     * Fetches categories. Any 2xx passes the CategoryApiResponse, and other outcomes pass null.
     */
    public static void getCategories(@NonNull BaseActivity ctx, @NonNull CallBackTwo<Boolean, CategoryApiResponse> callback){
        Call<CategoryApiResponse> call = RetrofitService.initializer().getCategories(BaseActivity.testAuthToken);

        call.enqueue(new Callback<CategoryApiResponse>() {
            @Override
            public void onResponse(Call<CategoryApiResponse> call, Response<CategoryApiResponse> response) {

                if (response.isSuccessful()) {

                    callback.onReady(true, response.body());
                } else {


                    try {
                        String respNoquote = response.errorBody().string().replaceAll("\"", "");
                        callback.onReady(false, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoryApiResponse> call, Throwable t) {
                callback.onReady(false, null);

            }
        });
    }

    /**
     * Always returns true; it performs no network request or state lookup.
     */
    public static boolean checkIswatching(){
        return true;
    }

    /**
     * Callback with no arguments, for a plain completion signal.
     */
    public interface CallBack {
        void onReady();

    }

    /**
     * Two-value callback used by every request here. T is the Boolean success flag and K is the
     * payload or message, which may be null on failure.
     */
    public interface CallBackTwo<T, K> {
        void onReady(T t, K k);

    }

    /**
     * Single-value callback variant.
     */
    public interface CallBackOne<T> {
        void onReady(T t);

    }


    /**
     * Listener type held in the static finishListener field. finished() takes no arguments, so it
     * signals only that loading ended.
     */
    public interface didfinishLoadingMovies {
        void finished();
    }

}
