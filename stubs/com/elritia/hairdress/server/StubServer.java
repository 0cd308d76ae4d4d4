// Stand-in for the app's backend server: a small HTTP server on the JDK's com.sun.net.httpserver that answers
// every /v1/... path the app calls (any host; only the path counts), computed from the in-memory ServerData.
// Envelope: HTTP 200 {"success":..,"data":{"code":..,"message":..,"status":..,"data":..}}.
// Run: java ... com.elritia.hairdress.server.StubServer [port]   (default 8089)
package com.elritia.hairdress.server;

import com.elritia.hairdress.server.ServerData.Customer;
import com.elritia.hairdress.server.ServerData.Evaluation;
import com.elritia.hairdress.server.ServerData.Hairstyle;
import com.elritia.hairdress.server.ServerData.Img;
import com.elritia.hairdress.server.ServerData.LedgerRow;
import com.elritia.hairdress.server.ServerData.ChatMessage;
import com.elritia.hairdress.server.ServerData.Notice;
import com.elritia.hairdress.server.ServerData.Order;
import com.elritia.hairdress.server.ServerData.Payment;
import com.elritia.hairdress.server.ServerData.Service;
import com.elritia.hairdress.server.ServerData.SmsCode;
import com.elritia.hairdress.server.ServerData.Staff;
import com.elritia.hairdress.server.ServerData.SystemNotice;
import com.elritia.hairdress.server.ServerData.Withdrawal;
import com.elritia.hairdress.server.ServerData.Work;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static com.elritia.hairdress.server.ServerData.dayStart;
import static com.elritia.hairdress.server.ServerData.now;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    public final ServerData data = new ServerData();
    /** Raw answers (HTTP status, body) that take a path's place, so that tests can reach the app's error branches. */
    public final Map<String, Object[]> raw = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Random rnd = new Random();
    private static final Set<String> NO_TOKEN = Set.of("/v1/user/login", "/v1/user/findpass", "/v1/user/findpass2",
            "/v1/imgupload/upload", "/v1/telcode/get");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>注册协议</title></head><body>"
            + "<h3>美发师注册协议</h3><p>1. 注册用户须提供真实的身份与联系方式，并对账号下的一切行为负责。</p>"
            + "<p>2. 美发师应按预约时间为顾客提供服务，不得无故拒绝已接订单。</p>"
            + "<p>3. 订单收入按平台规则结算，提现须在规定的提现日申请。</p>"
            + "<p>4. 平台可根据运营需要调整本协议，调整后的协议在发布后生效。</p></body></html>";

    interface Route {
        Map<String, Object> run(Req r) throws Exception;
    }

    static class Req {
        final String method;
        final Map<String, String> p;
        final Staff staff;

        Req(String method, Map<String, String> p, Staff staff) { this.method = method; this.p = p; this.staff = staff; }

        String s(String k) {
            String v = p.get(k);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        int i(String k, int def) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Staff st = s.data.staffs.get(0);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "  (stylist " + st.username + " / " + st.password + ")");
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        routes();
        http.start();
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            if (path.equals("/v1/default/index")) {
                send(ex, 200, "text/html; charset=utf-8", AGREEMENT.getBytes(UTF_8));
                return;
            }
            Object[] answer = raw.get(path);
            if (answer != null) {
                send(ex, (Integer) answer[0], "application/json; charset=utf-8", ((String) answer[1]).getBytes(UTF_8));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                image(ex, path);
                return;
            }
            Map<String, Object> reply;
            synchronized (data) {
                String token = p.getOrDefault("token", "");
                Staff s = data.tokens.get(token);
                if (s == null && (!token.isEmpty() || !NO_TOKEN.contains(path))) {
                    reply = env(false, 0, 401, "登录已过期，请重新登录", null);
                } else {
                    reply = route.run(new Req(ex.getRequestMethod(), p, s));
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            if (!k.isEmpty()) p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** Uploaded images by their path; seed paths (/seed/...png) get a tiny one-colour PNG. */
    private void image(HttpExchange ex, String path) throws IOException {
        byte[] b;
        synchronized (data) {
            b = data.images.get(path);
        }
        if (b == null && path.startsWith("/seed/") && path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int c = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
        }
        if (b == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
        } else {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> env(boolean success, int code, int status, String message, Object payload) {
        Map<String, Object> d = m("code", code, "message", message, "status", status);
        if (payload != null) d.put("data", payload);
        return m("success", success, "data", d);
    }

    static Map<String, Object> ok(String message, Object payload) { return env(true, 0, 200, message, payload); }

    static Map<String, Object> ok(Object payload) { return ok("成功", payload); }

    static Map<String, Object> no(String message) { return env(true, 1, 200, message, null); }

    static String str(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String time(long seconds) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000)); }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** One page of a list: page is 1-based, size from pagesize or quantity (10 if absent). */
    static <T> List<T> page(List<T> list, Req r) {
        int size = r.i("pagesize", r.i("quantity", 10)), page = Math.max(1, r.i("page", 1));
        if (size < 1) size = 10;
        int from = (int) Math.min(list.size(), (page - 1L) * size);
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), (long) from + size)));
    }

    static <T> List<Object> map(List<T> list, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : list) out.add(f.apply(t));
        return out;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> f) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (f.test(t)) out.add(t);
        return out;
    }

    private void on(String path, Route r) { routes.put(path, r); }

    private boolean codeOk(String phone, String type, String code) {
        SmsCode c = data.smsCodes.get(phone);
        if (c == null || !c.type.equals(type) || !c.code.equals(code)) return false;
        data.smsCodes.remove(phone);
        return true;
    }

    private static String pwdCheck(String pwd, String again) {
        if (pwd.length() < 6 || pwd.length() > 16) return "密码长度为6-16位";
        return pwd.equals(again) ? null : "两次输入的密码不一致";
    }

    static Object items(List<Service> l) {
        return map(l, sv -> m("id", sv.id, "name", sv.name, "price", str(sv.price), "checked", 1));
    }

    static Map<String, Object> order(Order o) {
        Customer c = o.customer;
        return m("id", o.id, "number", o.number, "name", c.name, "tel", c.tel, "portrait", c.portrait, "cutomerid", c.uid,
                "state", o.state, "appoint_time", o.appointTime, "created_at", o.createdAt,
                "amount", str(o.amount), "staffincome", str(o.staffincome), "diff_price", str(o.diffPrice),
                "reward_price", str(o.rewardPrice), "discount", o.discount, "discount_amount", str(o.discountAmount),
                "score", o.score, "xiangmu", items(o.items));
    }

    static Map<String, Object> withdrawal(Withdrawal w, Staff s) {
        return m("id", w.id, "uid", s.id, "type", w.type, "status", w.status, "amount", str(w.amount),
                "username", w.username, "realname", w.realname, "created_at", w.createdAt, "updated_at", w.updatedAt);
    }

    private SystemNotice systemNotice(String id) {
        for (SystemNotice n : data.systemNotices) if (n.id.equals(id)) return n;
        return null;
    }

    private static List<ChatMessage> chat(Staff s, String uid) {
        List<ChatMessage> l = filter(s.messages, c -> c.uid.equals(uid));
        Collections.reverse(l);   // newest first
        return l;
    }

    /** A notice's title, sub-title, portrait and time come from its system notice or its chat. */
    private Map<String, Object> notice(Staff s, Notice n) {
        String title = "", sub = "", portrait = "";
        long t = 0;
        if (n.type == 1) {
            SystemNotice sn = systemNotice(n.infoId);
            if (sn != null) {
                title = sn.title;
                sub = sn.content.length() > 20 ? sn.content.substring(0, 20) + "…" : sn.content;
                t = sn.sendtime;
            }
        } else {
            Customer c = data.customer(n.infoId);
            List<ChatMessage> l = chat(s, n.infoId);
            if (c != null) { title = c.name; portrait = c.portrait; }
            if (!l.isEmpty()) { sub = l.get(0).content; t = l.get(0).cTime; }
        }
        return m("id", n.id, "info_id", n.infoId, "type", n.type, "isread", n.isread, "title", title,
                "sub_title", sub, "portrait", portrait, "updated_at", time(t), "time", t);
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // account
        on("/v1/user/login", r -> {
            Staff s = data.staff(r.s("username"));
            if (s == null || !s.password.equals(r.s("password"))) return no("用户名或密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            data.tokens.put(token, s);
            return ok("登录成功", m("token", token));
        });
        on("/v1/telcode/get", r -> {
            String phone = r.s("username"), type = r.s("type");
            if (!phone.matches("^[1][3578][0-9]{9}$")) return no("手机号格式不正确");
            if (!md5("salon" + phone).equalsIgnoreCase(r.s("sign"))) return no("签名错误");
            if (!type.equals("2") && !type.equals("3")) return no("验证码类型错误");
            if (data.staff(phone) == null) return no("该手机号未注册");
            if (type.equals("3") && (r.staff == null || !r.staff.username.equals(phone))) return no("请输入本账号的手机号");
            String code = String.format("%06d", rnd.nextInt(1000000));
            data.smsCodes.put(phone, new SmsCode(phone, type, code));
            System.out.println("[SMS] to " + phone + ": 验证码 " + code + " (type " + type + ")");
            return ok("验证码已发送", null);
        });
        on("/v1/user/findpass", r -> {
            if (!codeOk(r.s("username"), "2", r.s("code"))) return no("验证码错误");
            data.resetAllowed.add(r.s("username"));
            return ok("验证成功", null);
        });
        on("/v1/user/findpass2", r -> {
            String phone = r.s("username"), pwd = r.s("password");
            Staff s = data.staff(phone);
            if (s == null || !data.resetAllowed.contains(phone)) return no("请先验证手机号");
            String bad = pwdCheck(pwd, r.s("password2"));
            if (bad != null) return no(bad);
            s.password = pwd;
            data.resetAllowed.remove(phone);
            return ok("密码设置成功", null);
        });
        on("/v1/user/modifypass1", r -> {
            Staff s = r.staff;
            if (!s.password.equals(r.s("oldpassword"))) return no("原密码错误");
            if (!s.username.equals(r.s("username"))) return no("手机号与账号不符");
            if (!codeOk(s.username, "3", r.s("code"))) return no("验证码错误");
            s.mayChangePwd = true;
            return ok("验证成功", null);
        });
        on("/v1/user/changepwd", r -> {
            Staff s = r.staff;
            String pwd = r.s("newpassword"), bad = pwdCheck(pwd, pwd);
            if (!s.mayChangePwd) return no("请先验证身份");
            if (bad != null) return no(bad);
            s.password = pwd;
            s.mayChangePwd = false;
            return ok("密码修改成功", null);
        });

        // profile
        on("/v1/person/staffinfo", r -> {
            Staff s = r.staff;
            return ok(m("realname", s.realname, "profession", s.profession, "position", s.position,
                    "portrait", s.portrait, "gender", s.gender));
        });
        on("/v1/person/modifinfo", r -> {
            Staff s = r.staff;
            if (r.s("options").equals("1")) {
                if (!r.s("sex").matches("[12]")) return no("性别参数错误");
                s.gender = r.s("sex");
                return ok("修改成功", null);
            }
            if (r.s("options").equals("2")) {
                if (r.s("name").isEmpty()) return no("昵称不能为空");
                s.realname = r.s("name");
                return ok("修改成功", null);
            }
            return no("参数错误");
        });
        on("/v1/person/modifyhead", r -> {
            if (!r.s("headurl").startsWith("/")) return no("头像地址错误");
            r.staff.portrait = r.s("headurl");
            return ok("头像修改成功", null);
        });
        on("/v1/person/loginstate", r -> {
            if (r.method.equals("GET")) return ok(r.staff.online);
            if (!r.s("state").matches("[01]")) return no("状态参数错误");
            r.staff.online = r.s("state");
            return ok("设置成功", null);
        });
        on("/v1/person/personal", r -> {
            Staff s = r.staff;
            Object imgs = map(s.introImgs, i -> m("id", i.id, "filepath", i.filepath));
            return ok(List.of(m("introduction", s.introduction, "img", imgs)));
        });
        on("/v1/person/modifyinfo", r -> {
            Staff s = r.staff;
            if (r.s("content").isEmpty()) return no("请输入个人介绍");
            List<Img> imgs = new ArrayList<>();
            if (!r.s("imgs").isEmpty()) {
                try {
                    for (JsonElement e : JsonParser.parseString(r.s("imgs")).getAsJsonObject().getAsJsonArray("data")) {
                        JsonObject o = e.getAsJsonObject();
                        String url = o.has("url") ? o.get("url").getAsString() : "";
                        String id = o.has("id") ? o.get("id").getAsString() : "";
                        if (!url.isEmpty()) imgs.add(new Img(id.isEmpty() ? data.nextId() : id, url));
                    }
                } catch (RuntimeException e) {
                    return no("图片参数错误");
                }
            }
            if (imgs.size() > 5) return no("图片不可超过5张");
            s.introduction = r.s("content");
            s.introImgs.clear();
            s.introImgs.addAll(imgs);
            return ok("设置成功", null);
        });

        // shop and services
        on("/v1/person/shopinfo", r -> ok(m("name", data.shopName, "address", data.shopAddress)));
        on("/v1/server/staffserver", r -> {
            List<Service> mine = filter(data.shopServices, sv -> r.staff.services.contains(sv.id));
            return ok(items(mine));
        });
        on("/v1/server/deleteproject", r ->
                r.staff.services.remove(r.s("id")) ? ok("删除成功", null) : no("该服务项目不存在"));
        on("/v1/server/shopservice", r -> ok(map(page(data.shopServices, r), sv -> m("id", sv.id, "name", sv.name,
                "price", str(sv.price), "checked", r.staff.services.contains(sv.id) ? 1 : 0))));
        on("/v1/server/addproject", r -> {
            int n = 0;
            for (String id : r.s("ids").split(",")) {
                if (data.service(id.trim()) != null) {
                    r.staff.services.add(id.trim());
                    n++;
                }
            }
            return n == 0 ? no("请选择服务项目") : ok("添加成功", null);
        });

        // orders
        on("/v1/order/appointserver", r -> {
            int date = r.i("date", 0);
            long from = dayStart(date), to = dayStart(date + 1);
            List<Order> l = filter(r.staff.orders, o -> (o.state == 10 || o.state == 20) && o.appointTime >= from && o.appointTime < to);
            l.sort(Comparator.comparingLong(o -> o.appointTime));
            return ok(map(page(l, r), StubServer::order));
        });
        on("/v1/order/orderinfo", r -> {
            int opt = r.i("options", 0);
            List<Order> l = filter(r.staff.orders, o -> opt == 0 ? o.state != 10 : o.state == opt);
            l.sort(Comparator.comparingLong((Order o) -> o.createdAt).reversed());
            return ok(map(page(l, r), StubServer::order));
        });
        on("/v1/order/orderdetail", r -> {
            Order o = ServerData.order(r.staff, r.s("numid"));
            return o == null ? no("订单不存在") : ok(order(o));
        });
        on("/v1/order/orderstate", r -> {
            Order o = ServerData.order(r.staff, r.s("orderid"));
            if (o == null) return no("订单不存在");
            switch (r.s("option")) {
                case "1":
                    if (o.state != 10) return no("该订单已不能接单");
                    if (!r.staff.opened) return env(true, 2, 200, "您暂未开通接单", null);
                    o.state = 20;
                    return ok("接单成功", null);
                case "3":
                    if (o.state != 20) return no("该订单不在服务中");
                    o.state = 30;
                    return ok("服务已完成", null);
                case "2":
                    if (o.state != 30) return no("该订单不需要提醒结算");
                    o.reminders++;
                    return ok("已提醒顾客结算", null);
                default:
                    return no("参数错误");
            }
        });

        // evaluations
        on("/v1/evaluate/comment", r -> {
            Order o = ServerData.order(r.staff, r.s("orderid"));
            if (o == null) return no("订单不存在");
            if (o.state != 80) return no("该订单不能评价");
            float score;
            try { score = Float.parseFloat(r.s("score")); } catch (NumberFormatException e) { return no("评分错误"); }
            if (!(score >= 0 && score <= 5)) return no("评分错误");
            o.score = String.valueOf(score);
            o.scoredAt = now();
            o.state = 90;
            return ok("评价成功", null);
        });
        on("/v1/evaluate/stafftocus", r -> {
            List<Order> l = filter(r.staff.orders, o -> !o.score.isEmpty());
            l.sort(Comparator.comparingLong((Order o) -> o.scoredAt).reversed());
            return ok(m("list", map(page(l, r), o -> m("cid", o.customer.uid, "created_at", String.valueOf(o.scoredAt),
                    "grade", o.score, "name", o.customer.name, "portrait", o.customer.portrait, "orderid", o.id,
                    "tel", o.customer.tel, "server", items(o.items)))));
        });
        on("/v1/evaluate/myevaluate", r -> {
            List<Evaluation> l = new ArrayList<>(r.staff.evaluations);
            l.sort(Comparator.comparingLong((Evaluation e) -> e.createdAtMillis).reversed());
            double server = 0, skill = 0;
            for (Evaluation e : l) {
                server += Double.parseDouble(e.serverGrade);
                skill += Double.parseDouble(e.skillGrade);
            }
            int n = Math.max(1, l.size());
            return ok(m("serverscore", Math.round(server / n * 10) / 10.0, "skillscore", Math.round(skill / n * 10) / 10.0,
                    "comment", map(page(l, r), e -> m("id", e.id, "content", e.content, "name", e.customer.name,
                            "portrait", e.customer.portrait, "server_grade", e.serverGrade, "skill_grade", e.skillGrade,
                            "order_num", e.orderNum, "created_at", e.createdAtMillis,
                            "img", map(e.pictures, p -> m("abbr", ServerData.abbr(p), "filepath", p)),
                            "xiangmu", items(e.items)))));
        });

        // notices and chats
        on("/v1/messagenotic/list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Notice n : r.staff.notices) l.add(notice(r.staff, n));
            l.sort(Comparator.comparingLong((Map<String, Object> n) -> (Long) n.get("time")).reversed());
            List<Map<String, Object>> pg = page(l, r);
            for (Map<String, Object> n : pg) n.remove("time");
            return ok(m("list", pg));
        });
        on("/v1/messagenotic/del", r ->
                r.staff.notices.removeIf(n -> n.id.equals(r.s("id"))) ? ok("删除成功", null) : no("通知不存在"));
        on("/v1/messagenotic/info", r -> {
            SystemNotice sn = systemNotice(r.s("info_id"));
            if (sn == null) return no("通知不存在");
            for (Notice n : r.staff.notices) if (n.type == 1 && n.infoId.equals(sn.id)) n.isread = 0;
            return ok(m("title", sn.title, "sendtime", String.valueOf(sn.sendtime), "contentid", sn.content));
        });
        on("/v1/message/list", r -> {
            Staff s = r.staff;
            Customer c = data.customer(r.s("uid"));
            if (c == null) return no("用户不存在");
            for (Notice n : s.notices) if (n.type == 2 && n.infoId.equals(c.uid)) n.isread = 0;
            List<ChatMessage> l = chat(s, c.uid);
            return ok(m("staff", m("staffid", s.id, "name", s.realname, "portrait", s.portrait),
                    "user", m("uid", c.uid, "name", c.name, "portrait", c.portrait),
                    "list", map(page(l, r), x -> m("c_time", String.valueOf(x.cTime), "content", x.content, "send_id", x.sendId)),
                    "count", l.size()));
        });
        on("/v1/message/send", r -> {
            Staff s = r.staff;
            Customer c = data.customer(r.s("uid"));
            if (c == null) return no("用户不存在");
            if (r.s("content").isEmpty()) return no("回复内容不能为空");
            s.messages.add(new ChatMessage(c.uid, s.id, r.s("content"), now()));
            if (filter(s.notices, n -> n.type == 2 && n.infoId.equals(c.uid)).isEmpty()) s.notices.add(new Notice(data.nextId(), 2, c.uid, 0));
            return ok("回复成功", null);
        });

        // income
        on("/v1/income/wallet", r -> {
            Staff s = r.staff;
            BigDecimal today = BigDecimal.ZERO;
            for (LedgerRow l : s.ledger) if (l.createdAt >= dayStart(0) && l.amount.signum() > 0) today = today.add(l.amount);
            return ok(m("income", str(today), "amount", str(ServerData.balance(s)),
                    "payInfo", m("alipay_username", s.alipayUsername, "realname", s.alipayRealname),
                    "depositinfo", m("type", s.depositType, "date", s.depositDate, "flag", s.depositFlag)));
        });
        on("/v1/income/incomeinfo", r -> {
            List<LedgerRow> l = new ArrayList<>(r.staff.ledger);
            Collections.reverse(l);   // newest first also among rows of the same second
            l.sort(Comparator.comparingLong((LedgerRow x) -> x.createdAt).reversed());
            return ok(map(page(l, r), x -> m("id", x.id, "created_at", String.valueOf(x.createdAt), "amount", str(x.amount),
                    "detail", x.detail, "conduct", x.conduct, "release", x.release)));
        });
        on("/v1/income/withdraw", r -> {
            Staff s = r.staff;
            if (!s.password.equals(r.s("password"))) return no("登录密码错误");
            BigDecimal money;
            try { money = new BigDecimal(r.s("money")).setScale(2, RoundingMode.HALF_UP); } catch (NumberFormatException e) { return no("提现金额错误"); }
            if (money.signum() <= 0) return no("提现金额错误");
            if (money.compareTo(ServerData.balance(s)) > 0) return no("余额不足");
            int type = r.i("type", 0);
            if (type != 10 && type != 20) return no("提现方式错误");
            if (type == 20 && (r.s("username").isEmpty() || r.s("realname").isEmpty())) return no("请填写支付宝账号和姓名");
            Withdrawal w = new Withdrawal();
            w.id = data.nextId(); w.type = type; w.status = 20; w.amount = money;
            w.createdAt = w.updatedAt = now();
            w.realname = r.s("realname");   // the payee's name, for WeChat too
            if (type == 20) {
                w.username = s.alipayUsername = r.s("username");
                w.realname = s.alipayRealname = r.s("realname");
            }
            s.withdrawals.add(w);
            s.ledger.add(new LedgerRow(data.nextId(), w.createdAt, money.negate(), "提现", 20, Integer.parseInt(w.id)));
            return ok("提现申请已提交", withdrawal(w, s));
        });
        on("/v1/income/withdrawdetail", r -> {
            for (Withdrawal w : r.staff.withdrawals) if (w.id.equals(r.s("id"))) return ok(withdrawal(w, r.staff));
            return no("提现记录不存在");
        });
        on("/v1/income/award", r -> {
            Staff s = r.staff;
            return ok(m("url", s.referralUrl, "title", s.referralTitle, "description", s.referralDescription,
                    "referrals", s.referrals, "each", s.each, "allaward", str(BigDecimal.valueOf((long) s.referrals * s.each))));
        });

        // open order-taking: a payment the stand-in only asks for, never confirms
        on("/v1/open-order/exist", r -> ok(r.staff.opened ? "1" : "0"));
        on("/v1/open-order/detail", r -> ok(m("amount", str(data.openFee))));
        on("/v1/open-order/pay", r -> {
            Staff s = r.staff;
            String type = r.s("type");
            if (!type.equals("wechat") && !type.equals("alipay")) return no("支付方式错误");
            if (s.opened) return no("您已开通接单");
            Payment p = new Payment();
            p.id = data.nextId(); p.type = type; p.amount = data.openFee; p.createdAt = now();
            p.tradeNo = "KD" + p.createdAt + p.id;
            s.payments.add(p);
            if (type.equals("wechat")) {
                Map<String, Object> req = new TreeMap<>(m("appid", "wx00000000stub0001", "mch_id", "1900000109",
                        "prepay_id", "wx" + p.tradeNo, "package", "Sign=WXPay",
                        "nonce_str", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(p.createdAt)));
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> e : req.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                // The signing key appended here is a fixed string, so this sign follows WeChat
                // Pay's MD5 scheme (sorted key=value pairs, then key=..., upper-case hex) in form
                // only. WeChat Pay checks the sign against the key set in the merchant's own
                // account. A prepay_id is only valid when WeChat Pay's unified order call returns
                // it, not when it is built from a local trade number as above.
                req.put("sign", md5(sb + "key=stubkey").toUpperCase());
                return ok(req);
            }
            String biz = GSON.toJson(m("out_trade_no", p.tradeNo, "total_amount", str(p.amount), "subject", "开通接单",
                    "product_code", "QUICK_MSECURITY_PAY"));
            String order = "app_id=2021000000000001&biz_content=" + URLEncoder.encode(biz, UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(p.createdAt * 1000)), UTF_8) + "&version=1.0";
            // The sign appended here is a plain MD5 hex digest of the order string, added without
            // URL-encoding. Alipay's sign_type RSA2, named in the same string, stands for an
            // SHA256withRSA signature made with the merchant's private key, so Alipay itself would
            // not accept this order string.
            return ok(m("return_msg", order + "&sign=" + md5(order)));
        });

        // works and hairstyles
        on("/v1/work/staffworks", r -> ok(map(page(r.staff.works, r), w -> m("id", w.id, "name", w.name, "cover", w.cover))));
        on("/v1/work/delstaffworks", r -> {
            Set<String> ids = new HashSet<>(Arrays.asList(r.s("id").split(",")));
            return r.staff.works.removeIf(w -> ids.contains(w.id)) ? ok("删除成功", null) : no("作品不存在");
        });
        on("/v1/work/addstaffworks", r -> {
            if (!r.s("cover").startsWith("/")) return no("请先上传作品图片");
            if (r.s("name").isEmpty()) return no("请输入作品名称");
            r.staff.works.add(0, new Work(data.nextId(), r.s("name"), r.s("cover")));
            return ok("发布成功", null);
        });
        on("/v1/hairstyle/list", r -> ok(m("hairstyle",
                map(page(data.hairstyles, r), h -> m("id", h.id, "name", h.name, "cover", h.cover)))));
        on("/v1/hairstyle/detailed", r -> {
            for (Hairstyle h : data.hairstyles) {
                if (!h.id.equals(r.s("id"))) continue;
                List<Object> img = new ArrayList<>();
                for (int j = 0; j < h.pictures.size(); j++) img.add(m("id", String.valueOf(j + 1), "filepath", h.pictures.get(j)));
                return ok(m("id", h.id, "name", h.name, "cover", h.cover, "img", img));
            }
            return no("发型不存在");
        });

        // image upload (base64 in a form field)
        on("/v1/imgupload/upload", r -> {
            String type = r.s("imgtype"), b = r.p.getOrDefault("imgbase", "");
            if (!Set.of("avatar", "introduction", "staffworks").contains(type)) return no("图片类型错误");
            if (b.contains("base64,")) b = b.substring(b.indexOf("base64,") + 7);
            byte[] img;
            try { img = Base64.getMimeDecoder().decode(b.replace(' ', '+')); } catch (IllegalArgumentException e) { return no("图片数据错误"); }
            if (img.length == 0) return no("图片数据错误");
            String path = "/upload/" + type + "/" + data.nextId() + (img[0] == (byte) 0x89 ? ".png" : ".jpg");
            data.images.put(path, img);
            return ok("上传成功", m("url", path));
        });
    }
}
