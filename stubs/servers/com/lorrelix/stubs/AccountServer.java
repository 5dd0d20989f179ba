/*
 * Replacement for the pay SDK's sign-in server open3.accounts.example (a plain stand-in): register, account
 * and phone login, fast (guest) login, token check, token login (each account has its own open id per app),
 * SMS codes (kept in SMS_CODES where a test can read them, nothing is sent), bind phone, account info,
 * profile update, avatar upload (served back under icons/), password change and retrieval. Users live in
 * memory. Calls are checked as PayServer.signed does.
 */
package com.lorrelix.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.lorrelix.stubs.PayServer.envelope;

/**
 * Serves the account API from memory. ACCOUNT first routes icon downloads and multipart uploads.
 * It then checks the signed form through PayServer.signed and runs handle under the USERS lock, so
 * two ops never interleave. Accounts are found by scanning USERS, and each login replaces the
 * token, so a test reads codes from SMS_CODES and current tokens from USERS.
 */
public final class AccountServer {

    /** Phone number to the last verification code sent to it. */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** Users by open id. */
    public static final Map<String, Account> USERS = new ConcurrentHashMap<>();
    /** Each account's own user in an app other than the calling one: open id + "/" + app id to that app's user. */
    private static final Map<String, Account> APP_USERS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> ICONS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public static final class Account {
        public String openId = UUID.randomUUID().toString().replace("-", "");
        public String token;
        public String account;
        public String phone;
        public String password;
        public String uuid;
        public String nickname = "";
        public String icon = "";
    }

    private AccountServer() {
    }

    static final HttpHandler ACCOUNT = exchange -> {
        String path = exchange.getRequestURI().getPath();
        if (path.contains("/icons/")) {
            byte[] icon = ICONS.get(path.substring(path.lastIndexOf('/') + 1));
            if (icon == null) PayServer.reply(exchange, 404, "{}");
            else PayServer.reply(exchange, 200, "image/png", icon);
            return;
        }
        if (path.endsWith("/upload_icon/")) {
            uploadIcon(exchange);
            return;
        }
        Map<String, String> form = PayServer.parseForm(PayServer.read(exchange.getRequestBody()));
        JsonObject d = PayServer.signed(exchange, form);
        if (d == null) return;
        // The op is the path segment after /api/account/ with its trailing slash dropped, so
        // /open3.accounts.example/api/account/check_token/ gives check_token.
        String op = path.substring(path.lastIndexOf("/api/account/") + "/api/account/".length(), path.length() - 1);
        synchronized (USERS) {
            handle(exchange, op, d, form.get("a"));
        }
    };

    /** Answers op for the calling app appId. */
    private static void handle(HttpExchange exchange, String op, JsonObject d, String appId) throws IOException {
        String phone = str(d, "phone_number");
        Account user = USERS.get(str(d, "open_id"));
        switch (op) {
            case "send_verification_code":
                if (!phone.matches("1[0-9]{10}")) {
                    envelope(exchange, 510, "phone illegal", null);
                    return;
                }
                // Codes are six digits, from 100000 to 999999, and are only stored. A new request
                // replaces the phone's previous code, and codeOk deletes a code on its first
                // match, so each code serves one call.
                SMS_CODES.put(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
                envelope(exchange, 0, "", new JsonObject());
                return;
            case "register_account":
                if (!codeOk(phone, d)) break;
                if (byPhone(phone) != null) {
                    envelope(exchange, 500, "account exists", null);
                    return;
                }
                user = new Account();
                user.account = phone;
                user.phone = phone;
                user.password = str(d, "password");
                USERS.put(user.openId, user);
                login(exchange, user);
                return;
            case "account_login":
                user = byAccount(str(d, "account"));
                if (user == null) {
                    envelope(exchange, 502, "account not found", null);
                } else if (user.password == null) {
                    envelope(exchange, 505, "no password set", null);
                } else if (!user.password.equals(str(d, "password"))) {
                    envelope(exchange, 506, "wrong password", null);
                } else {
                    login(exchange, user);
                }
                return;
            case "mobile_login":
                if (!codeOk(phone, d)) break;
                user = byPhone(phone);
                if (user == null) envelope(exchange, 502, "account not found", null);
                else login(exchange, user);
                return;
            case "fast_login":
                String uuid = str(d, "uuid");
                if (uuid.isEmpty()) {
                    envelope(exchange, 515, "uuid can not be null", null);
                    return;
                }
                for (Account a : USERS.values()) {
                    if (uuid.equals(a.uuid)) user = a;
                }
                if (user == null) {
                    user = new Account();
                    user.uuid = uuid;
                    user.account = "guest" + user.openId.substring(0, 8);
                    USERS.put(user.openId, user);
                }
                login(exchange, user);
                return;
            case "retrieve_password":
                if (!codeOk(phone, d)) break;
                user = byPhone(phone);
                if (user == null) {
                    envelope(exchange, 502, "account not found", null);
                    return;
                }
                user.password = str(d, "password");
                envelope(exchange, 0, "", new JsonObject());
                return;
            case "token_login":
                String toAppId = str(d, "to_appid");
                String secret = PayServer.APPS.get(toAppId);
                if (secret == null || !PayServer.md5("appid=" + toAppId + "&ts=" + str(d, "ts") + "&key=" + secret)
                        .toUpperCase().equals(str(d, "sign"))) {
                    envelope(exchange, 2, "token login sign error", null);
                    return;
                }
                if (!tokenOk(exchange, user, d)) return;
                if (toAppId.equals(appId)) {
                    info(exchange, user);
                    return;
                }
                // The user for another app is made once per open id and app pair. It starts with
                // the nickname and icon as they are at that moment, has no account, phone or
                // password, and gets a fresh token at each token login.
                Account appUser = APP_USERS.get(user.openId + "/" + toAppId);
                if (appUser == null) {
                    appUser = new Account();
                    appUser.nickname = user.nickname;
                    appUser.icon = user.icon;
                    APP_USERS.put(user.openId + "/" + toAppId, appUser);
                    USERS.put(appUser.openId, appUser);
                }
                login(exchange, appUser);
                return;
            case "get_account_info":
                if (user == null) envelope(exchange, 503, "no such account", null);
                else info(exchange, user);
                return;
            case "check_token":
                if (tokenOk(exchange, user, d)) envelope(exchange, 0, "", new JsonObject());
                return;
            case "update_account_info":
                if (!tokenOk(exchange, user, d)) return;
                if (!str(d, "nickname").isEmpty()) user.nickname = str(d, "nickname");
                if (!str(d, "icon").isEmpty()) user.icon = str(d, "icon");
                envelope(exchange, 0, "", new JsonObject());
                return;
            case "modify_password":
                if (user == null) {
                    envelope(exchange, 503, "no such account", null);
                } else if (user.password != null && !user.password.equals(str(d, "old_password"))) {
                    envelope(exchange, 506, "wrong password", null);
                } else {
                    user.password = str(d, "new_password");
                    envelope(exchange, 0, "", new JsonObject());
                }
                return;
            case "bind_mobile":
                if (user == null) {
                    envelope(exchange, 503, "no such account", null);
                    return;
                } else if (user.phone != null) {
                    envelope(exchange, 509, "unbind the phone first", null);
                    return;
                } else if (byPhone(phone) != null) {
                    envelope(exchange, 508, "phone is bound", null);
                    return;
                } else if (!codeOk(phone, d)) {
                    break;
                }
                user.phone = phone;
                if (!str(d, "password").isEmpty()) user.password = str(d, "password");
                envelope(exchange, 0, "", new JsonObject());
                return;
            case "update_new_mobile":
                String newPhone = str(d, "new_pnone_number");
                if (user == null) {
                    envelope(exchange, 503, "no such account", null);
                    return;
                } else if (byPhone(newPhone) != null) {
                    envelope(exchange, 508, "phone is bound", null);
                    return;
                } else if (!newPhone.isEmpty() && str(d, "new_validation_code").equals(SMS_CODES.remove(newPhone))) {
                    user.phone = newPhone;
                    envelope(exchange, 0, "", new JsonObject());
                    return;
                }
                break;
            default:
                PayServer.reply(exchange, 404, "{}");
                return;
        }
        envelope(exchange, 511, "sms code error", null);
    }

    private static void uploadIcon(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = PayServer.readBytes(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String openId = null, token = null;
        byte[] image = null;
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (head.contains("name=\"open_id\"")) openId = value;
            else if (head.contains("name=\"token\"")) token = value;
            else if (head.contains("name=\"image\"")) image = value.getBytes(StandardCharsets.ISO_8859_1);
        }
        synchronized (USERS) {
            Account user = openId == null ? null : USERS.get(openId);
            if (user == null) {
                envelope(exchange, 503, "no such account", null);
            } else if (!user.token.equals(token)) {
                envelope(exchange, 507, "token not true", null);
            } else if (image == null || image.length == 0) {
                envelope(exchange, 2, "no image", null);
            } else {
                String name = user.openId + "_" + System.currentTimeMillis() + ".png";
                ICONS.put(name, image);
                // The URL is built from the request's Host header and points back at the /icons/
                // branch of ACCOUNT, which serves the bytes from ICONS for as long as the process
                // runs.
                user.icon = PayServer.base(exchange) + "/open3.accounts.example/icons/" + name;
                JsonObject data = new JsonObject();
                data.addProperty("icon", user.icon);
                envelope(exchange, 0, "", data);
            }
        }
    }

    private static boolean tokenOk(HttpExchange exchange, Account user, JsonObject d) throws IOException {
        if (user == null) {
            envelope(exchange, 503, "no such account", null);
            return false;
        }
        if (user.token == null || !user.token.equals(str(d, "token"))) {
            envelope(exchange, 507, "token not true", null);
            return false;
        }
        return true;
    }

    private static boolean codeOk(String phone, JsonObject d) {
        String code = SMS_CODES.get(phone);
        if (code == null || !code.equals(str(d, "validation_code"))) return false;
        SMS_CODES.remove(phone);
        return true;
    }

    /** A login gives the user a new token; the one given before stops being valid. */
    private static void login(HttpExchange exchange, Account user) throws IOException {
        user.token = UUID.randomUUID().toString().replace("-", "");
        info(exchange, user);
    }

    private static void info(HttpExchange exchange, Account user) throws IOException {
        JsonObject info = new JsonObject();
        info.addProperty("icon", user.icon);
        info.addProperty("nickname", user.nickname);
        info.addProperty("is_bind", user.phone != null);
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.addProperty("open_id", user.openId);
        data.add("info", info);
        envelope(exchange, 0, "", data);
    }

    private static Account byPhone(String phone) {
        for (Account a : USERS.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private static Account byAccount(String account) {
        for (Account a : USERS.values()) {
            if (account.equals(a.account) || account.equals(a.phone)) return a;
        }
        return null;
    }

    private static String str(JsonObject d, String key) {
        JsonElement e = d.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
