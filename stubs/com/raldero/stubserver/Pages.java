/*
 * Part of the stand-in for the app's server (see StubServer): the HTML pages and placeholder images.
 */
package com.raldero.stubserver;

import com.raldero.stubserver.Store.Child;
import com.raldero.stubserver.Store.ExamType;
import com.raldero.stubserver.Store.Record;
import com.raldero.stubserver.Store.SkillRecord;
import com.raldero.stubserver.Store.User;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The stand-in server's HTML pages (exam info, trends, shared records, look-code reports, the
 * advertisment) and files (generated placeholder PNGs under /img/, uploads under /uploads/).
 */
class Pages {

    static class Page {
        final int status;
        final String type;
        final byte[] body;

        Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String[] LEVELS = {"", "弱势", "正常", "优势"};
    private static final int[] COLOURS = {0xF4A259, 0x8CB369, 0x5B8E7D, 0x4D9DE0, 0xE15554, 0xB388EB, 0xF7D08A, 0x3BB273};

    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    /** The page or file at this path, or null when there is none. */
    Page serve(String path, Map<String, String> p, String base) {
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Page(200, "image/png", placeholder(path));
        }
        if (path.startsWith("/uploads/")) {
            Store.Upload up = store.uploads.get(path.substring(9));
            return up == null ? null : new Page(200, up.contentType, up.bytes);
        }
        switch (path) {
            case "/exam/info": return examInfo(store.examType(num(p, "type_id")));
            case "/exam/trends": return trends(store.examType(num(p, "type_id")), store.userById(num(p, "user_id")));
            case "/exam/share": return share(num(p, "record_id"));
            case "/user/share/result": return lookCode(store.lookCode(p.getOrDefault("look_code", "")));
            case "/ad": return ad(num(p, "id"));
            default: return null;
        }
    }

    private static int num(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(p.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Page html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}h1{font-size:20px;color:#3bb273}"
                + "table{border-collapse:collapse;width:100%}td,th{border-bottom:1px solid #eee;padding:6px;text-align:left}"
                + ".bar{background:#3bb273;height:10px;border-radius:5px}</style></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>";
        return new Page(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Page missing(String what) {
        return html(404, "页面不存在", "<p>" + esc(what) + "</p>");
    }

    private static String stars(int n) {
        return "★★★★★".substring(0, n) + "☆☆☆☆☆".substring(n);
    }

    private Page examInfo(ExamType t) {
        if (t == null) return missing("测评类型不存在");
        StringBuilder b = new StringBuilder("<p>" + esc(t.main_content) + "</p><h2>测评能力</h2><ul>");
        for (Store.Skill s : t.skills) b.append("<li><b>").append(esc(s.name)).append("</b>：").append(esc(s.description)).append("</li>");
        b.append("</ul><h2>年龄段</h2><p>");
        for (Store.Level l : t.levels) b.append(esc(l.name)).append("　");
        b.append("</p><h2>如何作答</h2><p>每道题按孩子平时的表现选择：")
                .append(esc(String.join("、", t.answers))).append("。</p>");
        return html(200, t.name, b.toString());
    }

    private Page trends(ExamType t, User u) {
        if (t == null) return missing("测评类型不存在");
        Child c = u == null ? null : store.usedChild(u);
        StringBuilder rows = new StringBuilder();
        for (Record r : store.records) {
            if (c == null || r.child_id != c.id || r.type != t) continue;
            int pct = Store.percent(r.score, r.total_score);
            rows.append("<tr><td>").append(r.created_at, 0, 10).append("</td><td>").append(esc(r.level.name))
                    .append("</td><td>").append("star".equals(t.show_type) ? stars(r.star) : pct + "分")
                    .append("</td><td style=\"width:40%\"><div class=\"bar\" style=\"width:").append(pct).append("%\"></div></td></tr>");
        }
        String body = (c == null ? "" : "<p>" + esc(c.name) + "</p>") + (rows.length() == 0
                ? "<p>还没有测评记录，完成一次测评后就能看到成长趋势。</p>"
                : "<table><tr><th>时间</th><th>年龄段</th><th>结果</th><th></th></tr>" + rows + "</table>");
        return html(200, t.name + "成长趋势", body);
    }

    private Page share(int id) {
        Record r = null;
        for (Record x : store.records) if (x.id == id) r = x;
        if (r == null) return missing("测评记录不存在");
        User owner = store.ownerOf(r.child_id);
        Child c = owner == null ? null : store.ownChild(owner, r.child_id);
        StringBuilder b = new StringBuilder("<p>" + esc(c == null ? "" : c.name) + " · " + esc(r.level.name) + "</p><p>");
        b.append("star".equals(r.type.show_type) ? stars(r.star) : Store.percent(r.score, r.total_score) + "分").append("</p>");
        b.append("<p>").append(esc(r.type.descriptions.get(r.record_level - 1))).append("</p><table>");
        for (SkillRecord s : r.skills) {
            b.append("<tr><td>").append(esc(s.skill.name)).append("</td><td>").append(LEVELS[s.level])
                    .append("</td><td>超过").append(s.percent).append("的同龄孩子</td></tr>");
        }
        return html(200, r.type.name + "报告", b.append("</table>").toString());
    }

    private Page lookCode(Store.LookCode l) {
        if (l == null) return missing("查看码无效");
        StringBuilder b = new StringBuilder("<p>" + esc(l.child_name) + " · " + esc(l.age_title) + "</p><p>" + esc(l.summary) + "</p><table>");
        for (Store.LookSkill s : l.skills) {
            b.append("<tr><td>").append(esc(s.name)).append("</td><td>").append(LEVELS[s.level]).append("</td><td>")
                    .append(esc(s.comment)).append("</td></tr>");
        }
        return html(200, l.exam + "报告", b.append("</table>").toString());
    }

    private Page ad(int id) {
        Store.Circle a = store.advertisment;
        if (a.id != id) return missing("活动不存在");
        return html(200, a.title, "<img src=\"/img/ad/" + a.id + ".png\" style=\"width:100%\"><p>" + esc(a.page) + "</p>");
    }

    /** A solid-colour PNG; colour from the path, size by kind (ad banner, record picture, square). */
    static byte[] placeholder(String path) {
        int w = 200, h = 200;
        if (path.startsWith("/img/ad/")) {
            w = 750;
            h = 300;
        } else if (path.startsWith("/img/skill_pic/")) {
            w = 980;
            h = 160;
        }
        int rgb = COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)];
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + 3 * w);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + 3 * x] = (byte) (rgb >> 16);
                raw[row + 2 + 3 * x] = (byte) (rgb >> 8);
                raw[row + 3 + 3 * x] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
