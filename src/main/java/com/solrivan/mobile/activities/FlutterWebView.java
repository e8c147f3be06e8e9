/*
 * Loads the checkout page with the login e-mail, plan id and a recurring flag in its query, and
 * exposes a JavaScript bridge named Android to the page. Navigation without a status query loads
 * normally. A navigation with one ends the screen with RESULT_OK and a boolean that is true only
 * for "successful", compared ignoring case.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Interface.FlutterWebJavaScriptInterface;
import com.solrivan.mobile.utils.General;

/**
 * Flutterwave's card checkout in a web view. When the page returns to its redirect address the
 * status query tells PaymentMethodActivity (FLUTTER_WAVE_INTENT_KEY) whether to re-check the
 * subscription.
 */
public class FlutterWebView extends BaseActivity {

    /**
     * The checkout address can be replaced through a JVM system property; otherwise the built-in
     * default is used.
     */
    static final String FLUTTERWAVE_URL = System.getProperty("solrivan.flutterwave.url", "https://checkout.flutterwave.com/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = DirectPay.openPage(this, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String status = General.getQuery("status", url);
                if (status == null) return false;
                setResult(RESULT_OK, new Intent().putExtra(Constant.FLUTTER_WAVE_INTENT_KEY, status.equalsIgnoreCase("successful")));
                finish();
                return true;
            }
        });
        webView.addJavascriptInterface(new FlutterWebJavaScriptInterface(this), "Android");
        // Uri.encode escapes the stored values so that characters such as @ or & cannot break the
        // query.
        webView.loadUrl(FLUTTERWAVE_URL + "?email=" + Uri.encode(mySharedPreferences.getSharedPreferencesString("login email"))
                + "&plan=" + Uri.encode(mySharedPreferences.getSharedPreferencesString("sub_plan_id")) + "&recurring=" + isRecurring());
    }

    /**
     * FlutterWebViewOther overrides this to send recurring=false.
     */
    boolean isRecurring() {
        return true;
    }
}
