/*
 * Each registerUser call sends one asynchronous registration request and turns its outcome into a
 * single listener call. Success calls registrationSuccesful with the response body; anything else
 * calls RegistrationFailed with a message. The type string picks the request class.
 */
package com.solrivan.mobile.model;

import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.RegisterWithEmailRequest;
import com.solrivan.mobile.Apirequests.RegisterWithPhoneRequest;
import com.solrivan.mobile.Interface.RegisterListener;
import com.solrivan.mobile.utils.MySharedPreferences;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers a new account by e-mail or phone and reports the server's message to the screen
 * through RegisterListener.
 */
public class CreateAccount {
    private final RegisterListener listener;
    private final MySharedPreferences mySharedPreferences;

    public CreateAccount(RegisterListener listener, MySharedPreferences mySharedPreferences) {
        this.listener = listener;
        this.mySharedPreferences = mySharedPreferences;
    }

    /**
     * type "email" posts to register_email, any other type to register_phone; value is the
     * e-mail address or the phone number.
     */
    public void registerUser(String type, String username, String password, String value) {
        // The comparison ignores case, so "Email" or "EMAIL" also take the e-mail route, while
        // "phone", "" or anything else take the phone route. type must not be null.
        Call<String> call = type.equalsIgnoreCase("email")
                ? RetrofitService.initializer().registeruserwithemail(new RegisterWithEmailRequest(username, value, password))
                : RetrofitService.initializer().registeruserwithphone(new RegisterWithPhoneRequest(username, value, password));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    listener.registrationSuccesful(response.body());
                    return;
                }
                try {
                    // Passes the error body's text with every double quote removed; for example, a
                    // JSON string body holding User exists arrives without its quotes.
                    listener.RegistrationFailed(response.errorBody().string().replace("\"", ""));
                } catch (IOException e) {
                    // If the error body cannot be read, the HTTP status code is passed as text,
                    // for example "409".
                    listener.RegistrationFailed(String.valueOf(response.code()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when the call fails without an HTTP response, such as on a network
                // error.
                listener.RegistrationFailed("Unable to register, check your connection");
            }
        });
    }
}
