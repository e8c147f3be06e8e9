/*
 * GatewayStandIn: a stand-in for the payment gateways the app's screens open (Paystack's API and
 * bank page, Flutterwave's checkout, DirectPay's payment page), which are billing services that
 * cannot be had here. A JDK HttpServer on a free loopback port; pointAppHere() sets the settings
 * the app reads (solrivan.paystack.url, solrivan.flutterwave.url) and the DirectPay page address
 * the backend stand-in hands out (solrivan.directpay.url). Nothing is ever paid here: Paystack
 * verifies every transaction as abandoned, and the pages only offer to cancel, returning to the
 * app the way each gateway does.
 */
package com.solrivan.gateways;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
        if (path.startsWith("/transaction/verify/")) {
            type = "application/json";
            body = "{\"status\":true,\"message\":\"Verification successful\",\"data\":{\"reference\":\""
                    + path.substring("/transaction/verify/".length()) + "\",\"status\":\"abandoned\"}}";
        } else if (path.startsWith("/flutterwave")) {
            body = page("Flutterwave", "<a href=\"" + baseUrl() + "/flutterwave/return?status=cancelled\">Cancel payment</a>");
        } else if (path.startsWith("/directpay")) {
            String token = query.replaceAll(".*ID=([^&]*).*", "$1");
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
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String page(String gateway, String action) {
        return "<html><body><p>" + gateway + " stand-in: no payment is taken here.</p>" + action + "</body></html>";
    }
}
