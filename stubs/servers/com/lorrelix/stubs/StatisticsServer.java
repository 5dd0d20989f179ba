/*
 * Replacement for the statistics SDK's servers (com.lorrelix.sdk.statistic): stats.example gives the server
 * time (api/event/get_timestamp/), analytics.example takes the cached events (api/event/junior_event_count/),
 * checks their signature against the registered app's secret, keeps them and acknowledges with result 0.
 */
package com.lorrelix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Only the store's own app key is registered here, so an upload under any other app key is refused
 * with result 1. Taken events stay in the in-memory lists below until the process ends, where
 * tests read them through events() and uploads().
 */
public final class StatisticsServer {

    /** Registered apps: app key to secret (the store's, as its manifest meta-data UMENG_APPKEY and LANTAREX_SECRET give them). */
    public static final Map<String, String> APPS = new HashMap<>();

    static {
        APPS.put("softcenter_umeng_key", "softcenter_stat_secret");
    }

    /** Every event taken, as uploaded ({"event_id", "event_map", "seq", "timestamp"}), with its upload's form. */
    private static final List<JsonObject> EVENTS = new ArrayList<>();
    private static final List<Map<String, String>> UPLOADS = new ArrayList<>();
    private static final AtomicInteger REFUSED = new AtomicInteger();

    private StatisticsServer() {
    }

    public static synchronized List<JsonObject> events() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized List<Map<String, String>> uploads() {
        return new ArrayList<>(UPLOADS);
    }

    /** Uploads answered with an error. */
    public static int refused() {
        return REFUSED.get();
    }

    static final HttpHandler TIME = exchange -> {
        if (!exchange.getRequestURI().getPath().endsWith("/api/event/get_timestamp/")) {
            reply(exchange, 404, "{}");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", System.currentTimeMillis() / 1000);
        JsonObject res = new JsonObject();
        res.addProperty("result", 0);
        res.add("data", data);
        reply(exchange, 200, res.toString());
    };

    static final HttpHandler ANALYTICS = exchange -> {
        if (!exchange.getRequestURI().getPath().endsWith("/api/event/junior_event_count/")) {
            reply(exchange, 404, "{}");
            return;
        }
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        String secret = APPS.get(form.get("appkey"));
        String expected = secret == null ? null : md5("appkey=" + form.get("appkey") + "&timestamp="
                + form.get("timestamp") + "&appsecret=" + secret);
        int result;
        String message;
        if (expected == null) {
            result = 1;
            message = "unknown appkey";
        } else if (!expected.equals(form.get("sign"))) {
            result = 2;
            message = "sign error";
        } else {
            result = 0;
            JsonArray events = new JsonParser().parse(form.get("events")).getAsJsonArray();
            synchronized (StatisticsServer.class) {
                UPLOADS.add(form);
                events.forEach(e -> EVENTS.add(e.getAsJsonObject()));
            }
            message = "saved " + events.size();
        }
        if (result != 0) {
            REFUSED.incrementAndGet();
        }
        Map<String, Object> res = new HashMap<>();
        res.put("result", result);
        res.put("message", message);
        reply(exchange, 200, new Gson().toJson(res));
    };

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
