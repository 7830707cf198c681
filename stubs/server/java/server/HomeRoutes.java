// Stand-in for the school's backend, which can't be had: the endpoints of the home part (notices,
// and the other screens behind the home menu), answered from the store of BackendServer.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.num;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.route;
import static server.StartRoutes.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class HomeRoutes {
    private HomeRoutes() { }

    static void register() {
        route("/noticeNew/noticeList", HomeRoutes::noticeList);
        route("/noticeNew/noticeDetail", HomeRoutes::noticeDetail);
        route("/noticeNew/classStudentList", p -> parentGroups(user(p.get("userId"))));
        route("/noticeNew/departmentList", p -> teacherGroups(user(p.get("userId")), true));
        route("/noticeNew/teacherList", p -> teacherGroups(user(p.get("userId")), false));
        route("/noticeNew/parentSend", p -> sendNotice(p, false));
        route("/noticeNew/teacherSend", p -> sendNotice(p, true));
        route("/contacts/teacherList_new", HomeRoutes::teacherContacts);
        route("/contacts/parentList", HomeRoutes::parentContacts);
        route("/work/getWorkList", HomeRoutes::workList);
        route("/work/getWorkByTeacher", p -> new JSONObject().fluentPut("work", workVo(work(p), null, true)));
        route("/work/getWorkByStudent", p -> new JSONObject().fluentPut("work", workVo(work(p), p.get("studentId"), false)));
        route("/work/deleteWork", HomeRoutes::deleteWork);
        route("/work/saveWork", HomeRoutes::saveWork);
        route("/work/saveAnswer", HomeRoutes::saveAnswer);
        route("/work/getAnswer", p -> new JSONObject().fluentPut("answer", answerVo(answer(work(p), p.get("studentId")))));
        route("/work/getCommentList", p -> new JSONObject().fluentPut("commentList", page(ids(answer(work(p), p.get("studentId")), "comments"), p)));
        route("/work/saveComment", HomeRoutes::saveComment);
        route("/work/deleteAnswer", HomeRoutes::deleteAnswer);
    }

    // ---- helpers ----

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** The next numeric id of a collection's key. */
    static String nextId(String name, String key) {
        int id = 0;
        for (Object o : list(name)) id = Math.max(id, num(((JSONObject) o).getString(key), 0));
        return String.valueOf(id + 1);
    }

    /** A value the app URL-encoded once more than its transport (e.g. a notice's content). */
    static String plain(String s) {
        try { return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static JSONArray ids(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) o.put(key, a = new JSONArray());
        return a;
    }

    static boolean teacher(JSONObject u) { return !"2".equals(u.getString("type")); }

    /** The students of a class. */
    static JSONArray classStudents(String clsId) { return StartRoutes.select("students", "clsId", clsId); }

    // ---- notices ----

    /** NotificationVo as seen by userId: flag "1" once read (or receipted, when a receipt is asked). */
    static JSONObject noticeVo(JSONObject n, String userId) {
        JSONObject v = new JSONObject(true), author = find("users", "userId", n.getString("userId"));
        boolean mine = userId.equals(n.getString("userId")), back = "1".equals(n.getString("isNeedBack"));
        v.put("infoId", n.get("infoId"));
        v.put("content", n.get("content"));
        v.put("creater", author == null ? "" : author.getString("nickName"));
        v.put("createTime", n.get("createTime"));
        v.put("readNum", String.valueOf(ids(n, "read").size()));
        v.put("isCreater", mine ? "1" : "0");
        v.put("isNeedBack", back ? "1" : "0");
        v.put("flag", mine || ids(n, back ? "backs" : "read").contains(userId) ? "1" : "0");
        v.put("url", "https://www.school-portal.example/SchoolPage/module/noticeDetail.html#/?infoId=" + n.get("infoId") + "&userId=" + userId);
        return v;
    }

    /** noticeType: "" all, "0" sent, "1" received, "2" read, "3" unread, "4" receipted, "5" not receipted. */
    static Object noticeList(Map<String, String> p) {
        String userId = user(p.get("userId")).getString("userId"), type = p.getOrDefault("noticeType", "");
        List<Object> r = new ArrayList<>();
        for (Object o : list("notifications")) {
            JSONObject n = (JSONObject) o;
            boolean mine = userId.equals(n.getString("userId")), got = ids(n, "receivers").contains(userId);
            boolean read = ids(n, "read").contains(userId), backed = ids(n, "backs").contains(userId);
            boolean keep = type.isEmpty() ? mine || got : "0".equals(type) ? mine : !got ? false
                    : "1".equals(type) || "2".equals(type) && read || "3".equals(type) && !read || "4".equals(type) && backed
                    || "5".equals(type) && "1".equals(n.getString("isNeedBack")) && !backed;
            if (keep) r.add(0, noticeVo(n, userId));
        }
        return page(r, p);
    }

    /** NotificationDetailVo; a receiver who opens it has read it. */
    static Object noticeDetail(Map<String, String> p) {
        String userId = user(p.get("userId")).getString("userId");
        JSONObject n = find("notifications", "infoId", need(p, "infoId", "参数错误"));
        if (n == null) throw new BackendServer.Fail("1", "通知不存在");
        if (ids(n, "receivers").contains(userId) && !ids(n, "read").contains(userId)) ids(n, "read").add(userId);
        JSONObject v = noticeVo(n, userId);
        v.put("isBack", v.remove("flag"));
        return v;
    }

    /** ParentGroupVo list: the user's classes with their students. */
    static JSONArray parentGroups(JSONObject u) {
        JSONArray r = new JSONArray();
        for (Object c : StartRoutes.classes(u)) {
            JSONObject cls = (JSONObject) c, g = new JSONObject(true);
            JSONArray students = new JSONArray();
            for (Object s : classStudents(cls.getString("clsId"))) {
                students.add(new JSONObject(true).fluentPut("studentId", ((JSONObject) s).get("sid")).fluentPut("studentName", ((JSONObject) s).get("stuName")));
            }
            r.add(g.fluentPut("classId", cls.get("clsId")).fluentPut("className", cls.get("clsName")).fluentPut("studentList", students));
        }
        return r;
    }

    /** TeacherGroupVo list: the school's staff by department (one group), or by class. */
    static JSONArray teacherGroups(JSONObject u, boolean byDepartment) {
        JSONArray r = new JSONArray();
        List<JSONObject> staff = new ArrayList<>();
        for (Object o : list("users")) {
            JSONObject x = (JSONObject) o;
            if (teacher(x) && u.getString("schoolId").equals(x.getString("schoolId"))) staff.add(x);
        }
        List<String[]> groups = new ArrayList<>();
        if (byDepartment) groups.add(new String[] {"0", "全体教职工"});
        else for (Object c : list("classes")) groups.add(new String[] {((JSONObject) c).getString("clsId"), ((JSONObject) c).getString("clsName")});
        for (String[] g : groups) {
            JSONArray teachers = new JSONArray();
            for (JSONObject x : staff) {
                JSONArray cls = x.getJSONArray("classIds");
                if (byDepartment || cls != null && cls.contains(g[0])) {
                    teachers.add(new JSONObject(true).fluentPut("userId", x.get("userId")).fluentPut("trueName", x.get("trueName")));
                }
            }
            r.add(new JSONObject(true).fluentPut("id", g[0]).fluentPut("name", g[1]).fluentPut("teacherList", teachers));
        }
        return r;
    }

    /** Keeps a notice: to teachers (a JSON list of userIds) or to the parents of chosen students. */
    static Object sendNotice(Map<String, String> p, boolean toTeachers) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "家长不能发送通知");
        String content = plain(need(p, "content", "内容不能为空"));
        JSONArray receivers = new JSONArray();
        for (Object o : JSON.parseArray(need(p, "receiverList", "收件人不能为空"))) {
            if (toTeachers) { receivers.add(String.valueOf(o)); continue; }
            String sid = ((JSONObject) o).getString("studentId");
            for (Object x : list("users")) {
                JSONArray kids = ((JSONObject) x).getJSONArray("studentIds");
                String id = ((JSONObject) x).getString("userId");
                if (kids != null && kids.contains(sid) && !receivers.contains(id)) receivers.add(id);
            }
        }
        if (receivers.isEmpty()) throw new BackendServer.Fail("1", "收件人不能为空");
        JSONObject n = new JSONObject(true);
        n.put("infoId", nextId("notifications", "infoId"));
        n.put("userId", u.getString("userId"));
        n.put("content", content);
        n.put("isNeedBack", "1".equals(p.get("isNeedBack")) ? "1" : "0");
        n.put("imgUrl", p.getOrDefault("imgUrl", ""));
        n.put("createTime", now());
        n.put("receivers", receivers);
        list("notifications").add(n);
        return ok("发送成功", n.getString("infoId"));
    }

    // ---- homework ----

    static JSONObject work(Map<String, String> p) {
        JSONObject w = find("works", "workId", need(p, "workId", "参数错误"));
        if (w == null) throw new BackendServer.Fail("1", "作业已删除");
        return w;
    }

    /** A student's answer to a work, or an error when there is none. */
    static JSONObject answer(JSONObject w, String studentId) {
        for (Object o : ids(w, "answers")) if (((JSONObject) o).getString("studentId").equals(studentId)) return (JSONObject) o;
        throw new BackendServer.Fail("1", "该学生还未提交作业");
    }

    /** The uploads the app sends as a JSON list of {otherUrl, fileName}: SimplePhotoVo / HomeworkFileVo. */
    static JSONArray files(String json, String type) {
        JSONArray r = new JSONArray();
        if (json == null || json.trim().isEmpty()) return r;
        for (Object o : JSON.parseArray(json)) {
            JSONObject f = (JSONObject) o, v = new JSONObject(true).fluentPut("name", f.get("fileName")).fluentPut("url", f.get("otherUrl"));
            r.add(type == null ? v : v.fluentPut("type", type));
        }
        return r;
    }

    static String name(String userId) {
        JSONObject u = find("users", "userId", userId);
        return u == null ? "" : u.getString("nickName");
    }

    /** HomeworkListVo / HomeworkDetailTeacherVo / HomeworkDetailParentVo of a work. */
    static JSONObject workVo(JSONObject w, String studentId, boolean students) {
        JSONObject v = new JSONObject(true);
        JSONArray paid = new JSONArray(), notPaid = new JSONArray();
        for (Object o : classStudents(w.getString("classId"))) {
            JSONObject s = (JSONObject) o, sv = new JSONObject(true).fluentPut("studentId", s.get("sid")).fluentPut("studentName", s.get("stuName"));
            boolean done = false;
            for (Object a : ids(w, "answers")) done |= ((JSONObject) a).getString("studentId").equals(s.getString("sid"));
            (done ? paid : notPaid).add(sv);
        }
        v.put("workId", w.get("workId"));
        v.put("workContent", w.get("workContent"));
        v.put("createName", name(w.getString("userId")));
        v.put("createTime", w.get("createTime"));
        v.put("imgList", ids(w, "imgList"));
        v.put("fileList", ids(w, "fileList"));
        v.put("hasPaidStudentNum", paid.size());
        v.put("notPaidStudentNum", notPaid.size());
        if (students) v.fluentPut("hasPaidStudent", paid).put("notPaidStudent", notPaid);
        if (studentId != null) v.put("homeworkCommit", paid.stream().anyMatch(x -> studentId.equals(((JSONObject) x).getString("studentId"))));
        return v;
    }

    /** The works of a class, newest first. */
    static Object workList(Map<String, String> p) {
        user(p.get("userId"));
        String clsId = need(p, "classId", "请选择班级");
        List<Object> r = new ArrayList<>();
        for (Object o : list("works")) if (clsId.equals(((JSONObject) o).getString("classId"))) r.add(0, workVo((JSONObject) o, null, false));
        return new JSONObject().fluentPut("workList", page(r, p));
    }

    static Object saveWork(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以布置作业");
        JSONObject w = new JSONObject(true);
        w.put("workId", nextId("works", "workId"));
        w.put("classId", need(p, "classId", "请选择班级"));
        w.put("userId", u.getString("userId"));
        w.put("workContent", need(p, "content", "请填写作业内容"));
        w.put("createTime", now());
        w.put("imgList", files(p.get("imgs"), null));
        w.put("fileList", files(p.get("fileUrl"), "3"));
        w.put("answers", new JSONArray());
        list("works").add(w);
        return ok("发布成功", w.getString("workId"));
    }

    static Object deleteWork(Map<String, String> p) {
        JSONObject w = work(p);
        if (!w.getString("userId").equals(p.get("userId"))) throw new BackendServer.Fail("1", "只能删除自己布置的作业");
        list("works").remove(w);
        return ok("删除成功", "");
    }

    /** A parent answers for one of its children; a second answer replaces the first. */
    static Object saveAnswer(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), w = work(p);
        String sid = need(p, "studentId", "请选择孩子");
        JSONArray kids = u.getJSONArray("studentIds");
        if (kids == null || !kids.contains(sid)) throw new BackendServer.Fail("1", "只能为自己的孩子提交作业");
        ids(w, "answers").removeIf(a -> sid.equals(((JSONObject) a).getString("studentId")));
        JSONObject a = new JSONObject(true);
        a.put("answerId", w.getString("workId") + "-" + sid);
        a.put("studentId", sid);
        a.put("userId", u.getString("userId"));
        a.put("workContent", need(p, "content", "请填写作业内容"));
        a.put("createTime", now());
        a.put("imgList", files(p.get("imgs"), null));
        a.put("fileList", files(p.get("fileUrl"), "3"));
        a.put("comments", new JSONArray());
        ids(w, "answers").add(a);
        return ok("提交成功", a.getString("answerId"));
    }

    static JSONObject answerVo(JSONObject a) {
        JSONObject v = new JSONObject(true);
        for (Map.Entry<String, Object> e : a.entrySet()) if (!e.getKey().equals("comments")) v.put(e.getKey(), e.getValue());
        JSONObject s = find("students", "sid", a.getString("studentId"));
        v.put("createName", s == null ? name(a.getString("userId")) : s.getString("stuName"));
        return v;
    }

    static JSONObject answerById(String answerId) {
        for (Object w : list("works")) for (Object a : ids((JSONObject) w, "answers")) if (((JSONObject) a).getString("answerId").equals(answerId)) return (JSONObject) a;
        throw new BackendServer.Fail("1", "作业已删除");
    }

    static Object saveComment(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), a = answerById(need(p, "answerId", "参数错误"));
        JSONObject c = new JSONObject(true);
        c.put("userName", u.getString("nickName"));
        c.put("head", u.getString("picAddr"));
        c.put("pubTime", now());
        c.put("commentContent", need(p, "commentContent", "请输入评论内容"));
        c.put("imgList", files(p.get("imgs"), null));
        ids(a, "comments").add(0, c);
        return ok("评论成功", "");
    }

    static Object deleteAnswer(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), a = answerById(need(p, "answerId", "参数错误"));
        if (!u.getString("userId").equals(a.getString("userId"))) throw new BackendServer.Fail("1", "只能删除自己提交的作业");
        for (Object w : list("works")) ids((JSONObject) w, "answers").remove(a);
        return ok("删除成功", "");
    }

    // ---- contacts ----

    /** ContactVo: name, phone and the initial of the name (from the store's "initials" of surnames). */
    static JSONObject contact(String name, String phone) {
        JSONObject initials = BackendServer.db().getJSONObject("initials");
        String py = initials == null || name.isEmpty() ? null : initials.getString(name.substring(0, 1));
        return new JSONObject(true).fluentPut("userName", name).fluentPut("phone", phone).fluentPut("firtPy", py == null ? "#" : py);
    }

    static boolean matches(JSONObject c, String key) {
        return key == null || key.isEmpty() || c.getString("userName").contains(key) || c.getString("phone").contains(key);
    }

    /** The school's staff, less the user, sorted by initial; searchVal filters by name or phone. */
    static Object teacherContacts(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "没有权限查看通讯录");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("users")) {
            JSONObject x = (JSONObject) o, c = contact(x.getString("trueName"), x.getString("phone"));
            if (teacher(x) && x != u && u.getString("schoolId").equals(x.getString("schoolId")) && matches(c, p.get("searchVal"))) r.add(c);
        }
        r.sort((a, b) -> a.getString("firtPy").compareTo(b.getString("firtPy")));
        return new JSONObject().fluentPut("userList", r);
    }

    /** The parents of the students of the user's classes, by class; searchVal filters by name or phone. */
    static Object parentContacts(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "没有权限查看通讯录");
        JSONArray r = new JSONArray();
        for (Object c : StartRoutes.classes(u)) {
            JSONArray users = new JSONArray();
            for (Object s : classStudents(((JSONObject) c).getString("clsId"))) {
                String sid = ((JSONObject) s).getString("sid");
                for (Object o : list("users")) {
                    JSONObject x = (JSONObject) o, v = contact(((JSONObject) s).getString("stuName") + x.getString("relation"), x.getString("phone"));
                    JSONArray kids = x.getJSONArray("studentIds");
                    if (kids != null && kids.contains(sid) && matches(v, p.get("searchVal"))) users.add(v);
                }
            }
            if (!users.isEmpty()) r.add(new JSONObject(true).fluentPut("className", ((JSONObject) c).get("clsName")).fluentPut("userList", users));
        }
        return new JSONObject().fluentPut("classList", r);
    }
}
