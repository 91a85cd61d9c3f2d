/*
 * Stand-in for the app's server (the real one can't be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers every call of the shared api.md from its seed data
 * (seed.json beside this class) and its own in-memory state. The SMS gateway is a stand-in too:
 * nothing is sent, each code is written to this server's log (stdout) as
 * "SMS code for <mobile> (type <sms_type>): <code>".
 */
package com.raldero.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.raldero.stubserver.Store.Child;
import com.raldero.stubserver.Store.Circle;
import com.raldero.stubserver.Store.Comment;
import com.raldero.stubserver.Store.ExamType;
import com.raldero.stubserver.Store.Level;
import com.raldero.stubserver.Store.Record;
import com.raldero.stubserver.Store.School;
import com.raldero.stubserver.Store.Skill;
import com.raldero.stubserver.Store.SkillRecord;
import com.raldero.stubserver.Store.Subject;
import com.raldero.stubserver.Store.User;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import static com.raldero.stubserver.Store.obj;

public class StubServer {

    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final Store store = new Store();
    private final Pages pages = new Pages(store);
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Api> apis = new HashMap<>();
    private final Random random = new Random();
    /** Last code sent per "mobile#type", as the log shows it (valid codes live in the store). */
    private final Map<String, String> smsLog = new ConcurrentHashMap<>();

    private interface Api {
        Object call(Req r) throws Fail;
    }

    /** A refusal: the status (400 or 401) and the message the app toasts. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static Fail fail(String message) {
        return new Fail(400, message);
    }

    /** One request: its parameters (query and form), raw body, base url for replies and token. */
    final class Req {
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        final String base;
        final byte[] body;
        String token;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String need(String k, String message) throws Fail {
            if (s(k).isEmpty()) throw fail(message);
            return s(k);
        }

        /** The signed-in user from "Authorization: Bearer <token>", else a 401. */
        User user() throws Fail {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                token = auth.substring(7).trim();
                Integer id = store.tokens.get(token);
                if (id != null) return store.userById(id);
            }
            throw new Fail(401, "请先登录");
        }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // accounts
        apis.put("/api/connectsms", this::connectSms);
        apis.put("/user/register", this::register);
        apis.put("/user/login", this::login);
        apis.put("/user/forget_password", this::forgetPassword);
        apis.put("/user/get_user_info", r -> userBean(r, r.user(), r.token));
        apis.put("/user/edit_password", this::editPassword);
        apis.put("/user/change_mobile", this::changeMobile);
        apis.put("/user/wx_login", this::wxLogin);
        apis.put("/user/wx_get_sms", this::wxGetSms);
        apis.put("/user/wx_confirm_sms", this::wxConfirmSms);
        apis.put("/user/wx_register", this::wxRegister);
        apis.put("/user/bind_wx", this::bindWx);
        apis.put("/user/edit_user_info", this::editUserInfo);
        apis.put("/api/get_region", this::getRegion);
        apis.put("/uploadfile/index", this::upload);
        // children and schools
        apis.put("/user/children/register", this::addChild);
        apis.put("/user/children/edit_child_info", this::editChild);
        apis.put("/user/use_child", this::useChild);
        apis.put("/school/checkout", this::checkSchool);
        apis.put("/school/search_school", this::searchSchool);
        apis.put("/user/children/join_school", this::joinSchool);
        apis.put("/user/children/cancel_join_school", this::cancelJoin);
        apis.put("/user/check_look_code", this::checkLookCode);
        // exams
        apis.put("/exam/type_list", this::typeList);
        apis.put("/exam/finished", this::finished);
        apis.put("/exam/get_subjects", this::getSubjects);
        apis.put("/exam/finish_subjects", this::finishSubjects);
        apis.put("/exam/get_record_info", this::recordInfo);
        apis.put("/exam/get_skill_record_info", this::skillRecordInfo);
        apis.put("/exam/get_age_exams", this::ageExams);
        // circles
        apis.put("/circle/circle_list", this::circleList);
        apis.put("/user/my_collections", this::myCollections);
        apis.put("/circle/circle_info", this::circleInfo);
        apis.put("/evaluate/circle_like", this::circleLike);
        apis.put("/evaluate/circle_collection", this::circleCollection);
        apis.put("/evaluate/comment_like", this::commentLike);
        apis.put("/evaluate/create_comment", this::createComment);
        server.start();
    }

    /** Starts a server with fresh seed state on the port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code "sent" to this mobile for this sms_type, as the log shows it; null if none. */
    public String lastSmsCode(String mobile, int smsType) {
        return smsLog.get(mobile + "#" + smsType);
    }

    /** Port from args[0], else the system property stubserver.port, else 8080. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8080);
        StubServer s = start(port);
        System.out.println("Stub server listening on " + s.url());
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, ex.getRequestBody().readAllBytes());
            String path = ex.getRequestURI().getPath();
            Api api = apis.get(path);
            if (api != null) {
                try {
                    Object data = api.call(r);
                    json(ex, 200, "ok", data);
                } catch (Fail f) {
                    json(ex, f.status, f.getMessage(), null);
                }
                return;
            }
            Pages.Page page = pages.serve(path, r.p, r.base);
            if (page == null) {
                json(ex, 404, "接口不存在", null);
            } else {
                send(ex, page.status, page.type, page.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, "服务器错误", null);
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, int status, String message, Object data) throws IOException {
        String body = gson.toJson(obj("message", message, "data", data));
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> status(boolean ok) {
        return obj("status", ok);
    }

    private Map<String, Object> userBean(Req r, User u, String token) {
        return obj("status", true, "token", token, "user", store.userJson(u, r.base));
    }

    // ---- SMS stand-in ----

    private void sendSms(String mobile, int type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.smsCodes.put(mobile + "#" + type, code);
        smsLog.put(mobile + "#" + type, code);
        System.out.println("SMS code for " + mobile + " (type " + type + "): " + code);
    }

    /** Checks and uses up the code sent for (mobile, type). */
    private void useCode(String mobile, int type, String code) throws Fail {
        String key = mobile + "#" + type;
        if (code.isEmpty() || !code.equals(store.smsCodes.get(key))) throw fail("验证码错误");
        store.smsCodes.remove(key);
    }

    private static String mobile(Req r) throws Fail {
        String m = r.need("mobile", "请输入手机号");
        if (!m.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return m;
    }

    private static String newPassword(Req r) throws Fail {
        String pw = r.need("password", "请输入密码");
        if (!pw.equals(r.s("confirm_password"))) throw fail("两次输入密码不一致");
        return pw;
    }

    private int[] regions(Req r) throws Fail {
        int[] ids = {r.i("province_id"), r.i("city_id"), r.i("district_id")};
        if (!store.validRegions(ids[0], ids[1], ids[2])) throw fail("地区选择有误");
        return ids;
    }

    // ---- accounts ----

    private Object connectSms(Req r) throws Fail {
        String mobile = mobile(r);
        int type = r.i("sms_type");
        if (type < 1 || type > 4) throw fail("短信类型错误");
        boolean known = store.userByMobile(mobile) != null;
        if ((type == 1 || type == 4) && known) throw fail("手机号已注册");
        if (type == 2 && !known) throw fail("手机号未注册");
        sendSms(mobile, type);
        return status(true);
    }

    private User newUser(String mobile, String password, int[] region) {
        User u = new User();
        u.id = store.nextId("user");
        u.mobile = mobile;
        u.password = password;
        u.nickname = "用户" + mobile.substring(7);
        u.avatar = "/img/avatar/u" + u.id + ".png";
        u.province_id = region[0];
        u.city_id = region[1];
        u.district_id = region[2];
        store.users.add(u);
        return u;
    }

    private Object register(Req r) throws Fail {
        String mobile = mobile(r);
        if (store.userByMobile(mobile) != null) throw fail("手机号已注册");
        String password = newPassword(r);
        int[] region = regions(r);
        useCode(mobile, 1, r.s("verifycode"));
        User u = newUser(mobile, password, region);
        return userBean(r, u, store.newToken(u));
    }

    private Object login(Req r) throws Fail {
        String mobile = r.need("mobile", "请输入手机号");
        User u = store.userByMobile(mobile);
        if (u == null) throw fail("手机号未注册");
        if (!u.password.equals(r.s("password"))) throw fail("密码错误");
        return userBean(r, u, store.newToken(u));
    }

    private Object forgetPassword(Req r) throws Fail {
        String mobile = mobile(r);
        User u = store.userByMobile(mobile);
        if (u == null) throw fail("手机号未注册");
        String password = newPassword(r);
        useCode(mobile, 2, r.s("verifycode"));
        u.password = password;
        u.default_password = false;
        return status(true);
    }

    private Object editPassword(Req r) throws Fail {
        User u = r.user();
        if (!u.password.equals(r.s("old_password"))) throw fail("原密码错误");
        u.password = newPassword(r);
        u.default_password = false;
        return status(true);
    }

    private Object changeMobile(Req r) throws Fail {
        User u = r.user();
        if (!u.password.equals(r.s("password"))) throw fail("密码错误");
        int step = r.i("step");
        if (step == 2) {
            String mobile = mobile(r);
            if (store.userByMobile(mobile) != null) throw fail("手机号已注册");
            useCode(mobile, 4, r.s("verifycode"));
            u.mobile = mobile;
        } else if (step != 1) {
            throw fail("参数错误");
        }
        return userBean(r, u, r.token);
    }

    private Object wxLogin(Req r) throws Fail {
        User u = store.userByUnionid(r.need("unionid", "微信授权失败"));
        return u == null ? obj("status", false, "token", null, "user", null) : userBean(r, u, store.newToken(u));
    }

    private Object wxGetSms(Req r) throws Fail {
        String mobile = mobile(r);
        r.need("unionid", "微信授权失败");
        sendSms(mobile, 3);
        return status(true);
    }

    private Object wxConfirmSms(Req r) throws Fail {
        String unionid = r.need("unionid", "微信授权失败");
        String mobile = mobile(r);
        User u = store.userByMobile(mobile);
        User bound = store.userByUnionid(unionid);
        if (bound != null && bound != u) throw fail("该微信已绑定其他账号");
        if (u != null && u.wx_unionid != null && !u.wx_unionid.isEmpty() && !u.wx_unionid.equals(unionid)) {
            throw fail("该手机号已绑定其他微信");
        }
        useCode(mobile, 3, r.s("verifycode"));
        if (u == null) {
            Store.PendingWx w = new Store.PendingWx();
            w.unionid = unionid;
            w.nickname = r.s("nickname");
            store.pendingWx.put(mobile, w);
            return obj("status", true, "token", null, "user", null);
        }
        u.wx_unionid = unionid;
        return userBean(r, u, store.newToken(u));
    }

    private Object wxRegister(Req r) throws Fail {
        String unionid = r.need("unionid", "微信授权失败");
        String mobile = mobile(r);
        Store.PendingWx w = store.pendingWx.get(mobile);
        if (w == null || !w.unionid.equals(unionid)) throw fail("请先验证手机号");
        if (store.userByMobile(mobile) != null) throw fail("手机号已注册");
        if (store.userByUnionid(unionid) != null) throw fail("该微信已绑定其他账号");
        User u = newUser(mobile, newPassword(r), regions(r));
        u.wx_unionid = unionid;
        if (!w.nickname.isEmpty()) u.nickname = w.nickname;
        store.pendingWx.remove(mobile);
        return userBean(r, u, store.newToken(u));
    }

    private Object bindWx(Req r) throws Fail {
        User u = r.user();
        String unionid = r.need("unionid", "微信授权失败");
        User bound = store.userByUnionid(unionid);
        if (bound != null && bound != u) throw fail("该微信已绑定其他账号");
        u.wx_unionid = unionid;
        return userBean(r, u, r.token);
    }

    private Object editUserInfo(Req r) throws Fail {
        User u = r.user();
        int[] region = regions(r);
        if (!r.s("avatar").isEmpty()) u.avatar = r.s("avatar");
        if (!r.s("nickname").isEmpty()) u.nickname = r.s("nickname");
        u.province_id = region[0];
        u.city_id = region[1];
        u.district_id = region[2];
        return status(true);
    }

    private Object getRegion(Req r) throws Fail {
        int pid = r.i("pid");
        List<Store.Region> list = store.provinces;
        if (pid != 0) {
            Store.Region parent = store.regions.get(pid);
            if (parent == null) throw fail("地区不存在");
            list = parent.children;
        }
        List<Object> out = new ArrayList<>();
        for (Store.Region x : list) out.add(obj("id", x.id, "name", x.name));
        return out;
    }

    private Object upload(Req r) throws Fail {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw fail("请选择文件");
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[][] part = filePart(r.body, boundary, "upload_file");
        if (part == null || part[1].length == 0) throw fail("请选择文件");
        String name = new String(part[0], StandardCharsets.UTF_8).toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg"
                : name.endsWith(".gif") ? ".gif" : "";
        Store.Upload up = new Store.Upload();
        up.bytes = part[1];
        up.contentType = ext.equals(".png") ? "image/png" : ext.equals(".jpg") ? "image/jpeg"
                : ext.equals(".gif") ? "image/gif" : "application/octet-stream";
        String key = store.nextId("upload") + ext;
        store.uploads.put(key, up);
        return obj("url", r.base + "/uploads/" + key);
    }

    /** {filename, bytes} of the multipart part with this name, or null. */
    private static byte[][] filePart(byte[] body, String boundary, String name) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                if (head.contains("name=\"" + name + "\"")) {
                    int f = head.indexOf("filename=\"");
                    String filename = f < 0 ? "" : head.substring(f + 10, head.indexOf('"', f + 10));
                    byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    return new byte[][]{filename.getBytes(StandardCharsets.UTF_8), data};
                }
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- children and schools ----

    private static String birthday(Req r) throws Fail {
        String s = r.need("birthday", "请选择出生日期");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            Date d = f.parse(s);
            if (d.after(new Date())) throw fail("出生日期有误");
            return f.format(d);
        } catch (ParseException e) {
            throw fail("出生日期格式错误");
        }
    }

    private static int sex(Req r) throws Fail {
        int sex = r.i("sex");
        if (sex != 1 && sex != 2) throw fail("请选择性别");
        return sex;
    }

    private Object addChild(Req r) throws Fail {
        User u = r.user();
        String name = r.need("name", "请输入孩子姓名");
        String birthday = birthday(r);
        int sex = sex(r);
        School school = null;
        if (!r.s("code").isEmpty()) {
            school = store.schoolByCode(r.s("code"));
            if (school == null) throw fail("幼儿园ID不存在");
        }
        Child c = new Child();
        c.id = store.nextId("child");
        c.name = name;
        c.birthday = birthday;
        c.sex = sex;
        c.use = store.usedChild(u) == null;
        if (school != null) {
            c.school_id = school.id;
            c.join_id = store.nextId("join");
        }
        u.children.add(c);
        return userBean(r, u, r.token);
    }

    private Child ownChild(User u, Req r) throws Fail {
        Child c = store.ownChild(u, r.i("child_id"));
        if (c == null) throw fail("孩子不存在");
        return c;
    }

    private Object editChild(Req r) throws Fail {
        Child c = ownChild(r.user(), r);
        String name = r.need("name", "请输入孩子姓名");
        String birthday = birthday(r);
        c.sex = sex(r);
        c.name = name;
        c.birthday = birthday;
        return status(true);
    }

    private Object useChild(Req r) throws Fail {
        User u = r.user();
        Child chosen = ownChild(u, r);
        for (Child c : u.children) c.use = c == chosen;
        return userBean(r, u, r.token);
    }

    private Object checkSchool(Req r) {
        School s = store.schoolByCode(r.s("code"));
        return obj("status", s != null, "school", s == null ? null : store.schoolJson(s));
    }

    private Object searchSchool(Req r) {
        List<Object> list = new ArrayList<>();
        for (School s : store.schools) if (s.name.contains(r.s("name"))) list.add(store.schoolJson(s));
        return obj("list", list);
    }

    private Object joinSchool(Req r) throws Fail {
        Child c = ownChild(r.user(), r);
        School s = store.schoolByCode(r.s("code"));
        if (s == null) throw fail("幼儿园ID不存在");
        if (c.join_id != 0) throw fail("已提交申请，请等待审核");
        if (c.school_id != 0) throw fail("孩子已加入幼儿园");
        c.school_id = s.id;
        c.join_id = store.nextId("join");
        return status(true);
    }

    private Object cancelJoin(Req r) throws Fail {
        User u = r.user();
        int id = r.i("join_id");
        for (Child c : u.children) {
            if (id != 0 && c.join_id == id) {
                c.join_id = 0;
                c.school_id = 0;
                return status(true);
            }
        }
        throw fail("申请不存在");
    }

    private Object checkLookCode(Req r) throws Fail {
        if (store.lookCode(r.s("look_code")) == null) throw fail("查看码无效");
        return status(true);
    }

    // ---- exams ----

    private ExamType examType(Req r) throws Fail {
        ExamType t = store.examType(r.i("type_id"));
        if (t == null) throw fail("测评类型不存在");
        return t;
    }

    private Child usedChild(User u) throws Fail {
        Child c = store.usedChild(u);
        if (c == null) throw fail("请先添加孩子");
        return c;
    }

    private Level level(Req r, ExamType t, User u) throws Fail {
        if (r.i("level_id") == 0) return store.defaultLevel(t, usedChild(u));
        Level l = store.level(t, r.i("level_id"));
        if (l == null) throw fail("年龄段不存在");
        return l;
    }

    /** The child's newest record of this type, at this level when one is given. */
    private Record latest(Child c, ExamType t, Level l) {
        Record found = null;
        for (Record x : store.records) {
            if (x.child_id == c.id && x.type == t && (l == null || x.level == l)) found = x;
        }
        return found;
    }

    private Object typeList(Req r) {
        List<Object> exams = new ArrayList<>();
        for (ExamType t : store.examTypes) exams.add(store.examJson(t, r.base));
        return obj("exams", exams);
    }

    private Object finished(Req r) throws Fail {
        Child c = usedChild(r.user());
        ExamType t = examType(r);
        Record rec = latest(c, t, store.defaultLevel(t, c));
        return obj("status", rec != null, "record", rec == null ? null : store.recordSummary(rec));
    }

    private Object getSubjects(Req r) throws Fail {
        User u = r.user();
        ExamType t = examType(r);
        Level l = level(r, t, u);
        Skill skill = t.skills.get(0);
        if (!r.s("skill_id").isEmpty()) {
            skill = store.skill(t, r.i("skill_id"));
            if (skill == null) throw fail("能力不存在");
        }
        List<Object> skills = new ArrayList<>();
        for (Skill s : t.skills) skills.add(store.skillJson(s, r.base));
        List<Object> subjects = new ArrayList<>();
        for (Subject s : store.subjects) {
            if (s.type_id == t.id && s.skill_id == skill.id && s.level_id == l.id) subjects.add(store.subjectJson(s, 0));
        }
        return obj("skills", skills, "subjects", subjects);
    }

    private static List<Integer> ints(Req r, String k) throws Fail {
        List<Integer> out = new ArrayList<>();
        for (String s : r.need(k, "提交的答案不完整").split(",")) {
            try {
                out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw fail("提交的答案不完整");
            }
        }
        return out;
    }

    /** Scores the answers (1 = can 2 points, 2 = partly 1, 3 = not yet 0) per skill into a new record. */
    private Object finishSubjects(Req r) throws Fail {
        User u = r.user();
        Child child = usedChild(u);
        ExamType t = examType(r);
        Level l = level(r, t, u);
        List<Integer> skillIds = ints(r, "skill_ids");
        List<Integer> subjectIds = ints(r, "subject_ids");
        List<Integer> answers = ints(r, "answers");
        if (subjectIds.size() != answers.size()) throw fail("提交的答案不完整");
        Record rec = new Record();
        rec.type = t;
        rec.child_id = child.id;
        rec.level = l;
        rec.created_at = Store.now();
        Map<Integer, SkillRecord> bySkill = new LinkedHashMap<>();
        for (int id : skillIds) {
            Skill s = store.skill(t, id);
            if (s == null) throw fail("能力不存在");
            SkillRecord sr = new SkillRecord();
            sr.skill = s;
            bySkill.put(id, sr);
        }
        for (int i = 0; i < subjectIds.size(); i++) {
            Subject s = store.subject(subjectIds.get(i));
            int a = answers.get(i);
            if (s == null || s.type_id != t.id || !bySkill.containsKey(s.skill_id)) throw fail("题目不存在");
            if (a < 1 || a > 3) throw fail("答案无效");
            bySkill.get(s.skill_id).answers.add(new int[]{s.id, a});
        }
        rec.id = store.nextId("record");
        for (SkillRecord sr : bySkill.values()) {
            int got = 0;
            for (int[] a : sr.answers) got += 3 - a[1];
            int max = 2 * sr.answers.size();
            sr.id = store.nextId("skill_record");
            sr.record_id = rec.id;
            sr.level = Store.band(got, max);
            sr.percent = Math.max(1, Math.min(99, 10 + Store.percent(got, max) * 85 / 100)) + "%";
            rec.score += got;
            rec.total_score += max;
            rec.skills.add(sr);
            store.skillRecords.put(sr.id, sr);
        }
        rec.record_level = Store.band(rec.score, rec.total_score);
        rec.star = "star".equals(t.show_type) ? Math.round(5f * rec.score / Math.max(1, rec.total_score)) : 0;
        store.records.add(rec);
        return obj("status", true, "record", store.recordSummary(rec));
    }

    private Record ownRecord(User u, int id) throws Fail {
        for (Record x : store.records) {
            if (x.id == id && store.ownChild(u, x.child_id) != null) return x;
        }
        throw fail("测评记录不存在");
    }

    private Object recordInfo(Req r) throws Fail {
        return store.recordJson(ownRecord(r.user(), r.i("record_id")), r.base);
    }

    private Object skillRecordInfo(Req r) throws Fail {
        User u = r.user();
        SkillRecord sr = store.skillRecords.get(r.i("skill_record_id"));
        if (sr == null) throw fail("测评记录不存在");
        ownRecord(u, sr.record_id);
        List<Object> subjects = new ArrayList<>();
        for (int[] a : sr.answers) subjects.add(store.subjectJson(store.subject(a[0]), a[1]));
        return obj("id", sr.id, "skill_name", sr.skill.name, "subjects", subjects);
    }

    private Object ageExams(Req r) throws Fail {
        Child c = usedChild(r.user());
        ExamType t = examType(r);
        List<Object> list = new ArrayList<>();
        for (int age = 1; age <= 6; age++) {
            List<Object> months = new ArrayList<>();
            for (Level l : t.levels) {
                if (l.age != age) continue;
                Record rec = latest(c, t, l);
                months.add(obj("level_id", l.id, "name", l.name, "age", l.age, "age_min", l.age_min,
                        "age_max", l.age_max, "status", rec == null ? "unfinished" : "finished",
                        "record", rec == null ? null : obj("id", rec.id, "star", rec.star)));
            }
            list.add(obj("age", age, "months", months));
        }
        return obj("list", list);
    }

    // ---- circles ----

    /** One page of 10, newest (highest id) first, after the id given as next_page_id. */
    private Map<String, Object> circlePage(List<Circle> all, int after, boolean bindClass, boolean withAd, User u, String base) {
        all.sort(Comparator.comparingInt((Circle c) -> c.id).reversed());
        List<Circle> rest = new ArrayList<>();
        for (Circle c : all) if (after <= 0 || c.id < after) rest.add(c);
        List<Object> page = new ArrayList<>();
        for (Circle c : rest.subList(0, Math.min(PAGE_SIZE, rest.size()))) page.add(store.circleJson(c, u.id, base));
        Object ad = null;
        if (withAd && after <= 0 && bindClass) {
            Map<String, Object> m = store.circleJson(store.advertisment, u.id, base);
            m.put("picture", base + "/img/ad/" + store.advertisment.id + ".png");
            m.put("url", base + "/ad?id=" + store.advertisment.id);
            ad = m;
        }
        String next = page.isEmpty() ? "" : String.valueOf(rest.get(page.size() - 1).id);
        return obj("bind_class", bindClass, "has_next", rest.size() > PAGE_SIZE, "next_page", next,
                "circles", page, "advertisment", ad);
    }

    private Object circleList(Req r) throws Fail {
        User u = r.user();
        int type = r.i("type");
        if (type < 1 || type > 3) throw fail("圈子类型错误");
        Child child = store.usedChild(u);
        int m = child == null ? 0 : Store.months(child.birthday);
        int classId = child == null ? 0 : child.class_id;
        List<Circle> list = new ArrayList<>();
        for (Circle c : store.circles) {
            if (c.type != type) continue;
            if (type == 2 && (child == null || m < c.age_min || m > c.age_max)) continue;
            if (type == 3 && (classId == 0 || c.class_id != classId)) continue;
            list.add(c);
        }
        return circlePage(list, r.i("next_page_id"), type != 3 || classId != 0, true, u, r.base);
    }

    private Object myCollections(Req r) throws Fail {
        User u = r.user();
        List<Circle> list = new ArrayList<>();
        for (Circle c : store.circles) if (c.collectors.contains(u.id)) list.add(c);
        return circlePage(list, r.i("next_page_id"), true, false, u, r.base);
    }

    private Circle circle(Req r) throws Fail {
        Circle c = store.circle(r.i("circle_id"));
        if (c == null) throw fail("圈子不存在");
        return c;
    }

    private Object circleInfo(Req r) throws Fail {
        User u = r.user();
        Circle c = circle(r);
        int after = r.i("index");
        List<Comment> hot = new ArrayList<>();
        for (Comment m : c.comments) if (m.admire_num > 0) hot.add(m);
        hot.sort(Comparator.comparingInt((Comment m) -> m.admire_num).thenComparingInt(m -> m.id).reversed());
        List<Object> hots = new ArrayList<>();
        for (Comment m : hot.subList(0, Math.min(3, hot.size()))) hots.add(store.commentJson(m, u.id, r.base));
        List<Comment> rest = new ArrayList<>();
        for (Comment m : c.comments) if (after <= 0 || m.id < after) rest.add(m);
        rest.sort(Comparator.comparingInt((Comment m) -> m.id).reversed());
        List<Object> list = new ArrayList<>();
        for (Comment m : rest.subList(0, Math.min(PAGE_SIZE, rest.size()))) list.add(store.commentJson(m, u.id, r.base));
        String next = list.isEmpty() ? "" : String.valueOf(rest.get(list.size() - 1).id);
        return obj("circle", store.circleJson(c, u.id, r.base), "hot_comments", hots,
                "comment_list", obj("has_next", rest.size() > PAGE_SIZE, "next_page", next, "list", list));
    }

    private static Map<String, Object> circleStatus(Circle c, Comment m, int admire) {
        return obj("status", true, "circle_id", String.valueOf(c.id), "comment_id", m == null ? null : String.valueOf(m.id),
                "admire_num", admire, "collection_num", c.collection_num);
    }

    private Object circleLike(Req r) throws Fail {
        User u = r.user();
        Circle c = circle(r);
        c.admire_num += c.likers.remove(u.id) ? -1 : c.likers.add(u.id) ? 1 : 0;
        return circleStatus(c, null, c.admire_num);
    }

    private Object circleCollection(Req r) throws Fail {
        User u = r.user();
        Circle c = circle(r);
        c.collection_num += c.collectors.remove(u.id) ? -1 : c.collectors.add(u.id) ? 1 : 0;
        return circleStatus(c, null, c.admire_num);
    }

    private Object commentLike(Req r) throws Fail {
        User u = r.user();
        Comment m = store.comment(r.i("comment_id"));
        if (m == null) throw fail("评论不存在");
        m.admire_num += m.likers.remove(u.id) ? -1 : m.likers.add(u.id) ? 1 : 0;
        return circleStatus(store.circle(m.circle_id), m, m.admire_num);
    }

    private Object createComment(Req r) throws Fail {
        User u = r.user();
        Circle c = circle(r);
        Comment m = new Comment();
        m.content = r.need("comment", "评论内容不能为空");
        m.id = store.nextId("comment");
        m.circle_id = c.id;
        m.nickname = u.nickname;
        m.avatar = u.avatar;
        m.picture = r.s("picture");
        m.create_time = Store.hoursAgo(0, "yyyy-MM-dd HH:mm");
        c.comments.add(m);
        return circleStatus(c, m, c.admire_num);
    }
}
