/*
 * Part of the stand-in for the app's own backend (see BackendServer): the in-memory state and what
 * each endpoint does with it. Field names of the records sent as JSON are the names the app's beans
 * read (bean/UserInfoBean, LocationBean, JourneyBean, ProductBean, UpgradeConfig, ...).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Users, SMS codes, sessions, products, orders, GPS points, the upgrade config and the read-aloud
 * settings. Callers hold the lock (BackendServer synchronizes on the store).
 */
class BackendStore {

    /** Code of a success envelope. */
    static final int OK = 1;
    /** Code of an unknown or ended access_token. */
    static final int SESSION_EXPIRED = 2;
    /** Code of every other failure; the app shows the message. */
    static final int ERROR = 0;

    /** A gap longer than this between two points starts a new journey. */
    private static final long JOURNEY_GAP_MS = 10 * 60 * 1000L;
    private static final int FREE_VIP_DAYS = 30;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A failed call: the envelope code and the message the app shows. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One account, in the field names of bean/UserInfoBean. usersPass holds a SHA-256 hash. */
    static class User {
        String id;
        int usersClass;
        String usersName;
        String usersPass;
        String userImei;
        String userMail;
        String registerTime;
        String cid;
        String telephone;
        String inviteCode;
        String inviter;
        int isVip;
        String vipEndTime;
        String vipOutTradeNo;
        String qqid;
        String openid;
        String registerImei;
        String regAddress;
        Object loginTime;
        int loginNum;
        Object inviteCodeURL;
        String target;
        transient boolean freeVipGiven;
        transient boolean reviewApproved;
    }

    /** One GPS point, in the field names of bean/LocationBean. */
    static class Point {
        String address;
        String dbtime;
        double direction;
        int gps_status;
        int gps_type;
        String gpstime;
        double latitude;
        double longitude;
        double speed;
        String user_imei;
        Float accuracy;
        transient long id;
        transient String userId;
        transient long time;
    }

    /** One journey, in the field names of bean/JourneyBean. */
    static class Journey {
        String id;
        String uuid;
        Long start_upload_time;
        Long end_upload_time;
        String start_upload_addr;
        String end_upload_addr;
        Double total_mileage;
        String pic_url;
        transient List<Point> points = new ArrayList<>();
    }

    /** A VIP product, in the field names of bean/ProductBean. discount multiplies the price. */
    static class Product {
        String productId;
        String productName;
        double price;
        double discount;
        int timeLimit;
        boolean bestDeal;

        Product(String productId, String productName, double price, double discount, int timeLimit,
                boolean bestDeal) {
            this.productId = productId;
            this.productName = productName;
            this.price = price;
            this.discount = discount;
            this.timeLimit = timeLimit;
            this.bestDeal = bestDeal;
        }
    }

    /** An order; status 0 unpaid, 1 paid. */
    static class Order {
        String outTradeNo;
        String userId;
        Product product;
        String totalAmount;
        int status;
    }

    /** A page of records, in the field names of bean/LocationListBean and JourneyListBean. */
    static class Page {
        int current;
        int pages;
        List<?> records;
        boolean searchCount = true;
        int size;
        int total;
    }

    private static class SmsCode {
        String phone;
        String code;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Point> points = new ArrayList<>();
    private final List<Product> products = Arrays.asList(
            new Product("vip_month", "月度会员", 15.0, 1.0, 30, false),
            new Product("vip_quarter", "季度会员", 40.0, 0.9, 90, false),
            new Product("vip_year", "年度会员", 128.0, 0.75, 365, true));
    private int nextUserId = 10001;
    private long nextPointId = 1;
    private BackendServer.UpgradeInfo upgradeInfo = new BackendServer.UpgradeInfo();
    private Map<String, Object> playInfo;

    BackendStore() {
        upgradeInfo.downloadUrl = "";
        upgradeInfo.isForceUpgrade = false;
        upgradeInfo.forceUpgradeVerCode = 0;
        upgradeInfo.forceUpgradeVerName = "";
        upgradeInfo.newVersionCode = 225;
        upgradeInfo.newVersionName = "2.2.5";
        upgradeInfo.newVersionFeature = "";
    }

    // ---- sessions and accounts ----

    /** The user behind a userAPI/ token, or SESSION_EXPIRED. */
    User userFor(String token) throws Failure {
        User user = token == null ? null : users.get(sessions.get(token));
        if (user == null) throw new Failure(SESSION_EXPIRED, "登录已失效");
        return user;
    }

    boolean checkRegister(String phone) {
        return findByPhone(phone) != null;
    }

    /** Makes a 6-digit code for the phone, logs it instead of sending it, returns its serial. */
    String sendSms(String phone) throws Failure {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Failure(ERROR, "手机号格式不正确");
        SmsCode sms = new SmsCode();
        sms.phone = phone;
        sms.code = String.format("%06d", random.nextInt(1000000));
        String serial = UUID.randomUUID().toString().replace("-", "");
        smsCodes.put(serial, sms);
        System.out.println("SMS code for " + phone + ": " + sms.code);
        return serial;
    }

    /** Signs in with an SMS code; a phone not yet registered is registered. */
    Map<String, String> signInWithSms(String phone, String code, String serial, String imei, String cid)
            throws Failure {
        useCode(phone, serial, code);
        User user = findByPhone(phone);
        if (user == null) {
            user = newUser(imei);
            user.telephone = phone;
        }
        return login(user, imei, cid);
    }

    /** Signs in with WeChat (openid) or QQ (qqid); an unknown id gets a new user. */
    Map<String, String> signInWithThirdParty(String openid, String qqid, String nickname, String imei,
                                             String cid) throws Failure {
        User user;
        if (!isEmpty(openid)) {
            user = findBy(openid, true);
        } else if (!isEmpty(qqid)) {
            user = findBy(qqid, false);
        } else {
            throw new Failure(ERROR, "授权信息为空");
        }
        if (user == null) {
            user = newUser(imei);
            user.openid = isEmpty(openid) ? null : openid;
            user.qqid = isEmpty(openid) ? qqid : null;
            user.usersName = nickname;
        }
        return login(user, imei, cid);
    }

    Map<String, String> signInWithPassword(String phone, String password, String imei, String cid)
            throws Failure {
        User user = findByPhone(phone);
        if (user == null) throw new Failure(ERROR, "手机号未注册");
        if (user.usersPass == null) throw new Failure(ERROR, "未设置密码，请用验证码登录");
        if (!user.usersPass.equals(sha256(password))) throw new Failure(ERROR, "密码错误");
        return login(user, imei, cid);
    }

    void changePassword(String phone, String password, String serial, String code) throws Failure {
        User user = findByPhone(phone);
        if (user == null) throw new Failure(ERROR, "手机号未注册");
        if (isEmpty(password)) throw new Failure(ERROR, "密码不能为空");
        useCode(phone, serial, code);
        user.usersPass = sha256(password);
    }

    void bindPhone(User user, String phone, String serial, String code) throws Failure {
        if (!isEmpty(user.telephone)) throw new Failure(ERROR, "已绑定手机号");
        if (findByPhone(phone) != null) throw new Failure(ERROR, "该手机号已注册");
        useCode(phone, serial, code);
        user.telephone = phone;
    }

    void setPassword(User user, String password) throws Failure {
        if (isEmpty(password)) throw new Failure(ERROR, "密码不能为空");
        user.usersPass = sha256(password);
    }

    /** The user's info, with an ended VIP term turned off first. */
    User userInfo(User user) {
        if (user.isVip > 0 && user.vipEndTime != null && parseDate(user.vipEndTime) < System.currentTimeMillis()) {
            user.isVip = 0;
        }
        return user;
    }

    void bindThirdParty(User user, String openid, String qqid, String nickname) throws Failure {
        if (!isEmpty(openid)) {
            User owner = findBy(openid, true);
            if (owner != null && owner != user) throw new Failure(ERROR, "该微信已绑定其他账号");
            user.openid = openid;
        } else if (!isEmpty(qqid)) {
            User owner = findBy(qqid, false);
            if (owner != null && owner != user) throw new Failure(ERROR, "该QQ已绑定其他账号");
            user.qqid = qqid;
        } else {
            throw new Failure(ERROR, "授权信息为空");
        }
        if (isEmpty(user.usersName)) user.usersName = nickname;
    }

    /** Unbinds WeChat (wechat true) or QQ, unless it is the account's only way to sign in. */
    void unbindThirdParty(User user, boolean wechat) throws Failure {
        boolean otherLogin = !isEmpty(user.telephone) || !isEmpty(wechat ? user.qqid : user.openid);
        if (!otherLogin) throw new Failure(ERROR, "解绑后将无法登录，请先绑定手机号");
        if (wechat) user.openid = null;
        else user.qqid = null;
    }

    void signOut(String token) {
        sessions.remove(token);
    }

    /** Deletes the user, its sessions and its GPS points. */
    void deleteUser(User user) {
        users.remove(user.id);
        sessions.values().removeIf(id -> id.equals(user.id));
        points.removeIf(p -> p.userId.equals(user.id));
    }

    void setUserName(User user, String name) {
        if (name != null) user.usersName = name;
    }

    /** One free month of VIP for a good review, once per user and only once the review is approved. */
    void giveVip(User user) throws Failure {
        if (user.freeVipGiven) throw new Failure(ERROR, "已领取过赠送会员");
        if (!user.reviewApproved) throw new Failure(ERROR, "好评审核中，审核通过后赠送会员");
        user.freeVipGiven = true;
        addVipDays(userInfo(user), FREE_VIP_DAYS);
    }

    /** Approves the good review of the user with this phone; false if there is none. */
    boolean approveReview(String phone) {
        User user = findByPhone(phone);
        if (user == null) return false;
        user.reviewApproved = true;
        return true;
    }

    // ---- products and orders ----

    List<Product> products() {
        return products;
    }

    Order createOrder(User user, String productId) throws Failure {
        Product product = null;
        for (Product p : products) {
            if (p.productId.equals(productId)) product = p;
        }
        if (product == null) throw new Failure(ERROR, "商品不存在");
        Order order = new Order();
        order.outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", random.nextInt(1000000));
        order.userId = user.id;
        order.product = product;
        order.totalAmount = String.format(Locale.ROOT, "%.2f", product.price * product.discount);
        orders.put(order.outTradeNo, order);
        return order;
    }

    /** The Alipay order: plain order data, signed with its own SHA-256 hash. */
    Map<String, String> aliOrder(Order order) {
        String data = "out_trade_no=" + order.outTradeNo + "&product_id=" + order.product.productId
                + "&subject=" + order.product.productName + "&total_amount=" + order.totalAmount;
        Map<String, String> bean = new LinkedHashMap<>();
        bean.put("outTradeNo", order.outTradeNo);
        bean.put("productBody", order.product.productName + " " + order.product.timeLimit + "天");
        bean.put("productId", order.product.productId);
        bean.put("signature", data + "&sign=" + sha256(data));
        bean.put("subject", order.product.productName);
        bean.put("totalAmount", order.totalAmount);
        return bean;
    }

    /** The WeChat order: plain order data, signed with its own SHA-256 hash. */
    Map<String, Object> wxOrder(Order order) {
        Map<String, String> wx = new LinkedHashMap<>();
        wx.put("appid", "YOUR_WX_APP_ID");
        wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        wx.put("package_tmp", "Sign=WXPay");
        wx.put("partnerid", "YOUR_WX_PARTNER_ID");
        wx.put("prepayid", "wx" + order.outTradeNo);
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : wx.entrySet()) {
            data.append(data.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        wx.put("sign", sha256(data.toString()));
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("signaturewx", wx);
        return bean;
    }

    int orderStatus(User user, String outTradeNo) throws Failure {
        Order order = orders.get(outTradeNo);
        if (order == null || !order.userId.equals(user.id)) throw new Failure(ERROR, "订单不存在");
        return order.status;
    }

    /** Marks an unpaid order paid and adds the product's days to its user's VIP term. */
    boolean markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null || order.status != 0) return false;
        order.status = 1;
        User user = users.get(order.userId);
        if (user != null) {
            addVipDays(userInfo(user), order.product.timeLimit);
            user.vipOutTradeNo = outTradeNo;
        }
        return true;
    }

    // ---- GPS points and journeys ----

    void addPoint(User user, Map<String, String> f) throws Failure {
        Point p = new Point();
        try {
            p.direction = Double.parseDouble(f.get("direction"));
            p.gps_status = Integer.parseInt(f.get("gps_status"));
            p.latitude = Double.parseDouble(f.get("latitude"));
            p.longitude = Double.parseDouble(f.get("longitude"));
            p.speed = Double.parseDouble(f.get("speed"));
            p.accuracy = Float.parseFloat(f.get("accuracy"));
            p.gps_type = Integer.parseInt(f.get("gps_type"));
            p.time = new SimpleDateFormat(DATE_FORMAT).parse(f.get("gpstime")).getTime();
        } catch (RuntimeException | ParseException e) {
            throw new Failure(ERROR, "参数错误");
        }
        p.gpstime = formatDate(p.time);
        p.address = f.get("address");
        p.dbtime = formatDate(System.currentTimeMillis());
        p.user_imei = user.userImei;
        p.id = nextPointId++;
        p.userId = user.id;
        points.add(p);
    }

    /** The user's points from start to end (inclusive), oldest first as the app draws them, one page. */
    Page pointPage(User user, String start, String end, int pageNo, int pageSize) throws Failure {
        long from = parseDate(start);
        long to = parseDate(end);
        if (from < 0 || to < 0) throw new Failure(ERROR, "参数错误");
        List<Point> found = new ArrayList<>();
        for (Point p : points) {
            if (p.userId.equals(user.id) && p.time >= from && p.time <= to) found.add(p);
        }
        found.sort(Comparator.comparingLong((Point p) -> p.time).thenComparingLong(p -> p.id));
        return page(found, pageNo, pageSize);
    }

    /** The user's journeys, newest first, one page. */
    Page journeyPage(User user, int pageNo, int pageSize) {
        List<Journey> journeys = journeys(user);
        List<Journey> newestFirst = new ArrayList<>();
        for (int i = journeys.size() - 1; i >= 0; i--) newestFirst.add(journeys.get(i));
        return page(newestFirst, pageNo, pageSize);
    }

    void deleteJourney(User user, String journeyId) throws Failure {
        for (Journey j : journeys(user)) {
            if (j.id.equals(journeyId)) {
                points.removeAll(j.points);
                return;
            }
        }
        throw new Failure(ERROR, "行程不存在");
    }

    /** Groups the user's points, oldest first, into journeys split at gaps over ten minutes. */
    private List<Journey> journeys(User user) {
        List<Point> mine = new ArrayList<>();
        for (Point p : points) {
            if (p.userId.equals(user.id)) mine.add(p);
        }
        mine.sort(Comparator.comparingLong((Point p) -> p.time).thenComparingLong(p -> p.id));
        List<Journey> journeys = new ArrayList<>();
        Journey current = null;
        for (Point p : mine) {
            Point last = current == null ? null : current.points.get(current.points.size() - 1);
            if (last == null || p.time - last.time > JOURNEY_GAP_MS) {
                current = new Journey();
                current.id = String.valueOf(p.id);
                current.uuid = UUID.nameUUIDFromBytes((user.id + "/" + p.id).getBytes(StandardCharsets.UTF_8)).toString();
                current.start_upload_time = p.time;
                current.start_upload_addr = p.address;
                current.total_mileage = 0.0;
                journeys.add(current);
            } else {
                current.total_mileage += distanceMetres(last, p);
            }
            current.points.add(p);
            current.end_upload_time = p.time;
            current.end_upload_addr = p.address;
        }
        return journeys;
    }

    // ---- upgrade config and read-aloud settings ----

    BackendServer.UpgradeInfo upgradeInfo() {
        return upgradeInfo;
    }

    void setUpgradeInfo(BackendServer.UpgradeInfo info) {
        upgradeInfo = info;
    }

    Map<String, Object> playInfo() throws Failure {
        if (playInfo == null) throw new Failure(ERROR, "朗读服务未配置");
        return playInfo;
    }

    void setPlayInfo(long appId, String secretId, String secretKey) {
        playInfo = new LinkedHashMap<>();
        playInfo.put("appId", appId);
        playInfo.put("secretId", secretId);
        playInfo.put("secretKey", secretKey);
    }

    // ---- helpers ----

    private User newUser(String imei) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.registerTime = formatDate(System.currentTimeMillis());
        user.registerImei = imei;
        user.inviteCode = newInviteCode();
        users.put(user.id, user);
        return user;
    }

    private Map<String, String> login(User user, String imei, String cid) {
        user.userImei = imei;
        user.cid = cid;
        user.loginTime = formatDate(System.currentTimeMillis());
        user.loginNum++;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.id);
        Map<String, String> bean = new LinkedHashMap<>();
        bean.put("token", token);
        bean.put("id", user.id);
        return bean;
    }

    /** Checks phone + serial + code and uses the code up. */
    private void useCode(String phone, String serial, String code) throws Failure {
        SmsCode sms = serial == null ? null : smsCodes.get(serial);
        if (sms == null || !sms.phone.equals(phone) || !sms.code.equals(code)) {
            throw new Failure(ERROR, "验证码错误");
        }
        smsCodes.remove(serial);
    }

    private void addVipDays(User user, int days) {
        long now = System.currentTimeMillis();
        long from = user.isVip > 0 && user.vipEndTime != null ? Math.max(now, parseDate(user.vipEndTime)) : now;
        user.isVip = 1;
        user.vipEndTime = formatDate(from + days * 24L * 3600 * 1000);
    }

    private User findByPhone(String phone) {
        if (isEmpty(phone)) return null;
        for (User u : users.values()) {
            if (phone.equals(u.telephone)) return u;
        }
        return null;
    }

    /** The user with this WeChat openid (wechat true) or QQ id. */
    private User findBy(String id, boolean wechat) {
        for (User u : users.values()) {
            if (id.equals(wechat ? u.openid : u.qqid)) return u;
        }
        return null;
    }

    private String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(chars.charAt(random.nextInt(chars.length())));
            boolean taken = false;
            for (User u : users.values()) taken |= code.toString().equals(u.inviteCode);
            if (!taken) return code.toString();
        }
    }

    private static Page page(List<?> all, int pageNo, int pageSize) {
        Page page = new Page();
        page.size = pageSize > 0 ? pageSize : 20;
        page.current = Math.max(pageNo, 1);
        page.total = all.size();
        page.pages = (all.size() + page.size - 1) / page.size;
        int from = Math.min((page.current - 1) * page.size, all.size());
        page.records = new ArrayList<>(all.subList(from, Math.min(from + page.size, all.size())));
        return page;
    }

    /** Great-circle distance in metres. */
    private static double distanceMetres(Point a, Point b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String formatDate(long millis) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(millis));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", or -1. */
    private static long parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
