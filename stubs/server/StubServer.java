/*
 * Stand-in for the SDK's servers, for tests and the example only (not part of the SDK): the cloud
 * config host, the report collector, a file host for placeholder media and the WeChat OAuth
 * sign-in service. Run it with `java stubs/server/StubServer.java PORT DIR`, or start it in-process
 * with StubServer.start(port, dir).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private static final String INVALID = "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
    private final HttpServer server;
    private final File dir;
    /** access token -> openid, refresh token -> openid, used codes */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> usedCodes = new ConcurrentHashMap<>();

    private StubServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", ex -> {
            File f = new File(dir, "cloud/" + query(ex).get("pkg") + ".json");
            if (f.isFile()) send(ex, 200, Files.readAllBytes(f.toPath()), "application/json");
            else send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        });
        server.createContext("/report", ex -> {
            String row = ex.getRequestURI().getPath() + "?" + new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                Files.write(new File(dir, "reports.log").toPath(), (row + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            System.out.println("report " + row);
            send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
        });
        server.createContext("/files/", ex -> {
            File f = new File(dir, "files/" + new File(ex.getRequestURI().getPath()).getName());
            if (f.isFile()) send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
            else send(ex, 404, new byte[0], "text/plain");
        });
        server.createContext("/sns/", ex -> json(ex, oauth(ex.getRequestURI().getPath(), query(ex))));
    }

    /** Starts with an empty reports.log; port 0 takes a free port. */
    public static StubServer start(int port, File dir) throws IOException {
        new File(dir, "reports.log").delete();
        StubServer s = new StubServer(port, dir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Rows received so far, one "PATH?BODY" line each. */
    public String reports() throws IOException {
        File f = new File(dir, "reports.log");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private String oauth(String path, Map<String, String> q) {
        if (path.endsWith("/oauth2/access_token")) {
            String code = q.get("code");
            // Any non-empty appid and secret are accepted here, whereas WeChat's access_token
            // endpoint rejects values that do not belong to a registered app.
            if (empty(q.get("appid")) || empty(q.get("secret")) || empty(code) || usedCodes.put(code, true) != null) {
                return INVALID;
            }
            return issue(UUID.randomUUID().toString().replace("-", ""));
        }
        if (path.endsWith("/oauth2/refresh_token")) {
            // The appid is not read for a refresh here, whereas WeChat's refresh_token endpoint
            // requires it.
            String openId = empty(q.get("refresh_token")) ? null : refreshTokens.remove(q.get("refresh_token"));
            return openId == null ? INVALID : issue(openId);
        }
        if (path.endsWith("/userinfo")) {
            String openId = empty(q.get("access_token")) ? null : accessTokens.get(q.get("access_token"));
            if (openId == null || !openId.equals(q.get("openid"))) return INVALID;
            return "{\"openid\":\"" + openId + "\",\"nickname\":\"player_" + openId.substring(0, 6)
                    + "\",\"sex\":0,\"headimgurl\":\"\",\"unionid\":\"u" + openId + "\"}";
        }
        return INVALID;
    }

    private String issue(String openId) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, openId);
        refreshTokens.put(refresh, openId);
        return "{\"access_token\":\"" + access + "\",\"expires_in\":7200,\"refresh_token\":\"" + refresh
                + "\",\"openid\":\"" + openId + "\",\"scope\":\"snsapi_userinfo\"}";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, body.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18795;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
        System.out.println("stub server on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }
}
