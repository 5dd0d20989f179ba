/*
 * Replacement servers (test and start scope): the servers the app names at .example addresses can't be
 * reached, so one HttpServer on 127.0.0.1 answers for each of them under /<host>/ and the system property
 * "lorrelix.server" points the app at it (see com.lorrelix.baselibrary.utils.ServerAddress).
 */
package com.lorrelix.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class ReplacementServers {

    private static HttpServer sServer;

    /** Starts the servers once and sets "lorrelix.server"; returns its value, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            // each replaced host: host("name.example", handler);
            host(server, "stats.example", StatisticsServer.TIME);
            host(server, "analytics.example", StatisticsServer.ANALYTICS);
            host(server, "open3.pay-api.example", PayServer.PAY);
            host(server, "open3.accounts.example", AccountServer.ACCOUNT);
            host(server, "big-data.pay-api.example", PayServer.BIG_DATA);
            host(server, "update.sdk.example", PayServer.UPDATE);
            host(server, "api.sdk.example", PayServer.UPDATE);
            StoreServer store = StoreServer.get();
            for (String host : new String[]{"api.apps.example", "alt.apps.example", "common.apps.example",
                    "api.service.example", "gamecenter.example", "gamecenter2.example", "ver.updates.example",
                    "appmarket.example"}) {
                host(server, host, store);
            }
            server.createContext("/api/splash_screen/", store); // the store's one path starting with "/"
            // the pay SDK's Retrofit paths start with "/", so they drop the host segment of the base URL
            for (String path : new String[]{"/api/app/", "/api/order/", "/api/sys/", "/api/stat/", "/api/nav/"}) {
                server.createContext(path, PayServer.PAY);
            }
            server.createContext("/api/account/", AccountServer.ACCOUNT);
            server.start();
            sServer = server;
        }
        String address = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty("lorrelix.server", address);
        return address;
    }

    private static void host(HttpServer server, String host, HttpHandler handler) {
        server.createContext("/" + host + "/", handler);
    }
}
