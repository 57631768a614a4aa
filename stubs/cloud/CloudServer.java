/*
 * Stand-in server replacing the account cloud (reached by the Fog SDK) and the device cloud (reached through
 * the alink device SDK), written for this project from its callers. It binds 127.0.0.1 only, on the port of
 * Configuration.BASE_URL, starts from the seed file stubs/data/cloud.json (robots, activities, shop) and keeps
 * everything the app does in memory for its life. This file: HTTP plumbing, the account cloud and the pages;
 * DeviceCloud.java answers the device cloud (POST /alink).
 */
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.synevia.sdk.fog.helper.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Runs an in-process HTTP server whose state lives in static maps and per-user sets guarded by
 * LOCK; start binds the port once per class loader, loads the seed and serves each exchange on a
 * daemon thread pool. serve merges the query string and the JSON or form body into one object,
 * reads a Bearer token and calls route while holding LOCK, so handlers read and change users,
 * tokens and codes one request at a time. route dispatches by path; a /fog/ request has its token
 * resolved to a User and goes to fog, where need answers a missing user with 401. A Fail becomes a
 * JSON body of code and message, sent with HTTP 200 unless its code is 401 or 404, and any other
 * exception becomes a 500. Some reads change state: listing service messages marks answered
 * feedback as seen, and each activity page marks its entries seen for a signed-in user, which
 * lowers the unread counts that summary reports.
 */
public class CloudServer {

    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    static final int ACT_PAGE_SIZE = 5;
    static String base;
    private static HttpServer server;

    /** An account made through the app (verify-code login creates it). */
    static class User {
        int id;
        String account, password, name, avatar;
        final Set<Long> readMsgs = new HashSet<>(), deletedMsgs = new HashSet<>();
        final Set<Integer> seenActs = new HashSet<>();
        final Set<Integer> seenReplies = new HashSet<>();
        final List<JSONObject> feedback = new ArrayList<>();
        final List<JSONObject> pushes = new ArrayList<>();
    }

    static final Map<String, User> users = new LinkedHashMap<>();       // account -> user
    static final Map<String, User> tokens = new HashMap<>();            // token -> user
    static final Map<String, User> refreshTokens = new HashMap<>();     // refresh token -> user
    static final Map<String, String> pairOf = new HashMap<>();          // refresh token -> its token
    static final Map<String, String> codes = new HashMap<>();           // account -> code not used yet
    static final Map<String, String> inbox = new HashMap<>();           // account -> newest code sent
    static final Map<String, User> openIds = new HashMap<>();           // open_type:open_id -> user
    static final Map<String, byte[]> images = new HashMap<>();
    static JSONArray activities, shop;
    static int nextUserId = 1, nextFeedbackId = 1, nextImage = 1;

    static class Reply {
        int status = 200;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A refused request: HTTP status + JSON {code, message}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        base = Configuration.BASE_URL.replaceAll("/+$", "");
        int port = URI.create(base).getPort();
        final HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 0 ? 80 : port), 0);
        } catch (BindException e) {
            return; // already served in this JVM (another class loader) or by a started server
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        load();
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "cloud-server");
                t.setDaemon(true);
                return t;
            }
        }));
        // started from a daemon thread so that its dispatcher thread is a daemon too (tests end normally)
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                s.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[cloud] serving " + Configuration.BASE_URL);
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- seed

    static void load() {
        String path = System.getProperty("cloud.seed");
        File f = path != null ? new File(path) : null;
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); f == null && dir != null; dir = dir.getParentFile()) {
            File c = new File(dir, "stubs/data/cloud.json");
            if (c.isFile()) {
                f = c;
            }
        }
        if (f == null) {
            throw new IllegalStateException("seed stubs/data/cloud.json not found (set -Dcloud.seed=<file>)");
        }
        try {
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            activities = seed.getJSONArray("activities");
            shop = seed.getJSONArray("shop");
            DeviceCloud.load(seed.getJSONArray("robots"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject p = params(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (LOCK) {
                try {
                    r = route(ex.getRequestMethod(), path, p, token);
                } catch (Fail f) {
                    JSONObject o = new JSONObject();
                    o.put("code", f.code);
                    o.put("message", f.getMessage());
                    r = json(o);
                    if (f.code == 401 || f.code == 404) {
                        r.status = f.code;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject o = new JSONObject();
            o.put("code", 500);
            o.put("message", String.valueOf(e));
            r = json(o);
            r.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    /** Query string and body (JSON or form) merged into one object. */
    static JSONObject params(HttpExchange ex) throws IOException {
        JSONObject p = new JSONObject();
        form(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        String body = new String(b.toByteArray(), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) { // JSON body (any content type); else a form
            p.putAll(JSON.parseObject(body));
        } else {
            form(body, p);
        }
        return p;
    }

    static void form(String s, JSONObject p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8",
                JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(Object message) {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("message", message);
        return json(o);
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Reply route(String method, String path, JSONObject p, String token) throws IOException {
        if (path.equals("/alink") && method.equals("POST")) {
            return json(DeviceCloud.call(tokens.get(token), p.getString("method"), p.getJSONObject("params")));
        }
        if (path.startsWith("/fog/actdetail/")) {
            return actDetail(path.substring("/fog/actdetail/".length()));
        }
        if (path.startsWith("/fog/")) {
            if (token != null && !tokens.containsKey(token)) {
                throw new Fail(401, "token无效，请重新登录"); // a stale token is refused also where none is needed
            }
            return fog(method, path.substring(5), p, token == null ? null : tokens.get(token));
        }
        if (path.equals("/sms")) {
            String code = inbox.get(p.getString("account"));
            if (code == null) {
                throw new Fail(10000, "no code was sent to this account");
            }
            return ok(code);
        }
        if (path.equals("/operator/reply")) { // the operator's side: answers a feedback entry by its id
            for (User user : users.values()) {
                for (JSONObject f : user.feedback) {
                    if (f.getString("feedback_id").equals(p.getString("feedback_id"))) {
                        f.put("reply_content", p.getString("reply_content"));
                        f.put("updated_at", now());
                        return ok(f);
                    }
                }
            }
            throw new Fail(404, "feedback not found");
        }
        if (path.equals("/config/device.json")) {
            JSONObject o = new JSONObject();
            o.put("deviceConfigURL", base + "/page/devconfig");
            return json(o);
        }
        if (path.equals("/page/devconfig")) {
            return html("添加设备", "<ol><li>接通扫地机器人电源，长按电源键3秒进入配网模式。</li>"
                    + "<li>连接家中2.4G Wi-Fi。</li><li>返回设备页，扫描机身底部的二维码完成绑定。</li></ol>");
        }
        if (path.startsWith("/records/")) {
            String route = DeviceCloud.routeFile(path.substring("/records/".length()));
            if (route == null) {
                throw new Fail(404, "record not found");
            }
            return new Reply(200, "text/plain; charset=utf-8", route.getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/shop")) {
            return shopPage(p.getString("item"));
        }
        if (path.startsWith("/img/")) {
            String name = path.substring(5);
            byte[] img = images.get(name);
            return new Reply(200, "image/png", img != null ? img : png(name.hashCode() & 0xFFFFFF | 0x303030));
        }
        throw new Fail(404, "no such page: " + path);
    }

    // ---------------------------------------------------------------- account cloud

    static Reply fog(String method, String what, JSONObject p, User u) {
        String account = p.getString("account");
        switch (what) {
            case "login": {
                User user = users.get(account);
                if (p.containsKey("verify_code")) {
                    if (!checkCode(account, p.getString("verify_code"), true)) {
                        throw new Fail(10000, "验证码错误");
                    }
                    return ok(pair(user != null ? user : newUser(account)));
                }
                if (user == null) {
                    throw new Fail(10000, "账号不存在");
                }
                if (user.password == null || !user.password.equals(p.getString("password"))) {
                    throw new Fail(10001, "账号或密码错误");
                }
                return ok(pair(user));
            }
            case "vercode": {
                if (account == null || account.isEmpty()) {
                    throw new Fail(10002, "缺少手机号");
                }
                String code = String.format("%06d", RND.nextInt(1000000));
                codes.put(account, code);
                inbox.put(account, code);
                System.out.println("[cloud] verify code for " + account + ": " + code);
                return ok("验证码已发送");
            }
            case "password": {
                User user = need(u);
                String pw = p.getString("user_password");
                if (method.equals("POST")) {
                    pw = p.getString("password1");
                    if (pw == null || !pw.equals(p.getString("password2"))) {
                        throw new Fail(10001, "两次输入的密码不一致");
                    }
                }
                if (pw == null || pw.isEmpty()) {
                    throw new Fail(10002, "密码不能为空");
                }
                user.password = pw;
                return ok("密码已设置");
            }
            case "userinfo": {
                User user = need(u);
                if (method.equals("PUT")) {
                    for (Map.Entry<String, Object> e : p.entrySet()) {
                        if (e.getKey().equals("user_name")) {
                            user.name = String.valueOf(e.getValue());
                        } else if (e.getKey().equals("user_avatar")) {
                            user.avatar = String.valueOf(e.getValue());
                        } else {
                            throw new Fail(10002, "不能修改的字段: " + e.getKey());
                        }
                    }
                }
                return ok(info(user));
            }
            case "feedback": {
                User user = need(u);
                JSONObject f = new JSONObject();
                f.put("feedback_id", nextFeedbackId++);
                f.put("user_id", user.id);
                f.put("feedback_title", p.getString("feedback_title"));
                f.put("feedback_content", p.getString("feedback_content"));
                f.put("feedback_status", 0);
                f.put("reply_content", null);
                f.put("created_at", now());
                f.put("updated_at", f.get("created_at"));
                user.feedback.add(f);
                return ok(f);
            }
            case "refresh": {
                String rt = p.getString("refresh_token");
                User user = refreshTokens.remove(rt);
                if (user == null) {
                    throw new Fail(10000, "refresh_token无效");
                }
                tokens.remove(pairOf.remove(rt));
                return ok(pair(user));
            }
            case "openlogin": {
                User user = openIds.get(p.getString("open_type") + ":" + p.getString("open_id"));
                if (user == null) {
                    throw new Fail(10000, "该账号未绑定手机号");
                }
                return ok(pair(user));
            }
            case "bindphone": {
                User user = need(u);
                openIds.put(p.getString("open_type") + ":" + p.getString("open_id"), user);
                return ok("绑定成功");
            }
            case "checkvercode":
                if (!checkCode(p.getString("loginname"), p.getString("vercode"), false)) {
                    throw new Fail(10000, "验证码错误");
                }
                return ok("验证码正确");
            case "verifytoken": {
                User user = tokens.get(p.getString("token"));
                if (user == null) {
                    throw new Fail(10000, "token无效");
                }
                return ok(info(user));
            }
            case "uploadimg": {
                String img = p.getString("img");
                if (img == null || img.isEmpty()) {
                    throw new Fail(10002, "缺少图片");
                }
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                // only a base64 PNG or JPEG is an image
                if (bytes.length < 2 || !(bytes[0] == (byte) 0x89 && bytes[1] == 'P' || bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8)) {
                    throw new Fail(10002, "不是图片");
                }
                String name = "upload" + (nextImage++) + ".png";
                images.put(name, bytes);
                return ok(base + "/img/" + name);
            }
            case "servicemsg": {
                User user = need(u);
                JSONArray list = new JSONArray();
                for (int i = user.feedback.size() - 1; i >= 0; i--) {
                    JSONObject f = user.feedback.get(i);
                    list.add(f);
                    if (f.get("reply_content") != null) {
                        user.seenReplies.add(f.getInteger("feedback_id"));
                    }
                }
                return ok(list);
            }
            case "actmsg": {
                int page = Math.max(1, p.getIntValue("page"));
                List<JSONObject> acts = actsNewestFirst();
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * ACT_PAGE_SIZE; i < Math.min(acts.size(), page * ACT_PAGE_SIZE); i++) {
                    JSONObject a = acts.get(i);
                    JSONObject o = new JSONObject();
                    o.put("id", a.getInteger("id"));
                    o.put("title", a.getString("title"));
                    o.put("thumbnail", base + "/img/" + a.getString("thumbnail"));
                    o.put("createdAt", a.getString("createdAt"));
                    data.add(o);
                    if (u != null) {
                        u.seenActs.add(a.getInteger("id"));
                    }
                }
                JSONObject o = new JSONObject();
                o.put("code", 0);
                o.put("currentPage", page);
                o.put("data", data);
                return json(o);
            }
            case "summary": {
                User user = need(u);
                JSONObject m = new JSONObject();
                int unreadActs = 0;
                for (JSONObject a : actsNewestFirst()) {
                    unreadActs += user.seenActs.contains(a.getInteger("id")) ? 0 : 1;
                }
                m.put("unread_notice", unreadActs);
                List<JSONObject> acts = actsNewestFirst();
                m.put("content_notice", acts.isEmpty() ? null : acts.get(0).getString("title"));
                m.put("content_notice_time", acts.isEmpty() ? null : acts.get(0).getString("createdAt"));
                int unreadReplies = 0;
                JSONObject newest = null;
                for (JSONObject f : user.feedback) {
                    if (f.get("reply_content") != null) {
                        unreadReplies += user.seenReplies.contains(f.getInteger("feedback_id")) ? 0 : 1;
                        if (newest == null || f.getString("updated_at").compareTo(newest.getString("updated_at")) >= 0) {
                            newest = f;
                        }
                    }
                }
                m.put("unread_reply", unreadReplies);
                m.put("content_reply", newest == null ? null : newest.getString("reply_content"));
                m.put("content_reply_time", newest == null ? null : newest.getString("updated_at"));
                return ok(m);
            }
            default:
                throw new Fail(404, "no such api: /fog/" + what);
        }
    }

    static User need(User u) {
        if (u == null) {
            throw new Fail(401, "token无效，请重新登录");
        }
        return u;
    }

    static boolean checkCode(String account, String code, boolean use) {
        String c = account == null ? null : codes.get(account);
        boolean ok = c != null && c.equals(code);
        if (ok && use) {
            codes.remove(account);
        }
        return ok;
    }

    static User newUser(String account) {
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.name = "用户" + account.substring(Math.max(0, account.length() - 4));
        users.put(account, u);
        return u;
    }

    static JSONObject pair(User u) {
        String token = randomString(32), refresh = randomString(32);
        tokens.put(token, u);
        refreshTokens.put(refresh, u);
        pairOf.put(refresh, token);
        JSONObject m = new JSONObject();
        m.put("token", token);
        m.put("refresh_token", refresh);
        m.put("token_expire_in", 7200);
        m.put("refresh_token_expire_in", 2592000);
        return m;
    }

    static JSONObject info(User u) {
        JSONObject m = new JSONObject();
        m.put("user_id", u.id);
        m.put("account", u.account);
        m.put("user_name", u.name);
        m.put("user_avatar", u.avatar);
        return m;
    }

    static String randomString(int n) {
        String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(abc.charAt(RND.nextInt(abc.length())));
        }
        return b.toString();
    }

    static List<JSONObject> actsNewestFirst() {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            list.add(activities.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString("createdAt").compareTo(a.getString("createdAt"));
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- pages

    static Reply actDetail(String id) {
        for (JSONObject a : actsNewestFirst()) {
            if (a.getString("id").equals(id)) {
                return html(a.getString("title"), "<p>" + esc(a.getString("createdAt")) + "</p><img src=\"" + base + "/img/"
                        + esc(a.getString("thumbnail")) + "\" width=\"96\"><p>" + esc(a.getString("content")) + "</p>");
            }
        }
        throw new Fail(404, "activity not found");
    }

    static Reply shopPage(String item) {
        if (item != null) {
            JSONObject o = shop.getJSONObject(Integer.parseInt(item));
            return html(o.getString("name"), "<p>￥" + esc(o.getString("price")) + "</p><p>" + esc(o.getString("desc"))
                    + "</p><p><a href=\"" + base + "/shop\">返回商城</a></p>");
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (int i = 0; i < shop.size(); i++) {
            b.append("<li><a href=\"").append(base).append("/shop?item=").append(i).append("\">")
                    .append(esc(shop.getJSONObject(i).getString("name"))).append("</a> ￥")
                    .append(esc(shop.getJSONObject(i).getString("price"))).append("</li>");
        }
        return html("商城", b.append("</ul>").toString());
    }

    /** A small checkered PNG in the given colour. */
    static byte[] png(int rgb) throws IOException {
        int w = 48, h = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = (x / 8 + y / 8) % 2 == 0 ? rgb : 0xFFFFFF;
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
