/*
 * Intercepts every navigation in the page. URLs without a TransactionToken query load normally,
 * while one that carries it is swallowed and sent for verification. Whatever the verification
 * says, the screen returns RESULT_OK and closes, so the caller always re-checks.
 */
package com.solrivan.mobile.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.ToastUtils;

/**
 * DirectPay's payment page (the "url" extra, from api/payment/directpay/create/token) in a web
 * view. When the page returns with its TransactionToken and CompanyRef the backend verifies the
 * payment, and PaymentMethodActivity re-checks the subscription.
 */
public class DirectPay extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = openPage(this, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String transactionToken = General.getQuery("TransactionToken", url);
                // Returning false lets the WebView load ordinary gateway pages itself.
                if (transactionToken == null) return false;
                // CompanyRef is read from the same URL and passed on as getQuery returns it, even
                // when the query lacks it.
                General.verifyDirectPay(DirectPay.this, transactionToken, General.getQuery("CompanyRef", url), (isSuccess, message) -> {
                    if (isSuccess) ToastUtils.showSuccessMessageToast(DirectPay.this, message);
                    else ToastUtils.showErrorMessageToast(DirectPay.this, message);
                    // RESULT_OK is set for failures too; the toast is the only place the outcome
                    // shows.
                    setResult(RESULT_OK);
                    finish();
                });
                // Returning true stops the WebView from loading the return page.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Shows the gateway's page screen (the web view the payment screens share) with JavaScript on. */
    static WebView openPage(BaseActivity activity, WebViewClient client) {
        activity.setContentView(R.layout.activity_ipay_web_view);
        WebView webView = activity.findViewById(R.id.webV);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        return webView;
    }
}
