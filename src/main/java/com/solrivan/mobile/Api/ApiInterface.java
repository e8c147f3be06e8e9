/*
 * Declares the backend's HTTP endpoints, plus a few payment and lookup calls, as a Retrofit
 * interface from which a Retrofit instance generates the client. Callers pass the session token as
 * a raw Authorization header value, which is sent exactly as given. Methods returning Call run
 * only when execute or enqueue is called. Methods returning Observable need an RxJava call adapter
 * and run on subscribe. Several server paths are declared more than once, with different result
 * types or argument shapes, so a change to one server reply can affect several methods here.
 */
package com.solrivan.mobile.Api;

import com.solrivan.mobile.Apirequests.BrainTreeDeleteReq;
import com.solrivan.mobile.Apirequests.BraintreeRequest;
import com.solrivan.mobile.Apirequests.CancelSub;
import com.solrivan.mobile.Apirequests.ChangePassSecondScreenRequest;
import com.solrivan.mobile.Apirequests.Createprofilerequest;
import com.solrivan.mobile.Apirequests.FlutterWaveReq;
import com.solrivan.mobile.Apirequests.Likereq;
import com.solrivan.mobile.Apirequests.LoginRequest;
import com.solrivan.mobile.Apirequests.MpesaConfirmRequest;
import com.solrivan.mobile.Apirequests.Mpesarequest;
import com.solrivan.mobile.Apirequests.PaypalRequest;
import com.solrivan.mobile.Apirequests.PaystackAfricaRequest;
import com.solrivan.mobile.Apirequests.PostlocationReq;
import com.solrivan.mobile.Apirequests.Recomendedmovierequest;
import com.solrivan.mobile.Apirequests.RegisterWithEmailRequest;
import com.solrivan.mobile.Apirequests.RegisterWithPhoneRequest;
import com.solrivan.mobile.Apirequests.Searchreq;
import com.solrivan.mobile.Apirequests.UpdatePlanReq;
import com.solrivan.mobile.Apiresponses.Addmovieresp;
import com.solrivan.mobile.Apiresponses.AppVersionResponse;
import com.solrivan.mobile.Apiresponses.Bannerresp;
import com.solrivan.mobile.Apiresponses.CategoryApiResponse;
import com.solrivan.mobile.Apiresponses.Createprofileresponse;
import com.solrivan.mobile.Apiresponses.DirectPayResponse;
import com.solrivan.mobile.Apiresponses.FlutterApiResp;
import com.solrivan.mobile.Apiresponses.Genreresp;
import com.solrivan.mobile.Apiresponses.IbakaBanksResponse;
import com.solrivan.mobile.Apiresponses.IpaytoServerResponse;
import com.solrivan.mobile.Apiresponses.Likemovieresp;
import com.solrivan.mobile.Apiresponses.LocationResponse;
import com.solrivan.mobile.Apiresponses.LoginResponse;
import com.solrivan.mobile.Apiresponses.MovieResponse;
import com.solrivan.mobile.Apiresponses.MpesaConfirmResponse;
import com.solrivan.mobile.Apiresponses.Notification;
import com.solrivan.mobile.Apiresponses.PaypalPlansResponseList;
import com.solrivan.mobile.Apiresponses.Paystackauthresponse;
import com.solrivan.mobile.Apiresponses.PaystakTxnresp;
import com.solrivan.mobile.Apiresponses.Playlistresponse;
import com.solrivan.mobile.Apiresponses.Popularsearchresp;
import com.solrivan.mobile.Apiresponses.Smileyresponse;
import com.solrivan.mobile.Apiresponses.Spotlightsresponse;
import com.solrivan.mobile.Apiresponses.SubprofileAddResponse;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.Apiresponses.VerifyEmailResp;
import com.solrivan.mobile.Apiresponses.VerifyPhoneResp;
import com.solrivan.mobile.activities.ChangeEmail;
import com.solrivan.mobile.activities.ChangePhoneNumber;
import com.solrivan.mobile.activities.ChangePlanReg;
import com.solrivan.mobile.activities.RenewReq;
import com.solrivan.mobile.activities.SelectPreferredPlanActivityNew;
import com.solrivan.mobile.activities.VerifyChangeEmailActivity;
import com.solrivan.mobile.activities.VerifyChangeNumberActivity;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.model.ProfilesResponse;
import com.solrivan.mobile.model.SubcribeProfile;
import com.solrivan.mobile.model.SubcriptionPlan;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Paths that start with a slash resolve from the host root and drop any path segment of the base
 * URL. Paths without one are appended to the base URL's path.
 */
public interface ApiInterface {

    /**
     * The country value fills the path segment and is URL-encoded. A null value makes Retrofit
     * throw IllegalArgumentException when the call is built. No Authorization header is sent.
     */
    @GET("api/users/plan/{country}")
    Call<List<SubcriptionPlan>> getSubscriptionPlan(@Path("country") String country);

    /**
     * This is the same path template as getSubscriptionPlan, decoded into a different element
     * type, so the server's plan JSON must fit all three plan types.
     */
    @GET("api/users/plan/{currencyCode}")
    Call<List<SelectPreferredPlanActivityNew.PlanApiRes.Plan>> getSubscriptionPlanNew(@Path("currencyCode") String currencyCode);

    /**
     * A third binding of the plan path, decoded into ChangePlanReg's plan type.
     */
    @GET("api/users/plan/{currencyCode}")
    Call<List<ChangePlanReg.PlanApiRes.Plan>> getSubscriptionPlanNew2(@Path("currencyCode") String currencyCode);

    /**
     * Because the list is not wrapped in Response, a non-2xx reply reaches subscribers as an error
     * signal, not as an emitted item.
     */
    @GET("api/users/movies")
    Observable<List<Movie>> getMovies(@Header("Authorization") String token);

    @GET("api/users/Sportlight")
    Observable<List<Spotlightsresponse>> getSpotlight(@Header("Authorization") String token);

    /**
     * Shares its path with addToMyList: GET reads the list and POST adds to it.
     */
    @GET("api/profile/my-list")
    Call<List<Playlistresponse>> getMyList(@Header("Authorization") String token);

    /**
     * The body is form-encoded with the single movie field. A null movieId omits the field rather
     * than sending it empty.
     */
    @FormUrlEncoded
    @POST("api/profile/my-list")
    Call<List<Addmovieresp>> addToMyList(@Header("Authorization") String token, @Field("movie") String movieId);

    /**
     * likeMovie and dislikeMovie take the same body type and decode into the same result type.
     * Only the path differs.
     */
    @PUT("api/users/like")
    Call<Likemovieresp> likeMovie(@Header("Authorization") String token, @Body Likereq likereq);

    @PUT("api/users/dislike")
    Call<Likemovieresp> dislikeMovie(@Header("Authorization") String token, @Body Likereq likereq);

    /**
     * The search body is serialized as the request body. A null body makes Retrofit throw
     * IllegalArgumentException.
     */
    @POST("api/users/movies/search")
    Call<List<Movie>> searchMovie(@Header("Authorization") String token, @Body Searchreq search);

    @GET("api/users/smilley")
    Call<Smileyresponse> getSmiley(@Header("Authorization") String token);

    /**
     * The query string is fixed inside the relative URL, and no Authorization header is taken. The
     * request resolves against whatever base URL the generating Retrofit instance uses.
     */
    @GET("ipgeo?apiKey=YOUR_API_KEY")
    Call<LocationResponse> getLocation();

    @GET("api/users/popular/movies")
    Call<List<MovieResponse>> getTrendingMovies(@Header("Authorization") String token);

    /**
     * The same endpoint is also bound by getGenres, so one reply is decoded into either
     * CategoryApiResponse or Genreresp depending on the caller.
     */
    @GET("api/users/category")
    Call<CategoryApiResponse> getCategories(@Header("Authorization") String token);

    @GET("api/users/category")
    Call<Genreresp> getGenres(@Header("Authorization") String token);

    @GET("api/users/app/version")
    Call<AppVersionResponse> getAppVersion(@Header("Authorization") String token);

    /**
     * Wrapping in Response lets subscribers read the status and headers of every reply, error
     * statuses included, without an error signal. Network failures still arrive as errors.
     */
    @PUT("api/users/current/movie/pick")
    Observable<Response<List<Movie>>> getRecomendedMovie(@Header("Authorization") String token, @Body Recomendedmovierequest req);


    /**
     * The reply is decoded as a plain String, so the converter in use must accept String results.
     */
    @GET("api/payment/braintree/mobile-token")
    Call<String> mobileToken(@Header("Authorization") String token);

    @GET("api/payment/paypal/billing-plans")
    Call<PaypalPlansResponseList> getPaypalPlans(@Header("Authorization") String token);

    /**
     * Takes no Authorization header and uses a root-relative path.
     */
    @POST("/api/users/web/login")
    Call<LoginResponse> login(@Body LoginRequest loginRequest);

    @POST("api/payment/braintree/sub")
    Call<String> subWithBraintree(@Header("Authorization") String token, @Body BraintreeRequest req);

    /**
     * The reply is read as a plain String. confirmMpesa posts a separate MpesaConfirmRequest to
     * the activate path.
     */
    @POST("api/payment/mpasa/initiate")
    Call<String> mpesaPayment(@Header("Authorization") String token, @Body Mpesarequest req);

    @POST("api/payment/mpasa/activate")
    Call<MpesaConfirmResponse> confirmMpesa(@Header("Authorization") String token, @Body MpesaConfirmRequest req);

    @POST("api/payment/paypal/subscribe")
    Call<String> paypalSubcription(@Header("Authorization") String token, @Body PaypalRequest req);

    /**
     * Reuses the Mpesarequest body type for a different payment path.
     */
    @POST("api/payment/ipay/initiate")
    Call<String> ipayPayment(@Header("Authorization") String token, @Body Mpesarequest req);

    /**
     * The leading slash and the refcode path segment resolve from the host root. The method has no
     * header parameter, so it sends no per-call credentials.
     */
    @GET("/transaction/verify/{refcode}")
    Call<Paystackauthresponse> getPaystackAuth(@Path("refcode") String transactionRefcode);

    /**
     * An error status reaches subscribers as an error signal, because the list is not wrapped in
     * Response.
     */
    @GET("api/users/notifications")
    Observable<List<Notification>> getNotification(@Header("Authorization") String token);

    /**
     * Posts to the same path as sendIpaytoServer, but with a different set of form fields and a
     * different result type. Any null field is left out of the form.
     */
    @FormUrlEncoded
    @POST("/api/payment/ipay/pay")
    Call<PaystakTxnresp> senIpaytoServer(@Header("Authorization") String token, @Field("reference") String reference, @Field("plan") String plan, @Field("email") String email, @Field("phone") String phone);

    /**
     * Sends the same four form fields as senIpaytoServer, to a different path.
     */
    @FormUrlEncoded
    @POST("api/payment/paystack/initiate")
    Call<PaystakTxnresp> paystackSendtxn(@Header("Authorization") String token, @Field("reference") String reference, @Field("plan") String plan, @Field("email") String email, @Field("phone") String phone);

    /**
     * Takes no Authorization header. The path is relative here, while registeruserwithphone uses a
     * root-relative one.
     */
    @POST("api/users/app/register_email") // to register
        Call<String> registeruserwithemail(@Body RegisterWithEmailRequest registerWithEmailRequest);

    @POST("/api/users/register_phone")
    Call<String> registeruserwithphone(@Body RegisterWithPhoneRequest registerWithPhoneRequest);

    /**
     * createprofile and editMother send the same body type and decode the same result type, but
     * use POST and PUT respectively.
     */
    @POST("api/profile/create")
    Call<Createprofileresponse> createprofile(@Header("Authorization") String token, @Body Createprofilerequest req);

    @PUT("api/profile/edit")
    Call<Createprofileresponse> editMother(@Header("Authorization") String token, @Body Createprofilerequest req);

    /**
     * This is the same GET as getUserDetails, with an identical request and result type.
     */
    @GET("api/users/details")
    Call<UserDetails> checkIfuserWhatching(@Header("Authorization") String token);

    @POST("api/users/location/update")
    Call<String> postLocationOnWhatchMovie(@Header("Authorization") String token, @Body PostlocationReq req);

    @POST("/api/users/flutter/email")
    Call<FlutterApiResp> checkOnFlutterWave(@Header("Authorization") String token, @Body FlutterWaveReq req);

    /**
     * The voucher is sent as the single voucher_code form field.
     */
    @FormUrlEncoded
    @POST("api/users/voucher-subscribe")
    Call<String> subcribeWithVoucher(@Header("Authorization") String token, @Field("voucher_code") String voucherCode);

    @GET("api/users/details")
    Call<UserDetails> getUserDetails(@Header("Authorization") String token);

    /**
     * Sends seven form fields to the ipay pay path. A null argument drops its field from the form.
     */
    @FormUrlEncoded
    @POST("/api/payment/ipay/pay")
    Call<IpaytoServerResponse> sendIpaytoServer(@Header("Authorization") String token, @Field("extra_mobile") String extra_mobile, @Field("email") String email, @Field("plan") String plan, @Field("extra_name") String extra_name, @Field("total") String total, @Field("description") String description, @Field("invoice_id") String invoice_id);

    /**
     * The argument named reference is sent as the email form field. updateCardThroughReg builds an
     * identical request.
     */
    @FormUrlEncoded
    @POST("/api/payment/braintree/start/membership")
    Call<String> checkMemberShip(@Header("Authorization") String token, @Field("email") String reference);

    @FormUrlEncoded
    @POST("/api/payment/braintree/start/membership")
    Call<String> updateCardThroughReg(@Header("Authorization") String token, @Field("email") String reference);


    /**
     * verifyEmail and verifyPhone take no Authorization header and post the code under different
     * field names.
     */
    @FormUrlEncoded
    @POST("api/users/account/activation")
    Call<VerifyEmailResp> verifyEmail(@Field("activationcode") String activationCode);


    @FormUrlEncoded
    @POST("api/users/account/activation_phone")
    Call<VerifyPhoneResp> verifyPhone(@Field("activationcode_phone") String activationCode);


    /**
     * Posts to the same path as resetPassSecond, but with a BrainTreeDeleteReq body and a String
     * result.
     */
    @POST("api/users/account/passwordreset/confirmation")
    Call<String> deleteBraintreeId(@Header("Authorization") String token, @Body BrainTreeDeleteReq str);


    /**
     * updateCard, updatePaypal and retrySub all send a BraintreeRequest body, each to its own
     * path.
     */
    @POST("api/payment/braintree/update/payment/method")
    Call<String> updateCard(@Header("Authorization") String token, @Body BraintreeRequest str);

    @POST("api/payment/braintree/update/subscription/plan")
    Call<String> updatePlan(@Header("Authorization") String token, @Body UpdatePlanReq str);

    @POST("api/update/payment/charge")
    Call<String> updatePaypal(@Header("Authorization") String token, @Body BraintreeRequest str);

    @POST("api/payment/braintree/renew")
    Call<String> renewSub(@Header("Authorization") String token, @Body RenewReq str);

    @POST("api/payment/braintree/retry")
    Call<String> retrySub(@Header("Authorization") String token, @Body BraintreeRequest str);

    /**
     * The reset code fills the path segment, and a null code makes Retrofit throw. Both passwords
     * are sent as given, and nothing here compares them.
     */
    @FormUrlEncoded
    @POST("api/users/account/passwordreset/{passwordresestcode}")
    Call<String> passwordResetConfirmNewPassword(@Path("passwordresestcode") String passwordResetCode, @Field("password") String password, @Field("password2") String confirmPassword);

    @FormUrlEncoded
    @POST("api/users/account/passwordreset")
    Call<String> passwordResetSendEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST("api/users/account/phone/passwordreset")
    Call<String> passwordResetSendPhoneCode(@Field("phone") String phone);

    /**
     * The empty root path resolves to the host root of the base URL, and the reply is read as a
     * String.
     */
    @GET("/")
    Call<String> callGoogle();

    /**
     * A POST with no body parameter, so Retrofit sends an empty request body.
     */
    @POST("api/payment/braintree/cancel")
    Call<String> cancelPreviousSub(@Header("Authorization") String token);


    /**
     * The cancellation body is serialized as JSON. A null body makes Retrofit throw when the call
     * is built.
     */
    @POST("api/users/cancel-recurring")
    Call<String> cancelSubcription(@Header("Authorization") String token, @Body CancelSub str);

    /**
     * Shares its path with verifyChangeEmail. This method sends a form field, while that one sends
     * a serialized body.
     */
    @FormUrlEncoded
    @POST("api/users/change/email/activation")
    Call<String> updateEmail(@Header("Authorization") String token, @Field("activationcode") String activationcode);

    /**
     * Shares its path with verifyChangeNumber. This method form-encodes the code, while that one
     * sends a serialized body object.
     */
    @FormUrlEncoded
    @POST("api/users/change/phone/activation")
    Call<String> updatePhone(@Header("Authorization") String token, @Field("activationcode_phone") String activationcode);

    /**
     * The body types are nested classes of the activities, so changing those classes changes the
     * JSON sent.
     */
    @POST("api/users/account/change-email")
    Call<String> changeEmail(@Header("Authorization") String token, @Body ChangeEmail.EmailChangeBody body);

    @POST("api/users/account/change-number")
    Call<String> changeNumber(@Header("Authorization") String token, @Body ChangePhoneNumber.PhoneChangeBody body);

    @POST("api/users/change/email/activation")
    Call<String> verifyChangeEmail(@Header("Authorization") String token, @Body VerifyChangeEmailActivity.VerifyChangeEmailBody body);

    @POST("api/users/change/phone/activation")
    Call<String> verifyChangeNumber(@Header("Authorization") String token, @Body VerifyChangeNumberActivity.VerifyChangeNumberBody body);


    /**
     * The request object is serialized as the body, and the reply is read as a plain String.
     */
    @POST("api/payment/paystack/web/african")
    Call<String> sebdPaystackAfrica(@Header("Authorization") String token, @Body PaystackAfricaRequest str);


    @GET("api/users/get/bank/details")
    Call<IbakaBanksResponse> getBankList(@Header("Authorization") String token);

    //=========================set password===================


    @FormUrlEncoded
    @POST("api/users/account/change/password")
    Call<String> changePassword(@Header("Authorization") String token, @Field("old_password") String oldPassword, @Field("new_password") String newPassword);


    /**
     * The same path as deleteBraintreeId, decoded here into UserDetails.
     */
    @POST("api/users/account/passwordreset/confirmation")
    Call<UserDetails> resetPassSecond(@Header("Authorization") String token, @Body ChangePassSecondScreenRequest changePassSecondScreenRequest);

    @GET("api/users/banner")
    Call<List<Bannerresp>> getBanners(@Header("Authorization") String token);


    /**
     * Returns a single wrapper object rather than a list.
     */
    @GET("api/profile/sub-profiles")
    Call<ProfilesResponse> getSubProfiles(@Header("Authorization") String token);

    /**
     * Sends three form fields. Any null argument is left out of the form, not sent as empty.
     */
    @FormUrlEncoded
    @POST("api/profile/add-profile-sub")
    Call<SubprofileAddResponse> addSubProfiles(@Header("Authorization") String token, @Field("maturityLevel") String maturityLevel, @Field("name") String name, @Field("avatar") String avatar);

    /**
     * The profile id fills the path segment and the edit object goes as the body. Null for either
     * makes Retrofit throw.
     */
    @PUT("api/profile/edit-profile-sub/{profile_id}")
    Call<SubprofileAddResponse> editSubProfiles(@Header("Authorization") String token, @Path("profile_id") String profile_id, @Body SubcribeProfile.SubcribeProfileEdit subcribeProfileEdit);

    /**
     * A DELETE with no body. The result decodes into the nested DeleteResponse type.
     */
    @DELETE("api/profile/sub/{profile_id}")
    Call<SubprofileAddResponse.DeleteResponse> deleteSubProfile(@Header("Authorization") String token, @Path("profile_id") String profile_id);





//=========Direct pay

    @FormUrlEncoded
    @POST("api/payment/directpay/create/token")
    Call<DirectPayResponse> directPayURL(@Header("Authorization") String token, @Field("plan") String plan);

    /**
     * The token form field carries the transaction token, separate from the Authorization header
     * parameter that is also named token.
     */
    @FormUrlEncoded
    @POST("api/payment/directpay/verify")
    Call<String> confirmDirectPay(@Header("Authorization") String token, @Field("token") String transactionToken, @Field("CompanyRef") String companyRef);

    /**
     * getSubscriptionPlanForKenya and getSubscriptionPlanForALL take no Authorization header and
     * decode into the same element type as getSubscriptionPlan.
     */
    @GET("api/users/kenya-plans")
    Call<List<SubcriptionPlan>> getSubscriptionPlanForKenya();

    @GET("api/users/diaspora-plans")
    Call<List<SubcriptionPlan>> getSubscriptionPlanForALL();


    /**
     * Wrapped in Response, so error statuses are emitted as items that carry their status code.
     */
    @GET("api/users/popular")
    Observable<Response<Popularsearchresp>> getPopularSearches(@Header("Authorization") String authorization);

    /**
     * The title goes as a form field, and a null title drops it. The reply is wrapped in Response,
     * like getPopularSearches.
     */
    @FormUrlEncoded
    @POST("api/users/popular-count")
    Observable<Response<Movie>> sendPopularCount(@Header("Authorization") String authorization, @Field("title") String title);
}
