/*
 * Stand-in for a DRMtoday licence server: checks a licence request as the service does (the
 * dt-custom-data header must carry the merchant, user and session of the request's query) and
 * answers 400 for a malformed one; it knows no device, so every well-formed request is refused
 * with 403 and an x-dt-error-message, as the service refuses an unknown device.
 */
package stubs.player;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class DrmTodayServer implements AutoCloseable {
    private final HttpServer server;

    public DrmTodayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String customData = exchange.getRequestHeaders().getFirst("dt-custom-data");
        String error = null;
        try {
            JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(customData), StandardCharsets.UTF_8));
            if (data.optString("merchant").isEmpty()) error = "Missing merchant";
            else if (!data.optString("userId").equals(query.get("userId"))) error = "User does not match the request";
            else if (!data.optString("sessionId").equals(query.get("sessionId"))) error = "Session does not match the request";
        } catch (RuntimeException | org.json.JSONException e) {
            error = "Invalid custom data";
        }
        if (error != null) {
            send(exchange, 400, error, "<error errorMessage=\"" + error + "\"/>");
        } else {
            send(exchange, 403, "Unknown device", "Not authorized: the device is not registered for this user");
        }
    }

    private static void send(HttpExchange exchange, int status, String message, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("x-dt-error-message", message);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
