package com.fenberia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's two servers, which can't be had here, on 127.0.0.1 and a free port:
 * the login service (a plain stand-in for the game's sign-in: quick and token login, the app's
 * real-name config, the real-name check) under /api/login/, and the track service under
 * /api/track/. Every answer is the {code, msg, data} envelope, worked out from the request; all
 * state is in memory.
 */
public class StubServer {

    public static final int OK = 0;
    public static final int UNKNOWN_TOKEN = 401;
    public static final int CARD_REFUSED = 422;

    /** Every login-service request as received, with "path" added (quick, token, realinfo, real). */
    public final List<JsonObject> logins = new CopyOnWriteArrayList<>();
    /** Every event as received. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** The app's real-name config that realinfo answers; the example or a test may change it. */
    public final JsonObject realNameConfig = new JsonObject();

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, JsonObject> usersByDevice = new HashMap<>();
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, String> trackUserIds = new HashMap<>();
    private long lastCardId = 0;

    public StubServer() throws IOException {
        realNameConfig.addProperty("open", true);
        realNameConfig.addProperty("force", true);
        realNameConfig.addProperty("not_adult_play_time", "1".repeat(336));
        realNameConfig.addProperty("not_verified_play_time", "1".repeat(336));
        realNameConfig.addProperty("heart", 60);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/login/", exchange -> answer(exchange, login(exchange)));
        server.createContext("/api/track/", exchange -> answer(exchange, track(read(exchange))));
        server.start();
    }

    /** Points the SDK at this server through the settings that its ServerUrl reads. */
    public void pointSdkHere() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("fenberia.login.url", base + "/api/login/");
        System.setProperty("fenberia.track.url", base + "/api/track/v1/event/android");
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JsonObject login(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request = read(exchange);
        request.addProperty("path", path.substring(path.lastIndexOf('/') + 1));
        logins.add(request);
        String token = text(request, "token");
        JsonObject user = token == null ? null : usersByToken.get(token);
        switch (request.get("path").getAsString()) {
            case "quick":
                // this device is its android_id, else its imei or mac
                String device = firstOf(request, "android_id", "imei", "mac");
                user = device == null ? null : usersByDevice.get(device);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("card_id", 0);
                    user.addProperty("adult", false);
                    if (device != null) {
                        usersByDevice.put(device, user);
                    }
                }
                token = UUID.randomUUID().toString();
                usersByToken.put(token, user);
                return session(token, user);
            case "token":
                return user == null ? result(UNKNOWN_TOKEN, "token not valid", null) : session(token, user);
            case "realinfo":
                return user == null ? result(UNKNOWN_TOKEN, "need login", null) : result(OK, "ok", realNameConfig);
            case "real":
                if (user == null) {
                    return result(UNKNOWN_TOKEN, "need login", null);
                }
                LocalDate birthday;
                try {
                    // digits 7 to 14 of the card are the birth date
                    birthday = LocalDate.parse(text(request, "card").substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    return result(CARD_REFUSED, "身份证号码无效", null);
                }
                user.addProperty("card_id", ++lastCardId);
                user.addProperty("adult", !birthday.plusYears(18).isAfter(LocalDate.now()));
                return session(token, user);
            default:
                return result(404, "unknown request " + path, null);
        }
    }

    /** Keeps the event; answers its user id, else the one kept for its device, else a new one. */
    private synchronized JsonObject track(JsonObject event) {
        events.add(event);
        String userId = text(event, "user_id");
        if (userId == null) {
            String device = firstOf(event, "external_device_id", "android_id");
            userId = device == null ? null : trackUserIds.get(device);
            if (userId == null) {
                userId = UUID.randomUUID().toString().replace("-", "");
                if (device != null) {
                    trackUserIds.put(device, userId);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        return result(OK, "ok", data);
    }

    private JsonObject session(String token, JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", user.deepCopy());
        return result(OK, "ok", data);
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data == null ? null : data.deepCopy());
        return result;
    }

    private static String firstOf(JsonObject request, String... names) {
        for (String name : names) {
            String value = text(request, name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private void answer(HttpExchange exchange, JsonObject result) throws IOException {
        byte[] body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
