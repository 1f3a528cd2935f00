// Stand-in for the app's own API server (what Util/AppApi calls) and its websocket, written from
// this project's callers; JDK HttpServer + Gson + Java-WebSocket, on 127.0.0.1, state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server. Each area of endpoints is one class with a register(ApiServer) method that
 * calls route / routeUser; all state lives in one Store. Answers use the app's envelope
 * {"code": "0", "msg": ..., "data": ...}; a call that needs a user and has a missing or unknown
 * "token" header gets code "300".
 */
public class ApiServer {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one request: a JSON text (use ok / fail) or a Raw body. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A non-JSON answer, e.g. an image. */
    public static class Raw {
        final byte[] bytes;
        final String type;

        public Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** An uploaded multipart file. */
    public static class Part {
        public String name;
        public String fileName;
        public String type;
        public byte[] bytes;
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Sockets sockets;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();

    private ApiServer(Store store) throws Exception {
        this.store = store;
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        sockets = new Sockets();
    }

    /** A fresh server with the seed data, on free ports of 127.0.0.1. */
    public static ApiServer start() {
        try {
            ApiServer s = new ApiServer(new Store(loadSeed()));
            new AccountArea().register(s);
            new SystemArea().register(s);
            new UserArea().register(s);
            new WalletArea().register(s);
            new ShopArea().register(s);
            new ShopOrderArea().register(s);
            new NoticeArea().register(s);
            new InfoArea().register(s);
            new SettingArea().register(s);
            new ActivityArea().register(s);
            new HelpArea().register(s);
            new HomeArea().register(s);
            new PayArea().register(s);
            new ServiceOrderArea().register(s);
            new OrderListArea().register(s);
            new CommentArea().register(s);
            new InvoiceArea().register(s);
            s.http.start();
            s.sockets.start();
            if (!s.sockets.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("websocket server did not start");
            }
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** E.g. "http://127.0.0.1:PORT", the value for AppApi.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** E.g. "ws://127.0.0.1:PORT"; clients connect to wsUrl() + "?token=" + token. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + sockets.getPort();
    }

    public Store store() {
        return store;
    }

    /** The last verification code sent to that phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.sentCodes.get(phone);
        }
    }

    /**
     * Sends a SocketMsg ({"code": ..., "data": ...}, a bean or a Map) as JSON text to every
     * connection of the user. A data that is not text is sent as its JSON text, as SocketMsg
     * holds data as a String.
     */
    public void notifyUser(String userId, Object socketMsg) {
        JsonElement msg = GSON.toJsonTree(socketMsg);
        if (msg.isJsonObject()) {
            JsonElement data = msg.getAsJsonObject().get("data");
            if (data != null && !(data.isJsonPrimitive() && data.getAsJsonPrimitive().isString())) {
                msg.getAsJsonObject().addProperty("data", GSON.toJson(data));
            }
        }
        String text = GSON.toJson(msg);
        for (Map.Entry<WebSocket, String> e : sockets.owners.entrySet()) {
            if (e.getValue().equals(userId) && e.getKey().isOpen()) {
                e.getKey().send(text);
            }
        }
    }

    /** Registers an endpoint that anyone may call. */
    public void route(String path, Handler handler) {
        add(path, handler, false);
    }

    /** Registers an endpoint that needs a signed-in user (req.user is set). */
    public void routeUser(String path, Handler handler) {
        add(path, handler, true);
    }

    private void add(String path, Handler handler, boolean user) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
        needsUser.put(path, user);
    }

    public static String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "操作成功");
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return GSON.toJson(o);
    }

    public static String fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return GSON.toJson(o);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Req req = new Req(this, ex);
            Handler handler = routes.get(req.path);
            if (handler == null) {
                answer = fail("404", "no such endpoint: " + req.path);
            } else {
                synchronized (store) {
                    String token = req.header("token");
                    req.user = store.userByToken(token);
                    if (needsUser.get(req.path) && req.user == null) {
                        answer = fail("300", token == null || token.isEmpty() ? "缺少TOKEN"
                                : store.expiredTokens.contains(token) ? "TOKEN过期" : "TOKEN错误");
                    } else {
                        answer = handler.handle(req);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("500", String.valueOf(e));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw(String.valueOf(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(200, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    /** One request: path, headers, query/form/multipart params and the JSON body. */
    public static class Req {
        public final ApiServer server;
        public final Store store;
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final List<Part> files = new ArrayList<>();
        public final byte[] body;
        /** The signed-in user of the "token" header, or null. */
        public JsonObject user;
        private final HttpExchange ex;
        private JsonObject json;

        Req(ApiServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.store = server.store;
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type);
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The JSON body (empty when there is none). */
        public JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        json = JsonParser.parseString(text).getAsJsonObject();
                    } catch (RuntimeException ignored) {
                        // not JSON: stays empty
                    }
                }
            }
            return json;
        }

        /** A query/form parameter, else a field of the JSON body, as text; "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            if (v != null) {
                return v;
            }
            JsonElement e = json().get(name);
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String userId() {
            return user == null ? null : user.get("userId").getAsString();
        }

        private void parseForm(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private void parseMultipart(String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = type.substring(b + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            if (semi >= 0) {
                boundary = boundary.substring(0, semi);
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    int end = next - 2; // CRLF before the next delimiter
                    byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
                    System.arraycopy(body, headEnd + 4, content, 0, content.length);
                    Part p = new Part();
                    for (String line : head.split("\r\n")) {
                        String lower = line.toLowerCase();
                        if (lower.startsWith("content-disposition:")) {
                            p.name = attr(line, "name");
                            p.fileName = attr(line, "filename");
                        } else if (lower.startsWith("content-type:")) {
                            p.type = line.substring(13).trim();
                        }
                    }
                    if (p.fileName != null) {
                        p.bytes = content;
                        files.add(p);
                    } else if (p.name != null) {
                        params.put(p.name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String line, String name) {
            int i = line.indexOf(" " + name + "=\"");
            if (i < 0) {
                i = line.indexOf(";" + name + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + name.length() + 3;
            int to = line.indexOf('"', from);
            return to < 0 ? null : line.substring(from, to);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/stubserver/seed.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The websocket of live notices; each connection belongs to the user of its token. */
    private class Sockets extends WebSocketServer {
        final Map<WebSocket, String> owners = new ConcurrentHashMap<>();
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String resource = handshake.getResourceDescriptor();
            int i = resource.indexOf("token=");
            if (i >= 0) {
                String token = resource.substring(i + 6);
                int amp = token.indexOf('&');
                bind(conn, amp < 0 ? token : token.substring(0, amp));
            }
        }

        /** The client may also name its token in a message {"type": "INIT", "token": ...}. */
        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JsonObject o = JsonParser.parseString(message).getAsJsonObject();
                if (o.has("type") && "INIT".equals(o.get("type").getAsString()) && o.has("token")) {
                    bind(conn, o.get("token").getAsString());
                }
            } catch (RuntimeException ignored) {
                // heartbeats and other text: nothing to do
            }
        }

        private void bind(WebSocket conn, String token) {
            synchronized (store) {
                String userId = store.tokens.get(token);
                if (userId != null) {
                    owners.put(conn, userId);
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            owners.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
