/*
 * Exercises the gateways offered on the payment-method screen: Paystack card and bank,
 * Flutterwave, DirectPay, iPay, M-Pesa, bank transfer and vouchers, plus the bank list reached
 * from top-up. Web-view gateways are driven in two steps. pageLink downloads the page the activity
 * loaded and returns its link. follow hands a URL to the activity's WebViewClient and delivers the
 * finished activity's result back to PaymentMethodActivity. Every test checks the unpaid or failed
 * outcome through toasts or the request logs of SERVER and its gateways.
 */
package com.solrivan.mobile.pay;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.ConfirmEmpasa;
import com.solrivan.mobile.activities.ConfirmOrderActivity;
import com.solrivan.mobile.activities.DirectPay;
import com.solrivan.mobile.activities.FlutterWebViewOther;
import com.solrivan.mobile.activities.IpayWebView;
import com.solrivan.mobile.activities.MpesaPayment;
import com.solrivan.mobile.activities.PaymentMethodActivity;
import com.solrivan.mobile.activities.PaystackMethod;
import com.solrivan.mobile.activities.PaystackPayWithbank;
import com.solrivan.mobile.activities.SelectYourBankPopup;
import com.solrivan.mobile.activities.TopUp;
import com.solrivan.mobile.activities.VoucherCodeActivity;
import com.solrivan.mobile.account.Backend;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    /** The gateway page the screen loaded, fetched from the stand-in; returns the link it offers. */
    private static String pageLink(Activity page) throws Exception {
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webV));
        // Robolectric's WebView renders nothing, so the page is fetched again over a real
        // connection from the URL the view last loaded.
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            // With \A as the delimiter, next() returns the whole stream as a single token, so the
            // full HTML is read at once.
            String html = new Scanner(in).useDelimiter("\\A").next();
            // The greedy (?s).* before href keeps the last href in the page. For example, a page
            // whose only link is href="x" yields x. If the page has no href at all, the whole HTML
            // is returned unchanged.
            return html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        }
    }

    /** Follows the page's link the way the web view would, then hands the result back to the methods screen. */
    private static void follow(PaymentMethodActivity methods, Activity page, String url) {
        WebView web = page.findViewById(R.id.webV);
        // Calling shouldOverrideUrlLoading directly reproduces the web view navigating to url. The
        // page activity is expected to finish in response.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Waits for finish() so the result code and intent are final before they are read.
        Backend.await(page::isFinishing);
        // Dequeues the request the methods screen made with startActivityForResult, so that
        // receiveResult can match the result to the same request code.
        ShadowActivity.IntentForResult sent = shadowOf(methods).getNextStartedActivityForResult();
        ShadowActivity page_ = shadowOf(page);
        shadowOf(methods).receiveResult(sent.intent, page_.getResultCode(), page_.getResultIntent());
    }

    /** The first bank the bank-transfer screen lists, once its list has loaded. */
    private static String firstBank(SelectYourBankPopup banks) {
        RecyclerView list = banks.findViewById(R.id.banks);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no rows until it has been measured and laid out. A fixed
        // 1000x1000 box is enough to bind the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.bank_name)).getText().toString();
    }

    @Test
    public void paystackCardAndBank() throws Exception {
        PaymentMethodActivity methods = Pay.methods("pat@mail.test", "patpass12");
        Pay.click(methods, R.id.pay_with_paystack_bank);
        PaystackMethod card = Pay.opened(methods, PaystackMethod.class);
        Pay.click(card, R.id.proceed);
        Pay.awaitToast("Plese fill all fields!");
        ((EditText) card.findViewById(R.id.card_number)).setText("5078 5078 5078 5078");
        ((EditText) card.findViewById(R.id.exp_date)).setText("13/30");
        ((EditText) card.findViewById(R.id.cvv)).setText("081");
        // Month 13 fails the MM/YY check. All fields are filled now, so the empty-field message no
        // longer appears.
        Pay.click(card, R.id.proceed);
        Pay.awaitToast("Expiry date should be MM/YY");
        ((EditText) card.findViewById(R.id.exp_date)).setText("12/30");
        Pay.click(card, R.id.proceed);
        // With a valid date the card is submitted; the gateway log then shows a transaction verify
        // request, and the screen reports a decline.
        Pay.awaitToast("transaction declined");
        assertTrue(SERVER.gateways().log().stream().anyMatch(r -> r.startsWith("GET /transaction/verify/")));

        // The methods screen is still alive beneath the card screen, so the bank option is opened
        // from it within the same test.
        Pay.click(methods, R.id.pay_with_paystack);
        PaystackPayWithbank bank = Pay.opened(methods, PaystackPayWithbank.class);
        assertTrue(shadowOf((WebView) bank.findViewById(R.id.webV)).getLastLoadedUrl().startsWith(SERVER.gateways().baseUrl() + "/bank?"));
    }

    @Test
    public void flutterwaveEndsUnpaid() throws Exception {
        PaymentMethodActivity methods = Pay.methods("pat@mail.test", "patpass12");
        Pay.click(methods, R.id.flutter_wave_other);
        // The Flutterwave screen is started for a result only after an asynchronous step, so the
        // test polls for it. peek leaves the request queued, so follow can still dequeue it later.
        Backend.await(() -> shadowOf(methods).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(methods).peekNextStartedActivityForResult().intent;
        // Robolectric does not launch started activities itself, so the page is built by hand from
        // the captured intent.
        FlutterWebViewOther page = org.robolectric.Robolectric.buildActivity(FlutterWebViewOther.class, intent).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webV)).getLastLoadedUrl().endsWith("&recurring=false"));
        follow(methods, page, pageLink(page));
        Pay.awaitToast("Could not complete request");
    }

    @Test
    public void directPayEndsUnpaid() throws Exception {
        PaymentMethodActivity methods = Pay.methods("pat@mail.test", "patpass12");
        Pay.click(methods, R.id.pay_with_directPay);
        Backend.await(() -> shadowOf(methods).peekNextStartedActivityForResult() != null);
        // Same pattern as Flutterwave: the page is built from the queued intent, and the request
        // is left queued for follow.
        DirectPay page = org.robolectric.Robolectric.buildActivity(DirectPay.class, shadowOf(methods).peekNextStartedActivityForResult().intent).setup().get();
        follow(methods, page, pageLink(page));
        assertTrue(SERVER.log().contains("billing api/payment/directpay/verify for pat@mail.test: unpaid"));
        Pay.awaitToast("subscription not created, contact support");
    }

    @Test
    public void iPayEndsUnpaid() throws Exception {
        PaymentMethodActivity methods = Pay.methods("pat@mail.test", "patpass12");
        Pay.click(methods, R.id.Ipay_card);
        // Unlike the other gateways, the iPay request is read at once without awaiting, so the
        // click must start it synchronously.
        IpayWebView page = org.robolectric.Robolectric.buildActivity(IpayWebView.class, shadowOf(methods).peekNextStartedActivityForResult().intent).setup().get();
        // iPay loads a page bundled with the app rather than a gateway URL, so there is no link to
        // scrape. The phone is set through the JavaScript interface instead, and an arbitrary URL
        // is followed.
        assertEquals("file:///android_asset/ipay.html", shadowOf((WebView) page.findViewById(R.id.webV)).getLastLoadedUrl());
        new com.solrivan.mobile.Interface.IpayJavaScriptInterface(page).setPhone("254700000001");
        follow(methods, page, "https://google.com/");
        Pay.awaitToast("Payment not received from iPay");
    }

    @Test
    public void mpesaBankTransferAndVoucherEndUnpaid() throws Exception {
        PaymentMethodActivity methods = Pay.methods("pat@mail.test", "patpass12");
        Pay.click(methods, R.id.pay_with_mpasa);
        MpesaPayment mpesa = Pay.opened(methods, MpesaPayment.class);
        ((EditText) mpesa.findViewById(R.id.phone_number)).setText("254700000001");
        Pay.click(mpesa, R.id.proceed);
        ConfirmEmpasa confirm = Pay.opened(mpesa, ConfirmEmpasa.class);
        // Confirming the M-Pesa payment ends with the not-confirmed toast, which is capitalised
        // differently from the bank one below.
        Pay.click(confirm, R.id.save_btn);
        Pay.awaitToast("Payment has not been confirmed");

        Pay.click(methods, R.id.pay_with_bank);
        SelectYourBankPopup banks = Pay.opened(methods, SelectYourBankPopup.class);
        // The bank-transfer screen lists First Bank first; the same list appears again in the
        // top-up test.
        assertEquals("First Bank", firstBank(banks));
        Pay.click(banks, R.id.paid_btn);
        Pay.awaitToast("payment has not been confirmed");

        Pay.click(methods, R.id.pay_with_voucher);
        VoucherCodeActivity voucher = Pay.opened(methods, VoucherCodeActivity.class);
        // Redeeming with an empty code is stopped on the voucher screen itself.
        Pay.click(voucher, R.id.redeem_btn);
        Pay.awaitToast("Please Enter a Voucher code");
        ((EditText) voucher.findViewById(R.id.code)).setText("NOTAVOUCHER");
        Pay.click(voucher, R.id.redeem_btn);
        // An unknown code still moves on to the confirm-order screen. The voucher is rejected only
        // when redeem is pressed there.
        ConfirmOrderActivity order = Pay.opened(voucher, ConfirmOrderActivity.class);
        TextView redeem = order.findViewById(R.id.save_btn);
        Backend.await(() -> "Retry".contentEquals(redeem.getText()));
        redeem.performClick();
        Pay.awaitToast("Invalid voucher code");
    }

    @Test
    public void topUpByBankTransferListsTheBanks() throws Exception {
        // A different account is used here, and top-up is built directly rather than from the
        // payment-method screen.
        Pay.signIn("ada@mail.test", "secret123");
        TopUp topUp = org.robolectric.Robolectric.buildActivity(TopUp.class).setup().get();
        Pay.click(topUp, R.id.bank_transfer);
        assertEquals("First Bank", firstBank(Pay.opened(topUp, SelectYourBankPopup.class)));
    }
}
