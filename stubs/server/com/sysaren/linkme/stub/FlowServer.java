/*
 * Stand-in for the SDK's server (it can't be had here): a small working replacement on
 * 127.0.0.1 built on the JDK's com.sun.net.httpserver. start() points the system property
 * bisflow.server (the base of every request URL) at it. Each handler answers with the reply
 * class the SDK parses, computed from the request's fields. Sign-in is a plain stand-in:
 * login params are RSA-decrypted with the private half of the project's key pair (below) and
 * the user is returned DESede-encrypted with the client's nonce. The server also serves as the
 * VPN node address, keeps the uploaded flow bills and reports them in use state and remaining flow.
 */
package com.sysaren.linkme.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FlowServer {

    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDLTpkg/5db39umyKkdv4J60/p0QarX1tfmjc/otuZ8FQVRAwfrhZz0DZgg8SLLGCbfeu4eSoGQ8Y5nBjgVS9cs76p5jn/Kl2ovVVBb8yUpQQZOvGyxPKCeHJ8XF9wya8tnX3RzPcBmTU5FD2LSC8sy8HCsyNP5E0RuWS06jP/otJdvT0BLKGhd3hMFThPFxO/pLBfuS1tqm0mGZar1NpNC6yeLM4itowdLRmAcpmtAkoI6WR+8ASBc99QbYSTJv1nMBNET5LYbuzwsURVr2V4Bk+sHHi1BZR1IirrFfSQjDh3Oc6cTIGffSO+aj3rMRPUfFVMix60sQPkKyi8xk6O/AgMBAAECggEAFrYl5WmiuyOOUkWUnYX2fwnYLuLjwW8244K7E52psM8uWVxJJwvgOo6cNy3eO6mWihzy+ypKlWpkBJP4HD+X1DrFJLArtsePF/uOrxRB9f0AGzfxvSOZ3nUxu9mGrTvygePyyn7pqTlV7Da+94T+wvwuMiHQiutr7Rcu4MgTPH0LzkbZSvqdPKixKZItiG+6uxMm1JJ1Ka+QWl3HDozj0LhzD1t9yHFrt2OOrYbM8EmvDn44Y9/W9rUM9iuBTnzJuONo31hUWpXig8gC6yc3ZA8i6FbNnsoJjNrTrRFJvapkBWBWUckLxuOW1P3x6YjiNeovtgfiIN6f105PUX+hSQKBgQDpcLtPqIU5PQcBO2Riq3j2YHXx7iS7HwPToY2beRP0AIvH7qSTCpqc51PdafNsQiRQMOs41wO0mMAo5FBDIZp4mBEdbTBfBfG3tl0wPgPCL6j8yYFc6yqzvOMZhp0muT6vvc4qFnG/m6X0eEQ+T0Z4KwnEmH71EDBeWUrV6FGCOQKBgQDe9F+t4KGsRxRBqr7KE69FB2468aKidU4oDcM5CCa2TfdvhEWg62/RxAKF7Houe2AS/dP5mTzAhmyb4s7by1ROJIJmM6lUipMlWanVcCaP0o1Or8dS1i9N33I0cvun076NQgxax3MVM162LovG+edax65q4jSegrynDQNDfyf1twKBgCfvzVvXbNNaCXTAgHAQ/eTIo+T75PTOXY07Okq68BrybPeLcERnsAPf340lryt6NVQyykszHcMrztQwGzsg6JhxC5yJLZlUHwJbBJ5YPbRfCv4USzlmUivlyMR5LzGMx5ixVDAHHva03jNwz9wJG/k7A7TKkg3C80Nw60ilMiyhAoGBALC8SOg9rAsz4SPY5RqtFgADTuccys47bPQlTL717jIPhfh5gvR4DZDb7yAYgBY+qL8FRTaTuWvoY0oDNfVXrgGvwUqg4zboDpLKC+3s1DSoNGnOv5Ozw5XYbeCT0VeNa3zwgXioqFqC+S4zoYveZ/43UdTacdnBSyilERQ9RQDrAoGAVdK1xYm+TiHvQGCVLkwBM/YdveQWvXvIIzIfwOL8wpi7ZWHHOY3vPUqzqVV2DWm8Ze71kudDBWcDg/2KjnrhzrgTnxjNaAr6y/C5s2fDJCSf2NJ3im7ayfGY+81kOEtuCNjgKMwIzRkpO+e9LrOARC4LgsubtXIbLnXVB9igTD4=";
    private static final long TOTAL_FLOW = 1024L * 1024 * 1024;

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** verify code sent to each mobile */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    /** jsessionid -> mobile, and the current jsessionid of each mobile */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> currentSession = new ConcurrentHashMap<>();
    /** login token -> mobile */
    private final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    /** every flow bill entry uploaded, every use-up report, every request path */
    public final List<JsonObject> bills = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> useUpReports = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> orderedPackages = new CopyOnWriteArrayList<>();

    private FlowServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static FlowServer start() throws IOException {
        FlowServer flowServer = new FlowServer();
        System.setProperty("bisflow.server", "http://127.0.0.1:" + flowServer.getPort());
        return flowServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** ends a mobile's current session, as a login on another device does */
    public void loginElsewhere(String mobile) {
        currentSession.put(mobile, UUID.randomUUID().toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            fields.putAll(parseForm(query));
        }
        if ("/generate_204".equals(path)) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        JsonObject reply;
        try {
            reply = answer(path, fields);
        } catch (Exception e) {
            reply = result(400, "bad request: " + e.getMessage());
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "/user/sendMsg": {
                if (isEmpty(f.get("mobile"))) {
                    return result(400, "mobile missing");
                }
                String code = String.valueOf(1000 + (int) (Math.random() * 9000));
                verifyCodes.put(f.get("mobile"), code);
                JsonObject reply = result(200, "ok");
                reply.addProperty("success", true);
                return reply;
            }
            case "/user/login":
            case "/user/loginSilent":
            case "/user/loginWithVerifyCode": {
                JsonObject param = JsonParser.parseString(rsaDecrypt(f.get("param"))).getAsJsonObject();
                String mobile = param.get("mobile").getAsString();
                if (param.has("verifyCode") && !param.get("verifyCode").getAsString().equals(verifyCodes.get(mobile))) {
                    return result(603, "验证码错误");
                }
                String loginToken = UUID.randomUUID().toString().substring(0, 16);
                loginTokens.put(loginToken, mobile);
                return userReply(mobile, loginToken, param.get("key").getAsString());
            }
            case "/user/keepLogin": {
                JsonObject param = JsonParser.parseString(rsaDecrypt(f.get("token"))).getAsJsonObject();
                String loginToken = param.get("token").getAsString();
                String mobile = loginTokens.get(loginToken);
                if (mobile == null) {
                    return result(601, "token不存在");
                }
                return userReply(mobile, loginToken, param.get("phoneNumber").getAsString());
            }
            case "/user/heartBeat": {
                String mobile = f.get("token") == null ? null : sessions.get(f.get("token"));
                if (mobile == null) {
                    return result(602, "jsessionid 过期");
                }
                if (!f.get("token").equals(currentSession.get(mobile))) {
                    return result(607, "已在其它设备登录");
                }
                return result(200, "ok");
            }
            case "/vpn/auth":
            case "/vpn/activate": {
                JsonArray entries = new JsonArray();
                for (JsonElement item : JsonParser.parseString(f.get("authJson")).getAsJsonArray()) {
                    String packageName = item.getAsJsonObject().get("packagename").getAsString();
                    if (!orderedPackages.contains(packageName)) {
                        orderedPackages.add(packageName);
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("code", "200");
                    entry.addProperty("packageName", packageName);
                    entry.addProperty("ip", "127.0.0.1");
                    entry.addProperty("port", String.valueOf(getPort()));
                    entry.addProperty("token", Integer.toHexString((packageName + f.get("nonce")).hashCode()));
                    entry.addProperty("authKey", f.get("nonce"));
                    entry.addProperty("protocolType", "socks5");
                    entry.addProperty("cpOrderNo", "order-" + Math.abs(packageName.hashCode()));
                    entry.addProperty("orderPlatform", "bisflow");
                    entry.addProperty("dns", "127.0.0.1");
                    entry.addProperty("flowLimit", mb(TOTAL_FLOW));
                    entry.addProperty("flowCurrent", mb(usedFlow()));
                    entries.add(entry);
                }
                JsonObject data = new JsonObject();
                data.add("json", entries);
                JsonObject reply = result(200, "ok");
                if (path.equals("/vpn/auth")) {
                    reply.add("data", data);
                } else {
                    reply.addProperty("data", data.toString());
                }
                return reply;
            }
            case "/vpn/config": {
                JsonObject data = new JsonObject();
                data.addProperty("dnsflag", "0");
                data.addProperty("flowUploadInterval", "180");
                data.addProperty("udpRemindFlag", "1");
                data.addProperty("udpRemindThreshold", String.valueOf(100 * 1024));
                JsonObject reply = result(200, "ok");
                reply.add("data", data);
                return reply;
            }
            case "/vpn/passList": {
                JsonArray apps = new JsonArray();
                for (String packageName : orderedPackages) {
                    JsonObject app = new JsonObject();
                    app.addProperty("packageName", packageName);
                    apps.add(app);
                }
                JsonObject data = new JsonObject();
                data.add("appInfoList", apps);
                JsonObject reply = result(200, "ok");
                reply.add("data", data);
                return reply;
            }
            case "/vpn/accountConfig": {
                JsonObject data = new JsonObject();
                data.addProperty("account", f.get("account"));
                data.addProperty("billEnable", "1");
                data.addProperty("interval", "180");
                JsonObject reply = result(200, "ok");
                reply.addProperty("data", data.toString());
                return reply;
            }
            case "/vpn/useState": {
                JsonObject detail = flowFigures();
                detail.addProperty("vpnType", "vpnapp2");
                JsonArray list = new JsonArray();
                list.add(detail);
                JsonObject data = new JsonObject();
                data.add("dataList", list);
                data.addProperty("obtainRecordExist", true);
                JsonObject reply = result(200, "ok");
                reply.add("data", data);
                return reply;
            }
            case "/flow/remain": {
                JsonObject data = flowFigures();
                data.addProperty("obtainRecordExist", true);
                JsonObject reply = result(200, "ok");
                reply.add("data", data);
                return reply;
            }
            case "/vpn/useUp": {
                useUpReports.add(f);
                return result(200, "ok");
            }
            case "/flow/bill": {
                for (JsonElement entry : JsonParser.parseString(f.get("json")).getAsJsonArray()) {
                    bills.add(entry.getAsJsonObject());
                }
                JsonObject header = new JsonObject();
                header.addProperty("code", "200");
                header.addProperty("msg", "ok");
                header.addProperty("success", "true");
                JsonObject reply = result(200, "ok");
                reply.add("header", header);
                return reply;
            }
            default:
                return null;
        }
    }

    private JsonObject userReply(String mobile, String loginToken, String nonce) throws Exception {
        String jsessionid = UUID.randomUUID().toString();
        String old = currentSession.put(mobile, jsessionid);
        if (old != null) {
            sessions.remove(old);
        }
        sessions.put(jsessionid, mobile);
        Map<String, Object> token = new HashMap<>();
        token.put("uid", Math.abs((long) mobile.hashCode()));
        token.put("loginToken", loginToken);
        Map<String, Object> user = new HashMap<>();
        user.put("loginToken", token);
        user.put("jsessionid", jsessionid);
        user.put("userNum", mobile);
        JsonObject reply = result(200, "ok");
        reply.addProperty("data", desEncrypt(gson.toJson(user), nonce));
        return reply;
    }

    /** flow figures in MB from the uploaded bills */
    private JsonObject flowFigures() {
        long used = usedFlow();
        JsonObject figures = new JsonObject();
        figures.addProperty("totalFlow", mb(TOTAL_FLOW));
        figures.addProperty("usedFlow", mb(used));
        figures.addProperty("remainingFlow", mb(TOTAL_FLOW - used));
        return figures;
    }

    public long usedFlow() {
        long used = 0;
        for (JsonObject bill : bills) {
            used += Long.parseLong(bill.get("freeFlow").getAsString());
        }
        return used;
    }

    private static String mb(long bytes) {
        return String.format(java.util.Locale.ROOT, "%.4f", bytes / 1024.0 / 1024.0);
    }

    private static JsonObject result(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String rsaDecrypt(String base64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String desEncrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
