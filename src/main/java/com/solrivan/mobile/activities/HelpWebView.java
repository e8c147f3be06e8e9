/*
 * Loads the help address from Constant.HELPURL with JavaScript on. The plain WebViewClient keeps
 * link taps inside this view instead of handing them to a browser.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.R;

/**
 * The help centre page (Constant.HELPURL) in a web view.
 */
public class HelpWebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_web_view);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Constant.HELPURL);
    }
}
