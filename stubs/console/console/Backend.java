/*
 * Stand-in for the game's back end (not the real service): one small HTTP server on 127.0.0.1
 * that plays the game portal (Config.DOMAIN, DOMAIN_AGREEMENT), the event-log collector and the
 * update server. It also answers requests sent to it as an HTTP proxy, so fixed addresses such as
 * http://upgrade.example/update/query reach it through http.proxyHost/http.proxyPort.
 * Routes are added by SdkRoutes, GamePlusRoutes, UpdateRoutes, LogRoutes and ShareRoutes;
 * data files come from stubs/data/backend.
 */
package console;

import com.belvatro.woool.guaji.main;
import com.galmera.gameplus.config.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellanix.ghomelog.GalmeRaLog;
import com.tellanix.ghomelog.util.ExecutorUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class Backend {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        /** Query and form-body parameters. */
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            this.host = ex.getRequestHeaders().getFirst("Host");
            this.path = ex.getRequestURI().getPath();
            this.query = ex.getRequestURI().getRawQuery();
            this.body = body;
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
            }
            parseForm(query, params);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyText(), params);
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** What a route answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** Paths that answer 503, to play a service that is down. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        SdkRoutes.register(this);
        GamePlusRoutes.register(this);
        UpdateRoutes.register(this);
        LogRoutes.register(this);
        ShareRoutes.register(this);
    }

    /** Starts the server on a free loopback port. */
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Points the app's service addresses and the HTTP proxy settings at this server. */
    public Backend pointAppAt() {
        Config.DOMAIN = url();
        Config.DOMAIN_AGREEMENT = url();
        GalmeRaLog.setReportUrl(url() + LogRoutes.UPLOAD, url() + LogRoutes.UPLOAD_ERROR, url() + LogRoutes.UPLOAD_ANR);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /**
     * Builds `main`. Its SDK init starts the event log at the log's own address, so the log's
     * uploads are held until settle has run the main looper and the log is pointed back here.
     */
    public ActivityController<main> startMain(Runnable settle) {
        CountDownLatch pointed = new CountDownLatch(1);
        ExecutorUtil.execute(() -> {
            try {
                pointed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<main> game = Robolectric.buildActivity(main.class).setup();
        settle.run();
        pointAppAt();
        pointed.countDown();
        return game;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The requests received at one path. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** A data file of stubs/data/backend. */
    public static byte[] data(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return in.readAllBytes();
        }
    }

    public static String dataText(String name) throws IOException {
        return new String(data(name), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            Request request = new Request(ex, body);
            received.add(request);
            Handler handler = routes.get(request.path);
            Reply reply;
            if (down.contains(request.path)) {
                reply = new Reply(503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            } else if (handler == null) {
                reply = new Reply(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                reply = handler.handle(request);
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            boolean head = "HEAD".equals(request.method);
            ex.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
