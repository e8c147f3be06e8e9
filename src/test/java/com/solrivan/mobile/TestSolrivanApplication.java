package com.solrivan.mobile;

import chatbackend.ChatBackendStandIn;

/**
 * The application Robolectric makes for the tests (it takes Test + the manifest's application
 * class when one stands beside it): it starts the chat SDK's backend stand-in once, so the settings
 * point at it before the app's own onCreate initialises the SDK, then runs that onCreate.
 */
public class TestSolrivanApplication extends SolrivanApplication {
    public static final ChatBackendStandIn CHAT = start();

    private static ChatBackendStandIn start() {
        ChatBackendStandIn server = new ChatBackendStandIn();
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    @Override
    public void onCreate() {
        if (CHAT == null) throw new IllegalStateException("chat stand-in not started");
        super.onCreate();
    }
}
