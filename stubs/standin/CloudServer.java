/*
 * Stand-in for the IoT cloud server that this library talks to. It is not the real service: a plain
 * in-memory server for runs and tests on this machine, written from the library's own calls.
 * Auth paths (authen/...) keep users, the codes they are sent (printed here), login tokens and
 * access/refresh tokens; API paths keep the entities of each kind.
 * Start: CloudServer <port> <appKey> <appSecret> <accessKey> <userName> <password>
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {
    private final String appKey;
    private final String appSecret;
    private final String accessKey;
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    // user name -> the code last sent to that user
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    // token -> user name
    private final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    // kind -> uuid -> entity
    private final Map<String, Map<String, JSONObject>> entities = new ConcurrentHashMap<>();

    private static class Answer extends RuntimeException {
        final int status;

        Answer(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    public CloudServer(int port, String appKey, String appSecret, String accessKey, String userName, String password) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.accessKey = accessKey;
        addUser(userName, password, "", "").put("verified", true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4], args[5]);
        System.out.println("stand-in cloud listening on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            Headers headers = exchange.getRequestHeaders();
            String authorization = headers.getFirst("Authorization");
            String bearer = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
            answer = path.startsWith("authen/") ? auth(path, headers, bearer, body)
                    : api(path, exchange.getRequestURI().getQuery(), bearer, body);
        } catch (Answer a) {
            status = a.status;
            answer = a.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            answer = new JSONObject().put("message", String.valueOf(e.getMessage())).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Answer fail(int status, String message) {
        return new Answer(status, new JSONObject().put("message", message).toString());
    }

    private static String holder(Map<String, String> tokens, String token) {
        String user = token == null ? null : tokens.get(token);
        if (user == null) throw new Answer(401, "{\"errorCode\":1004}");
        return user;
    }

    private JSONObject addUser(String userName, String password, String firstName, String lastName) {
        JSONObject user = new JSONObject().put("password", password).put("verified", false)
                .put("userId", UUID.randomUUID().toString()).put("firstName", firstName).put("lastName", lastName);
        users.put(userName, user);
        return user;
    }

    private void sendCode(String userName) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(userName, code);
        System.out.println("stand-in cloud: code for " + userName + ": " + code);
    }

    private String takeCode(String code) {
        for (Map.Entry<String, String> sent : codes.entrySet()) {
            if (sent.getValue().equals(code) && codes.remove(sent.getKey(), code)) return sent.getKey();
        }
        throw fail(400, "wrong or used code");
    }

    private String tokens(String userName) {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, userName);
        refreshTokens.put(refreshToken, userName);
        return new JSONObject().put("accessToken", accessToken).put("refreshToken", refreshToken)
                .put("tokenType", "Bearer").put("userId", users.get(userName).getString("userId")).toString();
    }

    private String auth(String path, Headers headers, String bearer, String body) {
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (path.equals("authen/verify")) {
            String userName = in.getString("verifyId");
            if (!codes.remove(userName, in.getString("code"))) throw fail(400, "wrong or used code");
            String loginToken = UUID.randomUUID().toString();
            loginTokens.put(loginToken, userName);
            return new JSONObject().put("loginToken", loginToken).toString();
        }
        if (!appKey.equals(headers.getFirst("x-appkey")) || !appSecret.equals(headers.getFirst("x-appsecret"))) {
            throw fail(401, "wrong app key or secret");
        }
        switch (path) {
            case "authen/app":
                return new JSONObject().put("appKey", appKey).toString();
            case "authen/signup": {
                String userName = in.getString("username");
                if (users.containsKey(userName)) throw fail(409, "user exists");
                addUser(userName, in.getString("password"), in.optString("firstName"), in.optString("lastName"));
                sendCode(userName);
                return "{}";
            }
            case "authen/signin": {
                String userName = in.getString("username");
                JSONObject user = users.get(userName);
                if (user == null || !user.getString("password").equals(in.getString("password"))) {
                    throw fail(401, "wrong user name or password");
                }
                if (!user.getBoolean("verified")) throw fail(403, "account not verified");
                return tokens(userName);
            }
            case "authen/forgot": {
                String userName = in.getString("email");
                if (!users.containsKey(userName)) throw fail(404, "no such user");
                sendCode(userName);
                return "{}";
            }
            case "authen/reset": {
                String userName = takeCode(in.getString("code"));
                JSONObject user = users.get(userName).put("verified", true);
                if (in.has("newpassword")) user.put("password", in.getString("newpassword"));
                return tokens(userName);
            }
            case "authen/bearer":
                return tokens(holder(loginTokens, bearer));
            case "authen/token": {
                String token = headers.getFirst("x-token");
                if ("CUSTOM_TOKEN".equals(headers.getFirst("x-granttype"))) return tokens(holder(loginTokens, token));
                String userName = holder(refreshTokens, token);
                refreshTokens.remove(token);
                return tokens(userName);
            }
            case "authen/user": {
                String userName = holder(accessTokens, bearer);
                JSONObject user = users.get(userName);
                return new JSONObject().put("userId", user.getString("userId")).put("email", userName)
                        .put("firstName", user.getString("firstName")).put("lastName", user.getString("lastName")).toString();
            }
        }
        throw fail(404, "no such path");
    }

    private String api(String path, String query, String bearer, String body) {
        Map<String, String> params = new HashMap<>();
        for (String param : (query == null ? "" : query).split("&")) {
            String[] pair = param.split("=", 2);
            params.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        if (!accessKey.equals(params.get("key"))) throw fail(403, "wrong key");
        holder(accessTokens, bearer);
        String[] parts = path.split("/");
        if (path.equals("syncinfo/get")) {
            JSONObject counts = new JSONObject();
            entities.forEach((kind, store) -> counts.put(kind, store.size()));
            return counts.toString();
        }
        Map<String, JSONObject> store = entities.computeIfAbsent(parts[0], kind -> Collections.synchronizedMap(new LinkedHashMap<>()));
        switch (parts.length > 1 ? parts[1] : "") {
            case "add":
                if (parts[0].equals("device")) {
                    JSONArray added = new JSONArray(body);
                    for (int i = 0; i < added.length(); i++) add(store, added.getJSONObject(i));
                    return added.toString();
                }
                return add(store, new JSONObject(body)).toString();
            case "get":
            case "getAll":
                if (parts.length < 3) return new JSONArray(store.values()).toString();
                return found(store.get(parts[2])).toString();
            case "update": {
                JSONObject entity = new JSONObject(body);
                found(store.get(entity.getString("uuid")));
                store.put(entity.getString("uuid"), entity);
                return entity.toString();
            }
            case "delete":
                return found(store.remove(new JSONObject(body).getString("uuid"))).toString();
        }
        throw fail(404, "no such path");
    }

    private static JSONObject add(Map<String, JSONObject> store, JSONObject entity) {
        entity.put("uuid", UUID.randomUUID().toString());
        store.put(entity.getString("uuid"), entity);
        return entity;
    }

    private static JSONObject found(JSONObject entity) {
        if (entity == null) throw fail(404, "no such entity");
        return entity;
    }
}
