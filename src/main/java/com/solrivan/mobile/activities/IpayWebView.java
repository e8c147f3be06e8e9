/*
 * Shows a payment page from the bundled ipay.html in a WebView and returns the outcome to the
 * calling activity. After each page finishes loading, the client calls the page's id function with
 * a fresh 15-character invoice id and the plan cost read from shared preferences. When the page
 * navigates to one of two fixed URLs, the activity finishes with RESULT_OK plus a "result" extra,
 * or with RESULT_CANCELED. The invoice id is also stored in a static field, so it is shared by
 * every instance and outlives the activity.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solrivan.mobile.Interface.IpayJavaScriptInterface;
import com.solrivan.mobile.R;
import com.solrivan.mobile.utils.ToastUtils;

import java.security.SecureRandom;

public class IpayWebView extends BaseActivity {

    /**
     * Static fields hold the payment details for the whole process; this class assigns only
     * ipayinvoiceId.
     */
    public static String  ipaydescription;
    public static String ipayinvoiceId;
    public static String ipayamount;
    /**
     * Alphabet of 62 letters and digits from which invoice ids are drawn.
     */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();

    public static String ipayemail;
    public static String ipayname;
    public  static String ipayphone;
    public static String ipayplan;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipay_web_view);


        String planName = mySharedPreferences.getSharedPreferencesString("sub_plan_name");
        ToastUtils.showInfoMessageToast(getBaseContext(),planName);


        webView = (WebView) findViewById(R.id.webV);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        IpayJavaScriptInterface ipayJavaScriptInterface = new IpayJavaScriptInterface(this);

        // The page script reaches IpayJavaScriptInterface under the global name Android, which
        // requires JavaScript to be enabled above.
        webView.addJavascriptInterface(ipayJavaScriptInterface, "Android");

        // Uses the inner client below, not the platform base class of the same simple name.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/ipay.html");

    }




    public void senIpayDetailsToServer(){

        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();

    }
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is shown as a toast before it is checked.
            ToastUtils.showInfoMessageToast(getBaseContext(), url);

            // The payment page redirects to these URLs to signal success or cancellation
            if(url.equalsIgnoreCase("https://google.com/"))
            {
                senIpayDetailsToServer();
            }else if (url.equalsIgnoreCase("https://stackoverflow.com/")){

                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();


            }


            // The base implementation returns false, so the WebView still loads the URL even after
            // the activity has called finish.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // This runs after every page load, so each load sends the script a new invoice id;
            // with a cost of 500 the call is javascript:id('<id>','500').
            int planCost = mySharedPreferences.getSharedPreferencesInt("sub_plan_cost");

            // Pass a fresh invoice id and the plan cost to the page script
            webView.loadUrl("javascript:id('"+getRandomNumber()+"','"+String.valueOf(planCost)+"')");

        }
    }

    private String getRandomNumber(){

        StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < 15; i++) {
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        }

        // Overwrites the shared invoice id on every call, so only the id sent to the most recent
        // page is kept.
        ipayinvoiceId = sb.toString();

        ToastUtils.showInfoMessageToast(getBaseContext(),sb.toString());
        return sb.toString();
    }
}
