/*
 * Stand-in backend for the four SDKs' servers, which can't be had here (JDK's built-in HTTP server, no framework).
 * Tests start it in-process on a free loopback port; on its own it runs from the README command.
 * This file holds what every SDK's endpoints share: the access tokens it issues (POST /v1/oauth/accessToken,
 * the token path all three token-using SDKs default to), the sessions it keeps, and the request and response
 * forms. Each SDK's endpoints are a group of their own (see GROUPS).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    /** One SDK's endpoints. */
    public interface Group {
        void register(StubServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** The endpoint groups, one per SDK. */
    static final String[] GROUPS = {
            "server.VideoEndpoints",
            "server.TrueIdEndpoints",
            "server.TrueIdChipEndpoints",
            "server.TrueIdCardEndpoints",
            "server.LivenessEndpoints",
            "server.TrueIdSelfieEndpoints",
            "server.AuthenEndpoints",
    };

    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** access token → the client id it was issued to */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** session or request id → what earlier calls of that session sent */
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        route("POST", "/v1/oauth/accessToken", this::token);
        for (String group : GROUPS) {
            try {
                ((Group) Class.forName(group).getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(group, e);
            }
        }
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port (no trailing slash: the SDKs add their endpoint paths to it) */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers method + path (exact match, without the query). */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    // ---- access tokens ----

    /** Issues a token for a client that gave both its id and its secret; null otherwise. */
    public String issueToken(String clientId, String clientSecret) {
        if (isBlank(clientId) || isBlank(clientSecret)) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, clientId);
        return token;
    }

    /**
     * Client credentials (client_id/client_secret, or the liveness SDK's appId/appSecret) for a Bearer token;
     * the TrueID SDK also reads refresh_token and expires_in.
     */
    private Response token(Request request) {
        JsonObject body = request.json();
        if (!"client_credentials".equals(text(body, "grant_type")))
            return Response.json(400, map("error", "unsupported_grant_type"));
        String token = issueToken(text(body, "client_id", "appId"), text(body, "client_secret", "appSecret"));
        if (token == null) return Response.json(401, map("error", "invalid_client"));
        return Response.json(200, map("access_token", token, "token_type", "Bearer",
                "refresh_token", UUID.randomUUID().toString(), "expires_in", 3600));
    }

    /** The client id of the request's "Authorization: Bearer <token>", or null when it carries no token issued here. */
    public String bearerClient(Request request) {
        String auth = request.header("Authorization");
        if (auth == null) return null;
        String[] parts = auth.trim().split("\\s+");
        return parts.length == 2 && parts[0].equalsIgnoreCase("Bearer") ? tokens.get(parts[1]) : null;
    }

    // ---- sessions ----

    public String newSession() {
        String id = UUID.randomUUID().toString();
        sessions.put(id, new ConcurrentHashMap<>());
        return id;
    }

    /** The state of a session made here, or null. */
    public Map<String, Object> session(String id) {
        return id == null ? null : sessions.get(id);
    }

    // ---- checks ----

    /** Whether the bytes are an image that decodes (JPEG, PNG). */
    public static boolean decodes(byte[] image) {
        try {
            return image != null && image.length > 0 && ImageIO.read(new ByteArrayInputStream(image)) != null;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Base64 text (standard or URL-safe, with or without a data: prefix) as bytes; null if it is not Base64. */
    public static byte[] base64(String text) {
        if (text == null) return null;
        String s = text.substring(text.indexOf(',') + 1).replaceAll("\\s", "");
        try {
            return Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            try {
                return Base64.getUrlDecoder().decode(s);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }

    /** The first of the names that the JSON object holds as a non-empty value, or null. */
    public static String text(JsonObject o, String... names) {
        for (String name : names) {
            JsonElement e = o.get(name);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return null;
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- requests and responses ----

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            Handler handler = routes.get(request.method + " " + request.path);
            response = handler == null ? Response.json(404, map("message", "no endpoint " + request.path))
                    : handler.handle(request);
        } catch (Exception e) {
            response = Response.json(500, map("message", String.valueOf(e)));
        }
        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    public static class Response {
        final int status;
        final String contentType;
        final String body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object body) {
            return new Response(status, "application/json; charset=UTF-8", GSON.toJson(body));
        }
    }

    /** One multipart/form-data part. */
    public static class Part {
        public final String name;
        public final String filename;
        public final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;
        private Map<String, Part> parts;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            decodeForm(exchange.getRequestURI().getRawQuery(), query);
            body = exchange.getRequestBody().readAllBytes();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object (an empty one when it is not JSON). */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** An application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            Map<String, String> m = new HashMap<>();
            decodeForm(text(), m);
            return m;
        }

        /** The parts of a multipart/form-data body, by name (empty for other bodies). */
        public Map<String, Part> parts() {
            if (parts == null) parts = parseMultipart(header("Content-Type"), body);
            return parts;
        }

        private static void decodeForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
            Map<String, Part> m = new LinkedHashMap<>();
            if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) return m;
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary == null) return m;
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> starts = new ArrayList<>();
            for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) starts.add(i);
            for (int k = 0; k + 1 < starts.size(); k++) {
                int from = starts.get(k) + delimiter.length + 2; // past the CRLF after the delimiter
                int to = starts.get(k + 1) - 2;                   // before the CRLF ahead of the next one
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
                if (headerEnd < 0 || headerEnd > to) continue;
                String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
                String name = attribute(headers, "name");
                if (name == null) continue;
                byte[] bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, to));
                m.put(name, new Part(name, attribute(headers, "filename"), bytes));
            }
            return m;
        }

        private static String attribute(String headers, String key) {
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return matcher.find() ? matcher.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
