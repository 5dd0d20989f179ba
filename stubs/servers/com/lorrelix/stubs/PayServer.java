/*
 * Replacement for the pay SDK's billing servers (a plain stand-in, no payment is ever taken):
 * open3.pay-api.example (server time, app config naming the pay processors, pay ways, order creation, order
 * wait (a pending order held up to the asked timeout), trace logs, crash reports, nav list),
 * big-data.pay-api.example (event time and event upload) and the
 * SDK's update server update.sdk.example / api.sdk.example (which knows no listener newer than the asking SDK).
 * Signed calls carry the form a (app id), s = md5(d + app secret + t), t (server time) and d (JSON), and are
 * answered in the envelope {result, message, data}. Orders stay unpaid: only test code may set ORDER_STATUS.
 */
package com.lorrelix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Three handlers answer the pay SDK's servers from memory. PAY checks each call through signed and
 * records orders, pay-way requests, trace logs and crashes in the public lists, where tests can
 * inspect them. BIG_DATA checks its own appkey signature, and UPDATE echoes the asking version. An
 * order's status moves only when a test writes ORDER_STATUS.
 */
public final class PayServer {

    /** Registered apps: app id to api secret (the store's, as its AccountManager gives them). */
    public static final Map<String, String> APPS = new ConcurrentHashMap<>();
    /** Event app keys to their secrets (the SDK's event reporter). */
    public static final Map<String, String> EVENT_APPS = new ConcurrentHashMap<>();
    /** Order id to status (1 unpaid; 2, 4, 10 paid; 3 failed; 255 cancelled). The server never sets it paid. */
    public static final Map<String, Integer> ORDER_STATUS = new ConcurrentHashMap<>();
    public static final List<JsonObject> ORDERS = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> PAY_WAY_REQUESTS = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> EVENTS = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> TRACE_LOGS = Collections.synchronizedList(new ArrayList<>());
    public static final List<JsonObject> CRASHES = Collections.synchronizedList(new ArrayList<>());

    /** Pay processors this stand-in configures: 3 the H5 cashier (WebPayActivity), 4 iAppPay. */
    private static final int SDK_WEB = 3;
    private static final int SDK_IAPPPAY = 4;
    /** Pay ways offered (ISelectPayWay.PayWay types) with the processors that serve them. */
    private static final int[][] WAYS = {{1, SDK_WEB}, {2, SDK_WEB}, {3, SDK_IAPPPAY}, {5, SDK_WEB}};

    static {
        // A client must sign with exactly these credentials, unless a test adds its own to APPS or
        // EVENT_APPS.
        APPS.put("YOUR_APP_ID", "YOUR_API_SECRET");
        EVENT_APPS.put("YOUR_EVENT_APP_KEY", "YOUR_EVENT_SECRET");
    }

    private PayServer() {
    }

    static final HttpHandler PAY = exchange -> {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/api/sys/ts/")) {
            reply(exchange, 200, "{\"ts\":" + now() + "}");
            return;
        }
        if (path.contains("/cashier/")) {
            reply(exchange, 200, "text/html", "<html><body><p>Stand-in cashier: order "
                    + exchange.getRequestURI().getQuery() + " is not paid.</p></body></html>");
            return;
        }
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        JsonObject d = signed(exchange, form);
        if (d == null) return;
        if (path.endsWith("/api/app/config/")) {
            JsonArray configs = new JsonArray();
            for (JsonElement sdk : d.getAsJsonArray("sdks")) {
                int type = sdk.getAsInt();
                if (type != SDK_WEB && type != SDK_IAPPPAY) continue;
                JsonObject cfg = new JsonObject();
                cfg.addProperty("sdk_type", type);
                JsonObject keys = new JsonObject();
                if (type == SDK_IAPPPAY) {
                    keys.addProperty("APP_ID", "stand-in");
                    keys.addProperty("PUBLIC_KEY", "stand-in");
                    keys.addProperty("PRIVATE_KEY", "stand-in");
                }
                cfg.add("configs", keys);
                configs.add(cfg);
            }
            JsonObject data = new JsonObject();
            data.add("sdk_configs", configs);
            envelope(exchange, 0, "", data);
        } else if (path.endsWith("/api/order/create_v2/")) {
            PAY_WAY_REQUESTS.add(d);
            if (!d.has("amount") || d.get("amount").getAsInt() <= 0) {
                envelope(exchange, 2, "amount must be positive", null);
                return;
            }
            List<Integer> sdks = ints(d.getAsJsonArray("sdks"));
            JsonArray list = new JsonArray();
            for (int[] way : WAYS) {
                if (!sdks.contains(way[1])) continue;
                JsonObject w = new JsonObject();
                w.addProperty("type", way[0]);
                w.addProperty("discount", 0);
                w.addProperty("discount_msg", "");
                JsonArray wsdks = new JsonArray();
                wsdks.add(way[1]);
                w.add("sdks", wsdks);
                list.add(w);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            envelope(exchange, 0, "", data);
        } else if (path.endsWith("/api/order/create/")) {
            int payType = d.get("pay_type").getAsInt();
            List<Integer> sdks = ints(d.getAsJsonArray("sdks"));
            int sdk = 0;
            for (int[] way : WAYS) {
                if (way[0] == payType && sdks.contains(way[1])) sdk = way[1];
            }
            if (sdk == 0 || !d.has("amount") || d.get("amount").getAsInt() <= 0) {
                envelope(exchange, 2, "pay way or amount refused", null);
                return;
            }
            String orderId = UUID.randomUUID().toString().replace("-", "");
            JsonObject order = new JsonObject();
            order.addProperty("order_id", orderId);
            order.addProperty("amount", d.get("amount").getAsInt());
            order.add("uuid", d.get("uuid"));
            order.addProperty("goods_id", 0);
            order.add("goods_name", d.get("goods_name"));
            order.addProperty("sdk", sdk);
            order.addProperty("amount_remark", "");
            JsonObject info = new JsonObject();
            // The cashier URL points back at this server, whose /cashier/ branch shows a page
            // saying the order is unpaid and never changes its status.
            info.addProperty("extra_pay_url", base(exchange) + "/open3.pay-api.example/cashier/?order_id=" + orderId);
            order.add("sdk_info", info);
            order.addProperty("stand", false);
            order.addProperty("notify_addr", "");
            ORDER_STATUS.put(orderId, 1);
            JsonObject kept = order.deepCopy();
            kept.add("request", d);
            ORDERS.add(kept);
            envelope(exchange, 0, "", order);
        } else if (path.endsWith("/api/order/wait/")) {
            String orderId = d.has("order_id") ? d.get("order_id").getAsString() : "";
            Integer status = ORDER_STATUS.get(orderId);
            if (status == null) {
                envelope(exchange, 2, "no such order", null);
                return;
            }
            // a pending order is held for up to the asked timeout, answered as soon as its status changes
            long end = System.currentTimeMillis() + 1000L * (d.has("timeout") ? d.get("timeout").getAsInt() : 0);
            // Only statuses 1 and 254 are waited on, polling every 50 ms until a test changes the
            // status, the timeout passes or the thread is interrupted. For example, a timeout of 5
            // on an untouched order answers status 1 after about five seconds.
            while ((status == 1 || status == 254) && ORDER_STATUS.get(orderId).equals(status)
                    && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            status = ORDER_STATUS.get(orderId);
            JsonObject data = new JsonObject();
            data.addProperty("status", status);
            envelope(exchange, 0, "", data);
        } else if (path.endsWith("/api/sys/tracelog/")) {
            TRACE_LOGS.add(d);
            envelope(exchange, 0, "", new JsonObject());
        } else if (path.endsWith("/api/stat/add_crash/")) {
            CRASHES.add(d);
            envelope(exchange, 0, "", new JsonObject());
        } else if (path.endsWith("/api/nav/get_nav_list/")) {
            JsonObject data = new JsonObject();
            data.add("list", new JsonArray());
            envelope(exchange, 0, "", data);
        } else {
            reply(exchange, 404, "{}");
        }
    };

    static final HttpHandler BIG_DATA = exchange -> {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        if (path.endsWith("/api/event/get_timestamp/")) {
            JsonObject data = new JsonObject();
            data.addProperty("stamp", now());
            envelope(exchange, 0, "", data);
        } else if (path.endsWith("/api/event/junior_event_count/")) {
            String secret = EVENT_APPS.get(form.get("appkey"));
            if (secret == null || !md5("appkey=" + form.get("appkey") + "&timestamp=" + form.get("timestamp")
                    + "&appsecret=" + secret).equals(form.get("sign"))) {
                envelope(exchange, 10001, "sign error", null);
                return;
            }
            for (JsonElement e : new JsonParser().parse(form.get("events")).getAsJsonArray()) {
                EVENTS.add(e.getAsJsonObject());
            }
            envelope(exchange, 0, "", new JsonObject());
        } else {
            reply(exchange, 404, "{}");
        }
    };

    /** The update server: the newest listener it knows is the asking SDK's own. */
    static final HttpHandler UPDATE = exchange -> {
        String query = exchange.getRequestURI().getQuery();
        int code = 0;
        if (query != null && query.startsWith("sdk_code=")) {
            // Because the reply carries the caller's own sdk_code, a client never sees a newer
            // version; a query that does not start with sdk_code= gives code 0.
            code = Integer.parseInt(query.substring("sdk_code=".length()));
        }
        reply(exchange, 200, "{\"code\":" + code + ",\"url\":\"\"}");
    };

    /** Checks a signed form; returns d, or null after answering the error. */
    static JsonObject signed(HttpExchange exchange, Map<String, String> form) throws IOException {
        String secret = APPS.get(String.valueOf(form.get("a")));
        if (secret == null || form.get("d") == null || form.get("t") == null) {
            envelope(exchange, 2, "unknown app or missing field", null);
            return null;
        }
        if (!md5(form.get("d") + secret + form.get("t")).equals(form.get("s"))) {
            envelope(exchange, 10001, "sign error", null);
            return null;
        }
        // The t field must be within 600 seconds of this server's clock, which /api/sys/ts/
        // reports unsigned.
        if (Math.abs(now() - Long.parseLong(form.get("t"))) > 600) {
            envelope(exchange, 10002, "timestamp out of range", null);
            return null;
        }
        return new JsonParser().parse(form.get("d")).getAsJsonObject();
    }

    static void envelope(HttpExchange exchange, int result, String message, JsonElement data) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("result", result);
        res.addProperty("message", message);
        if (data != null) res.add("data", data);
        reply(exchange, 200, res.toString());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) list.add(e.getAsInt());
        }
        return list;
    }

    static Map<String, String> parseForm(String body) throws IOException {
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

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", json);
    }

    static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        reply(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String md5(String s) {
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

    static String json(Object o) {
        return new Gson().toJson(o);
    }
}
