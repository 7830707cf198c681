// Stand-in for the school's backend, which can't be had: the older screens' API
// (com.renlario.im.app.api: BusinessApi, NewBusinessApi, UserApi, SundryApi, Pull*), which posts
// every request to one address a module with an "action" parameter; answered from the store of
// BackendServer ("oldNotices"), keeping what the app sends.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.ok;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OldRoutes {
    private OldRoutes() { }

    static final Map<String, BackendServer.Handler> ACTIONS = new HashMap<>();
    /** Actions answered before login (account activation): no known uid asked. */
    static final java.util.Set<String> OPEN = new java.util.HashSet<>();

    static void register() {
        for (String path : new String[] {"/chat/index.php/business/Index/action", "/chatting/index.php/business/Index/action",
                "/chatting/index.php/newbusiness/Index/action", "/xinochatting/index.php/newbusiness/Index/action",
                "/xinochatting/index.php/sundry/Index/action", "/xinochatting/index.php/user/Index/action",
                "/chat/index.php/user/Index/action", "/xinochatting/index.php/friend/Index/action",
                "/xinochatting/index.php/userinfo/Index/action"}) {
            route(path, OldRoutes::action);
        }
        route("/FileServer/cellPhoneUploadFileFull_upload.jhtml", OldRoutes::upload);
        route("/FileServer/saveAnother_upload.jhtml", OldRoutes::upload);
        ACTIONS.put("getNoticeHis", OldRoutes::noticeHis);
        ACTIONS.put("getMsgBack", OldRoutes::msgBack);
        ACTIONS.put("addGovernmentNotice", OldRoutes::addNotice);
        ACTIONS.put("getActivityType", OldRoutes::markTypes);
        ACTIONS.put("to_friend", OldRoutes::toFriend);
        ACTIONS.put("be_friend", p -> answerFriend(p, true));
        ACTIONS.put("refuse_friend", p -> answerFriend(p, false));
        ACTIONS.put("edit_info", OldRoutes::editInfo);
    }

    static Object action(Map<String, String> p) throws Exception {
        BackendServer.Handler h = ACTIONS.get(need(p, "action", "缺少action"));
        if (h == null) throw new BackendServer.Fail("404", "接口不存在");
        if (!OPEN.contains(p.get("action"))) StartRoutes.user(need(p, "uid", "请先登录"));
        return h.handle(p);
    }

    /** Notices of the kinds asked for (type, else the list types; matched on infoType), newest first, a page from startRecord:
     *  those sent to the user (loginName: the user's once read back, else empty), or with stype "1" those the user sent.
     *  ctype is the asking user's type (every caller sends getUserInfoVo().getType()), no filter. */
    static Object noticeHis(Map<String, String> p) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        String kinds = "," + (p.get("type") != null ? p.get("type") : p.getOrDefault("types", "")) + ",";
        JSONArray r = new JSONArray();
        for (Object o : list("oldNotices")) {
            JSONObject n = (JSONObject) o;
            if (kinds.length() > 2 && !kinds.contains("," + n.getString("infoType") + ",")) continue;
            boolean sent = "1".equals(p.get("stype"));
            if (sent ? !u.getString("loginname").equals(n.getString("loginName")) : !sentTo(n, u)) continue;
            JSONArray read = n.getJSONArray("readBy");
            r.add(0, sent ? n : new JSONObject(true).fluentPutAll(n).fluentPut("loginName", read != null && read.contains(u.getString("uid")) ? u.getString("loginname") : ""));
        }
        return BackendServer.page(r, p);
    }

    /** Whether notice n reaches user u: sent to u (recipient: user ids), to one of u's classes (clsId, teacherClass: class ids),
     *  or, sent to none named, to the whole school of its sender. */
    static boolean sentTo(JSONObject n, JSONObject u) {
        String to = "," + java.util.Objects.toString(n.getString("recipient"), "") + ",";
        String cls = "," + java.util.Objects.toString(n.getString("clsId"), "") + "," + java.util.Objects.toString(n.getString("teacherClass"), "") + ",";
        if ((to + cls).replace(",", "").isEmpty()) {
            JSONObject from = BackendServer.find("users", "loginname", n.getString("loginName"));
            return from != null && from.getString("schoolId").equals(u.getString("schoolId"));
        }
        if (to.contains("," + u.getString("userId") + ",")) return true;
        for (Object c : StartRoutes.classes(u)) if (cls.contains("," + ((JSONObject) c).getString("clsId") + ",")) return true;
        return false;
    }

    /** A recipient's read-back of a notice (noticeId): kept once in its "readBy"; "1" is done. */
    static Object msgBack(Map<String, String> p) {
        JSONObject n = BackendServer.find("oldNotices", "infoId", need(p, "noticeId", "缺少通知"));
        if (n == null || !sentTo(n, StartRoutes.user(p.get("uid")))) throw new BackendServer.Fail("1", "通知不存在");
        if (n.getJSONArray("readBy") == null) n.put("readBy", new JSONArray());
        if (!n.getJSONArray("readBy").contains(p.get("uid"))) n.getJSONArray("readBy").add(p.get("uid"));
        return "1";
    }

    /** A headmaster's notice, kept in "oldNotices" with its kind (infoType). */
    static Object addNotice(Map<String, String> p) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        if (!"3".equals(u.getString("type"))) throw new BackendServer.Fail("1", "没有发布权限");
        JSONObject n = new JSONObject(true);
        n.put("infoId", String.valueOf(6000 + list("oldNotices").size()));
        String topic = p.get("infoTopic"); // the government notice screen sends its text as tips, no topic
        n.put("topic", topic != null && !topic.isEmpty() ? topic : need(p, "tips", "请输入标题"));
        n.put("coverurl", p.getOrDefault("coverurl", ""));
        n.put("contents", p.getOrDefault("contents", ""));
        n.put("tips", p.getOrDefault("tips", ""));
        n.put("isNeedReback", BackendServer.num(p.get("isNeedReback"), 0));
        n.put("loginName", u.getString("loginname"));
        n.put("infoType", BackendServer.num(p.get("infoType"), 1));
        n.put("creTime", new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis())));
        n.put("recipient", p.get("recipient"));
        list("oldNotices").add(n);
        return ok("发布成功", "1"); // the sending screen (GovWriteActivity) reads "1" as sent
    }

    /** The kinds of activity a photo is marked with ("oldMarkTypes"), a page from startRecord. */
    static Object markTypes(Map<String, String> p) {
        JSONArray all = list("oldMarkTypes"), r = new JSONArray();
        int from = BackendServer.num(p.get("startRecord"), 0), n = BackendServer.num(p.get("pageCount"), 20);
        for (int i = from; i < all.size() && r.size() < n; i++) r.add(all.get(i));
        return r;
    }

    /** A friend application from uid to fuid, kept in "oldFriendApplies". */
    static Object toFriend(Map<String, String> p) {
        StartRoutes.user(need(p, "fuid", "缺少好友"));
        JSONObject a = new JSONObject(true);
        a.put("uid", p.get("uid"));
        a.put("fuid", p.get("fuid"));
        a.put("content", p.getOrDefault("content", ""));
        a.put("status", "申请中");
        list("oldFriendApplies").add(a);
        return "1";
    }

    /** uid agrees to (or refuses) fuid's application; agreeing keeps the pair in "oldFriends":
     * "1" newly friends, "2" friends already. */
    static Object answerFriend(Map<String, String> p, boolean agree) {
        String uid = p.get("uid"), fuid = need(p, "fuid", "缺少好友");
        for (Object o : list("oldFriendApplies")) {
            JSONObject a = (JSONObject) o;
            if (fuid.equals(a.getString("uid")) && uid.equals(a.getString("fuid"))) a.put("status", agree ? "已添加" : "已拒绝");
        }
        if (!agree) return "1";
        for (Object o : list("oldFriends")) {
            JSONObject f = (JSONObject) o;
            if (uid.equals(f.getString("uid")) && fuid.equals(f.getString("fuid")) || fuid.equals(f.getString("uid")) && uid.equals(f.getString("fuid"))) return "2";
        }
        list("oldFriends").add(new JSONObject(true).fluentPut("uid", uid).fluentPut("fuid", fuid));
        return "1";
    }

    /** The profile fields sent, kept in "oldProfiles" (one entry a user). */
    static Object editInfo(Map<String, String> p) {
        JSONObject e = BackendServer.find("oldProfiles", "uid", p.get("uid"));
        if (e == null) list("oldProfiles").add(e = new JSONObject(true));
        for (Map.Entry<String, String> f : p.entrySet()) if (!f.getKey().equals("action")) e.put(f.getKey(), f.getValue());
        return "1";
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** A multipart/form-data body: text fields into p (decoded as the form ones are), files as "<N bytes>"
     * and their bytes under "<name>#bytes" (as ISO-8859-1 text). */
    static void multipart(byte[] body, String type, Map<String, String> p) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher m = NAME.matcher(head);
            if (!m.find()) continue;
            String lower = head.toLowerCase();
            if (lower.contains("filename=") || (lower.contains("content-type:") && !lower.contains("text/plain"))) {
                p.put(m.group(1), "<" + data.length() + " bytes>");
                p.put(m.group(1) + "#bytes", data);
            } else {
                String v = new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                try { v = v.indexOf('%') >= 0 || v.indexOf('+') >= 0 ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v; } catch (IllegalArgumentException e) { }
                p.put(m.group(1), v);
            }
        }
    }

    /** The file server: keeps each upload in "oldUploads" (its bytes in base64) and answers its photoUrl, ending as the uploaded
     * file's name ends (.jpg if it has no ending; saveAnother keeps the file under the name given, a thumbnail's url), which {@link #file} serves. */
    static Object upload(Map<String, String> p) {
        String file = p.get("userfile");
        if (file == null || file.equals("<0 bytes>")) throw new BackendServer.Fail("1", "没有上传文件");
        JSONObject u = new JSONObject(true);
        String url = p.get("filename");
        Matcher ext = Pattern.compile("name=\"userfile\"; filename=\"[^\"]*?(\\.\\w+)?\"").matcher(String.valueOf(p.get("_body")));
        if (url == null) url = "http://www.fileserver.example:9999/FileServer/upload/" + (7000 + list("oldUploads").size()) + (ext.find() && ext.group(1) != null ? ext.group(1) : ".jpg"); // the file's own kind: a video stays .mp4
        u.put("photoUrl", url);
        u.put("uid", p.get("uid"));
        u.put("type", p.get("type"));
        u.put("userfile", file);
        u.put("data", Base64.getEncoder().encodeToString(p.getOrDefault("userfile#bytes", "").getBytes(StandardCharsets.ISO_8859_1)));
        list("oldUploads").add(u);
        return new JSONObject(true).fluentPut("photoUrl", url);
    }

    /** A GET on the file server: the last upload kept under that address, else a file of the seed data under
     * stubs/server/data (the seed's placeholder pictures); null when there is neither. */
    static BackendServer.Bytes file(String path) {
        if (!path.matches(".*/[^/]+\\.\\w+")) return null;
        String ext = path.substring(path.lastIndexOf('.') + 1), type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : "application/octet-stream";
        synchronized (BackendServer.class) {
            JSONArray ups = list("oldUploads");
            for (int i = ups.size() - 1; i >= 0; i--) {
                JSONObject u = ups.getJSONObject(i);
                String url = u.getString("photoUrl");
                if (u.get("data") != null && url != null && url.endsWith(path) && url.length() - path.length() == url.indexOf('/', 8)) return new BackendServer.Bytes(Base64.getDecoder().decode(u.getString("data")), type);
            }
        }
        try (java.io.InputStream in = BackendServer.open(path.substring(1))) {
            return new BackendServer.Bytes(in.readAllBytes(), type);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
