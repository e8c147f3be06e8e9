/*
 * Stand-in for a DRMtoday licence server: checks a licence request as the service does (the
 * dt-custom-data header must carry the merchant, user and session of the request's query) and
 * answers 400 for a malformed one; it knows no device, so every well-formed request is refused
 * with 403 and an x-dt-error-message, as the service refuses an unknown device.
 */
package stubs.player;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/* A plain socket server: DRMtoday's error header is spelled in lower case, which the JDK's
 * HttpServer would capitalise. */
public final class DrmTodayServer implements AutoCloseable {
    private final ServerSocket socket;

    public DrmTodayServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    handle(client);
                } catch (IOException ignored) {
                    // closed, or a client that went away
                }
            }
        }, "drmtoday-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    private void handle(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        if (requestLine == null) return;
        Map<String, String> headers = new HashMap<>();
        for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        // The body, which in a real licence request carries the licence challenge, is skipped and
        // never parsed, so the answer is the same whatever challenge is sent, while a real licence
        // server has to read the challenge to issue a licence.
        for (int i = 0; i < length; i++) reader.read();
        Map<String, String> query = new HashMap<>();
        // Only the query of the request target is used: the method and path are never looked at,
        // so any request to this port is handled as a licence request, whichever licence endpoint
        // it names.
        String raw = URI.create(requestLine.split(" ")[1]).getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String error = null;
        try {
            JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(headers.get("dt-custom-data")), StandardCharsets.UTF_8));
            if (data.optString("merchant").isEmpty()) error = "Missing merchant";
            else if (!data.optString("userId").equals(query.get("userId"))) error = "User does not match the request";
            else if (!data.optString("sessionId").equals(query.get("sessionId"))) error = "Session does not match the request";
        } catch (RuntimeException | org.json.JSONException e) {
            error = "Invalid custom data";
        }
        if (error != null) {
            send(client, 400, error, "<error errorMessage=\"" + error + "\"/>");
        } else {
            send(client, 403, "Unknown device", "Not authorized: the device is not registered for this user");
        }
    }

    private static void send(Socket client, int status, String message, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 403 ? " Forbidden" : " Bad Request") + "\r\n"
                + "x-dt-error-message: " + message + "\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
