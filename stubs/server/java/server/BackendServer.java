// Stand-in for the school's backend, which can't be had: a small plain-JDK HTTP(S) server that
// answers the app's endpoints in the envelope the app parses ({"error":"0","desc":..,"data":..}),
// from an in-memory store seeded by seed.json and keeping what the app sends. Not part of the app.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1: HTTP on 80, 6091, 9999, 9888 and HTTPS on 443 (certificate in
 * server.p12). The host names of the app are mapped to 127.0.0.1 by data/hosts, so the host is
 * ignored: a request is routed by its path, less a leading "/siservices". Parameters come from
 * the query string and from a form body; the app URL-encodes each value before xUtils encodes
 * the body, so values are decoded twice. Add an endpoint with {@link #route}: the handler returns
 * the "data" (or {@link #ok} with a desc), or throws {@link Fail} for an error answer.
 */
public final class BackendServer {
    public interface Handler { Object handle(Map<String, String> p) throws Exception; }

    /** An error answer: error code (not "0") and the desc the app shows to the user. */
    public static final class Fail extends RuntimeException {
        final String code;
        public Fail(String code, String desc) { super(desc); this.code = code; }
    }

    /** A success answer that carries a desc as well as the data. */
    public static final class Answer {
        final String desc; final Object data;
        Answer(String desc, Object data) { this.desc = desc; this.data = data; }
    }

    /** An answer sent as it is, without the envelope (the karaoke data service's packets). */
    public static final class Raw {
        final String text;
        public Raw(String text) { this.text = text; }
    }

    /** A file answered as it is (the file server's GET), with its content type. */
    public static final class Bytes {
        final byte[] data; final String type;
        public Bytes(byte[] data, String type) { this.data = data; this.type = type; }
    }

    public static final int[] HTTP_PORTS = {80, 6091, 9999, 9888};
    public static final int HTTPS_PORT = 443;
    static final char[] PASSWORD = "changeit".toCharArray();
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final List<HttpServer> SERVERS = new ArrayList<>();
    private static ExecutorService pool;
    private static JSONObject db;

    static {
        StartRoutes.register(); // each part adds its XxxRoutes.register() here
        CircleRoutes.register();
        MeRoutes.register();
        HomeRoutes.register();
        TeachRoutes.register();
        OldRoutes.register();
        KaraokeRoutes.register();
        OldPhotoFrameRoutes.register();
        OldExpertsFamilyRoutes.register();
        OldAddrOrdersPointsRoutes.register();
        OldMiscRoutes.register();
        OldChainRoutes.register();
        OldImageRoutes.register();
        OldChatRoutes.register();
        OldSchoolListsRoutes.register();
        OldAddrVoteGrowthRoutes.register();
        OldTaskRoutes.register();
        OldCommentsAppliesRoutes.register();
        OldMediaRoutes.register();
        OldAddressRecipeRoutes.register();
        OldCircleNoticeRoutes.register();
        OldGrowthRoutes.register();
        OldContactsSafetyRoutes.register();
        OldPlayPointsRoutes.register();
        OldExpertAskRoutes.register();
        OldWarnSubscribeSmsRoutes.register();
        OldPlanRoutes.register();
    }

    private BackendServer() { }

    public static void route(String path, Handler h) { ROUTES.put(path, h); }

    public static Answer ok(String desc, Object data) { return new Answer(desc, data); }

    /** Starts once per class loader; later calls do nothing. A port already bound (by another
     * instance, e.g. `main` or another test class loader) is left to that instance. */
    public static synchronized void start() {
        if (pool != null) return;
        if (db == null) reset();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        try {
            for (int port : HTTP_PORTS) bind(HttpServer.create(), port);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = open("server.p12")) { ks.load(in, PASSWORD); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            bind(https, HTTPS_PORT);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    private static void bind(HttpServer s, int port) throws IOException {
        try {
            s.bind(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            System.err.println("[stand-in] port " + port + " in use, left to the instance serving it");
            return;
        }
        s.createContext("/", BackendServer::serve);
        s.setExecutor(pool);
        s.start();
        SERVERS.add(s);
    }

    public static synchronized void stop() {
        for (HttpServer s : SERVERS) s.stop(0);
        SERVERS.clear();
        if (pool != null) pool.shutdownNow();
        pool = null;
    }

    /** Reloads the store from seed.json, dropping what was sent since. */
    public static synchronized void reset() {
        try (InputStream in = open("seed.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /** The store: one JSON array per collection of seed.json, plus "app". */
    public static synchronized JSONObject db() {
        if (db == null) reset();
        return db;
    }

    /** A data file from the (test) class path, else from stubs/server/data under the working dir. */
    static InputStream open(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/" + name);
        return in != null ? in : Files.newInputStream(Paths.get("stubs/server/data", name));
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.startsWith("/siservices/") ? path.substring("/siservices".length()) : path;
        Map<String, String> p = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) parse(new String(body, StandardCharsets.UTF_8), p);
        else OldRoutes.multipart(body, type, p); // form fields, and each file as "<N bytes>"
        p.put("_body", new String(body, StandardCharsets.UTF_8));
        JSONObject env = new JSONObject(true);
        int status = 200;
        String raw = null, answerType = "application/json;charset=UTF-8";
        byte[] out = null;
        Handler h = ROUTES.get(key);
        if (h == null && key.startsWith("/FileServer/")) { Bytes f = OldRoutes.file(key); if (f != null) h = q -> f; } // the file server's files
        if (h == null) {
            status = 404;
            env.put("error", "404");
            env.put("desc", "接口不存在");
            System.err.println("[stand-in] no handler for " + ex.getRequestMethod() + " " + path + " " + p);
        } else {
            try {
                Object data;
                synchronized (BackendServer.class) { data = h.handle(p); }
                if (data instanceof Raw) raw = ((Raw) data).text;
                if (data instanceof Bytes) { out = ((Bytes) data).data; answerType = ((Bytes) data).type; }
                env.put("error", "0");
                env.put("desc", data instanceof Answer ? ((Answer) data).desc : "成功");
                if (data instanceof Answer) data = ((Answer) data).data;
                env.put("data", data == null ? "" : data);
            } catch (Fail f) {
                env.put("error", f.code);
                env.put("desc", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                env.put("error", "500");
                env.put("desc", "服务器繁忙,请稍候再试");
            }
        }
        if (out == null) out = raw != null ? raw.getBytes(StandardCharsets.UTF_8) : JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answerType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String v = decode(pair.substring(eq + 1));
            if (v.indexOf('%') >= 0 || v.indexOf('+') >= 0) v = decode(v); // the app's own encoding
            p.put(decode(pair.substring(0, eq)), v);
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ---- store helpers for the handlers ----

    static JSONArray list(String name) {
        JSONArray a = db().getJSONArray(name);
        if (a == null) db.put(name, a = new JSONArray());
        return a;
    }

    static JSONObject find(String name, String key, String value) {
        for (Object o : list(name)) if (value != null && value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    static String need(Map<String, String> p, String key, String desc) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("1", desc);
        return v.trim();
    }

    static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
    }

    /** The slice startRecord..startRecord+pageCount of a list (defaults 0 and 10). */
    static JSONArray page(List<?> all, Map<String, String> p) {
        int from = Math.max(0, num(p.get("startRecord"), 0)), count = Math.max(0, num(p.get("pageCount"), 10));
        return new JSONArray(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))));
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in on 127.0.0.1: http " + java.util.Arrays.toString(HTTP_PORTS) + ", https " + HTTPS_PORT);
        Thread.currentThread().join();
    }
}
