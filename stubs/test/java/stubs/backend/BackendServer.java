/*
 * Stand-in for the SDK's backend (the server behind app.network.ApiService), which can't be had
 * here. A small HTTP server (JDK com.sun.net.httpserver + Gson) serving exactly ApiService's paths:
 *
 *   POST auth/login          body {sdkKey, sdkSecret, extra}  -> 200 AuthResponse
 *        {"message", "data": {"sdkConfig": {isNfcScanningEnabled, isFaceMatchingEnabled,
 *         isActiveLivenessEnabled, isPassiveLivenessEnabled, isOcrEnabled, isMrzEnabled,
 *         showInstructions, isNfcSkippable, nfcMaximumRetries}, "accessToken", "refreshToken",
 *         "accessTokenExpireAt": epoch milliseconds (number)}}
 *   POST auth/refresh-token  body {refreshToken}               -> 200 RefreshTokenResponse
 *        {"message", "data": {"accessToken", "accessTokenExpireAt": epoch ms}}
 *   POST files/upload?appKey=..  multipart, part named "file"  -> 200 UploadFileResponse
 *        {"message", "data": {"fileKey"}}
 *   POST verifications?appKey=..  body: the DocumentVerification JSON that app.util's serializers
 *        write: {"metadata", "type", "data": {"scan", "barcode", "NFC", "liveness"},
 *        "artifacts": {"back_side_image", "front_side_image", "ocr_face_image", "nfc_face_image",
 *        "active_liveness_image", "passive_liveness_image"} (file keys), "status", "status_notes"}
 *                                                              -> 200 VerificationResponse
 *        {"message", "data": {"verificationId"}}
 *   GET  verifications/{id}?appKey=..                          -> 200 ScanData
 *        {"message", "data": <the stored verification JSON>}
 *
 * Every call but login and refresh needs "Authorization: Bearer <accessToken>" (unexpired).
 * Errors answer {"message": "..."} with 400 / 401 / 404 / 405. Credentials, token lifetime and
 * the sdkConfig flags come from the settings file (stubs/backend-settings.json).
 * Run: java -cp <gson.jar>:<classes> stubs.backend.BackendServer <port> [settings.json]
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One login: its uploads belong to it, whichever of its (refreshed) access tokens sent them. */
    private record Session(String id) {}
    private record Access(Session session, long expiresAt) {}
    private record Upload(Session session, String appKey, String fileName, byte[] bytes) {}

    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final String sdkKey;
    private final String sdkSecret;
    private final long lifetimeMillis;
    private final JsonObject sdkConfig;

    private final Map<String, Access> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> verifications = new ConcurrentHashMap<>();
    private volatile String lastVerificationJson;

    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(String settingsPath) throws IOException {
        JsonObject settings = JsonParser.parseString(
                Files.readString(Path.of(settingsPath))).getAsJsonObject();
        sdkKey = settings.get("sdkKey").getAsString();
        sdkSecret = settings.get("sdkSecret").getAsString();
        lifetimeMillis = settings.get("accessTokenLifetimeSeconds").getAsLong() * 1000L;
        sdkConfig = settings.getAsJsonObject("sdkConfig");
    }

    // ---- lifecycle and test API ----

    /** Starts on 127.0.0.1:port (0 = a free port) and returns this server. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The base URL to give the SDK (ends with "/"). */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Number of files uploaded so far. */
    public int uploads() { return uploads.size(); }

    /** The bytes kept for a file key, or null. */
    public byte[] uploadedBytes(String fileKey) {
        Upload upload = uploads.get(fileKey);
        return upload == null ? null : upload.bytes();
    }

    /** Number of verifications stored so far. */
    public int verifications() { return verifications.size(); }

    /** The JSON body of the last verification accepted, or null. */
    public String lastVerificationJson() { return lastVerificationJson; }

    /** The stored JSON of a verification id, or null. */
    public String verificationJson(String verificationId) {
        JsonObject stored = verifications.get(verificationId);
        return stored == null ? null : stored.toString();
    }

    /** Makes every access token handed out so far expired (refresh tokens stay valid). */
    public void expireAccessTokens() {
        accessTokens.replaceAll((token, access) -> new Access(access.session(), 0L));
    }

    // ---- routing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = exchange.getRequestMethod();
            if (path.equals("auth/login")) {
                if (requirePost(exchange, method)) login(exchange);
            } else if (path.equals("auth/refresh-token")) {
                if (requirePost(exchange, method)) refresh(exchange);
            } else if (path.equals("files/upload")) {
                if (requirePost(exchange, method)) upload(exchange);
            } else if (path.equals("verifications")) {
                if (requirePost(exchange, method)) submit(exchange);
            } else if (path.startsWith("verifications/") && path.indexOf('/', 14) < 0) {
                if (method.equals("GET")) scanResult(exchange, path.substring(14));
                else error(exchange, 405, "Method not allowed");
            } else {
                error(exchange, 404, "No such endpoint: /" + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "Bad request: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private boolean requirePost(HttpExchange exchange, String method) throws IOException {
        if (method.equals("POST")) return true;
        error(exchange, 405, "Method not allowed");
        return false;
    }

    // ---- endpoints ----

    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (!sdkKey.equals(string(body, "sdkKey")) || !sdkSecret.equals(string(body, "sdkSecret"))) {
            error(exchange, 401, "Invalid SDK key or secret");
            return;
        }
        Session session = new Session(UUID.randomUUID().toString());
        String refreshToken = newToken();
        refreshTokens.put(refreshToken, session);
        JsonObject data = newAccessToken(session);
        data.addProperty("refreshToken", refreshToken);
        data.add("sdkConfig", sdkConfig.deepCopy());
        ok(exchange, "Login successful", data);
    }

    private void refresh(HttpExchange exchange) throws IOException {
        Session session = refreshTokens.get(String.valueOf(string(jsonBody(exchange), "refreshToken")));
        if (session == null) {
            error(exchange, 401, "Invalid refresh token");
            return;
        }
        ok(exchange, "Token refreshed", newAccessToken(session));
    }

    private void upload(HttpExchange exchange) throws IOException {
        Session session = authorize(exchange);
        if (session == null) return;
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || at < 0) {
            error(exchange, 400, "Expected multipart/form-data");
            return;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        Upload upload = filePart(exchange.getRequestBody().readAllBytes(), boundary, session,
                query(exchange, "appKey"));
        if (upload == null) {
            error(exchange, 400, "Missing multipart part named \"file\"");
            return;
        }
        String fileKey = "file_" + HexFormat.of().formatHex(randomBytes(12));
        uploads.put(fileKey, upload);
        JsonObject data = new JsonObject();
        data.addProperty("fileKey", fileKey);
        ok(exchange, "File uploaded", data);
    }

    private void submit(HttpExchange exchange) throws IOException {
        Session session = authorize(exchange);
        if (session == null) return;
        JsonObject body = jsonBody(exchange);
        JsonObject artifacts = body.has("artifacts") && body.get("artifacts").isJsonObject()
                ? body.getAsJsonObject("artifacts") : new JsonObject();
        for (Map.Entry<String, JsonElement> artifact : artifacts.entrySet()) {
            String fileKey = artifact.getValue().isJsonPrimitive() ? artifact.getValue().getAsString() : "";
            if (fileKey.isEmpty()) continue;
            Upload upload = uploads.get(fileKey);
            if (upload == null || !upload.session().equals(session)) {
                error(exchange, 400, "Unknown file key for " + artifact.getKey() + ": " + fileKey);
                return;
            }
        }
        String verificationId = UUID.randomUUID().toString();
        verifications.put(verificationId, body);
        lastVerificationJson = body.toString();
        JsonObject data = new JsonObject();
        data.addProperty("verificationId", verificationId);
        ok(exchange, "Verification submitted", data);
    }

    private void scanResult(HttpExchange exchange, String verificationId) throws IOException {
        if (authorize(exchange) == null) return;
        JsonObject stored = verifications.get(verificationId);
        if (stored == null) {
            error(exchange, 404, "Verification not found: " + verificationId);
            return;
        }
        ok(exchange, "Verification found", stored.deepCopy());
    }

    // ---- helpers ----

    /** The session of a valid, unexpired "Authorization: Bearer <token>", or null after a 401. */
    private Session authorize(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Access access = header != null && header.startsWith("Bearer ")
                ? accessTokens.get(header.substring(7).trim()) : null;
        if (access == null) {
            error(exchange, 401, "Invalid or missing bearer token");
            return null;
        }
        if (access.expiresAt() <= System.currentTimeMillis()) {
            error(exchange, 401, "Access token expired");
            return null;
        }
        return access.session();
    }

    private JsonObject newAccessToken(Session session) {
        String token = newToken();
        long expiresAt = System.currentTimeMillis() + lifetimeMillis;
        accessTokens.put(token, new Access(session, expiresAt));
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", token);
        data.addProperty("accessTokenExpireAt", expiresAt);
        return data;
    }

    private String newToken() {
        return HexFormat.of().formatHex(randomBytes(32));
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    /** Finds the part named "file" in a multipart body; ISO-8859-1 keeps byte offsets 1:1. */
    private static Upload filePart(byte[] body, String boundary, Session session, String appKey) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            if (text.startsWith("--", headersStart)) return null;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) return null;
            String headers = text.substring(headersStart, headersEnd);
            if (headers.matches("(?is).*content-disposition:.*[;\\s]name=\"file\".*")) {
                int nameAt = headers.indexOf("filename=\"");
                String fileName = nameAt < 0 ? "" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
                byte[] bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                return new Upload(session, appKey, fileName, bytes);
            }
            start = next + 2;
        }
        return null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void ok(HttpExchange exchange, String message, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        answer.add("data", data);
        send(exchange, 200, answer);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        send(exchange, status, answer);
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String settings = args.length > 1 ? args[1] : "stubs/backend-settings.json";
        BackendServer backend = new BackendServer(settings).start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }
}
