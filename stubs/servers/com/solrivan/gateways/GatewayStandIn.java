/*
 * GatewayStandIn: a stand-in for the payment gateways the app's screens open (Paystack's API and
 * bank page, Flutterwave's checkout, DirectPay's payment page), which are billing services that
 * cannot be had here. A JDK HttpServer on a free loopback port; pointAppHere() sets the settings
 * the app reads (solrivan.paystack.url, solrivan.flutterwave.url) and the DirectPay page address
 * the backend stand-in hands out (solrivan.directpay.url). Nothing is ever paid here: Braintree
 * only turns a well-formed card (Luhn check, expiry not past) into a one-time nonce, which the
 * backend stand-in then refuses to charge; Paystack verifies every transaction as abandoned; the
 * pages only offer to cancel, returning to the app the way each gateway does.
 */
package com.solrivan.gateways;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.YearMonth;
import java.util.List;
import java.util.UUID;

public class GatewayStandIn {
    private HttpServer http;
    private final List<String> log = new ArrayList<>();

    public GatewayStandIn start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** Base URL without a trailing slash, as Constant.PaystackBaseurl has it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public GatewayStandIn pointAppHere() {
        System.setProperty("solrivan.paystack.url", baseUrl());
        System.setProperty("solrivan.flutterwave.url", baseUrl() + "/flutterwave/");
        System.setProperty("solrivan.directpay.url", baseUrl() + "/directpay");
        return this;
    }

    /** The requests this stand-in has answered ("GET /path?query"). */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        synchronized (this) {
            log.add(ex.getRequestMethod() + " " + path + (query.isEmpty() ? "" : "?" + query));
        }
        String type = "text/html", body;
        int code = 200;
        if (path.equals("/braintree/config")) {
            type = "application/json";
            body = "{\"clientApiUrl\":\"" + baseUrl() + "/braintree\",\"environment\":\"development\",\"merchantId\":\"stand-in\"}";
        } else if (path.equals("/braintree/v1/payment_methods/credit_cards")) {
            type = "application/json";
            JsonObject card = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("creditCard");
            String number = card.get("number").getAsString();
            if (!wellFormed(number, card.get("expirationMonth").getAsString(), card.get("expirationYear").getAsString())) {
                code = 422;
                body = "{\"error\":{\"message\":\"Credit card is invalid\"},\"fieldErrors\":[]}";
            } else {
                String last4 = number.substring(number.length() - 4);
                // The nonce here is a random UUID and the card type is always "Unknown", whereas
                // Braintree reports the detected card brand (such as Visa) for a tokenized card.
                body = "{\"creditCards\":[{\"nonce\":\"" + UUID.randomUUID() + "\",\"description\":\"ending in " + last4.substring(2)
                        + "\",\"type\":\"CreditCard\",\"details\":{\"cardType\":\"Unknown\",\"lastTwo\":\"" + last4.substring(2)
                        + "\",\"lastFour\":\"" + last4 + "\"}}]}";
            }
        } else if (path.startsWith("/transaction/verify/")) {
            type = "application/json";
            // Any reference, even one never initialized, verifies here with status "abandoned",
            // whereas Paystack reports the transaction's actual status, such as "success" or
            // "failed", and rejects references it does not know.
            body = "{\"status\":true,\"message\":\"Verification successful\",\"data\":{\"reference\":\""
                    + path.substring("/transaction/verify/".length()) + "\",\"status\":\"abandoned\"}}";
        } else if (path.startsWith("/flutterwave")) {
            // Unlike Flutterwave's checkout, which takes payment details, this page only offers a
            // cancel link.
            body = page("Flutterwave", "<a href=\"" + baseUrl() + "/flutterwave/return?status=cancelled\">Cancel payment</a>");
        } else if (path.startsWith("/directpay")) {
            String token = query.replaceAll(".*ID=([^&]*).*", "$1");
            // Like the Flutterwave page, this page takes no card details, whereas DirectPay's
            // payment page collects them; it only offers to cancel.
            body = page("DirectPay", "<a href=\"" + baseUrl() + "/directpay/return?TransactionToken=" + token
                    + "&CompanyRef=" + token + "\">Cancel payment</a>");
        } else if (path.equals("/bank")) {
            body = page("Paystack", "<button onclick=\"Android.close()\">Cancel payment</button>");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Luhn check of 12 to 19 digits, and an expiry month that has not passed. */
    static boolean wellFormed(String number, String month, String year) {
        if (!number.matches("\\d{12,19}") || !month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        int m = Integer.parseInt(month), y = Integer.parseInt(year);
        return sum % 10 == 0 && m >= 1 && m <= 12 && !YearMonth.of(y < 100 ? 2000 + y : y, m).isBefore(YearMonth.now());
    }

    private static String page(String gateway, String action) {
        return "<html><body><p>" + gateway + " stand-in: no payment is taken here.</p>" + action + "</body></html>";
    }
}
