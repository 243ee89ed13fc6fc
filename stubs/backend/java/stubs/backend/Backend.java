/*
 * One synchronized instance serves every request: serve() first runs tick() to apply due rules,
 * then routes the request. /api paths go to the handlers that routes() registered; the OCR
 * imitation, the debug clock, seed HTML pages and the object store take the other paths. A handler
 * returns plain data or a Resp, and a Fail becomes its code and message inside the same JSON
 * envelope.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server (needs a server; none is served here): the /api endpoints the client calls,
 * the OSS object store (PUT/GET /&lt;bucket&gt;/&lt;key&gt;), the ID-card OCR service, on 127.0.0.1:${api.port}.
 * <p>
 * Catalogue (banners, categories, stores, technicians, services, posts, seed reviews, areas, pages, parameters...) comes
 * from backend-data.json on the class path; everything users create lives in memory. Success is {"code":100}; other
 * codes carry the message the client shows; a present but unknown or expired token gets {"error":"invalid_token"}.
 * The IM token of a user is "rong-&lt;userId&gt;". The ID-card OCR takes the photo from a form body only, as the
 * service does, and reads its QR code, whose text is the card's
 * number (公民身份号码) on the first line and its name (姓名) on the second; a photo without such a code gets both empty.
 * <p>
 * What the technician or the platform does in real life is done by these rules, on a clock that tests move with
 * {@link #advanceClock(long)} (each request first applies every rule that is due):
 * <ul>
 * <li>Paid order (2): one minute after payment the technician answers. He refuses (-1, the money goes back) if he
 * already holds an accepted order (3/4) overlapping that time, else he accepts (3).</li>
 * <li>Accepted (3): at the appointment time the technician asks to start (isServerStart=1); the user answers with
 * startServer (1: in service (4); 0: he asks again five minutes later).</li>
 * <li>In service (4): finished (5) when the booked minutes have run out, or one minute after the user asks to end
 * early (aheadCause2).</li>
 * <li>Added time (downOrder istwo=1 while the technician serves this user): starts at the server's now at the
 * earliest, whatever time the app's clock gave; checkDownOrder checks it so too.</li>
 * <li>Refund request (7): one minute later the technician agrees (money back) if the service had not started, else
 * refuses (the user may then ask the platform: application); the platform agrees one minute after that.</li>
 * <li>Feedback: the platform replies one hour after it is sent.</li>
 * <li>Real-name submission: decided one minute later: passed when the ID number is a valid 18-digit number (check
 * digit) and the name has 2 or more characters, else failed.</li>
 * <li>Cancel: states 1-3 only; in state 3 less than one hour before the appointment the road fee plus 30 yuan is kept.
 * Money paid by balance goes back to the balance; other methods are recorded as refunded to the original method.</li>
 * <li>Alipay/WeChat payments stay unpaid (their SDKs answer unpaid) unless {@link #paymentNotify(String)} is called,
 * as the provider's notification would.</li>
 * </ul>
 * Test hooks: {@link #lastSmsCode(String)}, {@link #advanceClock(long)}, {@link #clock()}; {@link #paymentNotify(String)}
 * only for tests that set the payment stand-ins to paid; over HTTP for runs alone: /debug/clock?minutes=N.
 */
public final class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String TS = "yyyy-MM-dd HH:mm:ss", TM = "yyyy-MM-dd HH:mm";
    private static final long MIN = 60_000L;
    private static final int PAGE = 10;
    private static final double LAT = 22.543537, LON = 114.057964;
    private static volatile Backend current;

    private final HttpServer server;
    private final String base;
    private final JsonObject seed, fees;
    private final Random random = new Random();
    private long offset;
    private int seq = 50000;

    private final Map<String, JsonObject> users = new LinkedHashMap<>(), techs = new LinkedHashMap<>(),
            products = new LinkedHashMap<>(), stores = new LinkedHashMap<>(), brands = new LinkedHashMap<>(),
            sms = new HashMap<>(), changes = new HashMap<>(), topUps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final List<JsonObject> reviews = new ArrayList<>(), posts = new ArrayList<>(), orders = new ArrayList<>(),
            addresses = new ArrayList<>(), walletLogs = new ArrayList<>(), trans = new ArrayList<>(), news = new ArrayList<>(),
            feedback = new ArrayList<>(), appeals = new ArrayList<>(), alarms = new ArrayList<>(), collections = new ArrayList<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Map<String, Integer> searches = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Set<String> ocrTokens = new HashSet<>();
    private final Map<String, Handler> api = new HashMap<>();

    // ---------------------------------------------------------------- start, stop, hooks

    public static Backend start() throws IOException {
        return start(Integer.getInteger("api.port", 18089));
    }

    /** Starts a fresh server (fresh state) on 127.0.0.1:port; port 0 picks a free port, see {@link #port()}. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        current = b;
        return b;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println("backend stand-in on " + b.base);
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (current == this) current = null;
    }

    /** The last SMS code issued to this mobile by the running server, or null. */
    public static String lastSmsCode(String mobile) {
        Backend b = running();
        synchronized (b) {
            return b.lastCodes.get(mobile);
        }
    }

    /** Moves the server's clock forward and applies every rule that becomes due. */
    public static void advanceClock(long minutes) {
        Backend b = running();
        synchronized (b) {
            b.offset += minutes * MIN;
            b.tick();
        }
    }

    public static long clock() {
        Backend b = running();
        synchronized (b) {
            return b.now();
        }
    }

    /** Completes a pending Alipay/WeChat payment (order, change order or top-up id) as the provider's notice would. */
    public static boolean paymentNotify(String busId) {
        Backend b = running();
        synchronized (b) {
            b.tick();
            return b.notifyPaid(busId);
        }
    }

    private static Backend running() {
        Backend b = current;
        if (b == null) throw new IllegalStateException("the backend stand-in is not running");
        return b;
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("backend-data.json is not on the class path");
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@/", base + "/")).getAsJsonObject();
        }
        fees = seed.getAsJsonObject("fees");
        load();
        routes();
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void load() throws IOException {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("media").entrySet()) {
            String[] v = e.getValue().getAsString().split(" ");
            String[] wh = (v.length > 1 ? v[1] : "200x200").split("x");
            int rgb = Integer.parseInt(v[0], 16);
            media.put(e.getKey(), png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), (x, y) -> rgb));
        }
        // The download page's QR code: its first download link, encoded by zxing.
        try {
            BitMatrix qr = new QRCodeWriter().encode(s(objs(seed.getAsJsonObject("download").getAsJsonArray("appDownList")).get(0), "dicDataValue"),
                    BarcodeFormat.QR_CODE, 300, 300);
            media.put("qr.png", png(300, 300, (x, y) -> qr.get(x, y) ? 0 : 0xFFFFFF));
        } catch (WriterException e) {
            throw new IOException(e);
        }
        for (JsonObject b : objs(seed.getAsJsonArray("brands"))) brands.put(s(b, "brandId"), b);
        for (JsonObject t : objs(seed.getAsJsonArray("technicians"))) techs.put(s(t, "userId"), t);
        for (JsonObject p : objs(seed.getAsJsonArray("products"))) products.put(s(p, "productId"), p);
        for (JsonObject st : objs(seed.getAsJsonArray("stores"))) stores.put(s(st, "shopId"), st);
        for (JsonObject r : objs(seed.getAsJsonArray("reviews"))) {
            JsonObject t = techs.get(s(products.get(s(r, "productId")), "userId"));
            List<JsonObject> reply = new ArrayList<>();
            for (JsonElement x : r.getAsJsonArray("reply")) {
                JsonArray a = x.getAsJsonArray();
                reply.add(o("avatar", s(t, "avatar"), "nickName", a.get(0).getAsString(), "content", a.get(1).getAsString(), "times", a.get(2).getAsString()));
            }
            reviews.add(o("productCommentId", id(), "orderId", "", "userId", "", "productId", s(r, "productId"), "waiterId", s(t, "userId"),
                    "nickName", s(r, "nickName"), "avatar", s(r, "avatar"), "serverNum", s(r, "serverNum"), "tackNum", s(r, "tackNum"),
                    "score", (d(r, "serverNum") + d(r, "tackNum")) / 2, "content", s(r, "content"), "images", "", "isAnonym", "0",
                    "comTags", tagObjs(r.getAsJsonArray("tags")), "times", s(r, "times"), "reply", reply));
        }
        for (JsonObject p : objs(seed.getAsJsonArray("posts"))) posts.add(p);
        for (JsonElement h : seed.getAsJsonArray("hotTags")) searches.put(h.getAsJsonArray().get(0).getAsString(), h.getAsJsonArray().get(1).getAsInt());
        JsonObject sales = seed.getAsJsonObject("sales");
        newUser(s(sales, "userId"), s(sales, "mobile"), s(sales, "password"), "SALES").add("avatar", sales.get("avatar"));
        users.get(s(sales, "userId")).addProperty("nickName", s(sales, "nickName"));
        for (JsonObject su : objs(seed.getAsJsonArray("users"))) {
            JsonObject u = newUser(s(su, "userId"), s(su, "mobile"), s(su, "password"), "USER");
            set(u, "nickName", s(su, "nickName"), "avatar", s(su, "avatar"));
            if (d(su, "balance") > 0) credit(u, d(su, "balance"), "余额充值", "");
        }
    }

    // ---------------------------------------------------------------- HTTP

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Resp {
        final String message;
        final Object data;

        Resp(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    static Fail fail(String message) {
        return new Fail(400, message);
    }

    static Resp ok(String message, Object data) {
        return new Resp(message, data);
    }

    final class Req {
        final Map<String, String> p;
        final String auth;
        final boolean hasAuth;

        Req(Map<String, String> p, String auth, boolean hasAuth) {
            this.p = p;
            this.auth = auth;
            this.hasAuth = hasAuth;
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int pi(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double pd(String k, double def) {
            try {
                return Double.parseDouble(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int page() {
            return Math.max(1, pi("page", 1));
        }

        double lat() {
            double v = pd("lat", 0);
            return v == 0 ? LAT : v;
        }

        double lon() {
            double v = pd("lon", 0);
            return v == 0 ? LON : v;
        }

        JsonObject userOrNull() {
            return auth.isEmpty() ? null : userByToken(auth);
        }

        JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }
    }

    private void on(String path, Handler h) {
        api.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                tick();
                if (path.startsWith("/api/")) {
                    send(ex, 200, "application/json;charset=UTF-8", callApi(ex, path.substring(4), body).getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/oauth/2.0/token") || path.startsWith("/rest/2.0/ocr/")) {
                    send(ex, 200, "application/json;charset=UTF-8", ocr(ex, path, body).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/debug/")) {
                    Map<String, String> p = params(ex, body);
                    if (path.equals("/debug/clock")) offset += (long) (Double.parseDouble(p.getOrDefault("minutes", "0")) * MIN);
                    tick();
                    JsonObject r = o("now", fmt(now(), TS));
                    send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/h5/") && seed.getAsJsonObject("pages").has(path.substring(4))) {
                    send(ex, 200, "text/html;charset=UTF-8", s(seed.getAsJsonObject("pages"), path.substring(4)).getBytes(StandardCharsets.UTF_8));
                } else {
                    objectStore(ex, path, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String callApi(HttpExchange ex, String path, byte[] body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        auth = auth == null ? "" : auth.replaceFirst("(?i)^bearer ", "").trim();
        Req r = new Req(params(ex, body), auth, ex.getRequestHeaders().containsKey("Authorization"));
        int code = 100;
        String message;
        Object data;
        try {
            Handler h = api.get(path);
            if (h == null) throw new Fail(404, "接口不存在");
            if (!auth.isEmpty() && !path.equals("/front/user/bindMobile") && userByToken(auth) == null) {
                return GSON.toJson(o("error", "invalid_token", "error_description", "Invalid access token: " + auth));
            }
            Object res = h.handle(r);
            message = res instanceof Resp ? ((Resp) res).message : "操作成功";
            data = res instanceof Resp ? ((Resp) res).data : res;
        } catch (Fail f) {
            code = f.code;
            message = f.getMessage();
            data = new JsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            message = "服务器繁忙，请稍后再试";
            data = new JsonObject();
        }
        return GSON.toJson(o("code", code, "message", message, "data", data == null ? new JsonObject() : data,
                "path", "/api" + path, "extra", new JsonObject(), "timestamp", String.valueOf(now())));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("multipart/form-data") && type.contains("boundary=")) {
            for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))) {
                int split = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) continue;
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(split + 4).replaceFirst("\r\n$", ""));
            }
        } else if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** OSS stand-in: PUT /bucket/key stores the bytes (any bucket, any signature), GET/HEAD /bucket/key serves them. */
    private void objectStore(HttpExchange ex, String path, byte[] body) throws IOException {
        int slash = path.indexOf('/', 1);
        // The bucket segment is dropped, so a key names one object whatever the bucket, seed
        // images included; OSS, by contrast, keeps a separate key space for each bucket.
        String key = slash < 0 ? "" : path.substring(slash + 1);
        if (ex.getRequestMethod().equals("PUT") && !key.isEmpty()) {
            media.put(key, body);
            ex.getResponseHeaders().set("ETag", "\"" + hex("MD5", body).toUpperCase(Locale.ROOT) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", hex("MD5", (key + now()).getBytes(StandardCharsets.UTF_8)).substring(0, 24).toUpperCase(Locale.ROOT));
            send(ex, 200, "application/xml", new byte[0]);
        } else if (media.containsKey(key)) {
            String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            // The content type is guessed from the key's extension alone; the Content-Type sent
            // with the PUT is not kept, unlike OSS, which returns the type stored with the object.
            send(ex, 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4" : "application/octet-stream", media.get(key));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** ID-card OCR stand-in: a token, then the number and name read off the photo (see the top comment), or empty. */
    private String ocr(HttpExchange ex, String path, byte[] body) {
        Map<String, String> p = params(ex, body);
        if (path.equals("/oauth/2.0/token")) {
            // Any request gets a token, because the client credentials the real token endpoint
            // checks are ignored here. Tokens are kept for the server's life and never lapse, even
            // though expires_in is reported as on the real service.
            String token = "24." + UUID.randomUUID().toString().replace("-", "");
            ocrTokens.add(token);
            return GSON.toJson(o("access_token", token, "expires_in", 2592000, "scope", "vis-ocr_idcard"));
        }
        if (!ocrTokens.contains(p.getOrDefault("access_token", ""))) {
            return GSON.toJson(o("error_code", 110, "error_msg", "Access token invalid or no longer valid"));
        }
        boolean form = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded");
        if (!form || p.getOrDefault("image", "").isEmpty()) return GSON.toJson(o("error_code", 216200, "error_msg", "empty image"));
        String[] card = qrText(p.get("image")).split("\n", 2);
        boolean read = card.length == 2;
        // Only the number and the name are returned, without the other front-side fields and word
        // locations the real ID-card OCR gives.
        return GSON.toJson(o("log_id", now(), "image_status", read ? "normal" : "unknown", "words_result_num", read ? 2 : 0, "words_result",
                o("公民身份号码", o("words", read ? card[0].trim() : ""), "姓名", o("words", read ? card[1].trim() : ""))));
    }

    /** The text of the QR code in the base64 photo, or "" when the photo holds none that reads. */
    private static String qrText(String base64) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
            int w = image.getWidth(), h = image.getHeight();
            RGBLuminanceSource luminance = new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance))).getText();
        } catch (Exception e) {   // not an image (ImageIO.read gives null), or no QR code read
            return "";
        }
    }

    // ---------------------------------------------------------------- rules driven by the clock

    private long now() {
        return System.currentTimeMillis() + offset;
    }

    private void tick() {
        long t = now();
        for (JsonObject u : users.values()) {
            if (s(u, "isAuthen").equals("1") && t >= l(u, "certAt") + MIN) {
                boolean pass = validId(s(u, "idCardNum")) && s(u, "cardName").length() >= 2;
                u.addProperty("isAuthen", pass ? "2" : "3");
                message(u, pass ? "实名认证已通过" : "实名认证未通过", pass ? "您的实名认证已审核通过。" : "证件信息有误，请重新提交实名认证。");
            }
        }
        for (JsonObject f : feedback) {
            if (s(f, "reply").isEmpty() && t >= l(f, "at") + 60 * MIN) {
                f.addProperty("reply", "您反馈的“" + s(f, "content") + "”已收到，我们会尽快处理，感谢您的支持。");
            }
        }
        for (JsonObject o : orders) {
            int st = i(o, "orderState");
            if (st == 2 && t >= l(o, "paidAt") + MIN) {
                JsonObject tech = techs.get(s(o, "waiterId"));
                if (busy(tech, l(o, "apptMs"), l(o, "apptMs") + i(o, "waiterHours") * MIN, o, true, s(o, "buyerId")) != null) {
                    o.addProperty("orderState", -1);
                    giveBack(o, d(o, "paidAmount"), "3", "技师拒单，全额退款");
                    message(users.get(s(o, "buyerId")), "订单已被拒绝", "很抱歉，技师" + s(o, "nickNames") + "该时段已有预约，订单" + s(o, "orderNo") + "已退款。");
                } else {
                    set(o, "orderState", 3, "askAt", l(o, "apptMs"));
                    message(users.get(s(o, "buyerId")), "技师已接单", "技师" + s(o, "nickNames") + "已接单，将于" + s(o, "appointmentTimes") + "上门服务。");
                }
                st = i(o, "orderState");
            }
            if (st == 3 && i(o, "isServerStart") == 0 && t >= l(o, "askAt")) o.addProperty("isServerStart", 1);
            if (st == 4) {
                long end = l(o, "startMs") + i(o, "waiterHours") * MIN;
                if (s(o, "isServerEnd").equals("1") && l(o, "endAskedAt") + MIN < end) end = l(o, "endAskedAt") + MIN;
                if (t >= end) {
                    set(o, "orderState", 5, "serverEndTime", fmt(end, TS));
                    message(users.get(s(o, "buyerId")), "服务已完成", "订单" + s(o, "orderNo") + "服务已完成，欢迎评价。");
                }
            }
            if (st == 7 && s(o, "waiterRefundState").equals("-1") && t >= l(o, "refundAt") + MIN) {
                if (i(o, "prevState") < 4) {
                    set(o, "waiterRefundState", "1", "waiterRefundRemark", "同意退款", "afterSaleState", 2);
                    giveBack(o, d(o, "paidAmount"), "4", "退款成功");
                } else {
                    set(o, "waiterRefundState", "0", "waiterRefundRemark", "服务已开始，不同意退款", "afterSaleState", 3, "flag", "1");
                }
            }
            if (st == 7 && s(o, "sysRefundState").equals("-1") && t >= l(o, "appAt") + MIN) {
                set(o, "sysRefundState", "1", "sysRefundRemark", "平台核实后同意退款", "afterSaleState", 2);
                giveBack(o, d(o, "paidAmount"), "4", "平台介入退款");
            }
        }
    }

    private static boolean validId(String n) {
        if (!n.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (n.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(n.charAt(17));
    }

    // ---------------------------------------------------------------- users, money, records

    private String id() {
        return String.valueOf(++seq);
    }

    private JsonObject newUser(String userId, String mobile, String password, String type) {
        JsonObject u = o("userId", userId, "mobile", mobile, "pwd", hex("SHA-256", password.getBytes(StandardCharsets.UTF_8)),
                "nickName", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "avatar", "", "isAuthen", "0", "userType", type,
                "balance", 0, "inviteUserId", "", "createTime", fmt(now(), TS));
        users.put(userId, u);
        return u;
    }

    private JsonObject userByMobile(String mobile) {
        return users.values().stream().filter(u -> s(u, "mobile").equals(mobile)).findFirst().orElse(null);
    }

    private JsonObject userByToken(String token) {
        Long exp = tokenExpiry.get(token);
        return exp == null || exp < now() ? null : users.get(tokens.get(token));
    }

    private String login(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "userId"));
        tokenExpiry.put(token, now() + 30L * 24 * 60 * MIN);
        return token;
    }

    private void checkSms(String mobile, String code, String... types) {
        JsonObject c = sms.get(mobile);
        if (c == null || !List.of(types).contains(s(c, "useType"))) throw fail("请先获取验证码");
        if (now() > l(c, "at") + 5 * MIN) throw fail("验证码已过期，请重新获取");
        if (!s(c, "code").equals(code)) throw fail("验证码错误");
        sms.remove(mobile);
    }

    private static void checkPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 32) throw fail("密码长度为6-32位");
    }

    private void credit(JsonObject u, double amount, String body, String busId) {
        u.addProperty("balance", r2(d(u, "balance") + amount));
        walletLog(u, amount, true, body, busId);
    }

    private void walletLog(JsonObject u, double amount, boolean in, String body, String busId) {
        String t = fmt(now(), TS);
        walletLogs.add(o("balanceLogId", id(), "balanceId", s(u, "userId"), "userId", s(u, "userId"), "sourceUserId", s(u, "userId"),
                "userType", s(u, "userType"), "amount", m(amount), "title", in ? "收入" : "支出", "type", in ? "1" : "2", "body", body,
                "busId", busId, "tradeNo", fmt(now(), "yyyyMMddHHmmss") + seq, "status", "1", "createTime", t, "updateTime", t));
    }

    private static String method(int payId) {
        return payId == 1 ? "支付宝" : payId == 3 ? "微信" : "余额";
    }

    private static String payType(int payId) {
        return payId == 1 ? "aliPay" : payId == 3 ? "wxPay" : "balance";
    }

    private void tran(JsonObject u, String type, double amount, JsonObject order, String remark) {
        trans.add(o("userId", s(u, "userId"), "type", type, "amount", m(amount), "amountFlag", method(i(order, "payId")),
                "serverDetail", s(order, "productName"), "orderNo", s(order, "orderNo"), "time", fmt(now(), TS), "remark", remark));
    }

    /** Returns money of an order: to the balance when it was paid by balance, else recorded as back to its method. */
    private void giveBack(JsonObject o, double amount, String type, String remark) {
        if (amount <= 0) return;
        JsonObject u = users.get(s(o, "buyerId"));
        if (i(o, "payId") == 4) credit(u, amount, "订单退款 " + s(o, "productName"), s(o, "orderId"));
        tran(u, type, amount, o, remark + (i(o, "payId") == 4 ? "，已退回余额" : "，原路退回" + method(i(o, "payId"))));
    }

    private void message(JsonObject u, String title, String text) {
        if (u == null) return;
        news.add(o("newsId", id(), "userId", s(u, "userId"), "subTitle", title, "subContent", text,
                "content", "<h3>" + title + "</h3><p>" + text + "</p>", "times", fmt(now(), TS), "isRead", "0"));
    }

    private List<JsonObject> mine(List<JsonObject> list, JsonObject u) {
        List<JsonObject> r = list.stream().filter(x -> s(x, "userId").equals(s(u, "userId"))).collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }

    // ---------------------------------------------------------------- catalogue views

    private static double dist(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static long dist(JsonObject a, double lat, double lon) {
        return Math.round(dist(d(a, "lat"), d(a, "lon"), lat, lon));
    }

    private List<JsonObject> reviewsOf(Predicate<JsonObject> f) {
        return reviews.stream().filter(f).sorted(Comparator.comparing((JsonObject x) -> s(x, "times")).reversed()).collect(Collectors.toList());
    }

    /** Average attitude and skill scores of a technician, 5.0 when nobody has reviewed yet. */
    private double[] scores(String techId) {
        List<JsonObject> rs = reviewsOf(x -> s(x, "waiterId").equals(techId));
        double a = rs.stream().mapToDouble(x -> d(x, "serverNum")).average().orElse(5), b = rs.stream().mapToDouble(x -> d(x, "tackNum")).average().orElse(5);
        return new double[]{a, b};
    }

    private static String one(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private int sales(JsonObject p) {
        return i(p, "saleCount") + (int) orders.stream().filter(o -> s(o, "productId").equals(s(p, "productId")) && i(o, "orderState") >= 2 && i(o, "orderState") <= 6).count();
    }

    private int techSales(String techId) {
        return products.values().stream().filter(p -> s(p, "userId").equals(techId)).mapToInt(this::sales).sum();
    }

    private static String flows(JsonObject p) {
        List<JsonObject> f = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("flows")) f.add(o("flow", e.getAsString()));
        return GSON.toJson(el(f));
    }

    private static String urls(Collection<String> list) {
        return GSON.toJson(el(list.stream().map(u -> o("url", u)).collect(Collectors.toList())));
    }

    private static List<String> strs(JsonArray a) {
        List<String> r = new ArrayList<>();
        if (a != null) for (JsonElement e : a) r.add(e.isJsonArray() ? e.getAsJsonArray().get(0).getAsString() : e.getAsString());
        return r;
    }

    private JsonObject card(JsonObject p, double lat, double lon) {
        JsonObject t = techs.get(s(p, "userId"));
        double[] sc = scores(s(t, "userId"));
        return o("productId", s(p, "productId"), "userId", s(t, "userId"), "avatar", s(t, "avatar"), "nickName", s(t, "nickNames"),
                "coverImage", s(p, "cover"), "imgFile", s(p, "cover"), "sliderImges", s(p, "cover"), "avgNum", one((sc[0] + sc[1]) / 2),
                "distance", dist(t, lat, lon), "productName", s(p, "productName"), "productPrice", s(p, "productPrice"),
                "serverDuration", s(p, "serverDuration"), "saleCount", String.valueOf(sales(p)), "lat", d(t, "lat"), "lon", d(t, "lon"),
                "restOrWork", s(t, "restOrWork"), "isnew", s(p, "isnew"), "isQuick", s(p, "isQuick"), "shopName", s(stores.get(s(t, "shopId")), "shopName"),
                "isOwn", "1", "projectPrice", s(p, "productPrice"), "projectServerPrice", "0", "remark", flows(p), "brandId", s(p, "brandId"));
    }

    private List<JsonObject> cards(Predicate<JsonObject> f, int flag, Req r) {
        List<JsonObject> list = products.values().stream().filter(f).map(p -> card(p, r.lat(), r.lon())).collect(Collectors.toList());
        Comparator<JsonObject> c = flag == 1 ? Comparator.comparingDouble(x -> d(x, "distance"))
                : flag == 2 ? Comparator.comparingDouble((JsonObject x) -> -d(x, "avgNum")).thenComparingDouble(x -> -d(x, "saleCount"))
                : flag == 3 ? Comparator.comparingDouble(x -> d(x, "productPrice"))
                : flag == 4 ? Comparator.comparingDouble(x -> -d(x, "productPrice")) : null;
        if (c != null) list.sort(c);
        return list;
    }

    /** Services whose name, technician, category or store contains the word; counted for the hot tags when asked. */
    private Predicate<JsonObject> keyword(String word, boolean count) {
        if (count && !word.isEmpty()) searches.merge(word, 1, Integer::sum);
        String w = word.toLowerCase(Locale.ROOT);
        return p -> {
            JsonObject t = techs.get(s(p, "userId"));
            return (s(p, "productName") + "|" + s(t, "nickNames") + "|" + s(brands.get(s(p, "brandId")), "name") + "|"
                    + s(stores.get(s(t, "shopId")), "shopName")).toLowerCase(Locale.ROOT).contains(w);
        };
    }

    private List<Integer> hours(JsonObject t) {
        String[] h = s(t, "hours").split("-");
        List<Integer> r = new ArrayList<>();
        for (int i = Integer.parseInt(h[0]); i <= Integer.parseInt(h[1]); i++) r.add(i);
        return r;
    }

    private static String weekday(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return String.valueOf("日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
    }

    private boolean working(JsonObject t, long at) {
        return !s(t, "offDays").contains(weekday(at)) && hours(t).contains(Integer.parseInt(fmt(at, "H")));
    }

    /** An order of this technician overlapping [from, to): accepted ones only, or also paid ones waiting. */
    private JsonObject busy(JsonObject tech, long from, long to, JsonObject except, boolean acceptedOnly, String buyerId) {
        for (JsonObject x : orders) {
            int st = i(x, "orderState");
            if (x == except || !s(x, "waiterId").equals(s(tech, "userId")) || st < (acceptedOnly ? 3 : 2) || st > 4) continue;
            if (st == 4 && s(x, "buyerId").equals(buyerId)) continue; // the technician is with this user: add time
            long a = st == 4 ? l(x, "startMs") : l(x, "apptMs"), b = a + i(x, "waiterHours") * MIN;
            if (a < to && from < b) return x;
        }
        return null;
    }

    private boolean serving(JsonObject u, JsonObject tech) {
        return orders.stream().anyMatch(x -> i(x, "orderState") == 4 && s(x, "buyerId").equals(s(u, "userId")) && s(x, "waiterId").equals(s(tech, "userId")));
    }

    private JsonObject storeView(JsonObject st, double lat, double lon) {
        List<JsonObject> ts = techs.values().stream().filter(t -> s(t, "shopId").equals(s(st, "shopId"))).collect(Collectors.toList());
        JsonObject v = st.deepCopy();
        set(v, "shopImage", urls(strs(st.getAsJsonArray("shopImage"))), "distance", dist(st, lat, lon),
                "saleCount", String.valueOf(ts.stream().mapToInt(t -> techSales(s(t, "userId"))).sum()),
                "waiterList", ts.stream().map(t -> o("userId", s(t, "userId"), "nickName", s(t, "nickNames"), "avatar", s(t, "avatar"))).collect(Collectors.toList()));
        return v;
    }

    private List<JsonObject> tagCounts(List<JsonObject> rs) {
        Map<String, Integer> c = new LinkedHashMap<>();
        for (JsonObject r : rs) for (JsonObject t : objs(r.getAsJsonArray("comTags"))) c.merge(s(t, "tagName"), 1, Integer::sum);
        return c.entrySet().stream().map(e -> o("tagName", e.getKey(), "counts", String.valueOf(e.getValue()))).collect(Collectors.toList());
    }

    private static List<JsonObject> tagObjs(JsonArray names) {
        return strs(names).stream().map(n -> o("tagName", n)).collect(Collectors.toList());
    }

    private JsonObject serviceItem(JsonObject p) {
        JsonObject t = techs.get(s(p, "userId"));
        double[] sc = scores(s(t, "userId"));
        return o("productId", s(p, "productId"), "avatar", s(t, "avatar"), "nickName", s(t, "nickNames"), "coverImage", s(p, "cover"),
                "serverNum", one(sc[0]), "tackNum", one(sc[1]), "productPrice", s(p, "productPrice"), "saleCount", String.valueOf(sales(p)),
                "productName", s(p, "productName"), "serverDuration", s(p, "serverDuration"));
    }

    private JsonObject post(JsonObject p) {
        JsonObject t = techs.get(s(p, "userId"));
        double[] sc = scores(s(t, "userId"));
        return o("userId", s(t, "userId"), "avatar", s(t, "avatar"), "nickNames", s(t, "nickNames"), "createTimes", s(p, "createTimes"),
                "subTitle", s(p, "subTitle"), "content", s(p, "content"), "avgNum", one((sc[0] + sc[1]) / 2), "showType", s(p, "showType"),
                "imageOrVideo", urls(strs(p.getAsJsonArray("media"))));
    }

    private boolean follows(JsonObject u, String techId) {
        return u != null && follows.contains(s(u, "userId") + "|" + techId);
    }

    private JsonObject collection(JsonObject u, String productId) {
        return u == null ? null : collections.stream().filter(c -> s(c, "userId").equals(s(u, "userId")) && s(c, "productId").equals(productId)).findFirst().orElse(null);
    }

    private JsonObject tech(Req r) {
        JsonObject t = techs.get(r.p("userId"));
        if (t == null) throw fail("技师不存在");
        return t;
    }

    private String shopEm(JsonObject t) {
        JsonObject st = stores.get(s(t, "shopId"));
        return st == null ? "" : GSON.toJson(o("shopId", s(st, "shopId"), "shopName", s(st, "shopName")));
    }

    // ---------------------------------------------------------------- orders

    private JsonObject order(JsonObject u, String orderId) {
        return orders.stream().filter(o -> s(o, "orderId").equals(orderId) && s(o, "buyerId").equals(s(u, "userId")) && !s(o, "deleted").equals("1"))
                .findFirst().orElseThrow(() -> fail("订单不存在"));
    }

    private JsonObject address(JsonObject u, String addressId) {
        return addresses.stream().filter(a -> s(a, "addressId").equals(addressId) && s(a, "userId").equals(s(u, "userId"))).findFirst().orElse(null);
    }

    /** Night fee and road fee for this technician, address and time (night fee replaces the road fee). */
    private double[] fee(JsonObject tech, JsonObject addr, long at) {
        double km = dist(tech, d(addr, "lat"), d(addr, "lon")) / 1000.0;
        JsonObject par = seed.getAsJsonObject("params");
        int h = at < 0 ? 12 : Integer.parseInt(fmt(at, "H"));
        boolean night = h >= i(par, "nightStart") || h < i(par, "nightEnd");
        double nightFee = night ? r2(Math.max(d(fees, "nightBase"), km * d(fees, "nightPerKm"))) : 0;
        double road = night ? 0 : km <= d(fees, "freeKm") ? 0 : r2((km - d(fees, "freeKm")) * d(fees, "perKm"));
        return new double[]{nightFee, road};
    }

    /** Why this booking cannot be made, or null. */
    private String refuse(JsonObject u, JsonObject tech, JsonObject p, JsonObject addr, long at, int count) {
        if (tech == null) return "技师不存在";
        if (p == null || !s(p, "userId").equals(s(tech, "userId"))) return "请选择该技师的服务";
        if (addr == null) return "请选择预约地址";
        if (at < 0) return "请选择预约时间";
        if (at <= now()) return "预约时间已过，请重新选择";
        if (busy(tech, at, at + i(p, "serverDuration") * count * MIN, null, false, s(u, "userId")) != null) return "该时间段技师已有预约，请选择其他时间";
        if (!working(tech, at) && !serving(u, tech)) return "该时间不在技师的可预约时间内";
        if (dist(tech, d(addr, "lat"), d(addr, "lon")) > d(fees, "maxKm") * 1000) return "服务地址超出技师的服务范围";
        return null;
    }

    /** The scores, text, images, tags and anonymity of a review from the request: a new review and an edit alike. */
    private void rate(JsonObject c, Req r) {
        int a = r.pi("serverNum", 0), b = r.pi("tackNum", 0);
        if (a < 1 || a > 5 || b < 1 || b > 5) throw fail("请为服务评分");
        set(c, "serverNum", String.valueOf(a), "tackNum", String.valueOf(b), "score", (a + b) / 2.0, "content", r.p("content"), "images", r.p("images"),
                "isAnonym", r.p("isAnonym").equals("1") ? "1" : "0", "comTags", jsonArray(r.p("tags")), "times", fmt(now(), TS));
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject t = techs.get(s(o, "waiterId"));
        JsonObject sales = seed.getAsJsonObject("sales");
        v.add("sales", o("userId", s(sales, "userId"), "nickName", s(sales, "nickName"), "avatar", s(sales, "avatar")));
        v.add("waiter", o("waiterId", s(t, "userId"), "nickNames", s(t, "nickNames"), "avatar", s(t, "avatar"), "mobile", s(t, "mobile"),
                "realLat", d(t, "lat"), "realLon", d(t, "lon")));
        return v;
    }

    private void settle(String entity, JsonObject target, int payId) {
        if (entity.equals("Balance")) {
            target.addProperty("paid", "1");
            credit(users.get(s(target, "userId")), d(target, "amount"), "余额充值(" + method(payId) + ")", s(target, "balanceTradeNoId"));
            return;
        }
        JsonObject o = entity.equals("Order") ? target : orders.stream().filter(x -> s(x, "orderId").equals(s(target, "orderId"))).findFirst().get();
        JsonObject u = users.get(s(o, "buyerId"));
        if (entity.equals("Order")) {
            set(o, "orderState", 2, "payId", payId, "payType", payType(payId), "paidAmount", s(o, "payAmount"), "payTime", fmt(now(), TS), "paidAt", now());
            tran(u, "0", d(o, "payAmount"), o, "订单支付");
            message(u, "订单支付成功", "订单" + s(o, "orderNo") + "已支付，等待技师接单。");
        } else {
            JsonObject np = products.get(s(target, "newProductId")), op = products.get(s(target, "oldProductId"));
            double amount = d(target, "payAmount");
            target.addProperty("paid", "1");
            o.add("chargeDta", o("userId", s(u, "userId"), "changeTime", fmt(now(), TS), "isChange", "1", "oldbandName", s(brands.get(s(op, "brandId")), "name"),
                    "oldproductName", s(op, "productName"), "payStatus", "1", "payType", payType(payId), "productCount", s(o, "productCount")));
            set(o, "productId", s(np, "productId"), "productName", s(np, "productName"), "productPrice", s(np, "productPrice"), "coverImage", s(np, "cover"),
                    "serverDuration", s(np, "serverDuration"), "remark", flows(np), "waiterHours", i(np, "serverDuration") * i(o, "productCount"),
                    "diffencePrice", m(d(np, "productPrice") - d(op, "productPrice")), "paidAmount", m(d(o, "paidAmount") + amount),
                    "payAmount", m(d(o, "payAmount") + amount));
            tran(u, "0", amount, o, "变更服务补差价(" + method(payId) + ")");
        }
    }

    private boolean notifyPaid(String busId) {
        JsonObject top = topUps.get(busId), ch = changes.get(busId);
        JsonObject o = orders.stream().filter(x -> s(x, "orderId").equals(busId)).findFirst().orElse(null);
        if (top != null && !s(top, "pending").isEmpty() && !s(top, "paid").equals("1")) settle("Balance", top, i(top, "pending"));
        else if (ch != null && !s(ch, "pending").isEmpty() && !s(ch, "paid").equals("1")) settle("ChangeOrder", ch, i(ch, "pending"));
        else if (o != null && !s(o, "pending").isEmpty() && i(o, "orderState") == 1) settle("Order", o, i(o, "pending"));
        else return false;
        return true;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        // ---- account
        on("/login/token", r -> {
            JsonObject u = userByMobile(r.p("username"));
            if (u == null) throw fail("账号不存在，请先注册");
            if (!s(u, "pwd").equals(hex("SHA-256", r.p("password").getBytes(StandardCharsets.UTF_8)))) throw fail("密码错误");
            return ok("登录成功", o("access_token", login(u), "token_type", "bearer", "expires_in", 2592000, "userId", s(u, "userId")));
        });
        on("/common/getMobile", r -> ok("操作成功", checkMobile(r)));
        on("/common/getSmsCode", r -> {
            String mobile = checkMobile(r);
            JsonObject last = sms.get(mobile);
            if (last != null && now() < l(last, "at") + MIN) throw fail("验证码已发送，请60秒后再试");
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            sms.put(mobile, o("code", code, "useType", r.p("useType"), "at", now()));
            lastCodes.put(mobile, code);
            return ok("验证码已发送", o("mobile", mobile, "code", code));
        });
        on("/login/register", r -> {
            String mobile = r.p("telephone");
            if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            if (userByMobile(mobile) != null) throw fail("该手机号已注册");
            checkPassword(r.p("password"));
            checkSms(mobile, r.p("smsCode"), "REG");
            JsonObject u = newUser(id(), mobile, r.p("password"), "USER");
            if (users.containsKey(r.p("inviteUserId"))) u.addProperty("inviteUserId", r.p("inviteUserId"));
            message(u, "欢迎加入", "注册成功，快去预约您的第一次上门服务吧。");
            return ok("注册成功", new JsonObject());
        });
        on("/common/resetPwdBySmsCode", r -> {
            JsonObject u = userByMobile(r.p("mobile"));
            if (u == null) throw fail("该手机号未注册");
            checkPassword(r.p("newPassword"));
            checkSms(r.p("mobile"), r.p("smsCode"), "UPDATE");
            u.addProperty("pwd", hex("SHA-256", r.p("newPassword").getBytes(StandardCharsets.UTF_8)));
            return ok("密码修改成功", new JsonObject());
        });
        on("/commonServer/verifyMobileBind", r -> o("isBind", userByMobile(r.p("mobile")) == null ? "0" : "1"));
        on("/front/user/bindMobile", r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            JsonObject u = userByMobile(mobile);
            if (u != null && !s(u, "pwd").equals(hex("SHA-256", r.p("password").getBytes(StandardCharsets.UTF_8)))) throw fail("密码错误");
            if (u == null) checkPassword(r.p("password"));
            checkSms(mobile, r.p("smsCode"), "BIND");
            if (u == null) u = newUser(id(), mobile, r.p("password"), "USER");
            return ok("绑定成功", o("access_token", login(u), "userId", s(u, "userId")));
        });
        on("/front/user/changeMobile", r -> {
            JsonObject u = r.user();
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            if (userByMobile(mobile) != null) throw fail("该手机号已注册");
            checkSms(mobile, r.p("smsCode"), "REG");
            u.addProperty("mobile", mobile);
            return ok("手机号修改成功", mobile);
        });
        on("/userApi/userInfo", r -> {
            JsonObject u = r.user();
            JsonObject a = addresses.stream().filter(x -> s(x, "userId").equals(s(u, "userId")) && s(x, "defaultAddress").equals("1")).findFirst().orElse(null);
            return o("userId", s(u, "userId"), "nickName", s(u, "nickName"), "avatar", s(u, "avatar"), "mobile", s(u, "mobile"),
                    "communicationToken", "rong-" + s(u, "userId"), "userAmount", m(d(u, "balance")), "isAuthen", s(u, "isAuthen"),
                    "userType", s(u, "userType"), "lat", s(a, "lat"), "lon", s(a, "lon"));
        });
        on("/commonServer/upNickName", r -> {
            JsonObject u = r.user();
            if (r.p("nickName").isEmpty() || r.p("nickName").length() > 20) throw fail("昵称为1-20个字符");
            u.addProperty("nickName", r.p("nickName"));
            return ok("修改成功", r.p("nickName"));
        });
        on("/commonServer/upAvatar", r -> {
            JsonObject u = r.user();
            if (r.p("avatar").isEmpty()) throw fail("请上传头像");
            u.addProperty("avatar", r.p("avatar"));
            return ok("修改成功", r.p("avatar"));
        });
        on("/userApi/certification", r -> {
            JsonObject u = r.user();
            if (s(u, "isAuthen").equals("2")) throw fail("您已通过实名认证");
            if (s(u, "isAuthen").equals("1")) throw fail("认证审核中，请耐心等待");
            if (r.p("idCardFrondImage").isEmpty() || r.p("idCardReverseImage").isEmpty()) throw fail("请上传身份证正反面照片");
            if (r.p("idCardNum").isEmpty() || r.p("cardName").isEmpty()) throw fail("请填写证件号码和姓名");
            set(u, "isAuthen", "1", "certAt", now(), "idCardNum", r.p("idCardNum"), "cardName", r.p("cardName"),
                    "idCardFrondImage", r.p("idCardFrondImage"), "idCardReverseImage", r.p("idCardReverseImage"), "faceImage", r.p("faceImage"));
            return ok("提交成功，请等待审核", new JsonObject());
        });
        on("/userApi/isauthennFlg", r -> o("parValue", s(seed.getAsJsonObject("params"), "authFlg")));
        on("/userApi/getSystemflg", r -> o("parValue", s(seed.getAsJsonObject("params"), "systemflg")));
        on("/commonServer/get_version", r -> seed.getAsJsonObject("version"));

        // ---- content, dictionaries
        on("/commonServer/getHtml", r -> {
            if (!seed.getAsJsonObject("html").has(r.p("flag"))) throw fail("内容不存在");
            return o("flag", r.p("flag"), "content", s(seed.getAsJsonObject("html"), r.p("flag")));
        });
        on("/commonServer/getPar", r -> {
            if (!r.p("flag").matches("\\d+") || !seed.getAsJsonObject("params").has(r.p("flag"))) throw fail("参数不存在");
            return o("flag", r.p("flag"), "parValue", s(seed.getAsJsonObject("params"), r.p("flag")));
        });
        on("/commonServer/getTag", r -> {
            if (!seed.getAsJsonObject("tags").has(r.p("flag"))) return new JsonArray();
            return tagObjs(seed.getAsJsonObject("tags").getAsJsonArray(r.p("flag")));
        });
        on("/userApi/hotTag", r -> searches.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10)
                .map(e -> o("tagName", e.getKey())).collect(Collectors.toList()));
        on("/userApi/homePageHead", r -> o("banner", seed.get("banners"), "advert", seed.get("adverts"), "brand", seed.get("brands")));
        on("/userApi/brand", r -> brands.values().stream().filter(b -> !s(b, "menuOnly").equals("true")).collect(Collectors.toList()));
        on("/area/all", r -> seed.get("areas"));
        on("/userApi/getAreaByProvinceAndCity", r -> {
            for (JsonObject pv : objs(seed.getAsJsonArray("areas"))) {
                if (!same(s(pv, "areaName"), r.p("province"))) continue;
                for (JsonObject c : objs(pv.getAsJsonArray("child"))) {
                    if (same(s(c, "areaName"), r.p("city"))) {
                        return objs(c.getAsJsonArray("child")).stream().map(a -> o("label", s(a, "areaName"), "value", s(a, "areaId"))).collect(Collectors.toList());
                    }
                }
            }
            return new JsonArray();
        });
        on("/commonServer/oss/info", r -> o("endpoint", base, "bucketName", "media", "accessKeyId", "stand-in-key-id", "accessKeySecret", "stand-in-key-secret",
                "securityToken", "stand-in-sts-" + UUID.randomUUID(), "expiration", fmt(now() + 60 * MIN, TS)));
        on("/commonServer/sharDownload", r -> seed.getAsJsonObject("download"));
        on("/waiterApi/friendQR", r -> {
            JsonObject u = r.userOrNull();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : objs(seed.getAsJsonArray("invite"))) {
                JsonObject v = x.deepCopy();
                if (u != null) v.addProperty("url", s(x, "url") + (s(x, "url").contains("?") ? "&" : "?") + "inviteUserId=" + s(u, "userId"));
                list.add(v);
            }
            return ok("操作成功", list);
        });
        on("/waiterApi/helpProblemList", r -> seed.get("help"));
        on("/userApi/sales", r -> {
            JsonObject sales = seed.getAsJsonObject("sales");
            return o("userId", s(sales, "userId"), "nickName", s(sales, "nickName"), "avatar", s(sales, "avatar"));
        });
        on("/commonServer/rongGetUserInfo", r -> {
            String uid = r.p("userIds").split(",")[0];
            JsonObject t = techs.get(uid), u = users.get(uid);
            if (t == null && u == null) throw fail("用户不存在");
            JsonObject info = t != null ? o("userId", uid, "nickName", s(t, "nickNames"), "avatar", s(t, "avatar"))
                    : o("userId", uid, "nickName", s(u, "nickName"), "avatar", s(u, "avatar"));
            return r.hasAuth ? info : List.of(info);
        });
        on("/commonServer/getUserType", r -> {
            JsonObject t = techs.get(r.p("userId")), u = users.get(r.p("userId"));
            if (t == null && u == null) throw fail("用户不存在");
            return t != null ? o("userType", "WAITER", "nickName", s(t, "nickNames")) : o("userType", s(u, "userType"), "nickName", s(u, "nickName"));
        });

        // ---- discovery
        on("/userApi/homePageRecom", r -> page(cards(p -> true, r.pi("flag", 0), r), r.page()));
        on("/userApi/hotSearch", r -> page(cards(keyword(r.p("searchName"), r.page() == 1), r.pi("flag", 0), r), r.page()));
        on("/userApi/brandSearch", r -> page(cards(keyword(r.p("searchName"), false)
                .and(p -> r.p("parentbrandId").isEmpty() || s(p, "brandId").equals(r.p("parentbrandId"))), r.pi("flag", 0), r), r.page()));
        on("/userApi/sendSearch", r -> {
            long at = parse(r.p("appointmentTime"), TM);
            return page(cards(keyword(r.p("searchName"), r.page() == 1).and(p -> {
                JsonObject t = techs.get(s(p, "userId"));
                return dist(t, r.lat(), r.lon()) <= d(fees, "maxKm") * 1000
                        && (at < 0 || (at > now() && working(t, at) && busy(t, at, at + i(p, "serverDuration") * MIN, null, false, "") == null));
            }), r.pi("flag", 0), r), r.page());
        });
        on("/userApi/mapSerch", r -> cards(keyword(r.p("searchName"), false), 1, r).stream()
                .filter(c -> d(c, "distance") <= d(fees, "maxKm") * 1000).collect(Collectors.toList()));
        on("/userApi/shopSearch", r -> {
            String w = r.p("searchName");
            if (r.page() == 1 && !w.isEmpty()) searches.merge(w, 1, Integer::sum);
            List<JsonObject> list = stores.values().stream().filter(st -> (r.p("areaId").isEmpty() || s(st, "areaId").equals(r.p("areaId")))
                    && s(st, "shopName").contains(w)
                    && (r.p("brandId").isEmpty() || products.values().stream().anyMatch(p -> s(p, "brandId").equals(r.p("brandId"))
                    && s(techs.get(s(p, "userId")), "shopId").equals(s(st, "shopId")))))
                    .map(st -> storeView(st, r.lat(), r.lon())).collect(Collectors.toList());
            list.sort(r.pi("flag", 0) == 1 ? Comparator.comparingDouble(x -> d(x, "distance")) : Comparator.comparingDouble(x -> -d(x, "saleCount")));
            return page(list, r.page());
        });
        on("/userApi/shopDetail", r -> {
            JsonObject st = stores.get(r.p("shopId"));
            if (st == null) throw fail("门店不存在");
            return storeView(st, r.lat(), r.lon());
        });
        on("/userApi/shopServers", r -> page(cards(p -> s(techs.get(s(p, "userId")), "shopId").equals(r.p("shopId"))
                && (r.p("brandId").isEmpty() || s(p, "brandId").equals(r.p("brandId"))), r.pi("flag", 0), r), r.page()));
        on("/userApi/proDetail", r -> {
            JsonObject p = products.get(r.p("productId"));
            if (p == null) throw fail("服务不存在");
            JsonObject t = techs.get(s(p, "userId")), v = card(p, r.lat(), r.lon());
            double[] sc = scores(s(t, "userId"));
            List<JsonObject> variants = new ArrayList<>();
            for (JsonObject x : products.values()) {
                if (!s(x, "userId").equals(s(t, "userId"))) continue;
                JsonObject item = serviceItem(x);
                set(item, "imgsIntroduce", "<p>" + s(x, "productName") + "：" + s(x, "effect") + "</p>", "serviceDetils", flows(x),
                        "serviceEffect", s(x, "effect"), "isQuick", s(x, "isQuick"));
                if (x == p) variants.add(0, item);
                else variants.add(item);
            }
            List<JsonObject> rs = reviewsOf(x -> s(x, "productId").equals(s(p, "productId")));
            set(v, "name", s(p, "productName"), "productImage", urls(List.of(s(p, "cover"))), "ownPrice", s(p, "productPrice"), "useRule", s(p, "useRule"),
                    "shopEm", shopEm(t), "serverNum", one(sc[0]), "tackNum", one(sc[1]), "waitTime", String.valueOf(Math.max(15, dist(t, r.lat(), r.lon()) / 500)),
                    "businessHours", businessHours(t), "proRecommend", variants, "tags", tagCounts(rs), "comment", rs.subList(0, Math.min(2, rs.size())),
                    "url", base + "/h5/product?productId=" + s(p, "productId"), "shareTitle", s(p, "productName") + " - " + s(t, "nickNames"),
                    "shareContent", s(p, "effect"), "isCollect", collection(r.userOrNull(), s(p, "productId")) == null ? "0" : "1");
            return v;
        });
        on("/userApi/proAllComment", r -> {
            int flag = r.pi("flag", 0);
            return slice(reviewsOf(x -> s(x, "productId").equals(r.p("productId"))
                    && (flag == 0 || (flag == 1 ? d(x, "score") >= 4 : d(x, "score") < 3))), r.page());
        });
        on("/userApi/collect", r -> {
            JsonObject u = r.user();
            if (!products.containsKey(r.p("productId"))) throw fail("服务不存在");
            JsonObject c = collection(u, r.p("productId"));
            if (c != null) {
                collections.remove(c);
                return ok("已取消收藏", new JsonObject());
            }
            collections.add(o("colleconId", id(), "userId", s(u, "userId"), "productId", r.p("productId")));
            return ok("收藏成功", new JsonObject());
        });
        on("/userApi/collectPro", r -> page(mine(collections, r.user()).stream().map(c -> {
            JsonObject p = products.get(s(c, "productId")), item = serviceItem(p);
            set(item, "colleconId", s(c, "colleconId"), "userId", s(p, "userId"), "nickNames", s(item, "nickName"));
            return item;
        }).collect(Collectors.toList()), r.page()));
        on("/userApi/collectDelete", r -> {
            JsonObject u = r.user();
            if (!collections.removeIf(c -> s(c, "colleconId").equals(r.p("colleconId")) && s(c, "userId").equals(s(u, "userId")))) throw fail("收藏不存在");
            return ok("已取消收藏", new JsonObject());
        });
        on("/userApi/waiterDetail", r -> {
            JsonObject t = tech(r);
            double[] sc = scores(s(t, "userId"));
            List<JsonObject> free = new ArrayList<>();
            for (String w : new String[]{"一", "二", "三", "四", "五", "六", "日"}) {
                if (!s(t, "offDays").contains(w)) free.add(o("week", w, "hours", GSON.toJson(el(hours(t)))));
            }
            return o("userId", s(t, "userId"), "nickNames", s(t, "nickNames"), "avatar", s(t, "avatar"), "isAuthen", s(t, "isAuthen"),
                    "isXiaoFei", s(t, "isXiaoFei"), "isDeposit", s(t, "isDeposit"), "isQuick", s(t, "isQuick"), "isZiZhi", s(t, "isZiZhi"),
                    "businessHours", businessHours(t), "freeHours", GSON.toJson(el(free)), "serverNum", one(sc[0]), "tackNum", one(sc[1]),
                    "saleCounts", String.valueOf(techSales(s(t, "userId"))), "distance", dist(t, r.lat(), r.lon()), "selfInfo", s(t, "selfInfo"),
                    "isCollect", follows(r.userOrNull(), s(t, "userId")) ? "1" : "0", "shopEm", shopEm(t), "restOrWork", s(t, "restOrWork"),
                    "shareTitle", "推荐技师：" + s(t, "nickNames"), "shareContent", s(t, "selfInfo"), "url", base + "/h5/tech?userId=" + s(t, "userId"));
        });
        on("/userApi/addCollect", r -> {
            JsonObject u = r.user(), t = tech(r);
            if (!follows.add(s(u, "userId") + "|" + s(t, "userId"))) throw fail("已关注该技师");
            return ok("关注成功", new JsonObject());
        });
        on("/userApi/delCollect", r -> {
            JsonObject u = r.user(), t = tech(r);
            if (!follows.remove(s(u, "userId") + "|" + s(t, "userId"))) throw fail("尚未关注该技师");
            return ok("已取消关注", new JsonObject());
        });
        on("/userApi/myCollect", r -> page(followed(r.user()).stream().filter(t -> s(t, "nickNames").contains(r.p("search")) || s(t, "mobile").contains(r.p("search"))).map(t -> {
            double[] sc = scores(s(t, "userId"));
            return o("userId", s(t, "userId"), "avatar", s(t, "avatar"), "nickNames", s(t, "nickNames"), "selfInfo", s(t, "selfInfo"),
                    "serverNum", one(sc[0]), "tackNum", one(sc[1]), "distance", dist(t, r.lat(), r.lon()));
        }).collect(Collectors.toList()), r.page()));
        on("/userApi/collectShow", r -> {
            List<JsonObject> ts = followed(r.user());
            return page(posts.stream().filter(p -> ts.contains(techs.get(s(p, "userId"))))
                    .sorted(Comparator.comparing((JsonObject p) -> s(p, "createTimes")).reversed()).map(this::post).collect(Collectors.toList()), r.page());
        });
        on("/userApi/waiterServer", r -> {
            JsonObject t = tech(r);
            double above = r.pd("price", -1);
            return page(products.values().stream().filter(p -> s(p, "userId").equals(s(t, "userId")) && d(p, "productPrice") > above)
                    .map(this::serviceItem).collect(Collectors.toList()), r.page());
        });
        on("/userApi/waiterComment", r -> {
            JsonObject t = tech(r);
            List<JsonObject> rs = reviewsOf(x -> s(x, "waiterId").equals(s(t, "userId")));
            return o("comment", slice(rs, r.page()), "tags", tagCounts(rs));
        });
        on("/userApi/waiterShows", r -> {
            JsonObject t = tech(r);
            return page(posts.stream().filter(p -> s(p, "userId").equals(s(t, "userId")))
                    .sorted(Comparator.comparing((JsonObject p) -> s(p, "createTimes")).reversed()).map(this::post).collect(Collectors.toList()), r.page());
        });
        on("/userApi/imageOrVideo", r -> {
            JsonObject t = tech(r);
            List<JsonObject> list = new ArrayList<>();
            if (r.p("showType").equals("1")) {
                for (JsonElement e : t.getAsJsonArray("photos")) list.add(o("imageOrVideo", GSON.toJson(o("url", e.getAsJsonArray().get(0).getAsString())), "content", e.getAsJsonArray().get(1).getAsString()));
            } else {
                for (String v : strs(t.getAsJsonArray("videos"))) list.add(o("imageOrVideo", GSON.toJson(o("url", v)), "content", s(t, "nickNames")));
            }
            return page(list, r.page());
        });
        on("/userApi/prowaiterDetail", r -> {
            JsonObject t = tech(r);
            List<String> prove = strs(t.getAsJsonArray("prove"));
            return o("waiterUserId", s(t, "userId"), "userId", s(t, "userId"), "shopId", s(t, "shopId"), "userName", s(t, "nickNames"),
                    "sex", s(t, "sex"), "high", s(t, "high"), "weight", s(t, "weight"), "nation", s(t, "nation"), "education", s(t, "education"),
                    "natives", s(t, "natives"), "userSelfinfo", s(t, "selfInfo"), "proveImages", urls(prove), "proveImage", String.join(",", prove),
                    "healthImage", String.join(",", strs(t.getAsJsonArray("health"))), "userImages", String.join(",", strs(t.getAsJsonArray("photos"))),
                    "userVideos", String.join(",", strs(t.getAsJsonArray("videos"))), "createTime", s(t, "createTime"), "updateTime", s(t, "createTime"));
        });
        on("/userApi/selfInfo", r -> {
            JsonObject t = tech(r);
            return o("selfInfo", s(t, "selfInfo"), "proveImage", urls(strs(t.getAsJsonArray("prove"))));
        });

        // ---- booking and orders
        on("/userApi/orderInit", r -> {
            JsonObject u = r.user();
            JsonObject a = addresses.stream().filter(x -> s(x, "userId").equals(s(u, "userId")) && s(x, "defaultAddress").equals("1")).findFirst().orElse(null);
            JsonObject par = seed.getAsJsonObject("params");
            return o("addressDef", a == null ? o("addressId", "") : a, "parTime", o("starTime", i(par, "nightStart"), "endTime", i(par, "nightEnd")));
        });
        on("/userApi/checkTimeOrder", r -> {
            JsonObject t = tech(r);
            long day = parse(r.p("appointDate"), "yyyy-MM-dd");
            if (day < 0) throw fail("请选择预约日期");
            List<JsonObject> slots = new ArrayList<>();
            for (int k = 0; k < 48; k++) {
                long at = day + k * 30 * MIN;
                boolean full = at <= now() || !working(t, at) || busy(t, at, at + 30 * MIN, null, false, "") != null;
                slots.add(o("timestr", fmt(at, "HH:mm"), "isWork", full ? 1 : 0));
            }
            return slots;
        });
        on("/userApi/getNightMoney", r -> {
            JsonObject u = r.user(), a = address(u, r.p("addressId"));
            if (a == null) throw fail("请选择预约地址");
            return o("nightMoney", fee(tech(r), a, parse(r.p("appointmentTime"), TM))[0]);
        });
        on("/userApi/expenses", r -> {
            JsonObject u = r.user(), a = address(u, r.p("addressId"));
            if (a == null) throw fail("请选择预约地址");
            return o("freightAmount", fee(tech(r), a, -1)[1]);
        });
        on("/userApi/checkDownOrder", r -> {
            JsonObject u = r.user(), t = techs.get(r.p("userId"));
            long at = parse(r.p("appointmentTime"), TM);
            if (t != null && at >= 0 && serving(u, t)) at = Math.max(at, now() + MIN); // added time, as downOrder takes it
            String why = refuse(u, t, products.get(r.p("productId")), address(u, r.p("addressId")), at, 1);
            return o("isWork", why == null ? "1" : "0", "message", why == null ? "可以预约" : why);
        });
        on("/userApi/downOrder", r -> {
            JsonObject u = r.user(), t = techs.get(r.p("userId")), p = products.get(r.p("productId")), a = address(u, r.p("addressId"));
            long at = parse(r.p("appointmentTime"), TM);
            if (t != null && at >= 0 && r.p("istwo").equals("1") && serving(u, t)) at = Math.max(at, now() + MIN); // added time: the app sends its own clock
            int count = Math.max(1, r.pi("productCount", 1));
            String why = refuse(u, t, p, a, at, count);
            if (why != null) throw fail(why);
            double[] f = fee(t, a, at);
            double total = r2(d(p, "productPrice") * count + f[0] + f[1]);
            int payId = r.pi("payId", 0);
            JsonObject o = o("orderId", id(), "orderNo", fmt(now(), "yyyyMMddHHmmss") + seq, "buyerId", s(u, "userId"), "userName", s(u, "nickName"),
                    "mobile", s(u, "mobile"), "waiterId", s(t, "userId"), "avatar", s(t, "avatar"), "nickNames", s(t, "nickNames"),
                    "productId", s(p, "productId"), "productName", s(p, "productName"), "productPrice", s(p, "productPrice"), "coverImage", s(p, "cover"),
                    "serverDuration", s(p, "serverDuration"), "productCount", count, "waiterHours", i(p, "serverDuration") * count, "remark", flows(p),
                    "isQuick", i(p, "isQuick"), "quickHours", i(p, "isQuick"), "isOwn", "1", "projectPrice", s(p, "productPrice"), "projectServerPrice", "0",
                    "orderState", 1, "afterSaleState", 0, "payId", payId, "payType", payType(payId), "payAmount", m(total), "paidAmount", "0.00",
                    "carAmount", f[0] > 0 ? m(f[0]) : "", "freightAmount", m(f[1]), "discountAmount", "0.00", "downTimes", fmt(now(), TS),
                    "appointmentTimes", fmt(at, TM), "apptMs", at, "payTime", "", "serverStartTime", "", "serverEndTime", "", "isServerStart", 0,
                    "isServerEnd", "0", "diffencePrice", "", "leaveMsg", r.p("leaveMsg"), "istwo", r.p("istwo"),
                    "receiveUserName", s(a, "userName"), "som", s(a, "som"), "receiveMobile", s(a, "mobile"), "receiveAreaName", s(a, "locateAddress"),
                    "receiveAddressInfo", s(a, "addressInfo"), "lat", d(a, "lat"), "lon", d(a, "lon"));
            orders.add(o);
            return ok("下单成功", o("orderId", s(o, "orderId"), "orderNo", s(o, "orderNo"), "payAmount", s(o, "payAmount"), "payType", s(o, "payType")));
        });
        on("/pay/app", r -> {
            JsonObject u = r.user();
            String entity = r.p("orderEntity"), busId = r.p("busId");
            int payId = r.pi("payId", 0);
            if (payId != 1 && payId != 3 && payId != 4) throw fail("请选择支付方式");
            JsonObject target;
            String subject;
            if (entity.equals("Order")) {
                target = order(u, busId);
                if (i(target, "orderState") != 1) throw fail("订单已支付或已取消");
                subject = s(target, "productName");
            } else if (entity.equals("ChangeOrder") || entity.equals("Balance")) {
                target = (entity.equals("Balance") ? topUps : changes).get(busId);
                if (target == null || !s(target, "userId").equals(s(u, "userId"))) throw fail("支付单不存在");
                if (s(target, "paid").equals("1")) throw fail("该单已支付");
                int st = entity.equals("ChangeOrder") ? i(order(u, s(target, "orderId")), "orderState") : 3;
                if (st != 3 && st != 4) throw fail("订单状态已变更，无法支付变更单");
                if (entity.equals("Balance") && payId == 4) throw fail("请选择支付宝或微信充值");
                subject = entity.equals("Balance") ? "余额充值" : "变更服务补差价";
            } else {
                throw fail("不支持的支付类型");
            }
            double amount = d(target, entity.equals("Balance") ? "amount" : "payAmount");
            if (payId == 4) {
                if (d(u, "balance") < amount) throw fail("余额不足，请先充值或选择其他支付方式");
                u.addProperty("balance", r2(d(u, "balance") - amount));
                walletLog(u, amount, false, subject, busId);
                settle(entity, target, 4);
                return ok("支付成功", new JsonObject());
            }
            target.addProperty("pending", payId);
            String ts = String.valueOf(now() / 1000), nonce = UUID.randomUUID().toString().replace("-", "");
            if (payId == 1) {
                String biz = GSON.toJson(o("out_trade_no", busId, "total_amount", m(amount), "subject", subject, "product_code", "QUICK_MSECURITY_PAY"));
                String info = "app_id=stand-in&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8) + "&charset=utf-8&method=alipay.trade.app.pay"
                        + "&sign_type=RSA2&timestamp=" + URLEncoder.encode(fmt(now(), TS), StandardCharsets.UTF_8) + "&version=1.0";
                // The sign is a SHA-256 hex digest of the order string, not the RSA2 signature
                // made with a merchant private key that sign_type names and Alipay expects.
                return ok("操作成功", o("aliPayInfo", info + "&sign=" + hex("SHA-256", info.getBytes(StandardCharsets.UTF_8))));
            }
            // The prepay id is made up here from the business id and the timestamp, whereas WeChat
            // Pay issues it from its own order service.
            Map<String, String> wx = new TreeMap<>(Map.of("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "wx" + busId + ts,
                    "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay"));
            // The MD5 covers the sorted pairs alone; WeChat Pay's signing appends the merchant API
            // key ("&key=...") before hashing.
            wx.put("sign", hex("MD5", wx.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")).getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT));
            return ok("操作成功", el(wx));
        });
        on("/userApi/myOrder", r -> {
            JsonObject u = r.user();
            int flag = r.pi("flag", 0);
            List<JsonObject> list = orders.stream().filter(o -> s(o, "buyerId").equals(s(u, "userId")) && !s(o, "deleted").equals("1") && inTab(o, flag))
                    .sorted(Comparator.comparing((JsonObject o) -> s(o, "downTimes")).thenComparing(o -> i(o, "orderId")).reversed()).collect(Collectors.toList());
            return page(list, r.page());
        });
        on("/userApi/obliCount", r -> {
            JsonObject u = r.user();
            long[] c = new long[4];
            for (JsonObject o : orders) for (int f = 1; f <= 3; f++) if (s(o, "buyerId").equals(s(u, "userId")) && !s(o, "deleted").equals("1") && inTab(o, f)) c[f]++;
            return o("obliCount", c[1], "serCount", c[2], "proCount", c[3]);
        });
        on("/userApi/orderDetail", r -> orderView(order(r.user(), r.p("orderId"))));
        on("/userApi/cancelOrder", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            int st = i(o, "orderState");
            if (st < 1 || st > 3) throw fail("当前订单状态不可取消");
            o.addProperty("orderState", 0);
            if (st == 1) return ok("订单已取消", new JsonObject());
            double paid = d(o, "paidAmount"), keep = 0;
            if (st == 3 && l(o, "apptMs") - now() < 60 * MIN) keep = Math.min(paid, d(o, "freightAmount") + d(fees, "cancelPenalty"));
            giveBack(o, r2(paid - keep), "5", keep > 0 ? "扣除路费及赔偿金" + m(keep) + "元" : "全额退款");
            return ok(keep > 0 ? "订单已取消，已扣除路费及赔偿金" + m(keep) + "元" : "订单已取消，款项已退回", new JsonObject());
        });
        on("/userApi/delOrder", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            if (i(o, "orderState") != 5 && i(o, "orderState") != 6) throw fail("只能删除已完成的订单");
            o.addProperty("deleted", "1");
            return ok("删除成功", new JsonObject());
        });
        on("/userApi/startServer", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            if (i(o, "orderState") != 3 || i(o, "isServerStart") != 1) throw fail("技师尚未请求开始服务");
            if (r.p("flag").equals("1")) {
                set(o, "orderState", 4, "isServerStart", 0, "startMs", now(), "serverStartTime", fmt(now(), TS));
                return ok("服务已开始", new JsonObject());
            }
            set(o, "isServerStart", 0, "askAt", now() + 5 * MIN);
            return ok("已暂不开始，技师稍后会再次确认", new JsonObject());
        });
        on("/userApi/aheadCause2", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            if (i(o, "orderState") != 4) throw fail("订单不在服务中");
            if (s(o, "isServerEnd").equals("1")) throw fail("已提交，请等待技师确认");
            if (r.p("aheadCause").isEmpty()) throw fail("请填写提前结束的原因");
            set(o, "isServerEnd", "1", "aheadCause", r.p("aheadCause"), "endAskedAt", now());
            return ok("已提交，等待技师确认", new JsonObject());
        });
        on("/userApi/refund", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            int st = i(o, "orderState");
            if (st == 1) throw fail("订单未支付，无需退款");
            if (st <= 0) throw fail("订单已取消");
            if (st == 7) throw fail("已申请退款，请勿重复提交");
            if (st >= 5) throw fail("服务已完成，不能申请退款");
            if (r.p("refundCause").isEmpty()) throw fail("请填写退款原因");
            set(o, "prevState", st, "orderState", 7, "afterSaleState", 1, "refundCause", r.p("refundCause"), "refundImage", r.p("refundImage"),
                    "waiterRefundState", "-1", "waiterRefundRemark", "", "sysRefundState", "", "sysRefundRemark", "", "flag", "0", "refundAt", now());
            return ok("退款申请已提交", new JsonObject());
        });
        on("/userApi/refundDetail", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            if (i(o, "orderState") != 7) throw fail("该订单没有退款申请");
            return o("flag", s(o, "flag"), "refundCause", s(o, "refundCause"), "refundImage", s(o, "refundImage"), "waiterRefundState", s(o, "waiterRefundState"),
                    "waiterRefundRemark", s(o, "waiterRefundRemark"), "sysRefundState", s(o, "sysRefundState"), "sysRefundRemark", s(o, "sysRefundRemark"));
        });
        on("/userApi/application", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            if (i(o, "orderState") != 7 || !s(o, "flag").equals("1")) throw fail("当前不可申请平台介入");
            set(o, "sysRefundState", "-1", "flag", "0", "afterSaleState", 1, "appAt", now());
            return ok("已申请平台介入", new JsonObject());
        });
        on("/userApi/changeOrderServer", r -> {
            JsonObject u = r.user(), o = order(u, r.p("orderId"));
            if (i(o, "orderState") != 3 && i(o, "orderState") != 4) throw fail("当前订单状态不可变更服务");
            JsonObject open = changes.values().stream().filter(c -> s(c, "orderId").equals(s(o, "orderId")) && !s(c, "paid").equals("1")).findFirst().orElse(null);
            if (open != null) return o("orderStatus", "1", "payAmount", s(open, "payAmount"), "orderId", s(open, "changeId"));
            JsonObject np = products.get(r.p("newProductId")), op = products.get(s(o, "productId"));
            if (np == null || np == op || !s(np, "userId").equals(s(o, "waiterId"))) throw fail("请选择该技师的其他服务");
            double diff = r2((d(np, "productPrice") - d(op, "productPrice")) * i(o, "productCount"));
            if (diff <= 0) throw fail("只能变更为价格更高的服务");
            JsonObject c = o("changeId", id(), "orderId", s(o, "orderId"), "userId", s(u, "userId"), "oldProductId", s(op, "productId"),
                    "newProductId", s(np, "productId"), "payAmount", m(diff), "paid", "0");
            changes.put(s(c, "changeId"), c);
            return o("orderStatus", "0", "payAmount", m(diff), "orderId", s(c, "changeId"));
        });
        on("/userApi/police", r -> {
            JsonObject o = order(r.user(), r.p("orderId"));
            if (i(o, "orderState") != 3 && i(o, "orderState") != 4) throw fail("当前订单不在服务中");
            alarms.add(o("orderId", s(o, "orderId"), "flag", r.p("flag"), "time", fmt(now(), TS)));
            return ok("已收到报警，平台将立即与您联系", new JsonObject());
        });
        on("/commonServer/countDown", r -> orders.stream().filter(o -> i(o, "orderState") == 4 && s(o, "buyerId").equals(r.p("userId")))
                .map(o -> o("orderId", s(o, "orderId"), "difSecond", Math.max(0, (l(o, "startMs") + i(o, "waiterHours") * MIN - now()) / 1000)))
                .collect(Collectors.toList()));
        on("/userApi/userComment", r -> {
            JsonObject u = r.user(), o = order(u, r.p("orderId"));
            if (i(o, "orderState") != 5) throw fail(i(o, "orderState") == 6 ? "该订单已评价" : "服务完成后才能评价");
            JsonObject c = o("productCommentId", id(), "orderId", s(o, "orderId"), "userId", s(u, "userId"), "productId", s(o, "productId"),
                    "waiterId", s(o, "waiterId"), "nickName", s(u, "nickName"), "avatar", s(u, "avatar"), "reply", new JsonArray());
            rate(c, r);
            reviews.add(c);
            o.addProperty("orderState", 6);
            return ok("评价成功", new JsonObject());
        });
        on("/userApi/upComment", r -> {
            JsonObject u = r.user();
            JsonObject c = reviews.stream().filter(x -> s(x, "orderId").equals(r.p("orderId")) && s(x, "userId").equals(s(u, "userId"))).findFirst()
                    .orElseThrow(() -> fail("评价不存在"));
            rate(c, r);
            return ok("修改成功", new JsonObject());
        });
        on("/userApi/myComment", r -> {
            JsonObject u = r.user();
            return slice(reviewsOf(x -> s(x, "userId").equals(s(u, "userId"))), r.page());
        });
        on("/userApi/commentReply", r -> {
            JsonObject u = r.user();
            JsonObject c = reviews.stream().filter(x -> s(x, "productCommentId").equals(r.p("productCommentId"))).findFirst().orElseThrow(() -> fail("评价不存在"));
            if (r.p("content").isEmpty()) throw fail("请输入回复内容");
            c.getAsJsonArray("reply").add(o("avatar", s(u, "avatar"), "nickName", s(u, "nickName"), "times", fmt(now(), TS), "content", r.p("content")));
            return ok("回复成功", new JsonObject());
        });

        // ---- addresses
        on("/userApi/myAddress", r -> mine(addresses, r.user()));
        on("/userApi/addAddress", r -> {
            JsonObject u = r.user(), a = o("addressId", id(), "userId", s(u, "userId"));
            saveAddress(r, u, a);
            addresses.add(a);
            if (addresses.stream().noneMatch(x -> s(x, "userId").equals(s(u, "userId")) && s(x, "defaultAddress").equals("1"))) a.addProperty("defaultAddress", "1");
            return ok("保存成功", new JsonObject());
        });
        on("/userApi/editAddress", r -> {
            JsonObject u = r.user(), a = address(u, r.p("addressId"));
            if (a == null) throw fail("地址不存在");
            saveAddress(r, u, a);
            return ok("保存成功", new JsonObject());
        });
        on("/userApi/deleteAddress", r -> {
            JsonObject u = r.user(), a = address(u, r.p("addressId"));
            if (a == null) throw fail("地址不存在");
            addresses.remove(a);
            if (s(a, "defaultAddress").equals("1")) {
                addresses.stream().filter(x -> s(x, "userId").equals(s(u, "userId"))).reduce((x, y) -> y).ifPresent(x -> x.addProperty("defaultAddress", "1"));
            }
            return ok("删除成功", new JsonObject());
        });

        // ---- wallet, messages, feedback, invites
        on("/userApi/getPayBalance", r -> {
            JsonObject u = r.user();
            return o("balance", m(d(u, "balance")), "timestamp", String.valueOf(now()), "balancelog", page(mine(walletLogs, u), 1));
        });
        on("/userApi/payBalancedetail", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = mine(walletLogs, u).stream().filter(x -> s(x, "createTime").startsWith(r.p("dateTime"))).collect(Collectors.toList());
            return o("balance", m(d(u, "balance")), "balancelog", set(page(list, 1), "records", list, "size", list.size()));
        });
        on("/userApi/addBalance", r -> {
            JsonObject u = r.user();
            double amount = r.pd("amount", 0);
            if (!(amount > 0) || amount > 50000 || r2(amount) != amount) throw fail("请输入正确的充值金额");
            if (r.pi("payId", 0) != 1 && r.pi("payId", 0) != 3) throw fail("请选择支付方式");
            JsonObject t = o("balanceTradeNoId", id(), "userId", s(u, "userId"), "amount", m(amount), "payId", r.p("payId"), "paid", "0", "createTime", fmt(now(), TS));
            topUps.put(s(t, "balanceTradeNoId"), t);
            return o("balanceTradeNoId", s(t, "balanceTradeNoId"), "amount", m(amount));
        });
        on("/userApi/tranRecord", r -> o("records", mine(trans, r.user())));
        on("/userApi/userTransactionRecord", r -> page(mine(trans, r.user()).stream().filter(x -> s(x, "type").equals("1") || s(x, "type").equals("2"))
                .collect(Collectors.toList()), r.page()));
        on("/userApi/myNews", r -> page(mine(news, r.user()), r.page()));
        on("/waiterApi/newDetail", r -> {
            JsonObject u = r.user();
            if (!r.p("newsId").isEmpty()) {
                JsonObject n = mine(news, u).stream().filter(x -> s(x, "newsId").equals(r.p("newsId"))).findFirst().orElseThrow(() -> fail("消息不存在"));
                n.addProperty("isRead", "1");
                return ok("操作成功", o("newsId", s(n, "newsId"), "title", s(n, "subTitle"), "content", s(n, "content"), "times", s(n, "times")));
            }
            if (r.p("content").isEmpty()) throw fail("请输入申诉内容");
            if (r.p("mobile").isEmpty()) throw fail("请输入您的联系方式");
            appeals.add(o("userId", s(u, "userId"), "content", r.p("content"), "mobile", r.p("mobile"), "time", fmt(now(), TS)));
            return ok("提交成功，我们会尽快处理", new JsonObject());
        });
        on("/waiterApi/addSuggest", r -> {
            JsonObject u = r.user();
            if (r.p("content").isEmpty()) throw fail("请输入反馈内容");
            feedback.add(o("userId", s(u, "userId"), "content", r.p("content"), "images", r.p("images").isEmpty() ? "[]" : r.p("images"),
                    "createTime", fmt(now(), TS), "at", now(), "reply", ""));
            return ok("提交成功，感谢您的反馈", new JsonObject());
        });
        on("/waiterApi/suggestList", r -> page(mine(feedback, r.user()), r.page()));
        on("/waiterApi/myFriend", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = users.values().stream().filter(x -> s(x, "inviteUserId").equals(s(u, "userId")))
                    .map(x -> o("avatar", s(x, "avatar"), "nickName", s(x, "nickName"), "mobile", s(x, "mobile"), "time", s(x, "createTime")))
                    .collect(Collectors.toList());
            Collections.reverse(list);
            return page(list, r.page());
        });
    }

    // ---------------------------------------------------------------- endpoint helpers

    private String checkMobile(Req r) {
        String mobile = r.p("mobile"), type = r.p("useType");
        if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        JsonObject u = userByMobile(mobile), me = r.userOrNull();
        if (type.equals("REG") && u != null) throw fail("该手机号已注册");
        if (type.equals("UPDATE") && u == null) throw fail("该手机号未注册");
        if (type.equals("UPDATE") && me != null && u != me) throw fail("请输入当前账号绑定的手机号");
        if (!List.of("REG", "UPDATE", "BIND").contains(type)) throw fail("验证码类型错误");
        return mobile;
    }

    private static boolean same(String name, String given) {
        String a = name.replaceAll("[省市区]$", ""), b = given.replaceAll("[省市区]$", "");
        return !b.isEmpty() && a.equals(b);
    }

    private String businessHours(JsonObject t) {
        List<Integer> h = hours(t);
        return String.format(Locale.ROOT, "%02d:00-%02d:00", h.get(0), h.get(h.size() - 1) + 1);
    }

    private List<JsonObject> followed(JsonObject u) {
        List<JsonObject> r = follows.stream().filter(f -> f.startsWith(s(u, "userId") + "|")).map(f -> techs.get(f.substring(f.indexOf('|') + 1)))
                .collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }

    private static boolean inTab(JsonObject o, int flag) {
        int st = i(o, "orderState");
        return flag == 0 || (flag == 1 && st == 1) || (flag == 2 && (st == 2 || st == 3)) || (flag == 3 && st == 4) || (flag == 4 && (st == 5 || st == 6));
    }

    private void saveAddress(Req r, JsonObject u, JsonObject a) {
        if (r.p("userName").isEmpty()) throw fail("请输入联系人");
        if (!r.p("mobile").matches("1\\d{10}")) throw fail("请输入正确的手机号");
        if (r.pd("lat", 0) == 0 || r.pd("lon", 0) == 0) throw fail("请在地图上选择服务地址");
        boolean def = r.p("defaultAddress").equals("1");
        if (def) addresses.stream().filter(x -> s(x, "userId").equals(s(u, "userId"))).forEach(x -> x.addProperty("defaultAddress", "0"));
        set(a, "userName", r.p("userName"), "mobile", r.p("mobile"), "addressInfo", r.p("addressInfo"), "locateAddress", r.p("locateAddress"),
                "som", r.p("som").equals("1") ? "1" : "0", "relations", r.p("relations"), "lat", r.pd("lat", 0), "lon", r.pd("lon", 0),
                "areaName", "", "proId", r.p("proId"), "cityId", r.p("cityId"), "areaId", r.p("areaId"));
        if (def || !a.has("defaultAddress")) a.addProperty("defaultAddress", def ? "1" : "0");
    }

    private static JsonArray jsonArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    // ---------------------------------------------------------------- small helpers

    static JsonObject page(List<?> all, int page) {
        return o("records", slice(all, page), "total", all.size(), "size", PAGE, "current", page, "pages", (all.size() + PAGE - 1) / PAGE,
                "searchCount", true, "orders", new JsonArray());
    }

    static List<?> slice(List<?> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static JsonObject o(Object... kv) {
        return set(new JsonObject(), kv);
    }

    static JsonObject set(JsonObject j, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) j.add((String) kv[k], el(kv[k + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Map) {
            JsonObject j = new JsonObject();
            ((Map<?, ?>) v).forEach((k, x) -> j.add(String.valueOf(k), el(x)));
            return j;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        if (a != null) for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject j, String k) {
        try {
            return Double.parseDouble(s(j, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long l(JsonObject j, String k) {
        return (long) d(j, k);
    }

    static int i(JsonObject j, String k) {
        return (int) d(j, k);
    }

    static String m(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(t));
    }

    static long parse(String s, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
            f.setLenient(false);
            return f.parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An RGB PNG whose pixel (x, y) has the colour rgbAt gives: the seed images and the QR code. */
    static byte[] png(int w, int h, IntBinaryOperator rgbAt) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    int rgb = rgbAt.applyAsInt(x, y);
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
