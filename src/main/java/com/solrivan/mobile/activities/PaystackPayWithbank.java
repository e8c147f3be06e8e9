package com.solrivan.mobile.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Interface.PaystackJavaScriptInterface;
import com.solrivan.mobile.R;

/**
 * Paystack's pay-with-bank page in a web view; the page reports back through
 * PaystackJavaScriptInterface ("Android": finishedPaystack, close).
 */
public class PaystackPayWithbank extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipay_web_view);
        WebView webView = findViewById(R.id.webV);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PaystackJavaScriptInterface(this), "Android");
        webView.loadUrl(Constant.PaystackBaseurl + "/bank?email=" + Constant.PAYSTACK_EMAIL
                + "&plan=" + mySharedPreferences.getSharedPreferencesString("sub_plan_name"));
    }
}
