// Stand-in for the SDK's own server: JDK HttpServer on loopback, state in memory, every request's sign checked.
package com.valrovan.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves the SDK protocol: POST form-encoded, {@code sign} = MD5 of the other fields sorted by name as
 * "k=v&k=v" followed by the app's secret; answers {"ret":0,"msg":"...","data":{...}}. Each area of the
 * SDK registers its paths from its own class (see {@link #start(int)}).
 */
public final class SdkServer {
    /** The port of the sdk_url setting. */
    public static final int DEFAULT_PORT = 18480;

    private static SdkServer shared;

    private final HttpServer http;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every signed request received, path first: what a test reads to see a report arrived. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    /** One path's logic: takes the checked form, returns the answer's data (or throws Refusal). */
    public interface Route {
        Object handle(Map<String, String> form) throws Refusal;
    }

    /** An answer with ret other than 0. */
    public static class Refusal extends Exception {
        final int ret;

        public Refusal(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts a server on the loopback port with every area's paths. */
    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        // Each area adds its paths here.
        InitRoutes.register(server, "http://127.0.0.1:" + port);
        CertRoutes.register(server);
        PayRoutes.register(server);
        ReportRoutes.register(server);
        AccountRoutes.register(server);
        PopupRoutes.register(server);
        return server;
    }

    /** The one server of this process on DEFAULT_PORT, started on first use. */
    public static synchronized SdkServer shared() throws IOException {
        if (shared == null) {
            shared = start(DEFAULT_PORT);
        }
        return shared;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a game: its app id and the secret its requests are signed with. */
    public void addApp(String appId, String secret) {
        apps.put(appId, secret);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A path outside the signed protocol (a page, the log centre). */
    public void raw(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The requests received on one path, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> form : received) {
                if (path.equals(form.get("path"))) {
                    out.add(form);
                }
            }
        }
        return out;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = new LinkedHashMap<>();
        Route route = routes.get(path);
        if (route == null) {
            send(exchange, 404, "no such path");
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange));
        try {
            String secret = apps.get(form.get("app_id"));
            if (secret == null) {
                throw new Refusal(1001, "unknown app");
            }
            if (!sign(form, secret).equals(form.get("sign"))) {
                throw new Refusal(1002, "sign error");
            }
            Map<String, String> logged = new LinkedHashMap<>(form);
            logged.put("path", path);
            received.add(logged);
            Object data = route.handle(form);
            answer.put("ret", 0);
            answer.put("msg", "success");
            answer.put("data", data);
        } catch (Refusal refusal) {
            answer.put("ret", refusal.ret);
            answer.put("msg", refusal.getMessage());
        } catch (RuntimeException e) {
            answer.put("ret", 500);
            answer.put("msg", String.valueOf(e));
        }
        send(exchange, 200, new Gson().toJson(answer));
    }

    /** MD5 of the fields other than sign, sorted by name as "k=v&k=v", followed by the secret. */
    static String sign(Map<String, String> form, String secret) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!field.getKey().equals("sign")) {
                plain.append(plain.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return md5(plain + secret);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
