/*
 * BackendStandIn: a stand-in for the app's own backend (Constant.Baseurl, a placeholder host that
 * cannot be had here), for tests and the README's start command. A JDK HttpServer on a free
 * loopback port serves the ApiInterface endpoints the app calls, with state in memory (users,
 * activation and reset codes, tokens, profiles, movies, lists, likes, plans, notifications)
 * seeded from backend-seed.json beside this file. Codes the real server would e-mail or text go
 * to its log and to codeSentTo(). Payment endpoints are billing: they always answer unpaid; only
 * a test's own Java call (markPaid) marks a user paid. The socket.io side is NotificationSocketStandIn.
 * It serves the seed's images (plain placeholders in files/ beside the seed), its media (the media
 * stand-in's folder, under media/) and a plain help page, and lists them with absolute URLs.
 */
package com.solrivan.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solrivan.gateways.GatewayStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Loads the seed JSON once in the constructor into in-memory users and movies, then start() binds
 * the server and rewrites seed strings that name local files into URLs carrying the bound port, so
 * it must run after the server exists. Each request first tries to serve a file; otherwise
 * handle() merges the body (JSON or form) with the query string into one JsonObject, with query
 * keys overwriting body keys, and runs route() while holding this object's lock, which the
 * test-side methods also take. route() answers open endpoints first, then looks up the user whose
 * token equals the Authorization header exactly, and turns any RuntimeException into a 400 reply.
 */
public class BackendStandIn {
    static final Path SEED = Paths.get("stubs/servers/com/solrivan/backend/backend-seed.json");
    static final Path MEDIA = Paths.get("stubs/servers/stubs/player/media");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<String> log = new ArrayList<>();
    private final Map<String, String> lastCode = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> movies = new LinkedHashMap<>();
    private final JsonObject seed;
    private final Path files;
    private final Map<String, Integer> popularCount = new LinkedHashMap<>();
    private HttpServer http;
    private int plansStatus;
    private NotificationSocketStandIn socket;
    private GatewayStandIn gateways;

    public BackendStandIn() throws IOException {
        Path file = Files.exists(SEED) ? SEED : Paths.get(System.getProperty("solrivan.seed", SEED.toString()));
        seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        files = file.resolveSibling("files");
        for (JsonElement m : seed.getAsJsonArray("movies")) movies.put(str(m.getAsJsonObject(), "_id"), m.getAsJsonObject());
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject in = u.getAsJsonObject();
            JsonObject user = newUser(str(in, "email"), str(in, "phone"), str(in, "username"), str(in, "password"));
            user.addProperty("email_isConfirmed", in.get("email_isConfirmed").getAsBoolean());
            user.addProperty("regStageOne", true);
            if (in.has("regStageTwo")) user.addProperty("regStageTwo", in.get("regStageTwo").getAsBoolean()); // a member who has paid once
            if (in.has("profile")) user.add("profile", in.get("profile"));
            for (JsonElement s : in.getAsJsonArray("subProfiles")) addSub(user, s.getAsJsonObject());
        }
    }

    /** Starts the HTTP server (and the socket.io server) on free loopback ports. */
    public BackendStandIn start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        absolute(seed);
        socket = new NotificationSocketStandIn().start();
        gateways = new GatewayStandIn().start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (socket != null) socket.stop();
        if (gateways != null) gateways.stop();
    }

    /** Base URL with a trailing slash, as Constant.Baseurl has it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return socket.url();
    }

    /** The payment gateways' stand-in (Paystack, Flutterwave, DirectPay) started with this one. */
    public GatewayStandIn gateways() {
        return gateways;
    }

    public int socketClients() {
        return socket.clients();
    }

    /** Points the app's settings (system properties read by Constant, RetrofitService, MoviesFragment) here. */
    public BackendStandIn pointAppHere() {
        System.setProperty("solrivan.baseurl", baseUrl());
        System.setProperty("solrivan.location.url", baseUrl());
        System.setProperty("solrivan.country.url", baseUrl());
        System.setProperty("solrivan.helpurl", baseUrl() + "help-center");
        System.setProperty("solrivan.socketurl", socketUrl());
        gateways.pointAppHere();
        return this;
    }

    // ---- a test's own calls -------------------------------------------------------------

    /** The last code "sent" (logged) to this e-mail address or phone number, or null. */
    public synchronized String codeSentTo(String address) {
        return lastCode.get(address);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** Billing is never paid over HTTP: only this call marks a user paid. */
    public synchronized void markPaid(String login, String planCode) {
        JsonObject u = byLogin(login);
        u.addProperty("isSubscribed", true);
        u.addProperty("regStageTwo", true);
        u.addProperty("selectedPlan", planCode);
        u.addProperty("expiry_date", "2099-12-31");
    }

    /** Like markPaid, with the card on file at Braintree that renewals charge (a test's own call). */
    public synchronized void markPaidByCard(String login, String planCode) {
        markPaid(login, planCode);
        JsonObject u = byLogin(login);
        u.addProperty("braintreeId", "bt" + str(u, "_id"));
        u.addProperty("currentSubscriptionMethod", "braintree-card");
        u.addProperty("tiedMethod", "card");
        u.addProperty("isCharged", true);
    }

    /** Ends a paid subscription (the user keeps the paid-once stage). */
    public synchronized void endSubscription(String login) {
        byLogin(login).addProperty("isSubscribed", false);
    }

    /** Points a movie's stream (url_2) at a media host's address, e.g. the media stand-in's (a test's own call). */
    public synchronized void setStream(String movieId, String url) {
        movies.get(movieId).addProperty("url_2", url);
    }

    /** The country domain the stand-in's search page links to, from which the app reads its country (a test's own call). */
    public synchronized void setGoogleDomain(String domain) {
        seed.addProperty("google_domain", domain);
    }

    /** Plan requests answer this status with no plans; 0 serves the seed's plans again (a test's own call). */
    public synchronized void answerPlansWith(int status) {
        plansStatus = status;
    }

    /** A copy of the user's record (null if none), for a test to read the stand-in's state. */
    public synchronized JsonObject user(String login) {
        JsonObject u = byLogin(login);
        return u == null ? null : u.deepCopy();
    }

    /** Adds a notification and pushes it to connected socket.io clients as a "notification" event. */
    public synchronized void pushNotification(String title, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("_id", "n" + UUID.randomUUID());
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("status", "active");
        n.addProperty("type", "info");
        seed.getAsJsonArray("notifications").add(n);
        socket.push(message);
    }

    // ---- state ---------------------------------------------------------------------------

    private JsonObject newUser(String email, String phone, String username, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        u.addProperty("ibakaId", "Ibk" + (1000 + users.size()));
        if (email != null) u.addProperty("email", email);
        if (phone != null) u.addProperty("phone", phone);
        u.addProperty("username", username == null ? "" : username);
        u.addProperty("password", password);
        for (String f : new String[]{"email_isConfirmed", "phone_isConfirmed", "regStageOne", "regStageTwo",
                "regStageThree", "isSubscribed", "isWatching"}) u.addProperty(f, false);
        u.addProperty("isFirstTime", true);
        u.addProperty("currentSubscriptionMethod", "");
        u.addProperty("braintreeId", "null");
        u.add("subProfiles", new JsonArray());
        u.add("myList", new JsonArray());
        users.add(u);
        return u;
    }

    private JsonObject byLogin(String login) {
        if (login == null) return null;
        for (JsonObject u : users)
            if (login.equalsIgnoreCase(str(u, "email")) || login.equals(str(u, "phone"))) return u;
        return null;
    }

    private JsonObject byField(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users) if (value.equals(str(u, field))) return u;
        return null;
    }

    private String sendCode(JsonObject u, String field, String address, String why) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        u.addProperty(field, code);
        lastCode.put(address, code);
        log.add("to " + address + ": " + why + " code " + code);
        System.out.println("[backend stand-in] to " + address + ": " + why + " code " + code);
        return code;
    }

    private String issueToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("token", token);
        return token;
    }

    private void addSub(JsonObject u, JsonObject in) {
        JsonObject p = new JsonObject();
        p.addProperty("_id", "s" + UUID.randomUUID().toString().substring(0, 8));
        for (String f : new String[]{"name", "maturityLevel", "avatar"}) if (in.has(f)) p.add(f, in.get(f));
        u.getAsJsonArray("subProfiles").add(p);
    }

    // ---- files ---------------------------------------------------------------------------

    /** The file a path of this server names: media/… in the media stand-in's folder, images in files/. */
    private Path file(String path) {
        return path.contains("..") ? files : path.startsWith("media/") ? MEDIA.resolve(path.substring(6)) : files.resolve(path);
    }

    /** Turns every seed string that names a file this server holds (thumb/m1.png, media/demo.mpd) into its absolute URL. */
    private void absolute(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement item : e.getAsJsonArray()) absolute(item);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
            if (f.getValue().isJsonPrimitive() && Files.isRegularFile(file(f.getValue().getAsString())))
                f.setValue(new JsonPrimitive(baseUrl() + f.getValue().getAsString()));
            else absolute(f.getValue());
    }

    private boolean sendFile(HttpExchange ex) throws IOException {
        Path f = file(ex.getRequestURI().getPath().substring(1));
        if (!ex.getRequestMethod().equals("GET") || !Files.isRegularFile(f)) return false;
        byte[] out = Files.readAllBytes(f);
        String name = f.getFileName().toString();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mpd") ? "application/dash+xml" : "text/plain");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        return true;
    }

    // ---- HTTP ----------------------------------------------------------------------------

    static final class Reply {
        final int code;
        final String body;
        Reply(int code, String body) { this.code = code; this.body = body; }
    }

    private Reply json(JsonElement e) { return new Reply(200, gson.toJson(e)); }
    private Reply text(int code, String msg) { return new Reply(code, msg); }

    private JsonObject msg(String m) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", m);
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        if (sendFile(ex)) return;
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            JsonObject in = body(ex);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form(query, in);
            synchronized (this) {
                r = route(ex.getRequestMethod(), path, in, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            r = text(400, "Bad request: " + e.getMessage());
        }
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.body.startsWith("<") ? "text/html" : r.body.matches("(?s)[\\[{].*") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject in = new JsonObject();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (raw.isEmpty()) return in;
        if (type != null && type.contains("json")) return JsonParser.parseString(raw).getAsJsonObject();
        form(raw, in);
        return in;
    }

    private static void form(String raw, JsonObject in) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            in.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private Reply route(String method, String path, JsonObject in, String auth) {
        String p = path.replaceAll("^/+", "");
        // ---- no token needed ----
        if (p.isEmpty()) return new Reply(200, "<html><a href=\"https://www." + seed.get("google_domain").getAsString() + "/\">search</a></html>");
        if (p.equals("ipgeo")) return json(seed.get("location"));
        if (p.equals("help-center")) return new Reply(200, "<html><body><h1>Help centre</h1><p>Forgot your password? After a failed sign-in the app offers"
                + " a reset: enter the code we send you.</p><p>To change your e-mail, phone number or profile, open More, then Account.</p></body></html>");
        switch (method + " " + p) {
            case "POST api/users/app/register_email": return register(str(in, "email"), null, in);
            case "POST api/users/register_phone": return register(null, str(in, "phone"), in);
            case "POST api/users/account/activation": return activate("activationcode", str(in, "activationcode"), "email_isConfirmed");
            case "POST api/users/account/activation_phone": return activate("activationcode_phone", str(in, "activationcode_phone"), "phone_isConfirmed");
            case "POST api/users/web/login": return login(in);
            case "POST api/users/account/passwordreset": return resetRequest(str(in, "email"));
            case "POST api/users/account/phone/passwordreset": return resetRequest(str(in, "phone"));
            case "GET api/users/kenya-plans": return plans("KES");
            case "GET api/users/diaspora-plans": return plans("USD");
        }
        if (method.equals("GET") && p.startsWith("api/users/plan/")) return plans(p.substring("api/users/plan/".length()));
        if (method.equals("POST") && p.startsWith("api/users/account/passwordreset/") && !p.endsWith("/confirmation"))
            return resetConfirm(p.substring("api/users/account/passwordreset/".length()), str(in, "password"), str(in, "password2"));
        if (p.equals("api/users/account/passwordreset/confirmation") && in.has("code")) {
            JsonObject owner = byField("passwordresetcode", str(in, "code"));
            Reply done = resetConfirm(str(in, "code"), str(in, "password"), str(in, "password"));
            return done.code == 200 ? json(details(owner)) : new Reply(owner == null ? 404 : done.code, gson.toJson(done.body)); // a JSON string, as the app reads it
        }

        // ---- token needed ----
        JsonObject u = byField("token", auth);
        if (u == null) return text(401, "Unauthorized");
        Reply started = paymentStart(u, method + " " + p, in);
        if (started != null) return started;
        if (p.equals("api/users/account/passwordreset/confirmation") && in.has("empty")) return removeCard(u);
        if (p.startsWith("api/payment/") || p.equals("api/update/payment/charge") || p.equals("api/users/voucher-subscribe")
                || p.equals("api/users/cancel-recurring"))
            return billing(u, p, in);
        switch (method + " " + p) {
            case "GET api/users/details": return json(details(u));
            case "POST api/users/account/change/password": return changePassword(u, str(in, "old_password"), str(in, "new_password"));
            case "POST api/users/account/change-email": return changeStart(u, "email", in);
            case "POST api/users/account/change-number": return changeStart(u, "phone", in);
            case "POST api/users/change/email/activation": return changeConfirm(u, "email", in);
            case "POST api/users/change/phone/activation": return changeConfirm(u, "phone", in);
            case "POST api/profile/create": case "PUT api/profile/edit": return profile(u, in);
            case "GET api/profile/sub-profiles": return subProfiles(u);
            case "POST api/profile/add-profile-sub":
                if (u.getAsJsonArray("subProfiles").size() >= 3) return text(400, "You can only add up to 3 profiles");
                addSub(u, in);
                return json(msg("Profile added"));
            case "GET api/users/movies": return json(movieList(movies.keySet()));
            case "GET api/users/popular/movies": return json(filter("isTrending"));
            case "GET api/users/category": return categories();
            case "GET api/users/banner": return json(seed.get("banners"));
            case "GET api/users/Sportlight": return json(seed.get("spotlight"));
            case "GET api/users/notifications": return json(seed.get("notifications"));
            case "GET api/users/app/version": return json(seed.get("app_version"));
            case "GET api/users/get/bank/details": { JsonObject o = new JsonObject(); o.add("banks", seed.get("banks")); return json(o); }
            case "GET api/users/smilley": { JsonObject o = new JsonObject(); o.add("resources", seed.get("smileys")); return json(o); }
            case "GET api/users/popular": { JsonObject o = new JsonObject(); o.add("movies", filter("isPopular")); return json(o); }
            case "POST api/users/popular-count": return popularCount(str(in, "title"));
            case "POST api/users/movies/search": return search(str(in, "title"));
            case "PUT api/users/current/movie/pick": return recommended(str(in, "id"));
            case "PUT api/users/like": return like(u, in, "like");
            case "PUT api/users/dislike": return like(u, in, "dislike");
            case "GET api/profile/my-list": return myList(u);
            case "POST api/profile/my-list": return addToMyList(u, str(in, "movie"));
            case "POST api/users/location/update": u.addProperty("country", str(in, "country")); return text(200, "Location updated");
            case "POST api/users/flutter/email": { JsonObject o = new JsonObject(); o.addProperty("phone_isConfirmed", u.get("phone_isConfirmed").getAsBoolean()); return json(o); }
        }
        if (method.equals("PUT") && p.startsWith("api/profile/edit-profile-sub/")) return editSub(u, p.substring(p.lastIndexOf('/') + 1), in);
        if (method.equals("DELETE") && p.startsWith("api/profile/sub/")) return deleteSub(u, p.substring(p.lastIndexOf('/') + 1));
        return text(404, "Not found: " + method + " /" + p);
    }

    // ---- accounts ------------------------------------------------------------------------

    private Reply register(String email, String phone, JsonObject in) {
        String password = str(in, "password");
        if ((email == null || email.isEmpty()) && (phone == null || phone.isEmpty()) || password == null || password.isEmpty())
            return text(400, "Please fill all fields");
        if (byLogin(email != null ? email : phone) != null)
            return text(400, (email != null ? "Email" : "Phone number") + " already exists");
        JsonObject u = newUser(email, phone, str(in, "username"), password);
        u.addProperty("regStageOne", true);
        if (email != null) sendCode(u, "activationcode", email, "activation");
        else sendCode(u, "activationcode_phone", phone, "activation");
        return text(200, "Registration successful, check your " + (email != null ? "email" : "phone") + " for the code");
    }

    private Reply activate(String codeField, String code, String confirmedField) {
        JsonObject u = byField(codeField, code);
        if (u == null) return text(400, "Invalid activation code");
        u.remove(codeField);
        u.addProperty(confirmedField, true);
        JsonObject o = msg("Account activated");
        o.addProperty("token", issueToken(u));
        return json(o);
    }

    private Reply login(JsonObject in) {
        String login = str(in, "email") != null ? str(in, "email") : str(in, "phone");
        JsonObject u = byLogin(login);
        if (u == null || !u.get("password").getAsString().equals(str(in, "password")))
            return text(400, "Invalid email or password");
        if (!u.get("email_isConfirmed").getAsBoolean() && !u.get("phone_isConfirmed").getAsBoolean())
            return text(401, "Please verify your account first");
        JsonObject o = new JsonObject();
        o.addProperty("token", issueToken(u));
        for (String f : new String[]{"username", "email", "ibakaId", "email_isConfirmed", "isSubscribed", "isFirstTime"}) if (u.has(f)) o.add(f, u.get(f));
        o.addProperty("isActive", true);
        o.addProperty("status", u.get("isSubscribed").getAsBoolean() ? "Subscribed" : "Not subscribed");
        return json(o);
    }

    private Reply resetRequest(String login) {
        JsonObject u = byLogin(login);
        if (u == null) return text(404, "No account with that " + (login != null && login.contains("@") ? "email" : "phone number"));
        sendCode(u, "passwordresetcode", login, "password reset");
        return text(200, "A reset code has been sent");
    }

    private Reply resetConfirm(String code, String password, String password2) {
        JsonObject u = byField("passwordresetcode", code);
        if (u == null) return text(400, "Invalid or expired reset code");
        if (password == null || password.isEmpty() || !password.equals(password2)) return text(400, "Passwords do not match");
        u.remove("passwordresetcode");
        u.addProperty("password", password);
        return text(200, "Password reset successful");
    }

    private Reply changePassword(JsonObject u, String oldPassword, String newPassword) {
        if (!u.get("password").getAsString().equals(oldPassword)) return text(400, "Old password is incorrect");
        if (newPassword == null || newPassword.isEmpty()) return text(400, "New password is required");
        u.addProperty("password", newPassword);
        return text(200, "Password changed successfully");
    }

    /** change-email / change-number: from the current address (old_…), the new one is held pending until its code comes back. */
    private Reply changeStart(JsonObject u, String field, JsonObject in) {
        String value = str(in, "new_" + field);
        if (value == null || value.isEmpty()) return text(400, "Please enter the new " + field);
        if (byLogin(value) != null) return text(400, "That " + field + " is already in use");
        if (!String.valueOf(str(u, field)).equals(str(in, "old_" + field))) return text(400, "That is not your current " + field);
        u.addProperty("pending_" + field, value);
        sendCode(u, "change_" + field + "_code", value, field + " change");
        return text(200, "A code has been sent to " + value);
    }

    private Reply changeConfirm(JsonObject u, String field, JsonObject in) {
        String code = null;
        for (Map.Entry<String, JsonElement> e : in.entrySet()) if (e.getValue().isJsonPrimitive()) code = e.getValue().getAsString();
        if (code == null || !code.equals(str(u, "change_" + field + "_code"))) return text(400, "Invalid activation code");
        u.addProperty(field, str(u, "pending_" + field));
        u.remove("pending_" + field);
        u.remove("change_" + field + "_code");
        return text(200, (field.equals("email") ? "Email" : "Phone number") + " changed successfully");
    }

    private JsonObject details(JsonObject u) {
        JsonObject d = new JsonObject(), user = new JsonObject(), sub = new JsonObject();
        for (String f : new String[]{"_id", "email", "ibakaId", "username", "braintreeId", "email_isConfirmed", "regStageOne",
                "regStageTwo", "regStageThree", "currentSubscriptionMethod", "expiry_date", "selectedPlan", "phone",
                "phone_isConfirmed", "isWatching", "isFirstTime", "isSubscribed"}) if (u.has(f)) user.add(f, u.get(f));
        for (String f : new String[]{"tiedMethod", "isCharged"}) if (u.has(f)) user.add(f, u.get(f)); // the card on file (markPaidByCard)
        user.addProperty("recurrent_payment", false);
        d.add("user", user);
        boolean paid = u.get("isSubscribed").getAsBoolean();
        sub.addProperty("plan", paid ? str(u, "selectedPlan") : "");
        sub.addProperty("status", paid ? "active" : "inactive");
        sub.addProperty("expiry_date", str(u, "expiry_date"));
        d.add("subscription", sub);
        for (JsonElement pl : seed.getAsJsonArray("plans"))
            if (paid && pl.getAsJsonObject().get("plan").getAsString().equals(str(u, "selectedPlan"))) d.add("plan", pl);
        return d;
    }

    // ---- billing: always unpaid over HTTP ------------------------------------------------

    /**
     * The payment calls that only start a payment at a gateway (no money moves, so they answer
     * as a server would) or that report unpaid with the message the app shows; null for the rest.
     * The mobile token is this stand-in's own Braintree client token: it points the Braintree SDK at
     * GatewayStandIn (started with this server), not at Braintree.
     */
    private Reply paymentStart(JsonObject u, String call, JsonObject in) {
        switch (call) {
            case "GET api/payment/braintree/mobile-token": {
                JsonObject t = new JsonObject();
                t.addProperty("version", 2);
                t.addProperty("authorizationFingerprint", UUID.randomUUID().toString());
                t.addProperty("configUrl", gateways.baseUrl() + "/braintree/config");
                return text(200, java.util.Base64.getEncoder().encodeToString(gson.toJson(t).getBytes(StandardCharsets.UTF_8)));
            }
            case "POST api/payment/mpasa/initiate": case "POST api/payment/ipay/initiate":
                log.add("payment prompt to " + str(in, "phone") + " for " + str(in, "plan"));
                return text(200, "Payment request sent to " + str(in, "phone"));
            case "POST api/payment/mpasa/activate":
                return new Reply(402, gson.toJson("Payment has not been confirmed"));
            case "POST api/payment/ipay/pay":
                return new Reply(400, gson.toJson("Payment not received from iPay"));
            case "POST api/payment/paystack/initiate": {
                JsonObject o = new JsonObject();
                o.addProperty("status", "pending");
                return json(o);
            }
            case "POST api/payment/directpay/create/token": {
                JsonObject o = new JsonObject();
                o.addProperty("url", System.getProperty("solrivan.directpay.url") + "?ID=" + UUID.randomUUID());
                return json(o);
            }
        }
        return null;
    }

    private Reply billing(JsonObject u, String p, JsonObject in) {
        log.add("billing " + p + " for " + str(u, "email") + ": unpaid");
        if (p.equals("api/users/voucher-subscribe")) return text(400, "Invalid voucher code");
        return text(402, "Payment was not completed");
    }

    /** deleteBraintreeId: a BrainTreeDeleteReq ({"empty": ...}) on the reset-confirmation path forgets the card on file. */
    private Reply removeCard(JsonObject u) {
        u.addProperty("braintreeId", "null");
        u.remove("tiedMethod");
        u.remove("isCharged");
        return text(200, "Payment method removed");
    }

    // ---- profiles ------------------------------------------------------------------------

    private Reply profile(JsonObject u, JsonObject in) {
        JsonObject prof = u.has("profile") && u.get("profile").isJsonObject() ? u.getAsJsonObject("profile") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) prof.add(e.getKey(), e.getValue());
        if (str(prof, "name") == null || str(prof, "name").isEmpty()) return text(400, "Profile name is required");
        if (!prof.has("_id")) prof.addProperty("_id", "p" + UUID.randomUUID().toString().substring(0, 8));
        u.add("profile", prof);
        u.addProperty("regStageThree", true);
        u.addProperty("isFirstTime", false);
        return json(prof);
    }

    private Reply subProfiles(JsonObject u) {
        JsonObject o = new JsonObject();
        JsonArray main = new JsonArray();
        if (u.has("profile")) main.add(u.get("profile"));
        o.add("Profiles", main);
        o.add("subProfiles", u.get("subProfiles"));
        return json(o);
    }

    private Reply editSub(JsonObject u, String id, JsonObject in) {
        for (JsonElement s : u.getAsJsonArray("subProfiles"))
            if (id.equals(str(s.getAsJsonObject(), "_id"))) {
                for (Map.Entry<String, JsonElement> e : in.entrySet()) if (!e.getKey().equals("_id")) s.getAsJsonObject().add(e.getKey(), e.getValue());
                return json(msg("Profile updated"));
            }
        return text(404, "Profile not found");
    }

    private Reply deleteSub(JsonObject u, String id) {
        JsonArray subs = u.getAsJsonArray("subProfiles");
        for (int i = 0; i < subs.size(); i++)
            if (id.equals(str(subs.get(i).getAsJsonObject(), "_id"))) { subs.remove(i); return json(msg("Profile deleted")); }
        return text(404, "Profile not found");
    }

    // ---- content -------------------------------------------------------------------------

    /** The movie with this id or title: the app names a movie by its title in likes, My List and picks. */
    private JsonObject movie(String idOrTitle) {
        if (movies.containsKey(idOrTitle)) return movies.get(idOrTitle);
        for (JsonObject m : movies.values()) if (str(m, "title").equalsIgnoreCase(String.valueOf(idOrTitle))) return m;
        return null;
    }

    private JsonArray movieList(Iterable<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) if (movies.containsKey(id)) a.add(movies.get(id));
        return a;
    }

    private JsonArray filter(String flag) {
        JsonArray a = new JsonArray();
        for (JsonObject m : movies.values()) if (m.has(flag) && m.get(flag).getAsBoolean()) a.add(m);
        return a;
    }

    private Reply plans(String currency) {
        JsonArray a = new JsonArray();
        if (plansStatus != 0) return new Reply(plansStatus, gson.toJson(a));
        for (JsonElement pl : seed.getAsJsonArray("plans"))
            if (currency.equalsIgnoreCase(str(pl.getAsJsonObject(), "currencyCode"))) a.add(pl);
        return json(a);
    }

    private Reply categories() {
        JsonObject o = new JsonObject();
        JsonArray cats = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            // no movies in the reply: the home screen files each movie under its own category names
            JsonObject cat = c.getAsJsonObject().deepCopy();
            cat.remove("movies");
            cats.add(cat);
        }
        o.add("genre", seed.get("genres"));
        o.add("category", cats);
        return json(o);
    }

    private Reply search(String title) {
        JsonArray a = new JsonArray();
        String q = title == null ? "" : title.toLowerCase();
        for (JsonObject m : movies.values()) if (!q.isEmpty() && str(m, "title").toLowerCase().contains(q)) a.add(m);
        return json(a);
    }

    private Reply popularCount(String title) {
        for (JsonObject m : movies.values())
            if (str(m, "title").equalsIgnoreCase(title)) {
                popularCount.merge(str(m, "_id"), 1, Integer::sum);
                m.addProperty("isPopular", true);
                return json(m);
            }
        return text(404, "Movie not found");
    }

    private Reply recommended(String id) {
        JsonObject picked = movie(id);
        JsonArray a = new JsonArray();
        for (JsonObject m : movies.values())
            if (picked != null && m != picked && m.get("genre").toString().equals(picked.get("genre").toString())) a.add(m);
        return picked == null ? text(404, "Movie not found") : json(a);
    }

    private Reply like(JsonObject u, JsonObject in, String what) {
        String id = str(in, "id") != null ? str(in, "id") : str(in, "movie");
        JsonObject m = movie(id);
        if (m == null) return text(404, "Movie not found");
        String key = "liked_" + str(m, "_id");
        if (!what.equals(str(u, key))) {
            if (u.has(key)) m.addProperty(str(u, key), m.get(str(u, key)).getAsInt() - 1);
            m.addProperty(what, m.get(what).getAsInt() + 1);
            u.addProperty(key, what);
        }
        JsonObject o = new JsonObject();
        o.addProperty("like", m.get("like").getAsInt());
        return json(o);
    }

    private Reply myList(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("myList")) {
            JsonObject m = movies.get(id.getAsString()), o = new JsonObject();
            o.addProperty("name", str(m, "title"));
            for (String f : new String[]{"cast", "genre", "banner", "url_1", "url_2"}) o.add(f, m.get(f));
            a.add(o);
        }
        return json(a);
    }

    private Reply addToMyList(JsonObject u, String id) {
        JsonObject m = movie(id);
        if (m == null) return text(404, "Movie not found");
        id = str(m, "_id");
        JsonArray list = u.getAsJsonArray("myList");
        for (JsonElement e : list) if (e.getAsString().equals(id)) return text(400, "Movie already in My List");
        list.add(id);
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            JsonObject mv = movies.get(e.getAsString()), entry = new JsonObject(), inner = new JsonObject();
            entry.addProperty("id", e.getAsString());
            entry.addProperty("user", str(u, "_id"));
            inner.addProperty("name", str(mv, "title"));
            for (String f : new String[]{"banner", "url_1", "cast"}) inner.add(f, mv.get(f));
            entry.add("movie", inner);
            a.add(entry);
        }
        return json(a);
    }

    /** Runs the stand-in for the README's start command until killed. */
    public static void main(String[] args) throws Exception {
        BackendStandIn b = new BackendStandIn().start();
        System.out.println("backend stand-in: " + b.baseUrl() + "  socket.io: " + b.socketUrl());
        Thread.currentThread().join();
    }
}
