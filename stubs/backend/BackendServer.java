/*
 * Stand-in for the app's own backend (the server behind api/ApiService), which can't be had here:
 * a small HTTP server on 127.0.0.1 that serves every ApiService endpoint under /common/ and answers
 * in the app's envelope {"code":1,"message":...,"data":...} (code 2 = session expired, other codes
 * = an error the app shows). It keeps real state in memory: registered phones and passwords, SMS
 * codes (logged to stdout, never sent), sessions, user info and VIP terms, WeChat/QQ bindings, VIP
 * products, orders (always unpaid: there is no HTTP way to pay; only a test's own markPaid call
 * pays one), the good-review gift (refused until a test's own approveReview call approves that
 * user), GPS points grouped into journeys, the upgrade config and the read-aloud settings.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start with {@link #start(int)} and point the app's base URL at {@link #baseUrl()}. Tests may
 * set state in-process only through {@link #markPaid(String)}, {@link #approveReview(String)},
 * {@link #setUpgradeConfig(UpgradeInfo)} and {@link #setBroadcastData(long, String, String)}.
 */
public class BackendServer {

    /** The path prefix the app's base URL ends in. */
    public static final String BASE_PATH = "/common/";

    /** HTTP method of each endpoint, as api/ApiService declares it. */
    private static final Map<String, String> ROUTES = new LinkedHashMap<>();

    static {
        String[] post = {"checkRegister", "signInsendSMS", "sendSMS", "youmengAuthLogin", "signInPhone",
                "changePassword", "userAPI/BindTelephone", "userAPI/setPassword", "userAPI/youmengAuthBinding",
                "userAPI/wecahtAuthRemove", "userAPI/qqAuthRemove", "userAPI/GPSRecord",
                "userAPI/GetGPSRecordAppoint", "userAPI/GetDrivingRecord", "userAPI/DellDrivingRecord",
                "userAPI/changuserParameter", "getProductInfo", "userAPI/appPayWX", "userAPI/appPay",
                "userAPI/creatQRCode", "userAPI/creatQRCodeBack"};
        String[] get = {"userAPI/getUserInfo", "userAPI/signoutPhone", "userAPI/dellUser", "userAPI/giveVIP",
                "getVersionControl", "userAPI/getBroadcastData"};
        for (String path : post) ROUTES.put(path, "POST");
        for (String path : get) ROUTES.put(path, "GET");
    }

    /** The upgrade config getVersionControl returns, in the field names of bean/UpgradeConfig. */
    public static class UpgradeInfo {
        public String downloadUrl;
        public Boolean isForceUpgrade;
        public Integer forceUpgradeVerCode;
        public String forceUpgradeVerName;
        public Integer newVersionCode;
        public String newVersionFeature;
        public String newVersionName;
    }

    /** The response envelope, in the field names of bean/BaseObjectBean. */
    private static class Envelope {
        int code;
        String message;
        Object data;

        Envelope(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final BackendStore store = new BackendStore();
    private HttpServer server;
    private boolean logRequests;

    /** Starts a server on 127.0.0.1:port; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app's Retrofit client, e.g. http://127.0.0.1:8080/common/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    /** Test hook: marks an unpaid order paid and extends its user's VIP term; false if none. */
    public boolean markPaid(String outTradeNo) {
        synchronized (store) {
            return store.markPaid(outTradeNo);
        }
    }

    /** Test hook: approves the good review of the user with this phone; false if none. */
    public boolean approveReview(String phone) {
        synchronized (store) {
            return store.approveReview(phone);
        }
    }

    /** Test hook: the config getVersionControl hands out. */
    public void setUpgradeConfig(UpgradeInfo config) {
        synchronized (store) {
            store.setUpgradeInfo(config);
        }
    }

    /** Test hook: the read-aloud account getBroadcastData hands out. */
    public void setBroadcastData(long appId, String secretId, String secretKey) {
        synchronized (store) {
            store.setPlayInfo(appId, secretId, secretKey);
        }
    }

    /** Runs the server on the port given as argument (default 8080) and logs each request. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.logRequests = true;
        System.out.println("Backend serving " + backend.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (logRequests) System.out.println(method + " " + exchange.getRequestURI());
            String endpoint = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : null;
            String expected = endpoint == null ? null : ROUTES.get(endpoint);
            if (expected == null) {
                send(exchange, 404, "{\"message\":\"not found\"}");
                return;
            }
            if (!expected.equals(method)) {
                send(exchange, 405, "{\"message\":\"method not allowed\"}");
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String token = exchange.getRequestHeaders().getFirst("access_token");
            Envelope envelope;
            synchronized (store) {
                try {
                    envelope = new Envelope(BackendStore.OK, "成功", call(endpoint, params, token));
                } catch (BackendStore.Failure failure) {
                    envelope = new Envelope(failure.code, failure.getMessage(), null);
                }
            }
            String json = gson.toJson(envelope);
            if (logRequests) System.out.println("  -> " + json);
            send(exchange, 200, json);
        } finally {
            exchange.close();
        }
    }

    /** Runs one endpoint and returns its data; a userAPI/ endpoint first needs a live session. */
    private Object call(String endpoint, Map<String, String> p, String token) throws BackendStore.Failure {
        BackendStore.User user = endpoint.startsWith("userAPI/") ? store.userFor(token) : null;
        switch (endpoint) {
            case "checkRegister":
                return store.checkRegister(p.get("phone"));
            case "sendSMS":
                return store.sendSms(p.get("telephone"));
            case "signInsendSMS":
                return store.signInWithSms(p.get("telephone"), p.get("auth_code"), p.get("serial_number"),
                        p.get("user_imei"), p.get("cid"));
            case "youmengAuthLogin":
                return store.signInWithThirdParty(p.get("openid"), p.get("qqid"), p.get("nickname"),
                        p.get("user_imei"), p.get("cid"));
            case "signInPhone":
                return store.signInWithPassword(p.get("telephone"), p.get("users_pass"), p.get("user_imei"),
                        p.get("cid"));
            case "changePassword":
                store.changePassword(p.get("telephone"), p.get("users_pass"), p.get("serial_number"),
                        p.get("auth_code"));
                return true;
            case "userAPI/BindTelephone":
                store.bindPhone(user, p.get("telephone"), p.get("serial_number"), p.get("auth_code"));
                return true;
            case "userAPI/setPassword":
                store.setPassword(user, p.get("users_pass"));
                return true;
            case "userAPI/getUserInfo":
                return store.userInfo(user);
            case "userAPI/youmengAuthBinding":
                store.bindThirdParty(user, p.get("openid"), p.get("qqid"), p.get("nickname"));
                return "绑定成功";
            case "userAPI/wecahtAuthRemove":
                store.unbindThirdParty(user, true);
                return null;
            case "userAPI/qqAuthRemove":
                store.unbindThirdParty(user, false);
                return null;
            case "userAPI/signoutPhone":
                store.signOut(token);
                return null;
            case "userAPI/dellUser":
                store.deleteUser(user);
                return null;
            case "userAPI/GPSRecord":
                store.addPoint(user, p);
                return null;
            case "userAPI/GetGPSRecordAppoint":
                return store.pointPage(user, p.get("start_time"), p.get("end_time"),
                        intParam(p, "pageNo", 1), intParam(p, "pageSize", 20));
            case "userAPI/GetDrivingRecord":
                return store.journeyPage(user, intParam(p, "pageNo", 1), intParam(p, "pageSize", 20));
            case "userAPI/DellDrivingRecord":
                store.deleteJourney(user, p.get("drivingID"));
                return null;
            case "userAPI/giveVIP":
                store.giveVip(user);
                return null;
            case "getVersionControl":
                return store.upgradeInfo();
            case "userAPI/getBroadcastData":
                return store.playInfo();
            case "userAPI/changuserParameter":
                store.setUserName(user, p.get("users_name"));
                return null;
            case "getProductInfo":
                return store.products();
            case "userAPI/appPayWX":
                return store.wxOrder(store.createOrder(user, p.get("product_id")));
            case "userAPI/appPay":
                return store.aliOrder(store.createOrder(user, p.get("product_id")));
            case "userAPI/creatQRCode":
                return store.aliOrder(store.createOrder(user, p.get("product_id")));
            case "userAPI/creatQRCodeBack":
                return store.orderStatus(user, p.get("outTradeNo"));
            default:
                throw new IllegalStateException(endpoint);
        }
    }

    private static int intParam(Map<String, String> p, String name, int fallback) throws BackendStore.Failure {
        String value = p.get(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return (int) Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new BackendStore.Failure(BackendStore.ERROR, "参数错误");
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
