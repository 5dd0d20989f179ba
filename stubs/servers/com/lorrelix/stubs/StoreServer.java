/*
 * Replacement for the store's servers: api.apps.example and alt.apps.example (the store API, ApiService),
 * common.apps.example and api.service.example (CommonApiService's topic list), gamecenter.example and
 * gamecenter2.example (the game-hall list), ver.updates.example (self-update), appmarket.example (the online
 * params file ime_param.conf). It works from store-catalogue.txt beside it: lists, ranks, search, details,
 * comments (stored; the token checked against AccountServer's users), feedback (stored), gift bags
 * (signed claims, one code each), and it serves each app's APK (built by Debian's aapt when it starts, md5
 * and size taken from the file; Range honoured), small PNGs for icons and screenshots, and H5 zips.
 */
package com.lorrelix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StoreServer implements HttpHandler {

    /** The key the app signs gift claims with (GiftBagPresenter, Utils.sign). */
    static final String GIFT_SIGN_KEY = "YOUR_SIGN_KEY";
    static final String CATALOGUE = "stubs/servers/com/lorrelix/stubs/store-catalogue.txt";
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private static StoreServer sInstance;

    private final List<String[]> records = new ArrayList<>();
    private final Map<Integer, String[]> categories = new LinkedHashMap<>();
    private final Map<Integer, App> apps = new LinkedHashMap<>();
    private final List<String[]> comments = new ArrayList<>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, File> apkByPackage = new HashMap<>();

    private static final class App {
        String[] f;
        int id;
        Set<Integer> cats = new HashSet<>();
        boolean video;
        File apk;
        String md5;

        int i(int index) {
            return Integer.parseInt(f[index]);
        }
    }

    private static final class Gift {
        String[] f;
        final Map<String, String> codes = new LinkedHashMap<>();

        int count() {
            return Integer.parseInt(f[9]);
        }
    }

    private StoreServer() throws IOException {
        File dir = Files.createTempDirectory("store-apks").toFile();
        for (String line : Files.readAllLines(new File(CATALOGUE).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            records.add(f);
            switch (f[0]) {
                case "category":
                    categories.put(Integer.parseInt(f[1]), f);
                    break;
                case "app":
                    App app = new App();
                    app.f = f;
                    app.id = app.i(1);
                    for (String c : f[12].split(",")) app.cats.add(Integer.parseInt(c));
                    app.apk = buildApk(dir, f[2], f[4], f[5], f[3]);
                    app.md5 = md5(Files.readAllBytes(app.apk.toPath()));
                    apps.put(app.id, app);
                    break;
                case "video":
                    apps.get(Integer.parseInt(f[1])).video = true;
                    break;
                case "gift":
                    Gift gift = new Gift();
                    gift.f = f;
                    gifts.put(Integer.parseInt(f[1]), gift);
                    break;
                case "comment":
                    comments.add(f);
                    break;
                case "update":
                    buildApk(dir, f[1], f[2], f[3], "update");
                    break;
                default:
            }
        }
    }

    public static synchronized StoreServer get() throws IOException {
        if (sInstance == null) sInstance = new StoreServer();
        return sInstance;
    }

    /** The feedback posted so far (device_id, content, other_msg). */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /**
     * The APK built here holds nothing but a manifest with the given package, version code,
     * version name and label, so what the store offers for download carries no code or resources.
     * The md5 and size it reports describe this bare package.
     */
    private File buildApk(File dir, String pkg, String versionCode, String versionName, String label)
            throws IOException {
        File work = new File(dir, pkg + "-" + versionCode);
        work.mkdirs();
        File manifest = new File(work, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                + versionName + "\"><application android:label=\"" + label + "\"/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        File apk = new File(work, pkg + ".apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK_RES,
                "-F", apk.getPath()).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0 || !apk.isFile()) throw new IOException("aapt failed for " + pkg + ": " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        apkByPackage.put(pkg, apk);
        return apk;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String ctx = ex.getHttpContext().getPath();
            String host = ctx.substring(1, ctx.length() - 1);
            // Paths the app writes with a leading slash ("/api/splash_screen/get/") leave the host out.
            String endpoint = host.contains(".") ? ex.getRequestURI().getPath().substring(ctx.length())
                    : ex.getRequestURI().getPath().substring(1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/"
                    + (host.contains(".") ? host : "api.apps.example");
            if (endpoint.startsWith("files/")) {
                serveFile(ex, endpoint.substring(6));
                return;
            }
            Map<String, String> p = params(ex);
            synchronized (this) {
                if (endpoint.equals("ime_param.conf")) {
                    send(ex, 200, "application/json", onlineParams().toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject reply = answer(endpoint, p, base);
                if (reply == null) {
                    send(ex, 404, "text/plain", ("no such endpoint: " + endpoint).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> p, String base) {
        switch (endpoint) {
            case "api/category/list/": {
                JsonArray list = new JsonArray();
                categories.values().stream().filter(c -> c[2].equals(p.get("category_id")))
                        .sorted(Comparator.comparingInt(c -> Integer.parseInt(c[5]))).forEach(c -> {
                            JsonObject o = new JsonObject();
                            int id = Integer.parseInt(c[1]);
                            o.addProperty("category_id", id);
                            o.addProperty("name", c[3]);
                            o.addProperty("description", c[4]);
                            o.addProperty("icon", base + "/files/img/category-" + id + ".png");
                            o.addProperty("is_yyb", 0);
                            o.addProperty("sort", Integer.parseInt(c[5]));
                            o.addProperty("total", inCategory(id).size());
                            list.add(o);
                        });
                return ok(listOf(list));
            }
            case "api/category/app/":
                return appPage(inCategory(num(p, "category_id")), p, "number", base);
            case "api/category/app_new/": {
                List<App> list = inCategory(num(p, "category_id"));
                list.sort(Comparator.comparingInt((App a) -> a.i(9)).reversed());
                return appPage(list, p, "number", base);
            }
            case "api/category/rank/": {
                int cat = num(p, "category_id");
                boolean game = Boolean.parseBoolean(p.get("is_game"));
                List<App> list = apps.values().stream().filter(a -> (cat == 0 || a.cats.contains(cat))
                        && (a.i(10) == 1) == game).collect(Collectors.toList());
                list.sort(Comparator.comparingInt((App a) -> a.i(8)).reversed());
                return appPage(list, p, "page_size", base);
            }
            case "api/category/slides_list/": {
                JsonArray list = new JsonArray();
                page(records.stream().filter(r -> r[0].equals("slide") && r[1].equals(p.get("type")))
                        .collect(Collectors.toList()), p, "number").forEach(r -> {
                            JsonObject o = new JsonObject();
                            o.addProperty("app_id", Integer.parseInt(r[2]));
                            o.addProperty("img_url", base + "/files/img/slide-" + r[2] + ".png");
                            o.addProperty("ad_type", Integer.parseInt(r[3]));
                            list.add(o);
                        });
                return ok(listOf(list));
            }
            case "api/app/get_new/": {
                App app = apps.get(num(p, "app_id"));
                if (app == null) return fail(1, "no such app");
                JsonObject o = appJson(app, base);
                JsonArray sample = new JsonArray();
                page(commentsOf(app.id), p, "number").forEach(c -> sample.add(commentJson(c, base)));
                o.add("comments", sample);
                JsonArray images = new JsonArray();
                for (int i = 1; i <= app.i(13); i++) images.add(base + "/files/img/shot-" + app.id + "-" + i + ".png");
                JsonObject data = new JsonObject();
                data.add("app", o);
                data.add("image_urls", images);
                return ok(data);
            }
            case "api/app/relate/": {
                App app = apps.get(num(p, "app_id"));
                if (app == null) return fail(1, "no such app");
                List<App> list = apps.values().stream().filter(a -> a != app && a.cats.stream()
                        .anyMatch(c -> app.cats.contains(c) && !"0".equals(categories.get(c)[2])))
                        .sorted(Comparator.comparingInt((App a) -> a.i(8)).reversed()).collect(Collectors.toList());
                return appPage(list, p, "number", base);
            }
            case "api/search/app/": {
                String key = p.getOrDefault("key", "").trim().toLowerCase();
                List<App> list = apps.values().stream().filter(a -> !key.isEmpty()
                        && (a.f[3].toLowerCase().contains(key) || a.f[14].toLowerCase().contains(key)))
                        .collect(Collectors.toList());
                return appPage(list, p, "number", base);
            }
            case "api/splash_screen/get/": {
                String[] s = record("splash");
                JsonObject recommend = new JsonObject();
                recommend.addProperty("image_url", base + "/files/img/splash-" + s[1] + ".png");
                recommend.addProperty("btn_image_url", base + "/files/img/button-" + s[1] + ".png");
                recommend.add("app", appJson(apps.get(Integer.parseInt(s[1])), base));
                recommend.addProperty("vertical_percent", 0.8f);
                recommend.addProperty("width_percent", 0.5f);
                recommend.addProperty("countdown", Integer.parseInt(s[2]));
                recommend.addProperty("brand_button_url", base + "/files/img/brand-" + s[1] + ".png");
                JsonObject page = new JsonObject();
                page.addProperty("image_url", base + "/files/img/holiday.png");
                page.addProperty("link_url", base + s[3]);
                JsonObject data = new JsonObject();
                data.add("recommend", recommend);
                data.add("splash_page", page);
                data.addProperty("remind_install_img", base + "/files/img/remind.png");
                return ok(data);
            }
            case "api/user_comment/get/": {
                JsonArray list = new JsonArray();
                page(commentsOf(num(p, "app_id")), p, "page_size").forEach(c -> list.add(commentJson(c, base)));
                return ok(listOf(list));
            }
            case "api/user_comment/submit/": {
                if (!apps.containsKey(num(p, "app_id"))) return fail(1, "no such app");
                String name = user(p.get("user_id"), p.get("token"));
                if (name == null) return fail(2, "please log in again");
                String text = p.getOrDefault("comment", "").trim();
                if (text.isEmpty()) return fail(3, "empty comment");
                comments.add(new String[]{"comment", p.get("app_id"), "" + System.currentTimeMillis() / 1000, name, text});
                return ok(null);
            }
            case "api/user_feedback/submit/": {
                if (p.getOrDefault("content", "").trim().isEmpty()) return fail(1, "empty feedback");
                Map<String, String> entry = new HashMap<>();
                for (String k : Arrays.asList("device_id", "content", "other_msg")) entry.put(k, p.get(k));
                feedback.add(entry);
                return ok(null);
            }
            case "api/gift/list/": {
                JsonArray list = new JsonArray();
                gifts.values().stream().filter(g -> g.f[2].equals(p.get("appid"))).forEach(g -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("giftid", Integer.parseInt(g.f[1]));
                    o.addProperty("appid", Integer.parseInt(g.f[2]));
                    o.addProperty("name", g.f[3]);
                    o.addProperty("content", g.f[4]);
                    o.addProperty("describe", g.f[5]);
                    o.addProperty("is_login", Integer.parseInt(g.f[6]));
                    o.addProperty("is_download", Integer.parseInt(g.f[7]));
                    o.addProperty("days", Integer.parseInt(g.f[8]));
                    o.addProperty("count", g.count() - g.codes.size());
                    list.add(o);
                });
                return ok(listOf(list));
            }
            case "api/gift/receive_gift/":
                return receiveGift(p);
            case "api/client_app_cache/list/": {
                String[] c = record("cache");
                JsonArray list = new JsonArray();
                for (String pair : c[3].split(",")) {
                    String[] w = pair.split(":");
                    JsonObject o = new JsonObject();
                    o.addProperty("app_id", Integer.parseInt(w[0]));
                    o.addProperty("weight", Integer.parseInt(w[1]));
                    o.add("app", appJson(apps.get(Integer.parseInt(w[0])), base));
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.addProperty("max_cache_num", Integer.parseInt(c[1]));
                data.addProperty("type", Integer.parseInt(c[2]));
                data.add("list", list);
                return ok(data);
            }
            case "api/recommend/download/":
                return appPage(inCategory(90), p, "number", base);
            case "api/list/get/": {
                JsonArray items = new JsonArray();
                List<String[]> topics = records.stream().filter(r -> r[0].equals("topic") && r[1].equals(p.get("topic")))
                        .collect(Collectors.toList());
                int offset = Math.max(0, num(p, "offset"));
                int limit = p.containsKey("limit") ? num(p, "limit") : 20;
                topics.stream().skip(offset).limit(limit).forEach(t -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("app_id", Integer.parseInt(t[2]));
                    o.addProperty("bkg_url", base + "/files/img/guide-" + t[2] + ".png");
                    o.addProperty("install_button", base + "/files/img/install-" + t[2] + ".png");
                    items.add(o);
                });
                JsonObject data = new JsonObject();
                data.add("items", items);
                return ok(data);
            }
            case "api/home/get_list2/":
                return gameHall(p, base);
            case "api/app/get_version/": {
                String[] u = records.stream().filter(r -> r[0].equals("update") && r[1].equals(p.get("appkey")))
                        .findFirst().orElse(null);
                if (u == null) return fail(1, "unknown app");
                File apk = apkByPackage.get(u[1]);
                JsonObject meta = new JsonObject();
                meta.addProperty("last_version_code", Integer.parseInt(u[2]));
                meta.addProperty("last_version_name", u[3]);
                meta.addProperty("download_url", base + "/files/apk/" + u[1] + ".apk");
                meta.addProperty("size", String.format("%.1fkb", apk.length() / 1024.0));
                meta.addProperty("update_log", u[4]);
                JsonObject data = new JsonObject();
                data.add("update_meta", meta);
                return ok(data);
            }
            case "api/statistics_test/a_b_test/":
            case "api/personas/upload/":
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    private JsonObject receiveGift(Map<String, String> p) {
        Gift gift = gifts.get(num(p, "giftid"));
        if (gift == null || !gift.f[2].equals(p.get("appid"))) return fail(1, "no such gift");
        TreeMap<String, String> signed = new TreeMap<>();
        for (String k : Arrays.asList("appid", "giftid", "uuid", "openid", "token")) signed.put(k, p.get(k));
        StringBuilder sb = new StringBuilder();
        signed.forEach((k, v) -> {
            if (v != null && !v.isEmpty()) sb.append(k).append('=').append(v).append('&');
        });
        if (!md5(sb.append("key=").append(GIFT_SIGN_KEY).toString().getBytes(StandardCharsets.UTF_8)).equals(p.get("s"))) {
            return fail(2, "bad signature");
        }
        String user = p.get("openid");
        if ("1".equals(gift.f[6]) && user(user, p.get("token")) == null) return fail(3, "please log in again");
        if (user == null || user.isEmpty()) user = "uuid:" + p.get("uuid");
        String code = gift.codes.get(user);
        if (code == null) {
            if (gift.codes.size() >= gift.count()) return fail(4, "all codes of this gift are taken");
            code = String.format("G%s-%s", gift.f[1],
                    md5((gift.f[1] + "#" + gift.codes.size()).getBytes(StandardCharsets.UTF_8)).substring(0, 8).toUpperCase());
            gift.codes.put(user, code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gift_code", code);
        return ok(data);
    }

    /** The first hall entry whose game is not installed yet (install_pkg, a JSON array of package names). */
    private JsonObject gameHall(Map<String, String> p, String base) {
        Set<String> installed = new HashSet<>();
        try {
            new JsonParser().parse(p.getOrDefault("install_pkg", "[]")).getAsJsonArray()
                    .forEach(e -> installed.add(e.getAsString()));
        } catch (RuntimeException e) {
            return fail(1, "bad install_pkg");
        }
        JsonObject data = new JsonObject();
        data.addProperty("t", System.currentTimeMillis() / 1000);
        records.stream().filter(r -> r[0].equals("hall") && !installed.contains(apps.get(Integer.parseInt(r[1])).f[2]))
                .findFirst().ifPresent(h -> {
                    String game = base + "/files/h5/" + h[1];
                    JsonObject mini = new JsonObject();
                    mini.addProperty("apk_icon", base + "/files/img/icon-" + h[1] + ".png");
                    mini.addProperty("summary", apps.get(Integer.parseInt(h[1])).f[14]);
                    mini.addProperty("button", base + "/files/img/button-" + h[1] + ".png");
                    mini.addProperty("bg_img", base + "/files/img/guide-" + h[1] + ".png");
                    JsonObject banner = new JsonObject();
                    banner.addProperty("interval", Integer.parseInt(h[3]));
                    banner.addProperty("display_times", Integer.parseInt(h[4]));
                    banner.addProperty("banner_name", h[2]);
                    banner.addProperty("banner_url", base + "/files/img/banner-" + h[1] + ".png");
                    JsonObject icon = new JsonObject();
                    icon.addProperty("show_icon", base + "/files/img/icon-" + h[1] + ".png");
                    for (JsonObject o : Arrays.asList(banner, icon)) {
                        o.addProperty("orientation", Integer.parseInt(h[5]));
                        o.addProperty("link_url", game + "/");
                        o.addProperty("zip_url", game + ".zip");
                        o.addProperty("entry_url", game + "/index.html");
                        o.add("mini", mini);
                        o.addProperty("flag", Integer.parseInt(h[6]));
                        o.addProperty("tab", Integer.parseInt(h[7]));
                    }
                    data.addProperty("app_id", Integer.parseInt(h[1]));
                    data.add("banner", banner);
                    data.add("icon", icon);
                });
        return ok(data);
    }

    /** The account stand-in's user with this open id and token: their name, or null when the token is not theirs. */
    private static String user(String openId, String token) {
        AccountServer.Account a = openId == null ? null : AccountServer.USERS.get(openId);
        if (a == null || a.token == null || !a.token.equals(token)) return null;
        return !a.nickname.isEmpty() ? a.nickname : a.account != null ? a.account : "user " + a.openId.substring(0, 6);
    }

    private JsonObject onlineParams() {
        JsonObject gray = new JsonObject();
        JsonObject switches = new JsonObject();
        for (String[] r : records) {
            if (r[0].equals("switch")) switches.addProperty(r[1], r[2]);
            if (r[0].equals("gray")) {
                JsonObject g = new JsonObject();
                g.addProperty("channel", r[2]);
                g.addProperty("min", Integer.parseInt(r[3]));
                g.addProperty("max", Integer.parseInt(r[4]));
                g.addProperty("version", Integer.parseInt(r[5]));
                gray.add(r[1], g);
            }
        }
        JsonObject o = new JsonObject();
        o.add("gray", gray);
        o.add("switch", switches);
        return o;
    }

    private JsonObject appJson(App a, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("app_id", a.id);
        o.addProperty("app_name", a.f[3]);
        o.addProperty("package_name", a.f[2]);
        o.addProperty("version_code", a.i(4));
        o.addProperty("download_url", base + "/files/apk/" + a.f[2] + ".apk");
        o.addProperty("md5", a.md5);
        o.addProperty("size", a.apk.length());
        o.addProperty("icon_url", base + "/files/img/icon-" + a.id + ".png");
        o.addProperty("description", a.f[14]);
        o.addProperty("landscape_img_url", base + "/files/img/poster-" + a.id + ".png");
        o.addProperty("portrait_img_url", base + "/files/img/portrait-" + a.id + ".png");
        // An app with a video record is given a video_url, but serveFile has no video/ branch, so
        // requests for these URLs are answered with 404.
        if (a.video) o.addProperty("video_url", base + "/files/video/" + a.id + ".mp4");
        o.addProperty("price", a.i(6));
        o.addProperty("rep_rate", a.i(7));
        o.addProperty("language_flag", a.i(11));
        o.addProperty("is_h5_game", false);
        o.addProperty("have_gift", gifts.values().stream().anyMatch(g -> g.f[2].equals(a.f[1])));
        return o;
    }

    private JsonObject commentJson(String[] c, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("name", c[3]);
        o.addProperty("comment", c[4]);
        o.addProperty("timestamp", Long.parseLong(c[2]));
        o.addProperty("avatar", base + "/files/img/avatar-" + Math.abs(c[3].hashCode() % 5) + ".png");
        return o;
    }

    /** Newest first. */
    private List<String[]> commentsOf(int appId) {
        return comments.stream().filter(c -> c[1].equals("" + appId))
                .sorted(Comparator.comparingLong((String[] c) -> Long.parseLong(c[2])).reversed())
                .collect(Collectors.toList());
    }

    private List<App> inCategory(int category) {
        return apps.values().stream().filter(a -> a.cats.contains(category)).collect(Collectors.toList());
    }

    private String[] record(String type) {
        return records.stream().filter(r -> r[0].equals(type)).findFirst().orElseThrow(IllegalStateException::new);
    }

    private JsonObject appPage(List<App> list, Map<String, String> p, String sizeKey, String base) {
        JsonArray out = new JsonArray();
        page(list, p, sizeKey).forEach(a -> out.add(appJson(a, base)));
        return ok(listOf(out));
    }

    /** Page 1 is the first; the size defaults to 20. */
    private static <T> List<T> page(List<T> all, Map<String, String> p, String sizeKey) {
        int size = p.containsKey(sizeKey) ? num(p, sizeKey) : 20;
        int page = p.containsKey("page") ? Math.max(1, num(p, "page")) : 1;
        int from = Math.min(all.size(), (page - 1) * Math.max(size, 0));
        return all.subList(from, Math.min(all.size(), from + Math.max(size, 0)));
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        if (data != null) o.add("data", data);
        o.addProperty("message", "");
        return o;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("message", message);
        return o;
    }

    /** apk/&lt;package&gt;.apk, img/&lt;name&gt;.png, h5/&lt;app id&gt;.zip. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("apk/")) {
            File apk = apkByPackage.get(path.substring(4).replaceFirst("\\.apk$", ""));
            if (apk == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                serveRange(ex, apk);
            }
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            // Every picture, whatever its name says it is (icon, screenshot, splash, banner,
            // avatar), comes back as a 48×48 square of one colour picked from the path's hash
            // rather than real artwork.
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (path.startsWith("h5/") && path.endsWith(".zip")) {
            App app = apps.get(Integer.valueOf(path.substring(3, path.length() - 4)));
            if (app == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            // The H5 game zip holds a single index.html that shows the app's name and description,
            // with nothing playable in it.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("index.html"));
                out.write(("<!DOCTYPE html><html><head><title>" + app.f[3] + "</title></head><body><h1>" + app.f[3]
                        + "</h1><p>" + app.f[14] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            send(ex, 200, "application/zip", zip.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void serveRange(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.trim().toLowerCase().startsWith("bytes=");
        if (partial) {
            String[] r = range.trim().substring(6).split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(r[1]));
                } else {
                    from = Long.parseLong(r[0]);
                    if (r.length > 1 && !r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
                }
            } catch (NumberFormatException e) {
                partial = false;
            }
            if (partial && from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
        }
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        send(ex, partial ? 206 : 200, "application/vnd.android.package-archive", body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", "" + body.length);
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Query parameters and, for a form POST, the form's fields (the first value of each name wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
