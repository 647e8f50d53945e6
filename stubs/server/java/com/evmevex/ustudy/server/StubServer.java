// Stands in for the app's backend (its servers cannot be had here): part of the stub server on 127.0.0.1.
package com.evmevex.ustudy.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend: a small HTTP server on 127.0.0.1 (port 18080 by default) that
 * serves the paths of the app's api/*.java Retrofit interfaces. Accounts, tokens, profile changes,
 * results and wrong words live in {@link Store}; books and audio come from stubs/server/data.
 * Paths that nothing serves answer 404 and are logged.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18080;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static StubServer running;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    final Store store;
    final int port;

    private StubServer(int port, Path dataDir) throws IOException {
        this.port = port;
        this.store = new Store(dataDir);
        SsoRoutes.register(this);
        BookRoutes.register(this);
        ChineseRoutes.register(this);
        EnglishRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the stand-in in this process once; returns when it listens. */
    public static synchronized StubServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port, dataDir());
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public Store store() {
        return store;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + port + "/");
    }

    /** stubs/server/data below the working directory (the project root), or stub.server.data. */
    static Path dataDir() {
        String p = System.getProperty("stub.server.data");
        return Paths.get(p != null ? p : "stubs/server/data").toAbsolutePath();
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] seg) {
            if (!this.method.equals("*") && !this.method.equals(method)) return null;
            if (seg.length != pattern.length) return null;
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < seg.length; i++) {
                String p = pattern[i];
                if (p.startsWith("{")) {
                    vars.put(p.substring(1, p.length() - 1), seg[i]);
                } else if (!p.equals(seg[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    void get(String pattern, Handler h) {
        routes.add(new Route("GET", pattern, h));
    }

    void post(String pattern, Handler h) {
        routes.add(new Route("POST", pattern, h));
    }

    void any(String pattern, Handler h) {
        routes.add(new Route("*", pattern, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String path = URLDecoder.decode(raw, "UTF-8").replaceAll("^/+", "").replaceAll("/+", "/");
            if (path.startsWith("static/")) {
                serveFile(ex, path.substring("static/".length()));
                return;
            }
            // Kunshan's city path has two parts (api0500/ks): it fills one {city} segment
            String[] seg = path.replaceFirst("^(api\\d+)/ks/", "$1-ks/").split("/");
            for (Route r : routes) {
                Map<String, String> vars = r.match(ex.getRequestMethod(), seg);
                if (vars != null) {
                    Req req = new Req(this, ex, vars);
                    Object out = r.handler.handle(req);
                    if (out instanceof byte[]) {
                        send(ex, 200, "image/png", (byte[]) out);
                    } else if (out instanceof String) {
                        send(ex, 200, "text/xml;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                    } else {
                        JsonElement json = out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out);
                        send(ex, 200, "application/json;charset=UTF-8",
                                GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            System.err.println("stub server: not served: " + ex.getRequestMethod() + " /" + path);
            send(ex, 404, "text/plain", ("not served: /" + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Path f = store.dataDir.resolve(rel).normalize();
        if (!f.startsWith(store.dataDir) || !Files.isRegularFile(f)) {
            System.err.println("stub server: no file " + rel);
            send(ex, 404, "text/plain", ("no file " + rel).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getFileName().toString();
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html;charset=UTF-8" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    /**
     * Sets a response header with its name spelt exactly as given. The JDK's Headers would write
     * "Uuid", and VerCodeImageResponse.uuid() looks for the name "UUID" case-sensitively.
     */
    @SuppressWarnings("unchecked")
    static void rawHeader(HttpExchange ex, String name, String value) {
        com.sun.net.httpserver.Headers h = ex.getResponseHeaders();
        try {
            java.lang.reflect.Field f = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            java.lang.reflect.Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) uf.get(null);
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(h, unsafe.objectFieldOffset(f));
            map.put(name, new ArrayList<>(java.util.Collections.singletonList(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            h.set(name, value);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- one request

    /** What a handler reads: path variables, query, form fields, JSON body, headers, cookies. */
    static final class Req {
        final StubServer server;
        final HttpExchange ex;
        final Map<String, String> vars;
        final Map<String, String> query;
        final Map<String, String> form = new LinkedHashMap<>();
        final byte[] body;
        JsonObject json;

        Req(StubServer server, HttpExchange ex, Map<String, String> vars) throws IOException {
            this.server = server;
            this.ex = ex;
            this.vars = vars;
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            this.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseForm(text));
            } else if (type != null && type.startsWith("application/json") && !text.trim().isEmpty()) {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) json = e.getAsJsonObject();
            }
        }

        String var(String name) {
            return vars.get(name);
        }

        int intVar(String name) {
            return Integer.parseInt(vars.get(name));
        }

        /** A query parameter, form field or JSON body field, in that order. */
        String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        int intParam(String name, int def) {
            String v = param(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String cookie(String name) {
            String c = header("Cookie");
            if (c == null) return null;
            for (String part : c.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        /** The login token as the app sends it: Login-Token or token header, token query, loginToken cookie. */
        String token() {
            String t = header("Login-Token");
            if (t == null) t = header("token");
            if (t == null) t = query.get("token");
            if (t == null) t = cookie("loginToken");
            return t;
        }

        /**
         * The account of the request's token; where the app sends no token on a path, the account
         * of the latest login that is still logged in. Null when the user has to log in again.
         */
        Store.Account user() {
            String t = token();
            if (t != null) return server.store.bySession(t);
            Integer id = server.store.lastLogin;
            return id != null && server.store.sessions.containsValue(id) ? server.store.accounts.get(id) : null;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Absolute URL of a file under stubs/server/data, as this request reached the server. */
        String url(String rel) {
            if (rel == null || rel.isEmpty() || rel.startsWith("http")) return rel;
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + server.port) + "/" + rel;
        }

        String audio(String file) {
            return url("static/audio/" + file);
        }

        private static Map<String, String> parseForm(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return m;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- envelopes

    /** {code, msg} plus data when given: the envelope every api/ response model reads. */
    static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject ok(Object data) {
        return reply(200, "成功", data);
    }

    static JsonObject fail(int code, String msg) {
        return reply(code, msg, null);
    }

    /** The answer where the token is missing or unknown; the app sends the user back to login. */
    static JsonObject relogin() {
        return fail(Store.RELOGIN, "登录已过期，请重新登录");
    }
}
