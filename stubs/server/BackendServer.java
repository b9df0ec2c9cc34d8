package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's backend, the API under ApiService's base URL, on 127.0.0.1. It speaks
 * AuthInterceptor's envelope: the request's data is AES-decrypted and its sign and check hashes are
 * verified; each reply is {status, message, data} with data AES-encrypted. Every endpoint works on
 * in-memory state seeded from seed.json: dramas with episodes (the first freeNum free, the rest
 * locked until a reward ad or VIP), types, banners, users (visitor and mobile login with a code it
 * issued), collects, history, VIP products and orders (created unpaid; only {@link #markPaid}, a
 * test's call, pays one), feedback, refunds, the wheel and the config flags.
 */
public class BackendServer {

    private static final String PREFIX = "/camera-api/";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final SecretKeySpec key;
    private final String base;
    private final List<JsonObject> dramas = new ArrayList<>();
    private final JsonObject seed;
    private final JsonObject confs;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> lastParams = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> refunds = new ArrayList<>();
    private final List<JsonObject> adReports = new ArrayList<>();
    private int serial;

    private static class User {
        String token, uid, idcode, mobile = "";
        long vipUntil;
        boolean forever;
        int visits, autoCursor, wheelDone, payErrors;
        Order agreement;
        JsonObject terminal = new JsonObject();
        final LinkedHashSet<Integer> collects = new LinkedHashSet<>();
        final LinkedHashMap<Integer, long[]> history = new LinkedHashMap<>();
        final Map<Integer, Integer> unlocked = new HashMap<>();
    }

    private static class Order {
        String tid, payChannel;
        User user;
        JsonObject product;
        boolean paid, refundAsked;
        long created, paidAt;
    }

    /** Starts the server on a free port of 127.0.0.1, with the seed at stubs/server/seed.json. */
    public static BackendServer start(String aesKey) throws IOException {
        return new BackendServer(aesKey, System.getProperty("shortplayu.seed", "stubs/server/seed.json"));
    }

    public BackendServer(String aesKey, String seedPath) throws IOException {
        key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("dramas").forEach(d -> dramas.add(d.getAsJsonObject()));
        confs = seed.getAsJsonObject("confs").deepCopy();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PREFIX, this::handle);
        http.createContext(PREFIX + "media/", this::media);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test-only calls ----

    /** The code sendMobileCode last issued to this number, as the SMS would carry it. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** What the payment provider would report: the order is paid, and its user gets the plan. */
    public synchronized void markPaid(String tid) {
        Order order = orders.get(tid);
        if (order == null || order.paid) throw new IllegalArgumentException("no unpaid order " + tid);
        order.paid = true;
        order.paidAt = now();
        int days = order.product.get("days").getAsInt();
        User u = order.user;
        if (order.product.has("forever")) u.forever = true;
        else if (days > 0) u.vipUntil = Math.max(u.vipUntil, order.paidAt) + days * 86400L;
        if (order.product.get("showCycTips").getAsBoolean()) u.agreement = order;
    }

    /** How many users (visitors included) have been signed in. */
    public synchronized int userCount() {
        return users.size();
    }

    public synchronized void setConf(String name, boolean value) {
        confs.addProperty(name, value);
    }

    /** The decrypted parameters of the last request to this endpoint (e.g. "api/vip/payError"). */
    public synchronized JsonObject lastParams(String endpoint) {
        return lastParams.get(endpoint);
    }

    /** Every ad eCPM report so far ({adType, cpmFen}), oldest first. */
    public synchronized List<JsonObject> adReports() {
        return new ArrayList<>(adReports);
    }

    // ---- pictures ----

    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC};

    /** A cover, banner or prize picture: a plain PNG in a colour of its own, so pictures tell apart. */
    private void media(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith(".png")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] png = png(90, 120, PALETTE[Math.floorMod(path.hashCode(), PALETTE.length)]);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream rows = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                rows.write(0);
                for (int x = 0; x < width; x++) rows.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- envelope ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        JsonObject reply;
        try {
            Headers h = ex.getRequestHeaders();
            JsonObject env = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String token = h.getFirst("token") == null ? "" : h.getFirst("token");
            String ts = new String(Base64.getDecoder().decode(h.getFirst("last-session")), StandardCharsets.UTF_8);
            String channel = env.get("channel").getAsString();
            String signString = token + ":" + channel + ":" + ts;
            String data = env.get("data").getAsString();
            String plain = data.isEmpty() ? "" : decrypt(data);
            if (!hash(ts).equals(h.getFirst("new-session")) || !channel.equals("android_" + h.getFirst("channel"))
                    || !hash(signString).equals(env.get("sign").getAsString())
                    || !hash(signString + ":" + plain).equals(env.get("check").getAsString())) {
                reply = fail(403, "签名校验失败");
            } else {
                JsonObject p = plain.isEmpty() ? new JsonObject() : JsonParser.parseString(plain).getAsJsonObject();
                lastParams.put(path, p);
                User user = users.get(token);
                if (!token.isEmpty() && user == null && !path.equals("api/user/visitorlogin")) reply = fail(401, "登录已失效，请重新登录");
                else reply = route(path, p, user, h);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = fail(400, "请求无法解析");
        }
        JsonElement data = reply.remove("data");
        if (data != null) reply.addProperty("data", encrypt(data.toString()));
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, JsonObject p, User u, Headers h) {
        if (u == null && !PUBLIC.contains(path)) return fail(401, "请先登录");
        switch (path) {
            case "api/user/visitorlogin": return ok(userBean(u != null ? u : newUser()));
            case "api/user/sendMobileCode": return sendCode(str(p, "mobile"));
            case "api/user/mobilelogin": return mobileLogin(str(p, "mobile"), str(p, "code"), u);
            case "api/user/baseMsg": return ok(userBean(u));
            case "api/user/saveTerminalInfo":
                p.entrySet().forEach(e -> u.terminal.add(e.getKey(), e.getValue()));
                return ok(obj("saved", u.terminal.size()));
            case "api/vedioV1/types": return ok(obj("list", sorted(seed.getAsJsonArray("types"), "torder")));
            case "api/vedioV1/topTabs/v0821": return ok(list(topTabs(u)));
            case "api/vedioV1/listByType":
                return ok(list(page(byHot().filter(d -> d.get("typeId").getAsInt() == num(p, "typeId")), p).map(d -> vedio(d, u))));
            case "api/vedioV1/vedio4List":
                return ok(list(page(byHot().filter(d -> d.get("vip").getAsBoolean()), p).map(d -> vedio(d, u))));
            case "api/vedioV1/orders": return ok(list(byHot().limit(10).map(d -> vedio(d, u))));
            case "api/vedioV1/autoList": return autoList(u);
            case "api/vedioV1/vedio4Msg": return recommend(drama(p), u);
            case "api/vedioV1/showVedio4": return showVedio(u);
            case "api/vedioV1/firstVedio": return ok(indexList(byHot().findFirst().get(), u));
            case "api/vedioV1/getIndexList": return openDrama(drama(p), u);
            case "api/vedioV1/unlockByAd": return unlockByAd(p, u);
            case "api/vedioV1/collect": return collect(str(p, "vedioId"), u, true);
            case "api/vedioV1/cancelCollect": return collect(str(p, "vedioId"), u, false);
            case "api/vedioV1/collectList": return ok(list(reversed(u.collects).stream().map(id -> vedio(drama(id), u))));
            case "api/vedioV1/history": return history(u);
            case "api/vedioV1/getTurnConfig": return wheel(u);
            case "api/vedioV1/confs": return ok(confs.deepCopy());
            case "api/vedioV1/reportIndex": return reportIndex(p, u);
            case "api/vedioV1/reportOpenAdEcpm":
                adReports.add(p);
                return ok(obj("reports", adReports.size()));
            case "api/vedioV1/feedback": return feedback(p, u);
            case "api/vip/getVipProducts/appv2": return products(p);
            case "api/vip/getVipPayParams": return createOrder(p, u);
            case "api/vip/queryVipOrder": return queryOrder(str(p, "tid"), u);
            case "api/vip/payError": return ok(obj("errors", ++u.payErrors, "code", p.get("code")));
            case "api/vip/getOrderList": return orderList(u);
            case "api/vip/unSign": return unSign(u);
            case "api/vip/reqfundV1": return refund(p, u);
            case "appNa/checkUpgrade": return upgrade(h.getFirst("version"));
            default: return fail(404, "接口不存在");
        }
    }

    private static final List<String> PUBLIC = Arrays.asList("api/user/visitorlogin", "api/user/sendMobileCode",
            "api/user/mobilelogin", "api/vedioV1/types", "api/vedioV1/topTabs/v0821", "api/vedioV1/listByType",
            "api/vedioV1/vedio4List", "api/vedioV1/orders", "api/vedioV1/autoList", "api/vedioV1/vedio4Msg",
            "api/vedioV1/showVedio4", "api/vedioV1/firstVedio", "api/vedioV1/getIndexList", "api/vedioV1/getTurnConfig",
            "api/vedioV1/confs", "api/vedioV1/reportOpenAdEcpm", "api/vip/getVipProducts/appv2", "appNa/checkUpgrade");

    // ---- users ----

    private User newUser() {
        User u = new User();
        u.token = new BigInteger(128, RANDOM).toString(16);
        u.uid = "u" + (++serial);
        u.idcode = String.valueOf(100000 + serial);
        users.put(u.token, u);
        return u;
    }

    private JsonObject userBean(User u) {
        long until = u.forever ? now() + 100L * 365 * 86400 : u.vipUntil;
        return obj("token", u.token, "uid", u.uid, "idcode", u.idcode, "mobile", u.mobile,
                "expireTime", until > now() ? until : 0, "forever", u.forever);
    }

    private boolean isVip(User u) {
        return u != null && (u.forever || u.vipUntil > now());
    }

    /**
     * Only stores a fresh six-digit code per number, replacing any earlier one, for codeFor to
     * read; no SMS is sent.
     */
    private JsonObject sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) return fail(400, "手机号格式不正确");
        codes.put(mobile, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        return ok(obj("mobile", mobile, "expireIn", 300));
    }

    private JsonObject mobileLogin(String mobile, String code, User current) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) return fail(400, "验证码错误");
        codes.remove(mobile);
        User u = users.values().stream().filter(x -> x.mobile.equals(mobile)).findFirst()
                .orElse(current != null && current.mobile.isEmpty() ? current : null);
        if (u == null) u = newUser();
        u.mobile = mobile;
        return ok(userBean(u));
    }

    // ---- dramas ----

    private Stream<JsonObject> byHot() {
        return dramas.stream().sorted(Comparator.comparingLong((JsonObject d) -> d.get("hot").getAsLong()).reversed());
    }

    private JsonObject drama(JsonObject p) {
        return p.has("thirdId") ? dramas.stream().filter(d -> d.get("thirdId").getAsString().equals(str(p, "thirdId"))).findFirst().orElse(null)
                : drama(num(p, "vedioId"));
    }

    private JsonObject drama(int id) {
        return dramas.stream().filter(d -> d.get("vedioId").getAsInt() == id).findFirst().orElse(null);
    }

    private int unlockIndex(JsonObject d, User u) {
        if (isVip(u)) return d.get("vedioTotal").getAsInt();
        int free = d.get("freeNum").getAsInt();
        return u == null ? free : u.unlocked.getOrDefault(d.get("vedioId").getAsInt(), free);
    }

    private JsonObject vedio(JsonObject d, User u) {
        int id = d.get("vedioId").getAsInt();
        long hot = d.get("hot").getAsLong();
        long[] seen = u == null ? null : u.history.get(id);
        int see = seen == null ? 1 : (int) seen[0];
        JsonObject v = d.deepCopy();
        v.addProperty("hot", String.valueOf(hot));
        v.addProperty("showNum", String.format(Locale.ROOT, "%.1f万热度", hot / 10000.0));
        v.addProperty("coverImage", base + "media/" + id + "/cover.png");
        v.addProperty("recommendUrl", base + "media/" + id + "/clip.mp4");
        v.addProperty("seeIndex", see);
        v.addProperty("recommendIndex", see);
        v.addProperty("unlockIndex", unlockIndex(d, u));
        v.addProperty("collect", u != null && u.collects.contains(id) ? 1 : 0);
        return v;
    }

    /** The unlocked episodes, then the next one, locked and without its URL, while any remain. */
    private JsonObject indexList(JsonObject d, User u) {
        int id = d.get("vedioId").getAsInt(), unlocked = unlockIndex(d, u), total = d.get("vedioTotal").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = 1; i <= Math.min(total, unlocked + 1); i++) {
            list.add(obj("vedioIndex", i, "lock", i > unlocked, "vedioUrl", i > unlocked ? null : base + "media/" + id + "/" + i + ".mp4"));
        }
        JsonArray tip = new JsonArray();
        tip.add("已解锁至第" + unlocked + "集");
        if (unlocked < total) tip.add("看广告可再解锁" + d.get("adGiveVedioNum").getAsInt() + "集");
        return obj("list", list, "tip", tip, "vedioMsg", vedio(d, u));
    }

    private JsonObject openDrama(JsonObject d, User u) {
        if (d == null) return fail(404, "短剧不存在");
        if (u != null) {
            long[] seen = u.history.remove(d.get("vedioId").getAsInt());
            u.history.put(d.get("vedioId").getAsInt(), new long[]{seen == null ? 1 : seen[0], now()});
        }
        return ok(indexList(d, u));
    }

    private JsonObject unlockByAd(JsonObject p, User u) {
        if (!confs.get("open_unlockByad").getAsBoolean()) return fail(403, "暂未开放广告解锁");
        if (!p.has("vedioId")) {
            JsonArray tip = new JsonArray();
            tip.add(++u.wheelDone + "/" + seed.getAsJsonObject("wheel").get("need").getAsInt());
            return ok(obj("list", new JsonArray(), "tip", tip));
        }
        JsonObject d = drama(p);
        if (d == null) return fail(404, "短剧不存在");
        int unlocked = unlockIndex(d, u) + d.get("adGiveVedioNum").getAsInt();
        u.unlocked.put(d.get("vedioId").getAsInt(), Math.min(d.get("vedioTotal").getAsInt(), unlocked));
        return ok(indexList(d, u));
    }

    private JsonObject reportIndex(JsonObject p, User u) {
        if (!p.has("vedioId")) return ok(obj("visits", ++u.visits));
        JsonObject d = drama(p);
        if (d == null) return fail(404, "短剧不存在");
        int id = d.get("vedioId").getAsInt(), see = p.has("seeIndex") ? Math.max(1, num(p, "seeIndex")) : 1;
        u.history.remove(id);
        u.history.put(id, new long[]{see, now()});
        return ok(obj("vedioId", id, "seeIndex", see));
    }

    /** One id, or several joined by ",". */
    private JsonObject collect(String ids, User u, boolean on) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject d = id.trim().matches("\\d+") ? drama(Integer.parseInt(id.trim())) : null;
            if (d == null) return fail(404, "短剧不存在");
            found.add(d);
        }
        for (JsonObject d : found) {
            u.collects.remove(d.get("vedioId").getAsInt());
            if (on) u.collects.add(d.get("vedioId").getAsInt());
        }
        return ok(obj("vedioId", ids, "collect", on ? 1 : 0));
    }

    private JsonObject history(User u) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return ok(list(reversed(u.history.keySet()).stream().map(id -> {
            JsonObject v = vedio(drama(id), u);
            v.addProperty("topTabsReamrk", day.format(new Date(u.history.get(id)[1] * 1000)));
            return v;
        })));
    }

    private Stream<JsonObject> topTabs(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject v = b.has("vedioId") ? vedio(drama(b.get("vedioId").getAsInt()), u) : obj("createType", b.get("createType"));
            v.addProperty("topTabsReamrk", b.get("title").getAsString());
            v.addProperty("typeImg", base + "media/banner/" + out.size() + ".png");
            out.add(v);
        }
        return out.stream();
    }

    private JsonObject autoList(User u) {
        List<JsonObject> all = byHot().collect(Collectors.toList());
        int from = u == null ? 0 : u.autoCursor;
        List<JsonObject> batch = new ArrayList<>();
        for (int i = 0; i < 3; i++) batch.add(vedio(all.get((from + i) % all.size()), u));
        if (u != null) u.autoCursor = (from + 3) % all.size();
        return ok(list(batch.stream()));
    }

    private JsonObject recommend(JsonObject d, User u) {
        if (d == null) return fail(404, "短剧不存在");
        int type = d.get("typeId").getAsInt();
        return ok(list(byHot().filter(x -> x != d)
                .sorted(Comparator.comparingInt((JsonObject x) -> x.get("typeId").getAsInt() == type ? 0 : 1))
                .limit(6).map(x -> vedio(x, u))));
    }

    private JsonObject showVedio(User u) {
        JsonObject d = byHot().filter(x -> u == null || !u.history.containsKey(x.get("vedioId").getAsInt())).findFirst().orElse(null);
        if (d == null) return ok(new JsonObject());
        JsonObject v = vedio(d, u);
        return ok(obj("vedioMsg", v, "showVedioUrl", v.get("recommendUrl")));
    }

    // ---- VIP, orders ----

    private JsonObject products(JsonObject p) {
        boolean alipay = !p.has("isInstallAlipay") || p.get("isInstallAlipay").getAsBoolean();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("weixin").getAsBoolean() || alipay) list.add(e);
        }
        return ok(obj("needClick", false, "list", list));
    }

    /** A VIP plan, or a wheel prize (each prize is a special offer the user can buy). */
    private JsonObject product(String pid) {
        JsonArray all = seed.getAsJsonArray("products").deepCopy();
        all.addAll(seed.getAsJsonObject("wheel").getAsJsonArray("prizes"));
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("pid").getAsString().equals(pid)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject createOrder(JsonObject p, User u) {
        JsonObject product = product(str(p, "pid"));
        String channel = str(p, "payChannel");
        if (product == null) return fail(404, "商品不存在");
        boolean alipay = channel.equals("ALIPAY");
        if (!alipay && !channel.equals("WEIXIN") || !product.get(alipay ? "alipay" : "weixin").getAsBoolean()) {
            return fail(400, "不支持的支付方式");
        }
        Order o = new Order();
        o.tid = "T" + now() + (++serial);
        o.user = u;
        o.product = product;
        o.payChannel = channel;
        o.created = now();
        orders.put(o.tid, o);
        String amount = String.format(Locale.ROOT, "%.2f", product.get("firstPayPrice").getAsDouble());
        JsonObject params;
        if (alipay) {
            boolean sign = product.get("showCycTips").getAsBoolean();
            // The non-signing Alipay string carries only out_trade_no, total_amount and subject;
            // an Alipay order string also has an app id and a signature.
            params = obj("isSign", sign, "params", sign ? base + "pay/sign?tid=" + o.tid
                    : "out_trade_no=" + o.tid + "&total_amount=" + amount + "&subject=" + product.get("title").getAsString());
        } else {
            String nonce = new BigInteger(64, RANDOM).toString(16), ts = String.valueOf(now());
            // The WeChat fields are placeholders: partnerid is fixed text rather than a merchant
            // id, and sign is a key-less hash of prepayid, nonce and timestamp, whereas WeChat Pay
            // signs its fields with the merchant's key.
            params = obj("prepayid", "wx" + o.tid, "partnerid", "standin", "noncestr", nonce, "timestamp", ts,
                    "package", "Sign=WXPay", "sign", hash("wx" + o.tid + nonce + ts));
        }
        return ok(obj("tid", o.tid, "params", params));
    }

    private JsonObject queryOrder(String tid, User u) {
        Order o = orders.get(tid);
        if (o == null || o.user != u) return fail(404, "订单不存在");
        if (!o.paid) return fail(402, "订单未支付");
        return ok(obj("tid", tid, "paid", true, "expireTime", userBean(u).get("expireTime")));
    }

    private JsonObject orderList(User u) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray records = new JsonArray();
        List<Order> mine = orders.values().stream().filter(o -> o.user == u && o.paid).collect(Collectors.toList());
        for (Order o : reversed(mine)) {
            records.add(obj("title", o.product.get("title").getAsString(), "time", time.format(new Date(o.paidAt * 1000)),
                    "balance", String.format(Locale.ROOT, "%.2f", o.product.get("firstPayPrice").getAsDouble()), "orderid", o.tid));
        }
        JsonObject agreement = null;
        if (u.agreement != null) {
            agreement = obj("nextDay", new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipUntil * 1000)),
                    "balance", String.format(Locale.ROOT, "%.2f", u.agreement.product.get("firstPayPrice").getAsDouble()),
                    "payChannel", u.agreement.payChannel, "topText", "已开通" + u.agreement.product.get("title").getAsString());
        }
        return ok(obj("records", records, "agreement", agreement));
    }

    private JsonObject unSign(User u) {
        if (u.agreement == null) return fail(400, "没有可取消的自动续费");
        String tid = u.agreement.tid;
        u.agreement = null;
        return ok(obj("tid", tid, "unsigned", true));
    }

    private JsonObject refund(JsonObject p, User u) {
        Order o = reversed(new ArrayList<>(orders.values())).stream().filter(x -> x.user == u && x.paid && !x.refundAsked)
                .findFirst().orElse(null);
        if (o == null) return fail(400, "没有可退款的订单");
        o.refundAsked = true;
        JsonObject r = p.deepCopy();
        r.addProperty("refundId", "R" + (refunds.size() + 1));
        r.addProperty("tid", o.tid);
        r.addProperty("state", "处理中");
        refunds.add(r);
        return ok(obj("refundId", r.get("refundId"), "tid", o.tid, "state", "处理中"));
    }

    private JsonObject feedback(JsonObject p, User u) {
        if (str(p, "content").trim().isEmpty()) return fail(400, "请填写反馈内容");
        JsonObject f = p.deepCopy();
        f.addProperty("uid", u.uid);
        feedback.add(f);
        return ok(obj("id", feedback.size()));
    }

    private JsonObject wheel(User u) {
        JsonObject wheel = seed.getAsJsonObject("wheel");
        JsonArray prizes = new JsonArray();
        for (JsonElement e : wheel.getAsJsonArray("prizes")) {
            JsonObject prize = e.getAsJsonObject().deepCopy();
            prize.addProperty("img", base + "media/prize/" + prize.get("pid").getAsString() + ".png");
            prizes.add(prize);
        }
        return ok(obj("list", prizes, "rule", wheel.get("rule"),
                "nineShow", obj("need", wheel.get("need"), "complete", u == null ? 0 : u.wheelDone)));
    }

    private JsonObject upgrade(String version) {
        String latest = seed.get("latestVersion").getAsString();
        return ok(obj("version", latest, "upgrade", !latest.equals(version), "url", base + "media/app-" + latest + ".apk"));
    }

    // ---- helpers ----

    private static <T> List<T> reversed(Collection<T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }

    private static Stream<JsonObject> page(Stream<JsonObject> items, JsonObject p) {
        int size = p.has("size") ? num(p, "size") : 12, page = p.has("page") ? num(p, "page") : 1;
        return items.skip((long) Math.max(0, page - 1) * size).limit(size);
    }

    private static JsonArray sorted(JsonArray items, String field) {
        List<JsonElement> list = new ArrayList<>();
        items.forEach(list::add);
        list.sort(Comparator.comparingDouble(e -> e.getAsJsonObject().get(field).getAsDouble()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static JsonObject list(Stream<JsonObject> items) {
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        return obj("list", list);
    }

    private static String str(JsonObject p, String name) {
        return p.has(name) && !p.get(name).isJsonNull() ? p.get(name).getAsString() : "";
    }

    private static int num(JsonObject p, String name) {
        return p.get(name).getAsInt();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject r = obj("status", 200, "message", "success");
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(int status, String message) {
        return obj("status", status, "message", message);
    }

    private static String hash(String text) {
        try {
            return String.format(Locale.ROOT, "%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String text) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
