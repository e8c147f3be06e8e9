/*
 * Every factory method builds a fresh Retrofit client and nothing is cached, so each call costs a
 * new builder and a new Gson. All clients share the same setup: RxJava2 call adapters, the scalars
 * converter, then Gson.
 */
package com.solrivan.mobile.Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the ApiInterface clients: the app's backend, Paystack, the location look-up and the
 * search page the country is read from. The last two hosts are settings, with these defaults.
 */
public class RetrofitService {

    /**
     * These are read once when the class loads, so a system property set later has no effect.
     * Retrofit requires a base url whose path ends in "/".
     */
    static final String LOCATION_URL = System.getProperty("solrivan.location.url", "https://api.ipgeolocation.io/");
    static final String COUNTRY_URL = System.getProperty("solrivan.country.url", "https://www.google.com/");

    public static ApiInterface initializer() {
        return create(Constant.Baseurl);
    }

    public static ApiInterface initializerforpaystack() {
        return create(Constant.PaystackBaseurl);
    }

    public static ApiInterface initializeForLocation() {
        return create(LOCATION_URL);
    }

    public static ApiInterface initializeForGoogle() {
        return create(COUNTRY_URL);
    }

    public static Gson scalarconvert() {
        return new GsonBuilder().create();
    }

    private static ApiInterface create(String baseUrl) {
        // Converters are tried in the order they were added, so String and primitive bodies go to
        // the scalars converter and everything else goes to Gson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(scalarconvert()))
                .build()
                .create(ApiInterface.class);
    }
}
