package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the servers the app talks to and that can't be had here: the report server
 * ("https://report.example/rpt2"), the app's API ("https://api.example/api/play/auth" and
 * "/api/game/history") and the APK download host. It listens on 127.0.0.1 only, answers from its
 * own data and records what it gets. Runs point the app's Volley queue at it with {@link #rewrite}
 * (a HurlStack.UrlRewriter); the download URLs it hands out in the play-auth answer are its own.
 *
 * The play allowance stays in force: by default the play-auth answer carries no remaining play
 * (playRemainCount 0, playRemainTime 0); a test that needs play time sets it in {@link #userInfo}.
 */
public class ReplacementServer {

    /** One request as received: method, path, headers (lower-case names) and body text. */
    public static class Hit {
        public String method;
        public String path;
        public Map<String, String> headers = new ConcurrentHashMap<>();
        public String body;
    }

    private static final String REPORT_KEY = "REPLACE_WITH_KEY";

    public final List<Hit> hits = new CopyOnWriteArrayList<>();
    /** Decoded report bodies: each is the positional field list, event id ("C1001") first. */
    public final List<List<String>> reports = new CopyOnWriteArrayList<>();
    /** Files on the download host, by name: served at /download/NAME with HEAD and Range. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** When set, the download host ignores Range and answers 200 with the whole file. */
    public volatile boolean rangeIgnored;
    /** The "result" of the play-auth answer. */
    public final JSONObject userInfo = new JSONObject(true);
    /** Code of the play-auth answer; 10000 is success. */
    public volatile int playAuthCode = 10000;

    private HttpServer server;

    public ReplacementServer() {
        byte[] apk = new byte[256 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        files.put("game.apk", apk);
    }

    public ReplacementServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        userInfo.put("account", "player1");
        userInfo.put("bid", "bid-1");
        userInfo.put("token", "token-1");
        userInfo.put("bidKey", "bid-key-1");
        userInfo.put("parserPkgName", "com.example.fullgame");
        userInfo.put("appChannelId", "gmc1");
        userInfo.put("gameId", 22);
        userInfo.put("channelId", 1);
        userInfo.put("gameHistoryId", 7);
        userInfo.put("downloadUrl1", url("/download/game.apk"));
        userInfo.put("downloadUrl2", url("/download/game.apk"));
        userInfo.put("appSize", files.get("game.apk").length);
        userInfo.put("waitShowMsg", "Connecting to the game...");
        userInfo.put("magnification", "1.5");
        userInfo.put("automaticInstall", 0);
        userInfo.put("playRemainCount", 0);
        userInfo.put("playRemainTime", 0);
        userInfo.put("downloadShowInterval", 1);
        userInfo.put("downloadUrlPingFailRetryCount", 1);
        userInfo.put("downloadUrlPingFailRetryInterval", 1);
        userInfo.put("downloadUrlCheckFailRetryCount", 3);
        userInfo.put("reportLogInterval", 5);
        userInfo.put("downloadDelay", 100);
        userInfo.put("downloadInitSpeed", 512);
        userInfo.put("downloadMinSpeed", 128);
        userInfo.put("downloadMaxSpeed", 4096);
        userInfo.put("downloadAddSpeed", 128);
        userInfo.put("downloadSubSpeed", 128);
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** This server's address for a path, e.g. "http://127.0.0.1:PORT/download/game.apk". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points the app's placeholder hosts at this server; other URLs stay as they are. */
    public String rewrite(String url) {
        for (String host : new String[]{"https://report.example", "https://api.example"}) {
            if (url.startsWith(host)) {
                return url(url.substring(host.length()));
            }
        }
        return url;
    }

    /** The event ids of the reports received so far, e.g. ["C1001", "C2004"]. */
    public List<String> events() {
        List<String> ids = new ArrayList<>();
        for (List<String> report : reports) {
            ids.add(report.get(0));
        }
        return ids;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Hit hit = new Hit();
        hit.method = exchange.getRequestMethod();
        hit.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            hit.headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
        }
        hit.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        hits.add(hit);

        if (hit.path.equals("/rpt2")) {
            reports.add(decodeReport(hit.body));
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (hit.path.equals("/api/play/auth")) {
            JSONObject answer = new JSONObject(true);
            answer.put("code", playAuthCode);
            answer.put("msg", playAuthCode == 10000 ? "ok" : "play auth refused");
            answer.put("result", playAuthCode == 10000 ? userInfo.toJSONString() : "");
            send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (hit.path.equals("/api/game/history")) {
            send(exchange, 200, "{\"code\":10000,\"msg\":\"ok\",\"result\":\"\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (hit.path.startsWith("/download/") && files.containsKey(hit.path.substring(10))) {
            serveFile(exchange, files.get(hit.path.substring(10)));
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private void serveFile(HttpExchange exchange, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int status = 200;
        if (!rangeIgnored && range != null && range.startsWith("bytes=")) {
            // Only the start of a Range is read, so "bytes=100-199" still gets byte 100 through
            // the last byte, whereas an HTTP server would stop at the end byte asked for.
            String start = range.substring(6, range.indexOf('-'));
            // A start past the end is clamped to the length, so the answer is a 206 with an empty
            // body; HTTP answers 416 for a range that can't be met.
            from = Math.min(Integer.parseInt(start), data.length);
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = new byte[data.length - from];
        System.arraycopy(data, from, part, 0, part.length);
        send(exchange, status, part, "application/vnd.android.package-archive");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Report bodies are Base64 of AES/ECB/PKCS5Padding over the JSON list of fields. */
    private static List<String> decodeReport(String body) {
        List<String> fields = new ArrayList<>();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(REPORT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(body.trim()));
            JSONArray list = JSON.parseArray(new String(plain, StandardCharsets.UTF_8));
            for (Object field : list) {
                fields.add(String.valueOf(field));
            }
        } catch (Exception e) {
            fields.add("undecodable:" + e);
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
