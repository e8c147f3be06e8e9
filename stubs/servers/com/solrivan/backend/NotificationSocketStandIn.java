/*
 * NotificationSocketStandIn: a stand-in for the app backend's socket.io notifications server
 * (MoviesFragment's "http://notifications-api.example"), on a free loopback port. It is part of
 * BackendStandIn: each notification the backend adds is sent to the connected clients as a
 * "notification" event whose data is {"notification": message}, the shape MoviesFragment reads.
 */
package com.solrivan.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

public class NotificationSocketStandIn {
    private SocketIOServer server;
    private int port;

    public NotificationSocketStandIn start() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public int clients() {
        return server.getAllClients().size();
    }

    void push(String message) {
        server.getBroadcastOperations().sendEvent("notification", Collections.singletonMap("notification", message));
    }

    public void stop() {
        server.stop();
    }
}
