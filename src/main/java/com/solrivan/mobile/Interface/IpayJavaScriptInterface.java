/*
 * Receives payment details from web page script and stores each value in a static field of
 * IpayWebView, where the payment screen can read it. Each setter also shows the value in a short
 * toast and logs it. Nothing is checked, so the last value sent for a field replaces any earlier
 * one.
 */
package com.solrivan.mobile.Interface;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solrivan.mobile.activities.IpayWebView;

public class IpayJavaScriptInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    public IpayJavaScriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void setAmount( String ipayamount) {
        // Stored as the raw string sent by the page; it is not parsed as a number.
        IpayWebView.ipayamount=ipayamount;

        Toast.makeText(mContext, ipayamount, Toast.LENGTH_SHORT).show();
        Log.i("javaScriptBridge", IpayWebView.ipayamount);
    }
    @JavascriptInterface
    public void setName( String ipaydescription) {
        IpayWebView.ipaydescription=ipaydescription;

        Toast.makeText(mContext, ipaydescription, Toast.LENGTH_SHORT).show();
        Log.i("javaScriptBridge", IpayWebView.ipaydescription);

        // The same string is also used as the payer name, so the description and name fields
        // always match after this call.
        IpayWebView.ipayname=ipaydescription;

        Toast.makeText(mContext, ipaydescription, Toast.LENGTH_SHORT).show();
        Log.i("javaScriptBridge", IpayWebView.ipayname);
    }
    @JavascriptInterface
    public void setEmail(String Email) {
        IpayWebView.ipayemail=Email;

        Toast.makeText(mContext, Email, Toast.LENGTH_SHORT).show();
        Log.i("javaScriptBridge", IpayWebView.ipayemail);
    }

    @JavascriptInterface
    public void setPhone(String phone) {
        IpayWebView.ipayphone=phone;

        Toast.makeText(mContext, phone, Toast.LENGTH_SHORT).show();
        Log.i("javaScriptBridgephone", IpayWebView.ipayphone);
    }
}
