/*
 * Stand-in for the player SDK's online registration server (registration.example): the SDK
 * registers each playback view with its licence key there. This stand-in knows no licence, so it
 * refuses every registration with 403. Point the SDK at it with the system property
 * branovex.registration.url (see {@link #install()}).
 */
package stubs.player;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class RegistrationServer implements AutoCloseable {
    private final HttpServer server;

    public RegistrationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/r/register/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
    }

    /** Points the SDK's registration at this server. */
    public RegistrationServer install() {
        System.setProperty("branovex.registration.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/r/register/");
        return this;
    }

    @Override
    public void close() {
        System.clearProperty("branovex.registration.url");
        server.stop(0);
    }
}
