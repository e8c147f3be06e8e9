// A stand-in for the chat SDK's backend (REST and socket.io), run on loopback by the tests.
package chatbackend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chat SDK's backend (the "_dps_" chat and knowledge-base hosts and the three
 * socket.io hosts): the REST endpoints of Api, AuthApi and KnowledgeBaseApi that the SDK calls and
 * the socket.io events of SocketRepository, on loopback, with applications, devices, customers,
 * chats, messages, uploads, departments, knowledge base and ratings kept in memory and seeded from
 * chat-backend.json, and the seed's web pages (their preview tags) when it is asked for them as an HTTP
 * proxy. Point the SDK at it with the system properties that {@link #start()} sets.
 */
public final class ChatBackendStandIn {

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private HttpServer http;
    private final List<SocketIOServer> sockets = new ArrayList<>();
    private SocketIOServer messaging;
    private SocketIOServer typing;

    private final AtomicInteger ids = new AtomicInteger(100);
    /** token -> customer id */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** refresh token -> customer id */
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    public final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
    /** device id -> device attributes, with "customer" */
    public final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> chats = new java.util.concurrent.ConcurrentSkipListMap<>();
    public final Map<Integer, List<JsonObject>> messages = new java.util.concurrent.ConcurrentHashMap<>();
    public final List<JsonObject> events = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Map<Integer, JsonObject> ratings = new LinkedHashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final List<Integer> loggedOut = new ArrayList<>();
    /** Requests, as "METHOD path" with each id as {id}, that answer 500 (a test's own call) */
    public final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** "METHOD path" of every request, in order */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ChatBackendStandIn() {
        InputStream in = ChatBackendStandIn.class.getResourceAsStream("chat-backend.json");
        if (in == null) {
            try {
                in = new java.io.FileInputStream("stubs/servers/chatbackend/chat-backend.json");
            } catch (IOException e) {
                throw new IllegalStateException("chat-backend.json not found", e);
            }
        }
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public String organization() {
        return seed.get("organization").getAsString();
    }

    public JsonObject application() {
        return seed.getAsJsonArray("applications").get(0).getAsJsonObject();
    }

    /** Starts the HTTP side and the messaging, typing and onliner socket servers; sets the settings. */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("synevik.server", "http://127.0.0.1:" + http.getAddress().getPort());
        messaging = startSocket("/service-socket.io", "synevik.socket.messaging");
        typing = startSocket("/socket.io", "synevik.socket.typing");
        startSocket("/onliner", "synevik.socket.onliner");
    }

    public void stop() {
        if (http != null) http.stop(0);
        for (SocketIOServer s : sockets) s.stop();
        sockets.clear();
    }

    private SocketIOServer startSocket(String path, String setting) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(freePort());
        config.setContext(path);
        SocketIOServer server = new SocketIOServer(config);
        // "subscribe" {event_id}: the client joins the room of that event.
        server.addEventListener("subscribe", Map.class, (client, data, ack) -> {
            Object event = data.get("event_id");
            if (event != null) client.joinRoom(event.toString());
        });
        // "message" {event_id, event_data}: relayed to the room of event_id (typing insight).
        server.addEventListener("message", Map.class, (client, data, ack) -> {
            Object event = data.get("event_id");
            if (event != null) server.getRoomOperations(event.toString()).sendEvent(event.toString(), data.get("event_data"));
        });
        // "register" {organization, id, secret, type}: marks the customer online.
        server.addEventListener("register", Map.class, (client, data, ack) -> {
            Object id = data.get("id");
            if (id instanceof Number) {
                JsonObject customer = customers.get(((Number) id).intValue());
                if (customer != null) customer.addProperty("online", true);
            }
        });
        server.start();
        sockets.add(server);
        System.setProperty(setting, "http://127.0.0.1:" + config.getPort());
        return server;
    }

    private static int freePort() {
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clients connected to the messaging, typing and onliner sockets. */
    public int socketClients() {
        int n = 0;
        for (SocketIOServer s : sockets) n += s.getAllClients().size();
        return n;
    }

    /** Whether a client of the customer has joined the room of its new messages. */
    public boolean listening(int customer) {
        String event = "message[" + organization() + "][" + customer + "].added";
        return messaging != null && !messaging.getRoomOperations(event).getClients().isEmpty();
    }

    /** Agent 1 types in a chat: sent to the chat's typing room; false while nobody listens there. */
    public boolean agentTyping(int chatId, String name) {
        String event = "typingInsight[" + organization() + "][" + chatId + "]";
        if (typing.getRoomOperations(event).getClients().isEmpty()) return false;
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("chatId", chatId);
        user.put("userId", 1);
        user.put("name", name);
        user.put("typing", true);
        typing.getRoomOperations(event).sendEvent(event, java.util.Collections.singletonMap("user", user));
        return true;
    }

    /** A chat an agent opens with the customer (an empty conversation). */
    public synchronized JsonObject openChat(int customer) {
        JsonObject conversation = new JsonObject();
        conversation.add("messages", new JsonArray());
        return createChat(customer, conversation);
    }

    /** An agent answers in a chat: stored, then pushed over the messaging socket with the counters. */
    public synchronized JsonObject agentReply(int chatId, String text) {
        return agentReply(chatId, text, null);
    }

    private JsonObject agentReply(int chatId, String text, JsonObject file) {
        JsonObject chat = chats.get(chatId);
        JsonObject message = newMessage(chatId, text, "agent");
        message.addProperty("agent", 1);
        if (file != null) message.add("file", file);
        chat.add("lastMessage", message);
        chat.addProperty("unreadCount", chat.get("unreadCount").getAsInt() + 1);
        int customer = chat.getAsJsonObject("customer").get("id").getAsInt();
        String prefix = "[" + organization() + "][" + customer + "]";
        push("message" + prefix + ".added", message);
        JsonObject unread = new JsonObject();
        unread.addProperty("chatId", chatId);
        unread.addProperty("unreadCount", chat.get("unreadCount").getAsInt());
        push("chat" + prefix + ".unreadMessagesCount", unread);
        JsonObject counters = new JsonObject();
        counters.addProperty("count", unreadChats(customer));
        push("navCounters" + prefix + ".changed", counters);
        return message;
    }

    /** An agent sends an image: stored on the stand-in's CDN, then its message goes out as a reply. */
    public synchronized JsonObject agentImage(int chatId, String name, byte[] bytes) {
        JsonObject file = new JsonObject();
        file.addProperty("cdn_name", storeFile(name, bytes));
        file.addProperty("original_filename", name);
        file.addProperty("resource_type", "image");
        file.addProperty("extension", name.replaceAll(".*\\.", ""));
        file.addProperty("size", bytes.length);
        // a file message's text is the file's name, as the SDK's own file messages carry
        return agentReply(chatId, name, file);
    }

    /** Keeps an uploaded file and gives its address, ending in its name: /files/{id}/{name}. */
    private String storeFile(String name, byte[] bytes) {
        String stored = ids.incrementAndGet() + "/" + name;
        uploads.put(stored, bytes);
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + stored;
    }

    private void push(String event, JsonObject payload) {
        if (messaging != null) messaging.getRoomOperations(event).sendEvent(event, gson.fromJson(payload, Map.class));
    }

    public int unreadChats(int customer) {
        int n = 0;
        for (JsonObject chat : chats.values()) {
            if (chat.getAsJsonObject("customer").get("id").getAsInt() == customer && chat.get("unreadCount").getAsInt() > 0) n++;
        }
        return n;
    }

    private JsonObject newMessage(int chatId, String text, String from) {
        JsonObject m = new JsonObject();
        m.addProperty("id", ids.incrementAndGet());
        m.addProperty("chat", chatId);
        m.addProperty("text", text);
        m.addProperty("from", from);
        m.addProperty("createdAt", System.currentTimeMillis() / 1000L);
        messages.computeIfAbsent(chatId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(m);
        return m;
    }

    // --- HTTP ---------------------------------------------------------------------------------

    private static final Pattern ID = Pattern.compile("\\d+");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            requests.add(method + " " + path);
            synchronized (this) {
                route(ex, method, path, query, body);
            }
        } catch (Exception e) {
            send(ex, 500, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, String query, byte[] body) throws IOException {
        String[] p = path.replaceAll("^/+", "").split("/");
        String key = method + " " + path.replaceAll("/\\d+", "/{id}").replaceAll("^/+", "");
        if (failing.contains(key)) {
            send(ex, 500, error("failing"));
            return;
        }
        if (key.equals("POST new-api/customer/auth") || key.equals("PUT new-api/customer/auth")) {
            auth(ex, method, form(body));
            return;
        }
        if (key.startsWith("GET api/")) {
            if (kb(ex, key, p, query)) return;
        }
        if (key.startsWith("POST api/rating") || key.startsWith("PUT api/rating")) {
            rate(ex, p, json(body));
            return;
        }
        if (ex.getRequestURI().isAbsolute()) {
            page(ex, ex.getRequestURI().toString());
            return;
        }
        if (key.startsWith("GET files/") && uploads.containsKey(path.substring(7))) {
            byte[] file = uploads.get(path.substring(7));
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        Integer customer = tokens.get(bearer(ex));
        if (customer == null) {
            send(ex, 401, error("unauthorized"));
            return;
        }
        switch (key) {
            case "GET api/v2/applications/{id}": {
                JsonObject app = find(seed.getAsJsonArray("applications"), Integer.parseInt(p[3]));
                if (app == null) send(ex, 404, error("application not found"));
                else send(ex, 200, applicationResponse(app));
                return;
            }
            case "GET new-api/application/{id}/departments": send(ex, 200, wrap(seed.getAsJsonArray("departments"))); return;
            case "GET api/v2/ping": send(ex, 200, gson.toJsonTree("pong")); return;
            case "POST api/v2/devices": send(ex, 200, saveDevice(null, customer, json(body))); return;
            case "PATCH api/v2/devices/{id}": send(ex, 200, saveDevice(Integer.parseInt(p[3]), customer, json(body))); return;
            case "POST api/v2/devices/{id}/events": {
                JsonObject event = json(body).getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("attributes");
                event.addProperty("device", Integer.parseInt(p[3]));
                events.add(event);
                send(ex, 204, null);
                return;
            }
            case "DELETE new-api/customer/auth": {
                tokens.values().removeIf(c -> c.equals(customer));
                loggedOut.add(customer);
                send(ex, 204, null);
                return;
            }
            case "GET new-api/customer/unread-chats": {
                JsonObject data = new JsonObject();
                data.addProperty("unreadChatsCount", unreadChats(customer));
                send(ex, 200, wrap(data));
                return;
            }
            case "GET new-api/customer/chat": {
                JsonArray list = new JsonArray();
                for (JsonObject chat : chats.values()) {
                    if (chat.getAsJsonObject("customer").get("id").getAsInt() == customer) list.add(chat);
                }
                send(ex, 200, wrap(list));
                return;
            }
            case "POST new-api/customer/chat": send(ex, 200, wrap(createChat(customer, json(body)))); return;
            default:
        }
        if (p.length >= 4 && p[0].equals("new-api") && p[2].equals("chat") && ID.matcher(p[3]).matches()) {
            int chatId = Integer.parseInt(p[3]);
            JsonObject chat = chats.get(chatId);
            if (chat == null || chat.getAsJsonObject("customer").get("id").getAsInt() != customer) {
                send(ex, 404, error("chat not found"));
                return;
            }
            chat(ex, key, p, chat, chatId, body);
            return;
        }
        if (key.equals("POST uploadcare")) {
            // multipart form data: the "file" part with its (URL-encoded) file name; the stand-in is its own CDN
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
            Matcher part = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"[\\s\\S]*?\r\n\r\n").matcher(raw);
            if (!part.find()) {
                send(ex, 400, error("no file part"));
                return;
            }
            byte[] bytes = raw.substring(part.end(), raw.indexOf("\r\n" + boundary, part.end())).getBytes(StandardCharsets.ISO_8859_1);
            String url = storeFile(URLDecoder.decode(part.group(1), StandardCharsets.UTF_8), bytes);
            JsonObject r = new JsonObject();
            r.addProperty("originalFilename", part.group(1));
            r.addProperty("url", url);
            r.addProperty("format", url.replaceAll(".*\\.", ""));
            r.addProperty("cdnName", url);
            r.addProperty("bytes", bytes.length);
            send(ex, 200, r);
            return;
        }
        if (key.startsWith("POST api/v2/auto-messages/") || key.startsWith("POST api/v3/manual-messages/")) {
            send(ex, 204, null);
            return;
        }
        send(ex, 404, error("no route " + key));
    }

    private void chat(HttpExchange ex, String key, String[] p, JsonObject chat, int chatId, byte[] body) throws IOException {
        switch (key) {
            case "GET new-api/customer/chat/{id}": send(ex, 200, wrap(chat)); return;
            case "GET new-api/customer/chat/{id}/messages": {
                JsonArray list = new JsonArray();
                for (JsonObject m : messages.getOrDefault(chatId, new ArrayList<>())) list.add(m);
                send(ex, 200, wrap(list));
                return;
            }
            case "PUT new-api/customer/chat/{id}": {
                JsonObject update = json(body);
                if (update.has("status")) chat.add("status", update.get("status"));
                if (update.has("rating")) chat.add("rating", update.get("rating"));
                send(ex, 204, null);
                return;
            }
            case "PUT new-api/customer/chat/{id}/read":
                chat.addProperty("unreadCount", 0);
                send(ex, 204, null);
                return;
            case "POST new-api/customer/chat/{id}/messages": {
                JsonObject sent = json(body);
                JsonObject m = newMessage(chatId, text(sent), "customer");
                if (sent.has("cid")) m.add("cid", sent.get("cid"));
                if (sent.has("file")) m.add("file", sent.get("file"));
                chat.add("lastMessage", m);
                send(ex, 200, wrap(m));
                return;
            }
            case "PUT new-api/customer/chat/{id}/messages/{id}": {
                int messageId = Integer.parseInt(p[5]);
                for (JsonObject m : messages.getOrDefault(chatId, new ArrayList<>())) {
                    if (m.get("id").getAsInt() == messageId) {
                        m.addProperty("text", text(json(body)));
                        m.addProperty("edited", true);
                        send(ex, 200, wrap(m));
                        return;
                    }
                }
                send(ex, 404, error("message not found"));
                return;
            }
            default:
                send(ex, 404, error("no route " + key));
        }
    }

    private static String text(JsonObject message) {
        JsonElement t = message.has("text") ? message.get("text") : message.get("markdownText");
        return t == null || t.isJsonNull() ? "" : t.getAsString();
    }

    private JsonObject createChat(int customer, JsonObject conversation) {
        int chatId = ids.incrementAndGet();
        JsonObject chat = new JsonObject();
        chat.addProperty("id", chatId);
        chat.addProperty("status", 1);
        chat.addProperty("unreadCount", 0);
        chat.addProperty("createdAt", System.currentTimeMillis() / 1000L);
        chat.add("customer", customerJson(customer));
        if (conversation.has("department")) chat.add("department", conversation.get("department"));
        chats.put(chatId, chat);
        JsonArray first = conversation.getAsJsonArray("messages");
        if (first != null && first.size() > 0) chat.add("lastMessage", newMessage(chatId, text(first.get(0).getAsJsonObject()), "customer"));
        return chat;
    }

    private JsonObject customerJson(int customer) {
        JsonObject c = customers.get(customer);
        JsonObject out = new JsonObject();
        out.addProperty("id", customer);
        if (c != null && c.has("name")) out.add("name", c.get("name"));
        return out;
    }

    /** Registers (deviceId null) or updates a device of the token's customer, taking the customer's data along. */
    private JsonObject saveDevice(Integer deviceId, int customer, JsonObject device) {
        JsonObject data = device.getAsJsonObject("data");
        int id = deviceId != null ? deviceId : ids.incrementAndGet();
        JsonObject stored = devices.getOrDefault(id, new JsonObject());
        if (data != null && data.has("attributes")) stored.add("attributes", data.get("attributes"));
        stored.addProperty("customer", customer);
        devices.put(id, stored);
        JsonObject c = customers.get(customer);
        JsonElement relationships = data == null ? null : data.get("relationships");
        if (relationships != null && relationships.getAsJsonObject().has("customer")) {
            JsonObject user = relationships.getAsJsonObject().getAsJsonObject("customer").getAsJsonObject("data");
            if (user != null) for (Map.Entry<String, JsonElement> e : user.entrySet()) c.add(e.getKey(), e.getValue());
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("customer", customer);
        out.addProperty("blocked", c.has("blocked") && c.get("blocked").getAsBoolean());
        return wrap(out);
    }

    private JsonObject applicationResponse(JsonObject app) {
        JsonObject attributes = new JsonObject();
        attributes.add("name", app.get("name"));
        attributes.add("display_name", app.get("name"));
        attributes.addProperty("platform", "android");
        attributes.addProperty("is_active", true);
        attributes.addProperty("allow_file_attachment", true);
        // The pre-chat form (online and offline) and the GDPR consent it asks for
        if (seed.has("preChatForm")) attributes.add("chat_customer_profile", seed.get("preChatForm"));
        if (seed.has("gdprPolicyLink")) {
            attributes.addProperty("gdpr_acceptance", true);
            attributes.addProperty("gdpr_acceptance_offline", true);
            attributes.add("gdpr_policy_link", seed.get("gdprPolicyLink"));
        }
        JsonObject data = new JsonObject();
        data.add("id", app.get("id"));
        data.addProperty("type", "applications");
        data.add("attributes", attributes);
        JsonObject agents = new JsonObject();
        for (JsonElement a : seed.getAsJsonArray("agents")) agents.add(a.getAsJsonObject().get("id").getAsString(), a);
        JsonObject agentsWrap = new JsonObject();
        agentsWrap.add("data", agents);
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("agents", agentsWrap);
        out.add("is_chat_visible", app.get("chatVisible"));
        out.add("is_team_online", app.get("teamOnline"));
        return out;
    }

    /** Authenticates with the application's id and secret (Bearer product=".." secret=".."), or refreshes. */
    private void auth(HttpExchange ex, String method, Map<String, String> form) throws IOException {
        Integer customer;
        if (method.equals("PUT")) {
            customer = refreshTokens.remove(form.get("refresh_token"));
            if (customer == null) {
                send(ex, 401, error("invalid refresh token"));
                return;
            }
        } else {
            Matcher m = Pattern.compile("product=\"(\\d+)\" secret=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            JsonObject app = application();
            if (!m.find() || Integer.parseInt(m.group(1)) != app.get("id").getAsInt()
                    || !m.group(2).equals(app.get("secret").getAsString())
                    || !organization().equals(form.get("organization"))) {
                send(ex, 403, error("wrong application"));
                return;
            }
            String given = form.get("customer_id");
            customer = given == null || given.isEmpty() ? null : Integer.valueOf(given);
            if (customer == null || !customers.containsKey(customer)) {
                customer = ids.incrementAndGet();
                JsonObject c = new JsonObject();
                c.addProperty("id", customer);
                customers.put(customer, c);
            }
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, customer);
        refreshTokens.put(refresh, customer);
        JsonObject data = new JsonObject();
        data.addProperty("token_type", "Bearer");
        data.addProperty("access_token", access);
        data.addProperty("refresh_token", refresh);
        data.addProperty("expires_in", 3600);
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("customer_id", customer);
        send(ex, 200, out);
    }

    /**
     * A web page of the seed asked for through this stand-in as an HTTP proxy (the tests' http.proxyHost):
     * its preview (Open Graph) tags.
     */
    private void page(HttpExchange ex, String url) throws IOException {
        for (JsonElement e : seed.getAsJsonArray("pages")) {
            JsonObject page = e.getAsJsonObject();
            if (!page.get("url").getAsString().equals(url)) continue;
            StringBuilder html = new StringBuilder("<html><head>");
            for (String tag : new String[] {"title", "description", "site_name", "image"}) {
                if (page.has(tag)) html.append("<meta property=\"og:").append(tag).append("\" content=\"").append(page.get(tag).getAsString()).append("\">");
            }
            byte[] bytes = html.append("</head><body></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        send(ex, 404, error("no page " + url));
    }

    // --- knowledge base -------------------------------------------------------------------------

    private boolean kb(HttpExchange ex, String key, String[] p, String query) throws IOException {
        JsonArray categories = seed.getAsJsonArray("categories");
        switch (key) {
            case "GET api/knowledgebase": {
                JsonObject data = new JsonObject();
                data.addProperty("title", "Help centre");
                data.addProperty("enabled", true);
                send(ex, 200, wrap(data));
                return true;
            }
            case "GET api/category": send(ex, 200, wrap(categories)); return true;
            case "GET api/category/{id}":
            case "GET api/article/{id}": {
                int id = Integer.parseInt(p[2]);
                JsonObject found = key.contains("category") ? find(categories, id) : article(categories, id);
                if (found == null) send(ex, 404, error("not found"));
                else send(ex, 200, wrap(found));
                return true;
            }
            case "GET api/search": {
                String q = query(query).getOrDefault("searchQuery", "").toLowerCase();
                JsonArray articles = new JsonArray();
                for (JsonElement c : categories) {
                    for (JsonElement a : c.getAsJsonObject().getAsJsonArray("articles")) {
                        JsonObject o = a.getAsJsonObject();
                        if (!q.isEmpty() && (o.get("title").getAsString().toLowerCase().contains(q)
                                || o.get("content").getAsString().toLowerCase().contains(q))) articles.add(o);
                    }
                }
                JsonObject entities = new JsonObject();
                entities.add("articles", articles);
                entities.add("categories", new JsonArray());
                entities.add("sections", new JsonArray());
                JsonObject data = new JsonObject();
                data.add("entities", entities);
                send(ex, 200, wrap(data));
                return true;
            }
            default:
                return false;
        }
    }

    private void rate(HttpExchange ex, String[] p, JsonObject body) throws IOException {
        int id = p.length > 2 ? Integer.parseInt(p[2]) : ids.incrementAndGet();
        if (p.length > 2 && !ratings.containsKey(id)) {
            send(ex, 404, error("rating not found"));
            return;
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("id", id);
        rating.add("article", body.get("article"));
        rating.add("type", body.get("type"));
        ratings.put(id, rating);
        send(ex, 200, wrap(rating));
    }

    private static JsonObject find(JsonArray list, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject article(JsonArray categories, int id) {
        for (JsonElement c : categories) {
            JsonObject a = find(c.getAsJsonObject().getAsJsonArray("articles"), id);
            if (a != null) return a;
        }
        return null;
    }

    // --- plumbing -------------------------------------------------------------------------------

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : "";
    }

    private JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> form(byte[] body) {
        return query(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            out.put(k, v);
        }
        return out;
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
