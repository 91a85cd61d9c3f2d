/*
 * Part of the stand-in for the app's server (see StubServer): its in-memory state and seed data.
 */
package com.raldero.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory state of one stand-in server: the seed data read from seed.json (field names as in that
 * file) plus everything the calls add. Each StubServer owns its own Store.
 */
class Store {

    static class Region { int id; String name; List<Region> children = new ArrayList<>(); }
    static class Klass { int id; String name; String master_teacher; }
    static class School { int id; String name; String code; int province_id, city_id, district_id; List<Klass> classes = new ArrayList<>(); }
    static class Skill { int id; String name; String description; }
    static class Level { int id; int age; String name; int age_min; int age_max; }
    static class ExamType {
        int id; String name; int type; String show_type; String main_content;
        List<String> answers = new ArrayList<>(); List<String> descriptions = new ArrayList<>();
        List<Skill> skills = new ArrayList<>(); List<Level> levels = new ArrayList<>();
    }
    static class Subject { int id; int type_id; int skill_id; int level_id; String content; String suggest; String idea; }
    static class Comment {
        int id; int circle_id; String nickname; String avatar; String content; String picture;
        int hours_ago; String create_time; int admire_num; Set<Integer> likers = new HashSet<>();
    }
    static class Circle {
        int id; int type; String title; String content; String avatar; int hours_ago; String created_at; int pictures;
        int admire_num; int collection_num; int age_min; int age_max; int class_id; String page;
        List<Comment> comments = new ArrayList<>();
        Set<Integer> likers = new HashSet<>(); Set<Integer> collectors = new HashSet<>();
    }
    static class LookSkill { String name; int level; String comment; }
    static class LookCode { String code; String child_name; String exam; String age_title; String summary; List<LookSkill> skills = new ArrayList<>(); }
    static class Child { int id; String name; String birthday; int born_months_ago; int sex; boolean use; int school_id; int class_id; int join_id; }
    static class User {
        int id; String mobile; String password; boolean default_password; String nickname; String avatar;
        int province_id, city_id, district_id; String wx_unionid; List<Child> children = new ArrayList<>();
    }
    static class SkillRecord { int id; int record_id; Skill skill; int level; String percent; List<int[]> answers = new ArrayList<>(); }
    static class Record {
        int id; ExamType type; int child_id; Level level; int star; int score; int total_score; int record_level;
        String created_at; List<SkillRecord> skills = new ArrayList<>();
    }
    static class Upload { String contentType; byte[] bytes; }
    /** WeChat data of a confirmed new mobile, waiting for wx_register. */
    static class PendingWx { String unionid; String nickname; int sex; }

    static class Seed {
        List<Region> regions; List<School> schools; List<ExamType> exam_types; List<Subject> subjects;
        List<Circle> circles; Circle advertisment; List<LookCode> look_codes; List<User> accounts;
    }

    final List<Region> provinces;
    final Map<Integer, Region> regions = new HashMap<>();
    final Map<Integer, Integer> regionParent = new HashMap<>();
    final List<School> schools;
    final List<ExamType> examTypes;
    final List<Subject> subjects;
    final List<Circle> circles;
    final Circle advertisment;
    final List<LookCode> lookCodes;
    final List<User> users;
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, PendingWx> pendingWx = new HashMap<>();
    final List<Record> records = new ArrayList<>();
    final Map<Integer, SkillRecord> skillRecords = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    Store() {
        Seed seed;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not found on the class path");
            }
            seed = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        provinces = seed.regions;
        indexRegions(provinces, 0);
        schools = seed.schools;
        examTypes = seed.exam_types;
        subjects = seed.subjects;
        lookCodes = seed.look_codes;
        users = seed.accounts;
        circles = seed.circles;
        advertisment = seed.advertisment;
        List<Circle> all = new ArrayList<>(circles);
        all.add(advertisment);
        for (Circle c : all) {
            c.created_at = hoursAgo(c.hours_ago, "yyyy-MM-dd HH:mm:ss");
            c.avatar = "/img/avatar/circle" + c.id + ".png";
            for (Comment m : c.comments) {
                m.circle_id = c.id;
                m.avatar = "/img/avatar/c" + m.id + ".png";
                m.create_time = hoursAgo(m.hours_ago, "yyyy-MM-dd HH:mm");
                seen("comment", m.id);
            }
            seen("circle", c.id);
        }
        for (User u : users) {
            u.avatar = "/img/avatar/u" + u.id + ".png";
            seen("user", u.id);
            for (Child c : u.children) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, -c.born_months_ago);
                c.birthday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                c.use = u.children.indexOf(c) == 0;
                seen("child", c.id);
            }
        }
    }

    private void indexRegions(List<Region> list, int parent) {
        for (Region r : list) {
            regions.put(r.id, r);
            regionParent.put(r.id, parent);
            if (r.children == null) {
                r.children = new ArrayList<>();
            }
            indexRegions(r.children, r.id);
        }
    }

    private void seen(String kind, int id) {
        lastIds.merge(kind, id, Math::max);
    }

    /** A new non-zero id of the given kind, above every seeded one. */
    int nextId(String kind) {
        return lastIds.merge(kind, 1, Integer::sum);
    }

    static String hoursAgo(int hours, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - hours * 3600_000L));
    }

    static String now() {
        return hoursAgo(0, "yyyy-MM-dd HH:mm:ss");
    }

    // ---- lookups ----

    User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByUnionid(String unionid) {
        for (User u : users) if (unionid != null && unionid.equals(u.wx_unionid)) return u;
        return null;
    }

    String newToken(User u) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    School schoolByCode(String code) {
        for (School s : schools) if (s.code.equals(code)) return s;
        return null;
    }

    School schoolById(int id) {
        for (School s : schools) if (s.id == id) return s;
        return null;
    }

    Klass klass(School s, int id) {
        for (Klass k : s.classes) if (k.id == id) return k;
        return null;
    }

    ExamType examType(int id) {
        for (ExamType t : examTypes) if (t.id == id) return t;
        return null;
    }

    Skill skill(ExamType t, int id) {
        for (Skill s : t.skills) if (s.id == id) return s;
        return null;
    }

    Level level(ExamType t, int id) {
        for (Level l : t.levels) if (l.id == id) return l;
        return null;
    }

    Subject subject(int id) {
        for (Subject s : subjects) if (s.id == id) return s;
        return null;
    }

    Circle circle(int id) {
        for (Circle c : circles) if (c.id == id) return c;
        return null;
    }

    Comment comment(int id) {
        for (Circle c : circles) for (Comment m : c.comments) if (m.id == id) return m;
        return null;
    }

    LookCode lookCode(String code) {
        for (LookCode l : lookCodes) if (l.code.equals(code)) return l;
        return null;
    }

    Child usedChild(User u) {
        for (Child c : u.children) if (c.use) return c;
        return null;
    }

    Child ownChild(User u, int id) {
        for (Child c : u.children) if (c.id == id) return c;
        return null;
    }

    User ownerOf(int childId) {
        for (User u : users) if (ownChild(u, childId) != null) return u;
        return null;
    }

    /** Age in months the way BaseUtils.birthday2Month counts it, clamped to 1..72. */
    static int months(String birthday) {
        int m = 1;
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            Calendar n = Calendar.getInstance();
            int year = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            int month = n.get(Calendar.MONTH) - b.get(Calendar.MONTH) + 1;
            if (month <= 0) {
                year -= 1;
                month += 12;
            }
            m = year * 12 + month;
        } catch (java.text.ParseException ignored) {
        }
        return Math.max(1, Math.min(72, m));
    }

    Level defaultLevel(ExamType t, Child c) {
        int m = months(c.birthday);
        for (Level l : t.levels) if (l.age_min <= m && m <= l.age_max) return l;
        return t.levels.get(0);
    }

    /** "Province City District" of the non-zero ids, single spaces. */
    String addr(int province, int city, int district) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{province, city, district}) {
            Region r = regions.get(id);
            if (r != null) sb.append(sb.length() > 0 ? " " : "").append(r.name);
        }
        return sb.toString();
    }

    /** True when each non-zero id is a region one level below the one before it. */
    boolean validRegions(int province, int city, int district) {
        return validRegion(province, 0) && (city == 0 || province != 0 && validRegion(city, province))
                && (district == 0 || city != 0 && validRegion(district, city));
    }

    private boolean validRegion(int id, int parent) {
        return id == 0 || regions.containsKey(id) && regionParent.get(id) == parent;
    }

    // ---- JSON shapes (api.md); relative urls are made absolute by the server ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map<String, Object> userJson(User u, String base) {
        List<Object> kids = new ArrayList<>();
        for (Child c : u.children) kids.add(childJson(c));
        return obj("id", u.id, "mobile", u.mobile, "nickname", u.nickname, "avatar", abs(base, u.avatar),
                "addr_zh_name", addr(u.province_id, u.city_id, u.district_id), "province_id", u.province_id,
                "city_id", u.city_id, "district_id", u.district_id, "default_password", u.default_password,
                "wx_unionid", u.wx_unionid == null ? "" : u.wx_unionid, "childrens", kids);
    }

    Map<String, Object> childJson(Child c) {
        School s = schoolById(c.school_id);
        Map<String, Object> school = null;
        if (s != null) {
            Klass k = klass(s, c.class_id);
            school = schoolJson(s);
            school.put("banji", k == null ? null : obj("name", k.name, "master_teacher", obj("name", k.master_teacher)));
            school.put("join", c.join_id == 0 ? null : obj("id", c.join_id));
        }
        return obj("id", c.id, "name", c.name, "birthday", c.birthday, "sex", c.sex, "use", c.use, "school", school);
    }

    Map<String, Object> schoolJson(School s) {
        return obj("name", s.name, "code", s.code, "addr_zh_name", addr(s.province_id, s.city_id, s.district_id),
                "banji", null, "join", null);
    }

    Map<String, Object> examJson(ExamType t, String base) {
        List<Object> answers = new ArrayList<>();
        for (int i = 0; i < t.answers.size(); i++) answers.add(obj("index", i + 1, "content", t.answers.get(i)));
        return obj("id", t.id, "name", t.name, "type", t.type, "logo", base + "/img/logo/" + t.id + ".png",
                "url", base + "/exam/info?type_id=" + t.id, "main_content", t.main_content, "answer", answers);
    }

    Map<String, Object> skillJson(Skill s, String base) {
        return obj("id", s.id, "name", s.name, "icon", base + "/img/skill/" + s.id + ".png", "description", s.description);
    }

    Map<String, Object> subjectJson(Subject s, int answer) {
        Map<String, Object> m = obj("id", s.id, "skill_id", s.skill_id, "type_id", s.type_id, "content", s.content,
                "picture", "", "suggest", s.suggest, "idea", s.idea);
        if (answer > 0) m.put("answer", answer);
        return m;
    }

    /** The record without its skills: what finished, finish_subjects and the age list need. */
    Map<String, Object> recordSummary(Record r) {
        return obj("id", r.id, "type_id", r.type.id, "child_id", r.child_id, "level_id", r.level.id,
                "age_title", r.level.name, "star", r.star, "show_type", r.type.show_type);
    }

    Map<String, Object> recordJson(Record r, String base) {
        Map<String, Object> m = recordSummary(r);
        List<Object> skills = new ArrayList<>();
        for (SkillRecord sr : r.skills) {
            Map<String, Object> s = skillJson(sr.skill, base);
            s.put("skill_level", sr.level);
            s.put("skill_percent", sr.percent);
            s.put("skill_record", obj("id", sr.id));
            skills.add(s);
        }
        m.put("score", r.score);
        m.put("total_score", r.total_score);
        m.put("record_percent", String.valueOf(percent(r.score, r.total_score)));
        m.put("record_level", r.record_level);
        m.put("record_description", r.type.descriptions.get(r.record_level - 1));
        m.put("skill_pic", base + "/img/skill_pic/" + r.id + ".png");
        m.put("share_url", base + "/exam/share?record_id=" + r.id);
        m.put("skills", skills);
        return m;
    }

    static int percent(int got, int max) {
        return max == 0 ? 0 : Math.round(100f * got / max);
    }

    /** 3 = ahead, 2 = normal, 1 = behind, by the share of points. */
    static int band(int got, int max) {
        int p = percent(got, max);
        return p >= 75 ? 3 : p >= 40 ? 2 : 1;
    }

    Map<String, Object> circleJson(Circle c, int uid, String base) {
        List<Object> pics = new ArrayList<>();
        for (int i = 1; i <= Math.min(9, c.pictures); i++) pics.add(base + "/img/circle/" + c.id + "_" + i + ".png");
        return obj("id", c.id, "title", c.title, "avatar", abs(base, c.avatar), "created_at", c.created_at,
                "content", c.content, "picture_urls", pics, "liked", c.likers.contains(uid),
                "collectioned", c.collectors.contains(uid), "admire_num", c.admire_num,
                "comment_num", c.comments.size(), "collection_num", c.collection_num);
    }

    Map<String, Object> commentJson(Comment m, int uid, String base) {
        return obj("id", m.id, "user", obj("avatar", abs(base, m.avatar), "nickname", m.nickname), "content", m.content,
                "picture", m.picture == null ? "" : abs(base, m.picture), "create_time", m.create_time,
                "admire_num", m.admire_num, "liked", m.likers.contains(uid));
    }

    /** Server-relative paths ("/img/...") become absolute on the requested host; others pass as given. */
    static String abs(String base, String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }
}
