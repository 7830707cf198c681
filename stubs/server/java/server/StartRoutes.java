// Stand-in for the school's backend, which can't be had: the endpoints of the app's start chain
// (version check, login, user and child info, classes and children, home menu and functions, red
// dots, home page content, circles and posting), answered from the store of BackendServer.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.num;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class StartRoutes {
    private StartRoutes() { }

    static void register() {
        route("/common/newVersion", StartRoutes::newVersion);
        route("/user/login", StartRoutes::login);
        route("/common/sendSmsCode", StartRoutes::sendSmsCode);
        route("/user/checkCodeAndRegist", StartRoutes::register);
        route("/user/getInfor", p -> { // the user's info, and as the older circle reads a poster (IMuserInfoVo): name, head, background
            JSONObject u = user(p.get("uid"));
            return userInfo(u).fluentPut("name", u.get("nickName")).fluentPut("head", u.get("picAddr")).fluentPut("background", u.getOrDefault("background", ""));
        });
        route("/user/editMyUserInfo", StartRoutes::editUser);
        route("/user/editStudentInfo", p -> editStudent(p, "stuName", "birthday", "sex"));
        route("/user/editStudentPic", p -> editStudent(p, "picUrl"));
        route("/user/relation", StartRoutes::relation);
        route("/user/isLogin", StartRoutes::isLogin);
        route("/user/xgTokenLogin", p -> { user(p.get("userId")).put("xgToken", p.get("xgToken")); return ""; });
        route("/hisClass/classList", p -> classes(user(p.get("userId"))));
        route("/parentsStu/getStuListByUserId", p -> students(user(p.get("userId"))));
        route("/funcCharge/queryFunc", StartRoutes::queryFunc);
        route("/common/redDotInfo", StartRoutes::redDots);
        route("/banner/bannerList", p -> select("banners", "location", p.getOrDefault("location", "1")));
        route("/circle/chosenList", p -> page(articles(null, p.get("userId")), p));
        route("/story/storyListRandom", StartRoutes::randomStories);
        route("/story/isRead", StartRoutes::storyRead);
        route("/user/getTopContent", StartRoutes::topContent);
        route("/circle/circleList", StartRoutes::circleList);
        route("/circle/myCircle", p -> circles(p.get("userId"), true));
        route("/circle/otherCircle", p -> page(circles(p.get("userId"), false), p));
        route("/circle/joinCircle", p -> membership(p, "members", true, "加入成功"));
        route("/circle/quitCircle", p -> membership(p, "members", false, "退出成功"));
        route("/circle/topCircle", p -> membership(p, "tops", true, "置顶成功"));
        route("/circle/circleInfo", StartRoutes::circleInfo);
        route("/circle/pubArticle", StartRoutes::pubArticle);
        route("/circle/newestArticleList", p -> page(articles(circle(p.get("id")), p.get("userId")), p));
    }

    // ---- version, login, users ----

    static Object newVersion(Map<String, String> p) {
        int mine = num(need(p, "version", "版本号不能为空"), -1);
        JSONObject app = BackendServer.db().getJSONObject("app"), v = new JSONObject(true);
        v.putAll(app);
        v.put("newVersion", mine >= 0 && mine < app.getIntValue("versionNo") ? "1" : "0");
        return v;
    }

    static Object login(Map<String, String> p) {
        String name = need(p, "username", "请输入帐号!"), pwd = need(p, "pwd", "请输入密码!");
        JSONObject u = find("users", "loginname", name);
        if (u == null) u = find("users", "phone", name);
        if (u == null || !pwd.equalsIgnoreCase(md5(u.getString("password")))) throw new BackendServer.Fail("1", "用户名或密码错误");
        u.put("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return ok("登录成功", userInfo(u));
    }

    /** Asked by the message connection once it is lost again: a login carries no device, so an account
     * that has logged in is answered as logged in ("1"), with its latest login's time. */
    static Object isLogin(Map<String, String> p) {
        String time = user(p.get("userId")).getString("loginTime");
        return new JSONObject(true).fluentPut("loginStatus", time == null ? "0" : "1").fluentPut("loginTime", time);
    }

    /** No SMS service can be had: the code is kept in the store ("smsCodes", by phone) instead of sent. */
    static Object sendSmsCode(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号!");
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        JSONObject codes = BackendServer.db().getJSONObject("smsCodes");
        if (codes == null) BackendServer.db().put("smsCodes", codes = new JSONObject());
        codes.put(phone, code);
        return ok("短信已下发,请注意查收!", "");
    }

    static Object register(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号!"), pw = need(p, "password", "请输入密码!");
        JSONObject codes = BackendServer.db().getJSONObject("smsCodes");
        if (codes == null || !need(p, "code", "请输入验证码!").equals(codes.getString(phone))) throw new BackendServer.Fail("1", "验证码错误");
        if (find("users", "phone", phone) != null) throw new BackendServer.Fail("1", "该手机号已注册");
        String id = String.valueOf(9000 + list("users").size());
        list("users").add(new JSONObject(true).fluentPut("userId", id).fluentPut("uid", id).fluentPut("loginname", phone)
                .fluentPut("phone", phone).fluentPut("password", pw).fluentPut("nickName", phone).fluentPut("type", "2"));
        codes.remove(phone);
        return ok("注册成功!", "");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's user, or an error a guest (userId "0") or unknown id gets. */
    static JSONObject user(String userId) {
        JSONObject u = find("users", "userId", userId);
        if (u == null) u = find("users", "uid", userId);
        if (u == null) throw new BackendServer.Fail("1", "请先登录");
        return u;
    }

    /** UserInfoVo: the user less password and id lists, with children, classes and menu. */
    static JSONObject userInfo(JSONObject u) {
        JSONObject r = new JSONObject(true);
        for (Map.Entry<String, Object> e : u.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().endsWith("Ids")) r.put(e.getKey(), e.getValue());
        }
        JSONArray classes = classes(u), menu = new JSONArray();
        r.put("studentList", students(u));
        r.put("classList", classes);
        if (r.get("clsId") == null && !classes.isEmpty()) r.put("clsId", classes.getJSONObject(0).getString("clsId"));
        for (Object o : list("funcs")) {
            JSONObject f = (JSONObject) o;
            if ("1".equals(f.getString("menu")) && allowed(f, u)) menu.add(func(f));
        }
        r.put("powerList", menu);
        r.put("schoolConfigList", select("schools", "schoolId", u.getString("schoolId")));
        r.put("appDownUrl", BackendServer.db().getJSONObject("app").getString("url"));
        return r;
    }

    static Object editUser(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        for (String k : new String[] {"nickName", "sex", "birthday", "phone", "email"}) if (p.containsKey(k)) u.put(k, p.get(k));
        return ok("修改成功", "");
    }

    /** Parents edit their own children only. */
    static Object editStudent(Map<String, String> p, String... keys) {
        JSONObject u = user(p.get("userId"));
        String sid = need(p, "sId", "请选择孩子");
        JSONArray mine = u.getJSONArray("studentIds");
        JSONObject s = find("students", "sid", sid);
        if (s == null || mine == null || !mine.contains(sid)) throw new BackendServer.Fail("1", "没有权限修改该孩子的信息");
        for (String k : keys) if (p.containsKey(k)) s.put(k, p.get(k));
        return ok("修改成功", "");
    }

    /** RelationVo: the parents of one of the user's children (ParentVo) and that child (ChildrenVo). */
    static Object relation(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String sid = p.get("studentId");
        JSONArray parents = new JSONArray();
        for (Object o : list("users")) {
            JSONObject x = (JSONObject) o;
            JSONArray ids = x.getJSONArray("studentIds");
            if (ids != null && ids.contains(sid)) {
                JSONObject v = new JSONObject(true);
                v.put("userId", x.getString("userId"));
                v.put("title", x.getString("relation"));
                v.put("headUrl", x.getString("picAddr"));
                v.put("userType", x.getString("type"));
                v.put("nickName", x.getString("nickName"));
                v.put("cardNo", x.getString("cardNo"));
                parents.add(v);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("parents", parents);
        JSONObject s = find("students", "sid", sid);
        if (s == null || u.getJSONArray("studentIds") == null || !u.getJSONArray("studentIds").contains(sid)) throw new BackendServer.Fail("1", "无家庭信息");
        r.put("children", new JSONObject(true).fluentPut("stuId", sid).fluentPut("stuName", s.getString("stuName")).fluentPut("headUrl", s.getString("picUrl"))
                .fluentPut("cardNo", s.getString("cardNo")).fluentPut("schoolId", num(s.getString("schoolId"), 0)).fluentPut("userType", "0"));
        return r;
    }

    /** A parent's children (StudentVo; the older screens read the birthday as birth, yyyyMMdd); other users have none. */
    static JSONArray students(JSONObject u) {
        JSONArray r = new JSONArray();
        JSONArray ids = u.getJSONArray("studentIds");
        if (ids != null) for (Object id : ids) {
            JSONObject s = find("students", "sid", (String) id);
            if (s != null) r.add(s.containsKey("birth") || s.getString("birthday") == null ? s : s.clone().fluentPut("birth", s.getString("birthday").replace("-", "")));
        }
        return r;
    }

    /** ClassVo list: a teacher's classes, or the classes of a parent's children. */
    static JSONArray classes(JSONObject u) {
        JSONArray r = new JSONArray();
        List<Object> ids = new ArrayList<>();
        if (u.getJSONArray("classIds") != null) ids.addAll(u.getJSONArray("classIds"));
        for (Object s : students(u)) ids.add(((JSONObject) s).getString("clsId"));
        for (Object id : ids) { JSONObject c = find("classes", "clsId", (String) id); if (c != null && !r.contains(c)) r.add(c); }
        return r;
    }

    // ---- functions and red dots ----

    static boolean allowed(JSONObject f, JSONObject u) {
        return ("," + f.getString("roles") + ",").contains("," + u.getString("type") + ",");
    }

    /** FuncInfoVo: isUse "1" closed, "2" usable, "3" to be paid (freeVal trial days), "4" not yet active. */
    static JSONObject func(JSONObject f) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"code", "name", "isUse", "freeVal"}) if (f.get(k) != null) v.put(k, f.get(k));
        return v;
    }

    static Object queryFunc(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String code = need(p, "code", "功能编码不能为空");
        JSONObject f = find("funcs", "code", code);
        if (f == null || !allowed(f, u)) f = new JSONObject().fluentPut("code", code).fluentPut("isUse", "1");
        String isUse = f.getString("isUse");
        return ok("1".equals(isUse) ? "该功能暂未开放" : "4".equals(isUse) ? "套餐还未生效" : "成功", func(f));
    }

    /** NoticeVo list (noticeType, num) of the user; a guest has none. */
    static Object redDots(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : select("notices", "userId", p.get("userId"))) {
            JSONObject n = (JSONObject) o;
            r.add(new JSONObject(true).fluentPut("noticeType", n.get("noticeType")).fluentPut("num", n.get("num")));
        }
        return r;
    }

    static JSONArray select(String name, String key, String value) {
        JSONArray r = new JSONArray();
        for (Object o : list(name)) if (value != null && value.equals(((JSONObject) o).getString(key))) r.add(o);
        return r;
    }

    // ---- home page content ----

    static Object randomStories(Map<String, String> p) {
        List<Object> all = new ArrayList<>(list("stories"));
        Collections.shuffle(all);
        return new JSONArray(all.subList(0, Math.min(4, all.size())));
    }

    static Object storyRead(Map<String, String> p) {
        JSONObject s = find("stories", "id", need(p, "id", "参数错误"));
        if (s == null) throw new BackendServer.Fail("1", "故事不存在");
        s.put("readNum", String.valueOf(num(s.getString("readNum"), 0) + 1));
        return "";
    }

    /** TopContentVo, sent URL-encoded as the app URL-decodes it before parsing. */
    static Object topContent(Map<String, String> p) {
        JSONObject r = new JSONObject(true);
        r.put("ddmsgTopUrl", "https://www.school-portal.example/SchoolPage/module/about.html#/");
        r.put("ddmsgTop", list("msgTop"));
        r.put("storyList", list("stories"));
        r.put("paintList", list("books"));
        r.put("scienceLibraryList", new JSONArray());
        return URLEncoder.encode(JSON.toJSONString(r), StandardCharsets.UTF_8);
    }

    // ---- circles and articles ----

    static JSONObject circle(String id) {
        JSONObject c = find("circles", "id", id);
        if (c == null) throw new BackendServer.Fail("1", "圈子不存在");
        return c;
    }

    static boolean has(JSONObject o, String key, String userId) {
        JSONArray a = o.getJSONArray(key);
        return a != null && a.contains(userId);
    }

    /** OtherCircleVo / CircleInfoVo fields of a circle as seen by userId. */
    static JSONObject circleVo(JSONObject c, String userId) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"id", "title", "memo", "faceUrl"}) v.put(k, c.get(k));
        JSONArray members = c.getJSONArray("members");
        v.put("memberNum", String.valueOf(members == null ? 0 : members.size()));
        v.put("articleNum", String.valueOf(select("articles", "circleId", c.getString("id")).size()));
        v.put("isJoin", has(c, "members", userId) ? "1" : "0");
        return v;
    }

    /** The circles userId has joined (pinned first), or the others. */
    static JSONArray circles(String userId, boolean joined) {
        JSONArray top = new JSONArray(), rest = new JSONArray();
        for (Object o : list("circles")) {
            JSONObject c = (JSONObject) o;
            if (has(c, "members", userId) != joined) continue;
            (has(c, "tops", userId) ? top : rest).add(circleVo(c, userId));
        }
        top.addAll(rest);
        return top;
    }

    static Object circleList(Map<String, String> p) {
        JSONObject r = new JSONObject(true);
        r.put("myCircle", circles(p.get("userId"), true));
        r.put("otherCircle", page(circles(p.get("userId"), false), p));
        return r;
    }

    /** Joins or quits a circle (key "members"), or pins it on top of my circles (key "tops"). */
    static Object membership(Map<String, String> p, String key, boolean add, String desc) {
        String userId = user(p.get("userId")).getString("userId");
        JSONObject c = circle(p.get("id"));
        boolean member = has(c, "members", userId);
        if ("members".equals(key) && add == member) throw new BackendServer.Fail("1", add ? "您已加入该圈子" : "您未加入该圈子");
        if (!member && !"members".equals(key)) throw new BackendServer.Fail("1", "请先加入该圈子");
        for (String k : add ? new String[] {key} : new String[] {"members", "tops"}) {
            JSONArray a = c.getJSONArray(k);
            if (a == null) c.put(k, a = new JSONArray());
            a.remove(userId);
            if (add) a.add(userId);
        }
        return ok(desc, "");
    }

    static Object circleInfo(Map<String, String> p) {
        String userId = p.get("userId");
        JSONObject c = circle(p.get("id")), v = circleVo(c, userId), u = find("users", "userId", userId);
        JSONArray top = new JSONArray();
        for (Object a : articles(c, userId)) if ("1".equals(((JSONObject) a).getString("top"))) top.add(a);
        v.put("topArticleList", top);
        v.put("circleNickName", u == null ? "" : u.getString("nickName"));
        v.put("shareUrl", "https://www.school-portal.example/SchoolPage/module/circle.html#/?id=" + c.getString("id"));
        return v;
    }

    /** NewestArticleVo / ChosenVo list, newest first: a circle's articles, or the chosen ones. */
    static JSONArray articles(JSONObject circle, String userId) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("articles")) {
            JSONObject a = (JSONObject) o;
            if (circle == null ? !"1".equals(a.getString("chosen")) : !circle.getString("id").equals(a.getString("circleId"))) continue;
            JSONObject v = new JSONObject(true), author = find("users", "userId", a.getString("userId"));
            JSONObject c = find("circles", "id", a.getString("circleId"));
            v.putAll(a);
            v.put("nickName", author == null ? "" : author.getString("nickName"));
            v.put("picAddr", author == null ? "" : author.getString("picAddr"));
            v.put("resCircle", c == null ? "" : c.getString("title"));
            v.put("isLike", has(a, "likes", userId));
            v.put("shareUrl", "https://www.school-portal.example/SchoolPage/module/article.html#/?articleId=" + a.getString("articleId"));
            r.add(v);
        }
        r.sort((x, y) -> Integer.compare(num(y.getString("articleId"), 0), num(x.getString("articleId"), 0)));
        return new JSONArray(new ArrayList<>(r));
    }

    /** Stores a post: contentList is the JSON list of {content, imagUrl} parts of the editor. */
    static Object pubArticle(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), c = circle(p.get("circleId"));
        String title = p.getOrDefault("title", "").trim(), raw = p.getOrDefault("contentList", "");
        StringBuilder text = new StringBuilder();
        JSONArray imgs = new JSONArray();
        try {
            for (Object o : JSON.parseArray(raw)) {
                JSONObject part = (JSONObject) o;
                String t = part.getString("content"), img = part.getString("imagUrl");
                if (img == null) img = part.getString("photoUrl");
                if (t != null && !t.isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(t);
                if (img != null && !img.isEmpty()) imgs.add(img);
            }
        } catch (RuntimeException notJson) {
            text.append(raw);
        }
        if (title.isEmpty() && text.toString().trim().isEmpty()) throw new BackendServer.Fail("1", "标题和正文至少写一个");
        int id = 0;
        for (Object o : list("articles")) id = Math.max(id, num(((JSONObject) o).getString("articleId"), 0));
        JSONObject a = new JSONObject(true);
        a.put("articleId", String.valueOf(id + 1));
        a.put("circleId", c.getString("id"));
        a.put("userId", u.getString("userId"));
        a.put("title", title);
        a.put("content", text.toString());
        a.put("imgList", imgs);
        a.put("pubTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String k : new String[] {"likeNum", "commentNum", "readNum"}) a.put(k, "0");
        for (String k : new String[] {"lng", "lat", "address"}) if (p.containsKey(k)) a.put(k, p.get(k));
        list("articles").add(a);
        return ok("发布成功", a.getString("articleId"));
    }
}
