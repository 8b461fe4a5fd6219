// Stand-in for the app's backend, which is not here: a small working replacement on 127.0.0.1.
// HTTP on the given port answers the app's /api/v1 and /api/v2 paths with the envelope {code,msg,time,data};
// the websocket on port + 1 carries the owner's "order taken" pushes, the shops' open-order counters and owners' answers.
// State lives in memory (Db); what no endpoint creates comes from stubs/server/data.json.
// Run: java -cp <classes> server.Server [port]   (the app reaches it through -Dapp.backend=http://127.0.0.1:<port>)
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class Server {
    /** A request: its route, the path argument, all parameters (query, form, multipart) and uploads. */
    public static class Req {
        public String route, arg, token;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public int i(String k) {
            return Db.atoi(s(k));
        }

        public double d(String k) {
            return Db.atod(s(k));
        }

        public boolean has(String k) {
            return p.containsKey(k);
        }
    }

    /** Thrown by a handler to answer {code,msg} at once (401 for an unknown token). */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Map<String, String> sms = new ConcurrentHashMap<>();
    final Random random = new Random();
    public final Db db;
    public final JsonObject data;
    HttpServer http;
    Sockets ws;
    String base;

    Server(JsonObject data) {
        this.data = data;
        this.db = new Db(this);
        Accounts.routes(this);
        Profile.routes(this);
        Shops.routes(this);
        Forum.routes(this);
        Messages.routes(this);
        Orders.routes(this);
        Money.routes(this);
        Catalog.routes(this);
        Ocr.routes(this);
    }

    public static Server start(int port) {
        try {
            String file = System.getProperty("server.data", "stubs/server/data.json");
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
            Server s = new Server(data);
            // the pictures data.json names (brand logos, adverts) lie beside it under uploads/
            Path pics = Paths.get(file).resolveSibling("uploads");
            if (Files.isDirectory(pics)) {
                try (Stream<Path> files = Files.walk(pics)) {
                    for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        s.uploads.put(pics.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                    }
                }
            }
            // a free HTTP port whose next port is free too (tried anew while that one is taken)
            for (int attempt = 1; ; attempt++) {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.http.createContext("/", s::serve);
                s.http.setExecutor(Executors.newFixedThreadPool(8));
                s.http.start();
                int p = s.http.getAddress().getPort();
                s.base = "http://127.0.0.1:" + p;
                s.ws = new Sockets(s, new InetSocketAddress("127.0.0.1", p + 1));
                s.ws.setReuseAddr(true);
                s.ws.start();
                s.ws.started.await();
                if (s.ws.failed == null) {
                    return s;
                }
                s.http.stop(0);
                if (port != 0 || attempt == 20) {
                    throw new IOException(s.ws.failed);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] a) {
        Server s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("backend on " + s.base + ", websocket on port " + (s.port() + 1));
    }

    // ---- routes, envelope, helpers for the handlers ----

    public void route(String name, Handler h) {
        routes.put(name, h);
    }

    public static JsonObject ok(String msg, Object data) {
        return reply(200, msg, data);
    }

    public static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = env(code, msg);
        o.add("data", json(data));
        return o;
    }

    public static JsonObject env(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        return o;
    }

    /** {code,msg,time,data:{}} for an answer that is not 200. */
    public static JsonObject err(int code, String msg) {
        return reply(code, msg, new JsonObject());
    }

    /** A JSON object from key, value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    public static JsonArray arr(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            a.add(json(x));
        }
        return a;
    }

    public static JsonElement json(Object v) {
        if (v == null) {
            return new JsonPrimitive("");
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v ? 1 : 0);
        }
        if (v instanceof List) {
            return arr((List<?>) v);
        }
        return new JsonPrimitive(v.toString());
    }

    /** The caller's owner account from the token, or a 401 answer. */
    public Db.Owner owner(Req r) {
        Db.Owner o = r.token == null ? null : db.ownerByToken(r.token);
        if (o == null) {
            throw new Fail(401, "登陆状态异常");
        }
        return o;
    }

    /** The caller's shop (staff sub-accounts act as their shop), or a 401 answer. */
    public Db.Shop shop(Req r) {
        Db.Shop s = r.token == null ? null : db.shopByToken(r.token);
        if (s == null) {
            throw new Fail(401, "登陆状态异常");
        }
        return s;
    }

    /** Stores an upload and answers its address. */
    public String saveUpload(byte[] bytes, String name) {
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = Long.toHexString(System.nanoTime()) + Integer.toHexString(random.nextInt(0xffff)) + ext;
        uploads.put(key, bytes);
        return url("/uploads/" + key);
    }

    /** Stores the request's upload "img" and answers its address, or a 1000 answer without one. */
    public String saveUpload(Req r) {
        byte[] img = r.files.get("img");
        if (img == null) {
            throw new Fail(1000, "没有上传图片");
        }
        return saveUpload(img, r.s("img.filename"));
    }

    /** An address on this server. */
    public String url(String path) {
        return base + path;
    }

    /** The SMS gateway stand-in: prints the code it sends; that code then works for this phone. */
    public String sendSms(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        sms.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return code;
    }

    public String smsCode(String mobile) {
        return sms.get(mobile);
    }

    /** True once for the code last sent to this phone. */
    public boolean checkSms(String mobile, String code) {
        String c = sms.get(mobile);
        if (c != null && c.equals(code)) {
            sms.remove(mobile);
            return true;
        }
        return false;
    }

    // ---- HTTP ----

    void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                out = uploads.get(path.substring(9));
                if (out == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                type = "image/jpeg";
            } else {
                out = answer(ex, path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = err(500, "服务器错误：" + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    String answer(HttpExchange ex, String path) throws Exception {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("token");
        parseQuery(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String route = path.replaceFirst("^/(api/)?", "").replaceAll("/+$", "");
        Handler h = routes.get(route);
        if (h == null) {
            int slash = route.lastIndexOf('/');
            if (slash > 0) {
                h = routes.get(route.substring(0, slash) + "/*");
                r.arg = route.substring(slash + 1);
            }
        }
        if (h == null) {
            return err(404, "没有这个接口：" + path).toString();
        }
        r.route = route;
        Object result;
        try {
            synchronized (db) {
                result = h.handle(r);
            }
        } catch (Fail f) {
            result = err(f.code, f.getMessage());
        }
        return result.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    /** Form values are decoded where they are valid %-encoding and kept as sent otherwise. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, sep, headEnd + 4);
            if (next < 0) {
                break;
            }
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = between(head, "name=\"", "\"");
            String file = between(head, "filename=\"", "\"");
            if (name != null) {
                if (file != null) {
                    r.files.put(name, value);
                    r.p.put(name + ".filename", file);
                } else {
                    r.p.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) {
            return null;
        }
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? null : s.substring(i + a.length(), j);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- websockets: owner (user_type=1&uid=) and shop (user_type=2&rid=) ----

    static class Sockets extends WebSocketServer {
        final Server server;
        final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
        final Map<WebSocket, String> who = new ConcurrentHashMap<>();
        volatile Exception failed;

        Sockets(Server server, InetSocketAddress at) {
            super(at);
            this.server = server;
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            Map<String, String> q = new HashMap<>();
            String d = hs.getResourceDescriptor();
            parseQuery(d.contains("?") ? d.substring(d.indexOf('?') + 1) : "", q);
            String key = "2".equals(q.get("user_type")) ? "shop:" + q.get("rid") : "owner:" + q.get("uid");
            who.put(conn, key);
            if (key.startsWith("shop:")) {
                synchronized (server.db) {
                    Db.Shop s = server.db.shops.get(Db.atoi(q.get("rid")));
                    if (s != null) {
                        conn.send(server.db.counters(s).toString());
                    }
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            who.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        /** Without a connection: the server itself could not start (its port is taken). */
        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failed = ex;
                started.countDown();
            }
        }

        void send(String key, String text) {
            for (Map.Entry<WebSocket, String> e : who.entrySet()) {
                if (e.getValue().equals(key) && e.getKey().isOpen()) {
                    e.getKey().send(text);
                }
            }
        }
    }

    /** Pushes a frame to the owner's open websockets. */
    public void pushOwner(int uid, JsonObject frame) {
        ws.send("owner:" + uid, frame.toString());
    }

    /** Pushes a frame to the shop's open websockets. */
    public void pushShop(int sid, JsonObject frame) {
        ws.send("shop:" + sid, frame.toString());
    }

    /** Sends every connected shop its open-order counters (call when orders change). */
    public void pushCounters() {
        pushCounters(null);
    }

    /** As pushCounters(); the frames to the shops that a new order is offered to also tell them of it. */
    public void pushCounters(Db.Order added) {
        for (Map.Entry<WebSocket, String> e : ws.who.entrySet()) {
            if (e.getValue().startsWith("shop:") && e.getKey().isOpen()) {
                Db.Shop s = db.shops.get(Db.atoi(e.getValue().substring(5)));
                if (s != null) {
                    JsonObject frame = db.counters(s);
                    if (added != null && db.offered(added, s)) {
                        frame.addProperty("type_name", Orders.TYPES[added.type]);
                        frame.addProperty("is_allow", 0);
                        frame.addProperty("msg", "有新的" + Orders.TYPES[added.type]);
                    }
                    e.getKey().send(frame.toString());
                }
            }
        }
    }
}
