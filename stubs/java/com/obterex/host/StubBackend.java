// Stand-in backend: the game's and the SDK's servers are not rebuilt. One small HTTP server on loopback
// (port from the system property host.backend.port, 0 = any free port) answers the endpoints the SDK calls,
// from small data files in stubs/data and from what earlier requests stored. Each part registers its
// endpoints in backend/<Part>Routes.register().
package com.obterex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubBackend {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** State kept between requests: accounts, sessions, events received. */
    public static final Map<String, Object> STORE = new ConcurrentHashMap<>();

    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    private static final List<Request> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    /** The routes of each part; a part whose class is not in the build is passed over. */
    private static final String[] PARTS = {"Config", "Core", "Social", "Notice", "Account", "Tools", "Privacy",
            "Streaming", "StreamingUi", "GiftStore"};

    private StubBackend() {
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            for (String part : PARTS) {
                try {
                    Class.forName("com.obterex.host.backend." + part + "Routes").getMethod("register").invoke(null);
                } catch (ClassNotFoundException e) {
                    // that part is not in the build yet
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(part + "Routes.register failed", e);
                }
            }
            int port = Integer.getInteger("host.backend.port", 0);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubBackend::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.out.println("[backend] listening on " + baseUrl());
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An exact path, or a prefix ending in "/*". */
    public static synchronized void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    public static List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Request r : RECEIVED) {
                if (r.path.equals(path)) out.add(r);
            }
        }
        return out;
    }

    /** Text of a data file under stubs/data, with ${backend} as this server's base URL. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(System.getProperty("host.data.dir", "stubs/data"), name).toPath()),
                StandardCharsets.UTF_8).replace("${backend}", baseUrl());
    }

    private static Handler find(String path) {
        synchronized (StubBackend.class) {
            Handler h = ROUTES.get(path);
            if (h != null) return h;
            for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
                String k = e.getKey();
                if (k.endsWith("/*") && path.startsWith(k.substring(0, k.length() - 1))) return e.getValue();
            }
        }
        return null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex);
            RECEIVED.add(req);
            Handler h = find(req.path);
            reply = h == null ? Reply.status(404, "no route " + req.path) : h.handle(req);
            System.out.println("[backend] " + req.method + " " + req.path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.chunked ? 0 : reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            body = out.toByteArray();
            parse(query);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) parse(text());
            else if (type.startsWith("multipart/form-data")) parseMultipart(type);
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** Text parts of a multipart body; file parts are kept under their field name as text too. */
        private void parseMultipart(String type) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws org.json.JSONException {
            return new JSONObject(text());
        }

        public String param(String name) {
            return params.get(name);
        }

        public Map<String, String> params() {
            return params;
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        private boolean chunked;

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The same reply, sent chunked: without a Content-Length. */
        public Reply chunked() {
            Reply reply = new Reply(status, contentType, body);
            reply.chunked = true;
            return reply;
        }
    }
}
