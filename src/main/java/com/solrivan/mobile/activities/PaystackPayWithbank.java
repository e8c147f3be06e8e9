/*
 * Opens a web view through DirectPay.openPage and registers the JavaScript bridge before loading.
 * It then loads the bank page with the URI-encoded Paystack e-mail and the stored plan name as
 * query parameters.
 */
package com.solrivan.mobile.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Interface.PaystackJavaScriptInterface;

/**
 * Paystack's pay-with-bank page in a web view; the page reports back through
 * PaystackJavaScriptInterface ("Android": finishedPaystack, close).
 */
public class PaystackPayWithbank extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = DirectPay.openPage(this, new WebViewClient());
        // Registered before loadUrl, so the page's scripts find the bridge from the first load.
        webView.addJavascriptInterface(new PaystackJavaScriptInterface(this), "Android");
        webView.loadUrl(Constant.PaystackBaseurl + "/bank?email=" + Uri.encode(Constant.PAYSTACK_EMAIL)
                + "&plan=" + mySharedPreferences.getSharedPreferencesString("sub_plan_name"));
    }
}
