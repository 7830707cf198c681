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
        route("/cook/newest", HomeRoutes::newestRecipe);
        route("/cook/cookList", HomeRoutes::recipeTitles);
        route("/cook/cookDetail", HomeRoutes::recipeDetail);
        route("/cook/saveCook", HomeRoutes::saveRecipe);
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
        route("/attendanceNew/attendanceCalendarStu", p -> new JSONObject().fluentPut("list", calendar(studentEvents(need(p, "studentId", "参数错误")), p.get("yearMonth"), "4", "5")));
        route("/attendanceNew/attendanceDetailStu", HomeRoutes::studentDay);
        route("/attendanceNew/stuAttListTea", HomeRoutes::classDay);
        route("/attendanceNew/classAttendanceList", HomeRoutes::classStatistic);
        route("/attendanceNew/attendanceListStu", HomeRoutes::recordList);
        route("/attendanceNew/callRollStuList", HomeRoutes::rollCallList);
        route("/attendanceNew/callRollOperating", HomeRoutes::rollCall);
        route("/teacherAttNew/attCalendarAndStatistic", p -> teacherMonth(user(p.get("userId")).getString("userId"), p.get("month")));
        route("/teacherAttNew/singleAttCalendarAndStatistic", p -> teacherMonth(need(p, "teacherUserId", "参数错误"), p.get("month")));
        route("/teacherAttNew/attInfoByDay", p -> teacherDay(user(p.get("userId")).getString("userId"), p.get("day")));
        route("/teacherAttNew/singleAttInfoByDay", p -> teacherDay(need(p, "teacherUserId", "参数错误"), p.get("day")));
        route("/teacherAttNew/initKQ", HomeRoutes::repairInit);
        route("/teacherAttNew/applyKQ", HomeRoutes::repairApply);
        route("/teacherAttNew/todayKqStatistics", HomeRoutes::staffToday);
        route("/teacherAttNew/todayKqList", p -> page(staffEvents(user(p.get("userId")), day(null)), p));
        route("/teacherAttNew/monthKqStatistics", HomeRoutes::staffMonth);
        route("/FileServer/cellPhoneUploadFileFullNew_upload.jhtml", HomeRoutes::uploadNew);
        route("/FileServer/homework/1201.mp3", p -> ""); // a homework attachment of the seed
        route("/stuBlob/classShowList", HomeRoutes::albumList);
        route("/stuBlob/photoList", HomeRoutes::photoList);
        route("/stuBlob/photoDetail", HomeRoutes::photoDetail);
        route("/stuBlob/addAlbum", p -> saveAlbum(p, null));
        route("/stuBlob/saveEditAlbum", p -> saveAlbum(p, album(p)));
        route("/stuBlob/delAlbum", p -> { list("albums").remove(ownAlbum(p)); return ok("删除成功", ""); });
        route("/stuBlob/saveAddPhoto", HomeRoutes::addPhotos);
        route("/stuBlob/batchDelPhoto", HomeRoutes::deletePhotos);
        route("/stuBlob/praise", p -> { JSONArray a = ids(photo(p.get("photoId")), "praises"); String u = user(p.get("userId")).getString("userId"); if (!a.contains(u)) a.add(u); return ok("点赞成功", ""); });
        route("/stuBlob/removePraise", p -> { ids(photo(p.get("photoId")), "praises").remove(user(p.get("userId")).getString("userId")); return ok("已取消", ""); });
        route("/stuBlob/comment", HomeRoutes::comment);
        route("/stuBlob/delComment", HomeRoutes::deleteComment);
        route("/monitorInfo/monitorInfoList", HomeRoutes::monitorList);
        route("/monitorInfo/monitorInfoDetail", p -> monitorInfo(p, false));
        route("/monitorInfo/monitorInfoRecord", p -> monitorInfo(p, true));
        route("/monitorInfo/getScreenshot", p -> { monitor(p); return new JSONObject().fluentPut("base64Img", ""); });
        route("/monitorInfo/timeSet", HomeRoutes::monitorTime);
        route("/monitorInfo/objectList", HomeRoutes::monitorTargets);
        route("/monitorInfo/objectSave", HomeRoutes::saveMonitorTargets);
        route("/teacherComment/studentList", HomeRoutes::remarkStudents);
        route("/teacherComment/saveComment", HomeRoutes::saveRemark);
        route("/teacherComment/modelList", p -> page(StartRoutes.select("remarkModels", "modelType", p.getOrDefault("modelType", "1")), p));
        route("/teacherComment/parentGetTeachCommentList", HomeRoutes::remarkList);
        route("/course/getTeaCourseList", p -> course(p, need(p, "classId", "请选择班级")));
        route("/course/getParCourseList", p -> { JSONObject st = find("students", "sid", need(p, "studentId", "请选择孩子")); if (st == null) throw new BackendServer.Fail("1", "学生不存在"); return course(p, st.getString("clsId")); });
        route("/course/infoData", p -> { user(p.get("userId")); return week(yearWeek(java.time.LocalDate.now()), null); });
        route("/course/saveCourse", HomeRoutes::saveCourse);
        route("/workReport/reportList", HomeRoutes::reportList);
        route("/questionAlbum/albumList", HomeRoutes::questionnaires);
        route("/charged/parentCharged", HomeRoutes::saveWarn);
        route("/charged/chargedList", HomeRoutes::warnList);
        route("/charged/chargedDetail", HomeRoutes::warnDetail);
        route("/charged/rebackCharged", HomeRoutes::replyWarn);
        route("/attendance/attendanceList", HomeRoutes::registrations);
        route("/wonderfulSecond/dataList", HomeRoutes::wonderList);
        route("/wonderfulSecond/detail", HomeRoutes::wonderDetail);
        route("/wonderfulSecond/init", p -> { JSONObject w = ownWonder(p); JSONObject v = new JSONObject(true); for (String k : new String[] {"id", "title", "desc", "second", "faceUrl", "videoUrl"}) v.put(k, w.get(k)); return v.fluentPut("classId", String.join(",", ids(w, "classIds").toJavaList(String.class))); });
        route("/wonderfulSecond/uploadWork", p -> saveWonder(p, null));
        route("/wonderfulSecond/editWork", p -> saveWonder(p, ownWonder(p)));
        route("/wonderfulSecond/deleteWork", p -> { list("wonders").remove(ownWonder(p)); return ok("删除成功", ""); });
        route("/wonderfulSecond/praise", p -> { JSONArray a = ids(wonder(p), "praises"); String u = user(p.get("userId")).getString("userId"); if (!a.contains(u)) a.add(u); return ok("点赞成功", ""); });
        route("/wonderfulSecond/publishComment", HomeRoutes::wonderComment);
        route("/wonderfulSecond/delComment", HomeRoutes::wonderDeleteComment);
        route("/wonderfulSecond/payOrder", p -> TeachRoutes.rewardOrder(p, "wonderOrders", "wonders", "id")); // a video's reward (RewardActivity), kept unpaid as a DIY work's
        route("/attendance/getCallRoll", HomeRoutes::callRollList);
        route("/attendance/callName", HomeRoutes::callName);
        route("/attendance/getMuster", HomeRoutes::muster);
        route("/teacherAttNew/monthKqExcel", p -> new JSONObject().fluentPut("excelUrl", "https://www.school-portal.example/excel/kq-" + p.get("month") + ".xls"));
        // the school's hosted articles (HostInfoVo), a page of one school's; isRead keeps who opened one
        route("/schoolMsg/schoolMsgList", p -> { List<Object> r = new ArrayList<>(); for (Object o : list("schoolMsgs")) if (((JSONObject) o).getString("schoolId").equals(p.get("schoolId"))) r.add(o); return page(r, p); });
        route("/schoolMsg/isRead", p -> { JSONObject m = find("schoolMsgs", "id", p.get("id")); if (m == null) throw new BackendServer.Fail("1", "参数错误"); ids(m, "reads").add(user(p.get("uid")).getString("userId")); return ok("", ""); });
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

    // ---- recipes ----

    /** RecipeListVo: the school's newest week of recipes (the last one stored), or "[]". */
    static Object newestRecipe(Map<String, String> p) {
        user(p.get("userId"));
        JSONArray weeks = StartRoutes.select("recipes", "schoolId", need(p, "compInfoId", "学校不能为空"));
        return weeks.isEmpty() ? new JSONArray() : weeks.get(weeks.size() - 1);
    }

    /** The week of the year of a recipe week: its first day's. */
    static int weekOfYear(JSONObject r) {
        try {
            return java.time.LocalDate.parse(r.getString("begTime")).get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** RecipeTitleVo list of the school's recipe weeks, newest first. */
    static Object recipeTitles(Map<String, String> p) {
        user(p.get("userId"));
        List<Object> r = new ArrayList<>();
        for (Object o : StartRoutes.select("recipes", "schoolId", need(p, "compInfoId", "学校不能为空"))) {
            r.add(0, new JSONObject(true).fluentPut("weekofyear", weekOfYear((JSONObject) o)).fluentPut("title", ((JSONObject) o).get("title")));
        }
        return page(r, p);
    }

    /** The RecipeListVo of a school's week of the year (the last stored of that week). */
    static Object recipeDetail(Map<String, String> p) {
        user(p.get("userId"));
        int week = num(p.get("weekofyear"), -1);
        Object found = null;
        for (Object o : StartRoutes.select("recipes", "schoolId", need(p, "compInfoId", "学校不能为空"))) if (weekOfYear((JSONObject) o) == week) found = o;
        if (found == null) throw new BackendServer.Fail("1", "该周没有食谱");
        return found;
    }

    static final String[] MEALS = {"早餐", "早点", "午餐", "午点", "晚餐"};

    /** Keeps a headmaster's week of recipes: content is the URL-encoded list of {week (day), no (meal), cookContent, coverurl}. */
    static Object saveRecipe(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!"3".equals(u.getString("type")) && !"11".equals(u.getString("type"))) throw new BackendServer.Fail("1", "没有权限发布食谱");
        String beg = need(p, "begTime", "请选择开始时间"), week = need(p, "week", "周数不能为空");
        java.time.LocalDate first = java.time.LocalDate.parse(beg);
        Map<Integer, JSONObject> days = new java.util.TreeMap<>();
        for (Object o : JSON.parseArray(plain(need(p, "content", "食谱内容不能为空")))) {
            JSONObject m = (JSONObject) o;
            int day = num(m.getString("week"), 0), no = num(m.getString("no"), 0);
            if (m.getString("cookContent") == null || m.getString("cookContent").isEmpty() || no < 1 || no > MEALS.length) continue;
            JSONObject d = days.computeIfAbsent(day, k -> new JSONObject(true).fluentPut("week", k).fluentPut("date", first.plusDays(k).toString()).fluentPut("data", new JSONArray()));
            d.getJSONArray("data").add(new JSONObject(true).fluentPut("typeKey", no).fluentPut("type", MEALS[no - 1])
                    .fluentPut("cookContent", m.get("cookContent")).fluentPut("coverurl", m.getOrDefault("coverurl", "")));
        }
        if (days.isEmpty()) throw new BackendServer.Fail("1", "食谱内容不能为空");
        JSONObject r = new JSONObject(true);
        r.put("schoolId", u.getString("schoolId"));
        r.put("title", first.getYear() + "年" + first.getMonthValue() + "月第" + week + "周食谱");
        r.put("year", p.getOrDefault("year", ""));
        r.put("tear", p.getOrDefault("tear", ""));
        r.put("week", week);
        r.put("begTime", beg);
        r.put("endTime", p.getOrDefault("endTime", beg));
        r.put("content", new JSONArray(new ArrayList<>(days.values())));
        list("recipes").add(r);
        return ok("发布成功", "");
    }

    // ---- attendance ----

    static final String[] SHIFTS = {"上午 08:00-11:30", "下午 14:00-17:30"};

    /** yyyyMMdd of a date given as yyyyMMdd or yyyy-MM-dd; null or empty gives today. */
    static String day(String d) {
        return d == null || d.trim().isEmpty() ? new SimpleDateFormat("yyyyMMdd").format(new Date()) : d.trim().replace("-", "");
    }

    /** An event's day: its "day", or "daysAgo" days before today (so the seed stays current). */
    static String eventDay(JSONObject e) {
        if (e.getString("day") != null) return day(e.getString("day"));
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L * num(e.getString("daysAgo"), 0)));
    }

    static List<JSONObject> studentEvents(String sid) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("attendance")) if (sid.equals(((JSONObject) o).getString("sid"))) r.add((JSONObject) o);
        return r;
    }

    /** AttendanceCalendarVo list of a month (yyyyMM or yyyy-MM): "0" normal, "1" when a day has a status of bad. */
    static JSONArray calendar(List<JSONObject> events, String month, String... bad) {
        Map<String, String> days = new java.util.TreeMap<>();
        String m = day(month).substring(0, 6);
        for (JSONObject e : events) {
            String d = eventDay(e), st = e.getString(e.containsKey("sid") ? "status" : "type");
            if (!d.startsWith(m)) continue;
            boolean abnormal = java.util.Arrays.asList(bad).contains(st) || "1".equals(days.get(d));
            days.put(d, abnormal ? "1" : "0");
        }
        JSONArray r = new JSONArray();
        days.forEach((d, st) -> r.add(new JSONObject(true).fluentPut("day", String.valueOf(num(d.substring(6), 0))).fluentPut("status", st)));
        return r;
    }

    /** AttendanceEventStudentVo of an event. */
    static JSONObject studentEventVo(JSONObject e) {
        JSONObject s = find("students", "sid", e.getString("sid")), v = new JSONObject(true);
        v.put("className", s.get("clsName"));
        v.put("stuName", s.get("stuName"));
        for (String k : new String[] {"status", "attTime", "attPic", "parents", "speakName", "parntePic"}) v.put(k, e.getOrDefault(k, ""));
        return v;
    }

    static JSONObject shifts() { return new JSONObject(true).fluentPut("am", SHIFTS[0]).fluentPut("pm", SHIFTS[1]); }

    static Object studentDay(Map<String, String> p) {
        user(p.get("userId"));
        String d = day(p.get("time"));
        JSONArray r = new JSONArray();
        for (JSONObject e : studentEvents(need(p, "studentId", "参数错误"))) if (d.equals(eventDay(e))) r.add(studentEventVo(e));
        return new JSONObject(true).fluentPut("list", r).fluentPut("shifts", shifts());
    }

    /** The events of a class's students on a day (all the user's classes when classId is empty). */
    static Object classDay(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String d = day(p.get("time")), clsId = p.getOrDefault("classId", "");
        List<Object> r = new ArrayList<>();
        for (Object c : StartRoutes.classes(u)) {
            if (!clsId.isEmpty() && !clsId.equals(((JSONObject) c).getString("clsId"))) continue;
            for (Object s : classStudents(((JSONObject) c).getString("clsId"))) {
                for (JSONObject e : studentEvents(((JSONObject) s).getString("sid"))) if (d.equals(eventDay(e))) r.add(studentEventVo(e));
            }
        }
        return new JSONObject().fluentPut("list", page(r, p));
    }

    /** Whether a student was present on a day (checked in by card or roll call, "1" or "3"). */
    static boolean present(String sid, String d) {
        for (JSONObject e : studentEvents(sid)) if (d.equals(eventDay(e)) && ("1".equals(e.getString("status")) || "3".equals(e.getString("status")))) return true;
        return false;
    }

    /** Per class of the user: students due (yd), present (sd) and the rate; with the totals. */
    static Object classStatistic(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String d = day(p.get("time"));
        int yd = 0, sd = 0;
        List<Object> r = new ArrayList<>();
        for (Object c : StartRoutes.classes(u)) {
            int due = 0, in = 0;
            for (Object s : classStudents(((JSONObject) c).getString("clsId"))) { due++; if (present(((JSONObject) s).getString("sid"), d)) in++; }
            yd += due; sd += in;
            r.add(new JSONObject(true).fluentPut("className", ((JSONObject) c).get("clsName")).fluentPut("yd", String.valueOf(due))
                    .fluentPut("sd", String.valueOf(in)).fluentPut("percentage", (due == 0 ? 0 : in * 100 / due) + "%"));
        }
        return new JSONObject(true).fluentPut("total", new JSONObject(true).fluentPut("yd", yd).fluentPut("sd", sd)).fluentPut("list", page(r, p));
    }

    /** The students of a class with their days present in a month, by initial. */
    static Object recordList(Map<String, String> p) {
        user(p.get("userId"));
        String m = day(p.get("time")).substring(0, 6);
        JSONObject initials = BackendServer.db().getJSONObject("initials");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : classStudents(need(p, "classId", "请选择班级"))) {
            JSONObject s = (JSONObject) o;
            java.util.Set<String> days = new java.util.HashSet<>();
            for (JSONObject e : studentEvents(s.getString("sid"))) if (eventDay(e).startsWith(m) && present(s.getString("sid"), eventDay(e))) days.add(eventDay(e));
            String py = initials == null ? null : initials.getString(s.getString("stuName").substring(0, 1));
            r.add(new JSONObject(true).fluentPut("studentId", s.get("sid")).fluentPut("stuName", s.get("stuName")).fluentPut("headPic", s.get("picUrl"))
                    .fluentPut("firstPY", py == null ? "#" : py).fluentPut("attDays", String.valueOf(days.size())));
        }
        r.sort((a, b) -> a.getString("firstPY").compareTo(b.getString("firstPY")));
        return new JSONObject().fluentPut("list", r);
    }

    /** Today's roll call of a class: type 1 not checked in, 2 checked in, 3 on leave; with the counts. */
    static Object rollCallList(Map<String, String> p) {
        user(p.get("userId"));
        String d = day(null), type = p.getOrDefault("type", "1");
        int[] n = new int[4];
        List<Object> r = new ArrayList<>();
        for (Object o : classStudents(need(p, "classId", "请选择班级"))) {
            JSONObject s = (JSONObject) o, card = null, call = null, off = null;
            for (JSONObject e : studentEvents(s.getString("sid"))) {
                if (!d.equals(eventDay(e))) continue;
                if ("1".equals(e.getString("status"))) card = e;
                if ("3".equals(e.getString("status"))) call = e;
                if ("4".equals(e.getString("status"))) off = e;
            }
            int t = card != null || call != null ? 2 : off != null ? 3 : 1;
            n[t]++;
            if (!type.equals(String.valueOf(t))) continue;
            JSONObject at = card != null ? card : call != null ? call : off;
            r.add(new JSONObject(true).fluentPut("studentId", s.get("sid")).fluentPut("studentName", s.get("stuName")).fluentPut("headPic", s.get("picUrl"))
                    .fluentPut("time", at == null ? "" : at.getString("attTime")).fluentPut("checkInByCard", card != null).fluentPut("checkInByRollCall", call != null));
        }
        return new JSONObject(true).fluentPut("total", new JSONObject(true).fluentPut("wqd", n[1]).fluentPut("yqd", n[2]).fluentPut("qj", n[3])).fluentPut("list", page(r, p));
    }

    /** type 1 checks in (a roll call event), 2 cancels a check-in, 4 asks off, 3 cancels leave; stuIds "[a,b]". */
    static Object rollCall(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以点名");
        String type = need(p, "type", "参数错误"), d = day(null), time = new SimpleDateFormat("HH:mm").format(new Date());
        String[] sids = need(p, "stuIds", "请至少选择一位学生").replaceAll("[\\[\\]\" ]", "").split(",");
        for (String sid : sids) {
            if (find("students", "sid", sid) == null) throw new BackendServer.Fail("1", "学生不存在");
            List<String> drop = "2".equals(type) ? java.util.Arrays.asList("1", "3") : "3".equals(type) ? java.util.Collections.singletonList("4") : java.util.Arrays.asList("3", "4");
            list("attendance").removeIf(e -> sid.equals(((JSONObject) e).getString("sid")) && d.equals(eventDay((JSONObject) e)) && drop.contains(((JSONObject) e).getString("status")));
            if ("1".equals(type) || "4".equals(type)) {
                list("attendance").add(new JSONObject(true).fluentPut("sid", sid).fluentPut("day", d).fluentPut("attTime", time)
                        .fluentPut("status", "1".equals(type) ? "3" : "4").fluentPut("speakName", u.getString("trueName")));
            }
        }
        return ok("操作成功", "");
    }

    static List<JSONObject> teacherEvents(String userId) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("teacherAtt")) if (userId.equals(((JSONObject) o).getString("userId"))) r.add((JSONObject) o);
        return r;
    }

    /** A teacher's month: calendar ("0" all normal) and counts: days present, late, left early, missed punches, absent days. */
    static Object teacherMonth(String userId, String month) {
        String m = day(month).substring(0, 6);
        java.util.Set<String> dy = new java.util.HashSet<>(), kg = new java.util.HashSet<>();
        int cd = 0, zt = 0, qk = 0;
        for (JSONObject e : teacherEvents(userId)) {
            if (!eventDay(e).startsWith(m)) continue;
            String t = e.getString("type");
            if ("0".equals(t) || "2".equals(t) || "3".equals(t)) dy.add(eventDay(e));
            if ("2".equals(t)) cd++;
            if ("3".equals(t)) zt++;
            if ("4".equals(t)) { qk++; kg.add(eventDay(e)); }
        }
        kg.removeAll(dy);
        JSONObject st = new JSONObject(true).fluentPut("kg", String.valueOf(kg.size())).fluentPut("dy", String.valueOf(dy.size()))
                .fluentPut("qk", String.valueOf(qk)).fluentPut("zt", String.valueOf(zt)).fluentPut("cd", String.valueOf(cd));
        return new JSONObject(true).fluentPut("satistic", st).fluentPut("attCalendar", calendar(teacherEvents(userId), m, "1", "2", "3", "4"));
    }

    static JSONObject teacherEventVo(JSONObject e) {
        JSONObject v = new JSONObject(true).fluentPut("name", name(e.getString("userId")));
        for (String k : new String[] {"attTime", "type", "attachUrl", "opType", "dataType"}) v.put(k, e.getOrDefault(k, ""));
        return v;
    }

    static Object teacherDay(String userId, String d) {
        JSONArray r = new JSONArray();
        for (JSONObject e : teacherEvents(userId)) if (day(d).equals(eventDay(e))) r.add(teacherEventVo(e));
        return new JSONObject(true).fluentPut("list", r).fluentPut("shifts", shifts());
    }

    /** The event of a day's punch (dataType 0/2 in, 1/3 out), or null. */
    static JSONObject punch(String userId, String d, String dataType) {
        for (JSONObject e : teacherEvents(userId)) if (day(d).equals(eventDay(e)) && dataType.equals(e.getString("dataType"))) return e;
        return null;
    }

    /** The repair form of a punch: its day and shift time, and what was applied before. */
    static Object repairInit(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), e = punch(u.getString("userId"), need(p, "day", "参数错误"), need(p, "dataType", "参数错误"));
        String time = "0".equals(p.get("dataType")) ? "08:00" : "1".equals(p.get("dataType")) ? "11:30" : "2".equals(p.get("dataType")) ? "14:00" : "17:30";
        String d = day(p.get("day"));
        return new JSONObject(true).fluentPut("day", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6)).fluentPut("time", time)
                .fluentPut("reason", e == null ? "" : e.getOrDefault("reason", "")).fluentPut("imgUrl", e == null ? "" : e.getOrDefault("imgUrl", ""));
    }

    /** Keeps a repair: the punch counts as normal, made by repair (opType 1), with its reason and photos. */
    static Object repairApply(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String d = day(need(p, "day", "参数错误")), dataType = need(p, "dataType", "参数错误");
        JSONObject e = punch(u.getString("userId"), d, dataType);
        if (e == null) list("teacherAtt").add(e = new JSONObject(true).fluentPut("userId", u.getString("userId")).fluentPut("day", d).fluentPut("dataType", dataType));
        e.put("type", "0");
        e.put("opType", "1");
        e.put("attTime", p.getOrDefault("time", ""));
        e.put("reason", plain(need(p, "reason", "请填写缺卡原因")));
        e.put("imgUrl", p.getOrDefault("imgUrl", ""));
        return ok("保存成功", "");
    }

    static List<JSONObject> staff(JSONObject u) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("users")) {
            JSONObject x = (JSONObject) o;
            if (teacher(x) && u.getString("schoolId").equals(x.getString("schoolId"))) r.add(x);
        }
        return r;
    }

    static List<Object> staffEvents(JSONObject u, String d) {
        List<Object> r = new ArrayList<>();
        for (JSONObject x : staff(u)) for (JSONObject e : teacherEvents(x.getString("userId"))) if (d.equals(eventDay(e))) r.add(teacherEventVo(e));
        return r;
    }

    /** Today's staff: due (yd), present (sd), on leave (qj) and the rate. */
    static Object staffToday(Map<String, String> p) {
        List<JSONObject> staff = staff(user(p.get("userId")));
        int sd = 0, qj = 0;
        for (JSONObject x : staff) {
            boolean in = false, off = false;
            for (JSONObject e : teacherEvents(x.getString("userId"))) {
                if (!day(null).equals(eventDay(e))) continue;
                in |= !"1".equals(e.getString("type")) && !"4".equals(e.getString("type"));
                off |= "1".equals(e.getString("type"));
            }
            if (in) sd++; else if (off) qj++;
        }
        return new JSONObject(true).fluentPut("qj", qj).fluentPut("yd", staff.size()).fluentPut("sd", sd)
                .fluentPut("cqRate", staff.isEmpty() ? "0" : String.valueOf(sd * 100 / staff.size()));
    }

    /** Each staff member's counts of a month (AttendanceMonthStatisticTeacherVo), by initial. */
    static Object staffMonth(Map<String, String> p) {
        JSONObject initials = BackendServer.db().getJSONObject("initials");
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject x : staff(user(p.get("userId")))) {
            JSONObject v = new JSONObject(true), st = ((JSONObject) teacherMonth(x.getString("userId"), p.get("month"))).getJSONObject("satistic");
            String py = initials == null ? null : initials.getString(x.getString("trueName").substring(0, 1));
            v.fluentPut("userId", x.get("userId")).fluentPut("trueName", x.get("trueName")).fluentPut("picAddr", x.get("picAddr")).fluentPut("letter", py == null ? "#" : py);
            v.putAll(st);
            r.add(v);
        }
        r.sort((a, b) -> a.getString("letter").compareTo(b.getString("letter")));
        return r;
    }

    // ---- roll call (the older roll call screens, on the same attendance store) ----

    /** A student's status of a day: "1" present, "3" on leave, "2" absent. */
    static String dayStatus(String sid, String d) {
        if (present(sid, d)) return "1";
        for (JSONObject e : studentEvents(sid)) if (d.equals(eventDay(e)) && "4".equals(e.getString("status"))) return "3";
        return "2";
    }

    /** CallRollVo list of a class for today. */
    static Object callRollList(Map<String, String> p) {
        user(p.get("userId"));
        JSONArray r = new JSONArray();
        for (Object o : classStudents(need(p, "classId", "请选择班级"))) {
            JSONObject s = (JSONObject) o;
            r.add(new JSONObject(true).fluentPut("studentInfoId", s.get("sid")).fluentPut("classId", s.get("clsId")).fluentPut("compInfoId", s.get("schoolId"))
                    .fluentPut("studentName", s.get("stuName")).fluentPut("picUrl", s.get("picUrl")).fluentPut("status", dayStatus(s.getString("sid"), day(null))));
        }
        return r;
    }

    /** studentInfos [{sid, status}]: "1" present (a roll call event today), "2" absent (today's roll call undone), "3" on leave. */
    static Object callName(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以点名");
        String d = day(null), time = new SimpleDateFormat("HH:mm").format(new Date());
        for (Object o : JSON.parseArray(need(p, "studentInfos", "请选择学生"))) {
            String sid = ((JSONObject) o).getString("sid"), st = ((JSONObject) o).getString("status");
            if ("1".equals(st) && !present(sid, d)) {
                list("attendance").add(new JSONObject(true).fluentPut("sid", sid).fluentPut("day", d).fluentPut("attTime", time).fluentPut("status", "3").fluentPut("speakName", u.getString("trueName")));
            } else if ("2".equals(st)) {
                list("attendance").removeIf(e -> sid.equals(((JSONObject) e).getString("sid")) && d.equals(eventDay((JSONObject) e)) && "3".equals(((JSONObject) e).getString("status")));
            } else if ("3".equals(st) && !"3".equals(dayStatus(sid, d))) {
                list("attendance").add(new JSONObject(true).fluentPut("sid", sid).fluentPut("day", d).fluentPut("attTime", time).fluentPut("status", "4").fluentPut("speakName", u.getString("trueName")));
            }
        }
        return ok("点名成功", "");
    }

    /** Each student of a class with one status a weekday from startDate to endDate ("" for days to come). */
    static Object muster(Map<String, String> p) {
        user(p.get("userId"));
        java.time.LocalDate from = java.time.LocalDate.parse(need(p, "startDate", "参数错误")), to = java.time.LocalDate.parse(need(p, "endDate", "参数错误"));
        String today = day(null);
        JSONArray r = new JSONArray();
        for (Object o : classStudents(need(p, "classId", "请选择班级"))) {
            JSONObject s = (JSONObject) o;
            List<String> types = new ArrayList<>();
            for (java.time.LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                String ds = d.toString().replace("-", "");
                types.add(ds.compareTo(today) > 0 ? "" : dayStatus(s.getString("sid"), ds));
            }
            r.add(new JSONObject(true).fluentPut("sid", s.get("sid")).fluentPut("sname", s.get("stuName")).fluentPut("type", String.join(",", types)));
        }
        return r;
    }

    // ---- class show (albums of classes) ----

    static JSONObject album(Map<String, String> p) {
        JSONObject a = find("albums", "albumId", need(p, "albumId", "参数错误"));
        if (a == null) throw new BackendServer.Fail("1", "相册已删除");
        return a;
    }

    /** Only the album's creator or a headmaster may manage it. */
    static boolean manages(JSONObject u, JSONObject a) {
        return u.getString("userId").equals(a.getString("userId")) || "3".equals(u.getString("type")) || "11".equals(u.getString("type"));
    }

    static JSONObject ownAlbum(Map<String, String> p) {
        JSONObject a = album(p);
        if (!manages(user(p.get("userId")), a)) throw new BackendServer.Fail("1", "没有权限");
        return a;
    }

    static JSONObject photo(String photoId) {
        for (Object a : list("albums")) for (Object o : ids((JSONObject) a, "photos")) if (((JSONObject) o).getString("photoId").equals(photoId)) return (JSONObject) o;
        throw new BackendServer.Fail("1", "照片已删除");
    }

    static JSONObject albumOf(JSONObject photo) {
        for (Object a : list("albums")) if (ids((JSONObject) a, "photos").contains(photo)) return (JSONObject) a;
        return null;
    }

    /** The class asked for (classId), else the child's (studentId), else, when both are empty, all the user's classes. */
    static List<String> askedClasses(JSONObject u, Map<String, String> p) {
        String clsId = p.getOrDefault("classId", "");
        if (clsId.isEmpty()) { JSONObject s = find("students", "sid", p.getOrDefault("studentId", "")); if (s != null) clsId = s.getString("clsId"); }
        List<String> r = new ArrayList<>();
        if (!clsId.isEmpty()) r.add(clsId);
        else for (Object c : StartRoutes.classes(u)) r.add(((JSONObject) c).getString("clsId"));
        return r;
    }

    /** ClasshowListVo of a class's albums (the child's class for a parent; all the user's classes when none is asked), newest first; a parent sees the public ones. */
    static Object albumList(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        List<String> cls = askedClasses(u, p);
        List<Object> r = new ArrayList<>();
        for (Object o : list("albums")) {
            JSONObject a = (JSONObject) o;
            if (java.util.Collections.disjoint(ids(a, "classIds"), cls) || !teacher(u) && !"1".equals(a.getString("publicState"))) continue;
            JSONArray photos = ids(a, "photos");
            r.add(0, new JSONObject(true).fluentPut("albumId", a.get("albumId")).fluentPut("albumName", a.get("albumName"))
                    .fluentPut("coverUrl", photos.isEmpty() ? "" : photos.getJSONObject(photos.size() - 1).get("photoUrl"))
                    .fluentPut("creater", name(a.getString("userId"))).fluentPut("photoNum", String.valueOf(photos.size())));
        }
        return page(r, p);
    }

    /** GalleryInfoVo and a page of PhotoListVo (newest first; of one day when selectDate is given). */
    static Object photoList(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), a = album(p);
        String date = p.getOrDefault("selectDate", "");
        java.util.Set<String> dates = new java.util.TreeSet<>(java.util.Comparator.reverseOrder());
        List<Object> r = new ArrayList<>();
        for (Object o : ids(a, "photos")) {
            JSONObject ph = (JSONObject) o;
            String d = ph.getString("creTime").substring(0, 10);
            dates.add(d);
            if (date.isEmpty() || date.equals(d)) {
                r.add(0, new JSONObject(true).fluentPut("photoId", ph.get("photoId")).fluentPut("photoUrl", ph.get("photoUrl"))
                        .fluentPut("isPraised", ids(ph, "praises").contains(u.getString("userId")) ? "1" : "0"));
            }
        }
        JSONArray dateList = new JSONArray(), classList = new JSONArray();
        for (String d : dates) dateList.add(new JSONObject().fluentPut("dateName", d).toJSONString());
        for (Object c : ids(a, "classIds")) classList.add(new JSONObject().fluentPut("classId", c).toJSONString());
        JSONObject info = new JSONObject(true).fluentPut("albumId", a.get("albumId")).fluentPut("albumName", a.get("albumName"))
                .fluentPut("albumIntro", a.get("albumIntro")).fluentPut("publicState", a.get("publicState"))
                .fluentPut("showMagBtn", manages(u, a) ? "1" : "0").fluentPut("classList", classList).fluentPut("dateList", dateList);
        return new JSONObject(true).fluentPut("info", info).fluentPut("photoList", page(r, p));
    }

    static JSONObject commentVo(JSONObject c) {
        return new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("openId", c.get("userId")).fluentPut("nickName", name(c.getString("userId")))
                .fluentPut("comNickName", c.getString("replyTo") == null || c.getString("replyTo").isEmpty() ? "" : name(c.getString("replyTo"))).fluentPut("content", c.get("content"));
    }

    /** PhotoDetailVo: the photo, its praisers and comments. */
    static Object photoDetail(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), ph = photo(need(p, "photoId", "参数错误")), a = albumOf(ph);
        JSONObject author = find("users", "userId", ph.getString("userId"));
        JSONObject info = new JSONObject(true).fluentPut("photoId", ph.get("photoId")).fluentPut("photoUrl", ph.get("photoUrl"))
                .fluentPut("creater", name(ph.getString("userId"))).fluentPut("headPic", author == null ? "" : author.get("picAddr")).fluentPut("creTime", ph.get("creTime"))
                .fluentPut("praiseCount", String.valueOf(ids(ph, "praises").size())).fluentPut("commentCount", String.valueOf(ids(ph, "comments").size()))
                .fluentPut("showDelBtn", u.getString("userId").equals(ph.getString("userId")) || a != null && manages(u, a) ? "1" : "0");
        JSONArray praisers = new JSONArray(), comments = new JSONArray();
        for (Object id : ids(ph, "praises")) praisers.add(new JSONObject(true).fluentPut("userId", id).fluentPut("nickName", name((String) id)));
        for (Object c : ids(ph, "comments")) comments.add(commentVo((JSONObject) c));
        return new JSONObject(true).fluentPut("info", info).fluentPut("praiserList", praisers).fluentPut("commentList", comments);
    }

    /** A comment on a photo, or a reply to the user comOpenId; answers the CommentListVo. */
    static Object comment(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), ph = photo(need(p, "photoId", "参数错误"));
        int id = 0;
        for (Object a : list("albums")) for (Object o : ids((JSONObject) a, "photos")) for (Object c : ids((JSONObject) o, "comments")) id = Math.max(id, num(((JSONObject) c).getString("id"), 0));
        JSONObject c = new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId"))
                .fluentPut("replyTo", p.getOrDefault("comOpenId", "")).fluentPut("content", plain(need(p, "content", "请输入评论内容"))).fluentPut("creTime", now());
        ids(ph, "comments").add(c);
        return ok("评论成功", commentVo(c));
    }

    static Object deleteComment(Map<String, String> p) {
        String u = user(p.get("userId")).getString("userId"), id = need(p, "commentId", "参数错误");
        for (Object a : list("albums")) for (Object o : ids((JSONObject) a, "photos")) {
            if (ids((JSONObject) o, "comments").removeIf(c -> id.equals(((JSONObject) c).getString("id")) && u.equals(((JSONObject) c).getString("userId")))) return ok("删除成功", "");
        }
        throw new BackendServer.Fail("1", "只能删除自己的评论");
    }

    /** Creates (a == null) or edits an album of the classes in classId ("11" or "11,12,"). */
    static Object saveAlbum(Map<String, String> p, JSONObject a) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以创建相册");
        if (a != null && !manages(u, a)) throw new BackendServer.Fail("1", "没有权限");
        String name = plain(need(p, "albumName", "请输入相册名称"));
        if (a == null) {
            a = new JSONObject(true).fluentPut("albumId", nextId("albums", "albumId")).fluentPut("userId", u.getString("userId")).fluentPut("photos", new JSONArray());
            list("albums").add(a);
        }
        JSONArray cls = new JSONArray();
        for (String c : p.getOrDefault("classId", "").split(",")) if (!c.trim().isEmpty()) cls.add(c.trim());
        if (cls.isEmpty() && a.get("classIds") == null) throw new BackendServer.Fail("1", "请选择班级");
        if (!cls.isEmpty()) a.put("classIds", cls);
        a.put("albumName", name);
        if (p.containsKey("albumIntro")) a.put("albumIntro", plain(p.get("albumIntro")));
        a.put("publicState", "1".equals(p.get("publicState")) ? "1" : "0");
        return ok("保存成功", new JSONObject().fluentPut("albumId", a.getString("albumId")));
    }

    /** photosUrl: the uploaded urls joined by "|", URL-encoded once more by the app. */
    static Object addPhotos(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), a = album(p);
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以上传照片");
        int id = 0;
        for (Object x : list("albums")) for (Object o : ids((JSONObject) x, "photos")) id = Math.max(id, num(((JSONObject) o).getString("photoId"), 0));
        for (String url : plain(need(p, "photosUrl", "请选择照片")).split("\\|")) {
            if (url.trim().isEmpty()) continue;
            ids(a, "photos").add(new JSONObject(true).fluentPut("photoId", String.valueOf(++id)).fluentPut("photoUrl", url.trim()).fluentPut("userId", u.getString("userId"))
                    .fluentPut("creTime", now()).fluentPut("praises", new JSONArray()).fluentPut("comments", new JSONArray()));
        }
        return ok("上传成功", "");
    }

    static Object deletePhotos(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        for (String id : need(p, "photosId", "请选择照片").split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject ph = photo(id.trim()), a = albumOf(ph);
            if (!u.getString("userId").equals(ph.getString("userId")) && !manages(u, a)) throw new BackendServer.Fail("1", "没有权限");
            ids(a, "photos").remove(ph);
        }
        return ok("删除成功", "");
    }

    // ---- monitors (the school's cameras) ----

    static JSONObject monitor(Map<String, String> p) {
        JSONObject m = find("monitors", "monitorId", need(p, "monitorId", "参数错误"));
        if (m == null) throw new BackendServer.Fail("1", "监控不存在");
        return m;
    }

    static JSONObject monitorVo(JSONObject m) {
        String t1 = m.getString("timeStart").substring(0, 5) + "-" + m.getString("timeEnd").substring(0, 5), t2 = m.getString("timeStart2").isEmpty() ? "" : m.getString("timeStart2").substring(0, 5) + "-" + m.getString("timeEnd2").substring(0, 5);
        return new JSONObject(true).fluentPut("monitorId", m.get("monitorId")).fluentPut("monitorName", m.get("monitorName"))
                .fluentPut("dateStart", m.get("dateStart")).fluentPut("dateEnd", m.get("dateEnd")).fluentPut("timeStart", m.get("timeStart")).fluentPut("timeEnd", m.get("timeEnd"))
                .fluentPut("timeStart2", m.get("timeStart2")).fluentPut("timeEnd2", m.get("timeEnd2")).fluentPut("dateStr", m.get("dateStart") + "至" + m.get("dateEnd")).fluentPut("timeStr", t1 + " " + t2);
    }

    /** The school's cameras for staff; for a parent those the child may watch. */
    static Object monitorList(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String sid = p.getOrDefault("studentId", "");
        JSONArray r = new JSONArray();
        for (Object o : list("monitors")) {
            JSONObject m = (JSONObject) o;
            if (!u.getString("schoolId").equals(m.getString("schoolId"))) continue;
            if (teacher(u) || ids(m, "students").contains(sid)) r.add(monitorVo(m));
        }
        return r;
    }

    /** Whether now falls in the camera's dates and one of its two daily times. */
    static boolean open(JSONObject m) {
        String d = new SimpleDateFormat("yyyy-MM-dd").format(new Date()), t = new SimpleDateFormat("HH:mm:ss").format(new Date());
        return d.compareTo(m.getString("dateStart")) >= 0 && d.compareTo(m.getString("dateEnd")) <= 0
                && (t.compareTo(m.getString("timeStart")) >= 0 && t.compareTo(m.getString("timeEnd")) <= 0 || t.compareTo(m.getString("timeStart2")) >= 0 && t.compareTo(m.getString("timeEnd2")) <= 0);
    }

    /**
     * MonitorInfoVo: status "0" when open; leaveTime -1 (no limit) for staff, else the parent's free seconds left,
     * counted down by the time between a watch's detail and its records (the service is not bought here).
     */
    static Object monitorInfo(Map<String, String> p, boolean record) {
        JSONObject u = user(p.get("userId")), m = monitor(p);
        if (!teacher(u) && !ids(m, "students").contains(p.getOrDefault("studentId", ""))) throw new BackendServer.Fail("1", "没有观看权限");
        boolean isOpen = open(m);
        int left = -1;
        if (!teacher(u)) {
            JSONObject watch = BackendServer.db().getJSONObject("monitorWatch");
            if (watch == null) BackendServer.db().put("monitorWatch", watch = new JSONObject());
            JSONObject w = watch.getJSONObject(u.getString("userId"));
            if (w == null) watch.put(u.getString("userId"), w = new JSONObject().fluentPut("left", BackendServer.db().getIntValue("monitorFreeSeconds")));
            long now = System.currentTimeMillis();
            if (record && w.containsKey("since")) w.put("left", Math.max(0, w.getIntValue("left") - (int) ((now - w.getLongValue("since")) / 1000)));
            w.put("since", now);
            left = w.getIntValue("left");
        }
        JSONObject v = new JSONObject(true).fluentPut("monitorId", m.get("monitorId")).fluentPut("monitorName", m.get("monitorName"))
                .fluentPut("monitorStatus", isOpen ? "0" : "1").fluentPut("hls", m.get("hls")).fluentPut("leaveTime", String.valueOf(left)).fluentPut("recId", m.get("monitorId") + "-" + u.getString("userId"));
        if (record) v.put("statusDesc", isOpen ? "" : "不在时间范围内");
        return ok(isOpen ? "" : "不在时间范围内", v);
    }

    static Object monitorTime(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), m = monitor(p);
        if (!teacher(u)) throw new BackendServer.Fail("1", "没有权限");
        for (String k : new String[] {"dateStart", "dateEnd", "timeStart", "timeEnd"}) m.put(k, need(p, k, "请选择时间"));
        for (String k : new String[] {"timeStart2", "timeEnd2"}) m.put(k, p.getOrDefault(k, "").length() < 8 ? "" : p.get(k)); // the second window is optional (":00" when left empty)
        if (m.getString("dateStart").compareTo(m.getString("dateEnd")) > 0) throw new BackendServer.Fail("1", "结束日期不能早于开始日期");
        return ok("设置成功", monitorVo(m));
    }

    /** SetTargetVo: the staff and the classes' students, those who may watch selected. */
    static Object monitorTargets(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), m = monitor(p);
        JSONArray teachers = teacherGroups(u, true), parents = parentGroups(u);
        for (Object g : teachers) for (Object c : ((JSONObject) g).getJSONArray("teacherList")) ((JSONObject) c).put("select", ids(m, "teachers").contains(((JSONObject) c).getString("userId")));
        for (Object g : parents) for (Object c : ((JSONObject) g).getJSONArray("studentList")) ((JSONObject) c).put("select", ids(m, "students").contains(((JSONObject) c).getString("studentId")));
        return new JSONObject(true).fluentPut("monitorId", m.get("monitorId")).fluentPut("teacherMap", teachers).fluentPut("parentMap", parents);
    }

    static Object saveMonitorTargets(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), m = monitor(p);
        if (!teacher(u)) throw new BackendServer.Fail("1", "没有权限");
        m.put("students", JSON.parseArray(p.getOrDefault("stuIdList", "[]")));
        m.put("teachers", JSON.parseArray(p.getOrDefault("teaIdList", "[]")));
        return ok("", ""); // an empty desc is the screen's success
    }

    // ---- remarks (a teacher's comments on a child) ----

    /** ClassStudentVo list of a class, with each child's last remark time. */
    static Object remarkStudents(Map<String, String> p) {
        user(p.get("userId"));
        JSONArray r = new JSONArray();
        int seat = 0;
        for (Object o : classStudents(need(p, "classId", "请选择班级"))) {
            JSONObject s = (JSONObject) o;
            String last = "";
            for (Object x : list("remarks")) if (s.getString("sid").equals(((JSONObject) x).getString("studentId"))) last = ((JSONObject) x).getString("createTime");
            r.add(new JSONObject(true).fluentPut("studentId", s.get("sid")).fluentPut("studentName", s.get("stuName")).fluentPut("studentPic", s.get("picUrl"))
                    .fluentPut("sex", s.get("sex")).fluentPut("seatNum", String.valueOf(++seat)).fluentPut("cardNo", s.get("cardNo")).fluentPut("lastComTime", last));
        }
        return r;
    }

    /** Keeps a teacher's remark (HTML content, and an optional voice url) on a child of the teacher's classes. */
    static Object saveRemark(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), s = find("students", "sid", need(p, "studentId", "请选择学生"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以点评");
        if (s == null || !StartRoutes.classes(u).contains(find("classes", "clsId", s.getString("clsId")))) throw new BackendServer.Fail("1", "只能点评自己班级的学生");
        JSONObject r = new JSONObject(true).fluentPut("remarkId", nextId("remarks", "remarkId")).fluentPut("studentId", s.getString("sid")).fluentPut("userId", u.getString("userId"))
                .fluentPut("content", plain(need(p, "content", "请输入点评内容"))).fluentPut("voiceUrl", p.getOrDefault("voiceUrl", "")).fluentPut("createTime", now());
        list("remarks").add(r);
        return ok("", r.getString("remarkId"));
    }

    /** A remark's HTML as the plain text the parent's list shows: breaks kept, tags (badges) dropped, entities decoded. */
    static String text(String html) {
        String t = html == null ? "" : html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "");
        return t.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").trim();
    }

    /** TeachCommentVo list of a child's remarks, newest first: contents as text; url is the remark's page. */
    static Object remarkList(Map<String, String> p) {
        user(p.get("userId"));
        String sid = need(p, "stuId", "请选择孩子");
        List<Object> r = new ArrayList<>();
        for (Object o : list("remarks")) {
            JSONObject x = (JSONObject) o;
            if (!sid.equals(x.getString("studentId"))) continue;
            r.add(0, new JSONObject(true).fluentPut("topic", name(x.getString("userId")) + "的点评").fluentPut("contents", text(x.getString("content"))).fluentPut("createTime", x.get("createTime"))
                    .fluentPut("url", "https://www.school-portal.example/SchoolPage/module/commentDetail.html#/?id=" + x.get("remarkId")));
        }
        return page(r, p);
    }

    // ---- schedules (a class's courses by week) ----

    static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五"};

    /** The app's weeks (DateUtil): Monday first, week 1 the year's first full week. */
    static final java.time.temporal.WeekFields WEEKS = java.time.temporal.WeekFields.of(java.time.DayOfWeek.MONDAY, 7);

    static String yearWeek(java.time.LocalDate d) {
        return String.format("%d%02d", d.get(WEEKS.weekBasedYear()), d.get(WEEKS.weekOfWeekBasedYear()));
    }

    static java.time.LocalDate monday(String yearWeek) {
        return java.time.LocalDate.of(Integer.parseInt(yearWeek.substring(0, 4)), 6, 1)
                .with(WEEKS.weekOfWeekBasedYear(), Integer.parseInt(yearWeek.substring(4, 6))).with(WEEKS.dayOfWeek(), 1);
    }

    /** A week's schedule data: the stored one, or the empty week (Monday to Friday) when c is null. */
    static JSONObject week(String yearWeek, JSONObject c) {
        if (c != null) return c;
        java.time.LocalDate mon = monday(yearWeek);
        JSONArray days = new JSONArray();
        for (int i = 0; i < WEEKDAYS.length; i++) {
            days.add(new JSONObject(true).fluentPut("courseDate", mon.plusDays(i).toString()).fluentPut("courseWeek", WEEKDAYS[i])
                    .fluentPut("morningContent", "").fluentPut("afternoonContent", "").fluentPut("today", mon.plusDays(i).equals(java.time.LocalDate.now())));
        }
        return new JSONObject(true).fluentPut("yearWeek", yearWeek).fluentPut("startDate", mon.toString()).fluentPut("endDate", mon.plusDays(4).toString())
                .fluentPut("imgUrl", "").fluentPut("courseDetailList", days);
    }

    /** The stored week startRecord weeks (of those stored) after yearWeek (this week when empty), or that week empty. */
    static Object course(Map<String, String> p, String clsId) {
        user(p.get("userId"));
        String anchor = p.getOrDefault("yearWeek", "");
        if (anchor.length() != 6) anchor = yearWeek(java.time.LocalDate.now());
        int k = num(p.get("startRecord"), 0);
        List<JSONObject> weeks = new ArrayList<>();
        for (Object o : StartRoutes.select("courses", "classId", clsId)) weeks.add((JSONObject) o);
        weeks.sort((a, b) -> a.getString("yearWeek").compareTo(b.getString("yearWeek")));
        JSONObject found = null;
        if (k == 0) {
            for (JSONObject w : weeks) if (w.getString("yearWeek").equals(anchor)) found = w;
        } else {
            List<JSONObject> side = new ArrayList<>();
            for (JSONObject w : weeks) if (k > 0 ? w.getString("yearWeek").compareTo(anchor) > 0 : w.getString("yearWeek").compareTo(anchor) < 0) side.add(w);
            if (k < 0) java.util.Collections.reverse(side);
            if (Math.abs(k) <= side.size()) found = side.get(Math.abs(k) - 1);
        }
        JSONObject r = found == null ? week(anchor, null) : found;
        if (found == null) r.put("courseDetailList", new JSONArray());
        JSONObject v = new JSONObject(true);
        for (String key : new String[] {"yearWeek", "startDate", "endDate", "imgUrl", "courseDetailList"}) v.put(key, r.get(key));
        return v;
    }

    /** Keeps a class's week (replacing the one stored for that week). */
    static Object saveCourse(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以编辑课程表");
        String clsId = need(p, "classId", "请选择班级"), yw = need(p, "yearWeek", "参数错误");
        JSONArray days = JSON.parseArray(plain(p.getOrDefault("courseDetailList", "[]")));
        String img = p.getOrDefault("imgUrl", "");
        boolean any = !img.isEmpty();
        for (Object d : days) any |= !((JSONObject) d).getString("morningContent").isEmpty() || !((JSONObject) d).getString("afternoonContent").isEmpty();
        if (!any) throw new BackendServer.Fail("1", "请填写课程表");
        list("courses").removeIf(c -> clsId.equals(((JSONObject) c).getString("classId")) && yw.equals(((JSONObject) c).getString("yearWeek")));
        list("courses").add(new JSONObject(true).fluentPut("classId", clsId).fluentPut("yearWeek", yw).fluentPut("startDate", p.getOrDefault("startDate", ""))
                .fluentPut("endDate", p.getOrDefault("endDate", "")).fluentPut("imgUrl", img).fluentPut("courseDetailList", days));
        return ok("保存成功", "");
    }

    // ---- teaching plans (the teachers' work reports, written on the school's pages) ----

    /** TeachPlanVo list of a class's reports (of all the user's classes when classId is empty), newest first. */
    static Object reportList(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String clsId = p.getOrDefault("classId", "");
        List<String> cls = new ArrayList<>();
        for (Object c : StartRoutes.classes(u)) cls.add(((JSONObject) c).getString("clsId"));
        List<Object> r = new ArrayList<>();
        for (Object o : list("workReports")) {
            JSONObject w = (JSONObject) o, c = find("classes", "clsId", w.getString("classId"));
            if (clsId.isEmpty() || "null".equals(clsId) ? !cls.contains(w.getString("classId")) : !clsId.equals(w.getString("classId"))) continue;
            r.add(0, new JSONObject(true).fluentPut("className", c == null ? "" : c.get("clsName")).fluentPut("teacherName", name(w.getString("userId")))
                    .fluentPut("title", w.get("title")).fluentPut("weeks", w.get("weeks")).fluentPut("creTime", w.get("creTime")).fluentPut("isBack", w.getOrDefault("isBack", "0"))
                    .fluentPut("isRead", ids(w, "readers").contains(u.getString("userId")) ? "1" : "0")
                    .fluentPut("url", "https://www.school-portal.example/SchoolPage/module/reportDetail.html#/?reportId=" + w.get("reportId") + "&userId=" + u.getString("userId")));
        }
        return page(r, p);
    }

    // ---- questionnaires (answered on the school's pages) ----

    /** QuestionnaireListVo list of the user's school, newest first; the list itself is the data. */
    static Object questionnaires(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        List<Object> r = new ArrayList<>();
        for (Object o : StartRoutes.select("questionnaires", "schoolId", u.getString("schoolId"))) {
            JSONObject q = (JSONObject) o;
            if (!teacher(u) && "1".equals(q.getString("staffOnly"))) continue;
            String url = "https://www.school-portal.example/SchoolPage/module/questionDetail.html#/?albumId=" + q.get("albumId") + "&userId=" + u.getString("userId");
            r.add(0, new JSONObject(true).fluentPut("title", q.get("title")).fluentPut("creTime", q.get("creTime")).fluentPut("questionDetailUrl", url)
                    .fluentPut("shareUrl", "1".equals(q.getString("shareable")) ? url + "&share=1" : ""));
        }
        return page(r, p);
    }

    // ---- parent warnings (a parent's instructions to the class: medicine, leave) ----

    static JSONObject warn(Map<String, String> p) {
        JSONObject w = find("warns", "chargedId", need(p, "chargedId", "参数错误"));
        if (w == null) throw new BackendServer.Fail("1", "叮嘱已删除");
        return w;
    }

    /** The writer as the class sees it: the child and the relation, e.g. 王小明妈妈. */
    static String writer(JSONObject w) {
        JSONObject s = find("students", "sid", w.getString("studentId")), u = find("users", "userId", w.getString("userId"));
        return (s == null ? "" : s.getString("stuName")) + (u == null ? "" : u.getString("relation") == null ? u.getString("nickName") : u.getString("relation"));
    }

    /** Keeps a parent's instruction for a child (type 1 medicine, 2 other, 3 leave, 4 sick leave); pic is a comma list of urls. */
    static Object saveWarn(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String sid = need(p, "studentId", "请选择孩子");
        JSONArray kids = u.getJSONArray("studentIds");
        if (kids == null || !kids.contains(sid)) throw new BackendServer.Fail("1", "只能为自己的孩子填写叮嘱");
        JSONObject s = find("students", "sid", sid);
        JSONObject w = new JSONObject(true).fluentPut("chargedId", nextId("warns", "chargedId")).fluentPut("userId", u.getString("userId")).fluentPut("studentId", sid)
                .fluentPut("classId", s.getString("clsId")).fluentPut("type", p.getOrDefault("type", "2")).fluentPut("content", plain(need(p, "content", "请填写叮嘱内容")))
                .fluentPut("startTime", p.getOrDefault("startTime", "")).fluentPut("endTime", p.getOrDefault("endTime", "")).fluentPut("createTime", now());
        JSONArray pics = new JSONArray();
        for (String url : p.getOrDefault("pic", "").split(",")) if (!url.trim().isEmpty()) pics.add(url.trim());
        w.put("pics", pics);
        w.put("replies", new JSONArray());
        w.put("readers", new JSONArray());
        list("warns").add(w);
        return ok("提交成功", w.getString("chargedId"));
    }

    /** ParentWarnVo list: a child's for its parent, a class's for a teacher; newest first. */
    static Object warnList(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String sid = p.getOrDefault("studentId", ""), cls = p.getOrDefault("classId", "");
        List<Object> r = new ArrayList<>();
        for (Object o : list("warns")) {
            JSONObject w = (JSONObject) o;
            if (teacher(u) ? !cls.equals(w.getString("classId")) : !sid.equals(w.getString("studentId")) || !u.getString("userId").equals(w.getString("userId"))) continue;
            JSONObject s = find("students", "sid", w.getString("studentId"));
            r.add(0, new JSONObject(true).fluentPut("chargedId", w.get("chargedId")).fluentPut("type", w.get("type")).fluentPut("status", ids(w, "replies").isEmpty() ? "1" : "2")
                    .fluentPut("userName", writer(w)).fluentPut("headPic", s == null ? "" : s.get("picUrl")).fluentPut("content", w.get("content"))
                    .fluentPut("createTime", w.get("createTime")).fluentPut("isRead", ids(w, "readers").isEmpty() ? "0" : "1"));
        }
        return page(r, p);
    }

    /** ParentWarnDetailVo; a teacher who opens it has read it. */
    static Object warnDetail(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), w = warn(p);
        if (teacher(u) && !ids(w, "readers").contains(u.getString("userId"))) ids(w, "readers").add(u.getString("userId"));
        JSONArray pics = new JSONArray();
        for (Object url : ids(w, "pics")) pics.add(new JSONObject().fluentPut("atachUrl", url));
        return new JSONObject(true).fluentPut("chargedId", w.get("chargedId")).fluentPut("type", w.get("type")).fluentPut("userName", writer(w))
                .fluentPut("startTime", w.get("startTime")).fluentPut("endTime", w.get("endTime")).fluentPut("content", w.get("content"))
                .fluentPut("pics", pics).fluentPut("replyList", ids(w, "replies"));
    }

    /** A reply (ReplyVo) by a teacher of the class or the writer. */
    static Object replyWarn(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), w = warn(p);
        JSONObject r = new JSONObject(true).fluentPut("userName", teacher(u) ? u.getString("nickName") : writer(w)).fluentPut("content", plain(need(p, "content", "请输入回复内容"))).fluentPut("replyTime", now());
        ids(w, "replies").add(r);
        return ok("回复成功", r);
    }

    // ---- registrations (the older check-in list: a parent's children, a teacher's own punches) ----

    static final String[] STUDENT_EVENTS = {"", "入园", "离园", "点名签到", "请假", "缺勤"};

    /** RegistrationAllVo list, one a day, newest first; a page is pageCount days. */
    static Object registrations(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        Map<String, JSONArray> days = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        if (teacher(u)) {
            for (JSONObject e : teacherEvents(u.getString("userId"))) {
                if (e.getString("attTime") == null || e.getString("attTime").isEmpty()) continue;
                String kind = ("0".equals(e.getString("dataType")) || "2".equals(e.getString("dataType")) ? "签到" : "签退") + ("1".equals(e.getString("opType")) ? "(补卡)" : "");
                days.computeIfAbsent(eventDay(e), k -> new JSONArray()).add(new JSONObject(true).fluentPut("userName", u.getString("trueName"))
                        .fluentPut("time", e.getString("attTime")).fluentPut("type", kind).fluentPut("attachUrl", e.getOrDefault("attachUrl", "")));
            }
        } else {
            JSONArray kids = u.getJSONArray("studentIds");
            for (Object sid : kids == null ? new JSONArray() : kids) {
                JSONObject s = find("students", "sid", (String) sid);
                for (JSONObject e : studentEvents((String) sid)) {
                    int st = num(e.getString("status"), 0);
                    days.computeIfAbsent(eventDay(e), k -> new JSONArray()).add(new JSONObject(true).fluentPut("userName", s == null ? "" : s.getString("stuName"))
                            .fluentPut("time", e.getString("attTime")).fluentPut("type", st > 0 && st < STUDENT_EVENTS.length ? STUDENT_EVENTS[st] : "").fluentPut("attachUrl", e.getOrDefault("attPic", "")));
                }
            }
        }
        List<Object> r = new ArrayList<>();
        days.forEach((d, l) -> r.add(new JSONObject(true).fluentPut("date", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6)).fluentPut("list", l)));
        return page(r, p);
    }

    /** The newer upload: photoUrl and otherUrl (the same file), and for a video (fileType 4) its preview picture:
     *  the seed's placeholder picture, kept among the uploads at that address. */
    static Object uploadNew(Map<String, String> p) throws java.io.IOException {
        JSONObject r = (JSONObject) OldRoutes.upload(p);
        String url = r.getString("photoUrl");
        r.put("otherUrl", url);
        if ("4".equals(p.get("fileType"))) {
            r.put("videoPreview", url.replaceAll("\\.\\w+$", "") + "-preview.jpg");
            try (java.io.InputStream in = BackendServer.open("FileServer/upload/6101.jpg")) {
                list("oldUploads").add(new JSONObject(true).fluentPut("photoUrl", r.get("videoPreview")).fluentPut("uid", p.get("uid"))
                        .fluentPut("data", java.util.Base64.getEncoder().encodeToString(in.readAllBytes())));
            }
        }
        return r;
    }

    // ---- wonderful seconds (short videos of a class) ----

    static JSONObject wonder(Map<String, String> p) {
        JSONObject w = find("wonders", "id", need(p, "id", "参数错误"));
        if (w == null) throw new BackendServer.Fail("1", "视频已删除");
        return w;
    }

    static JSONObject ownWonder(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), w = wonder(p);
        if (!u.getString("userId").equals(w.getString("userId"))) throw new BackendServer.Fail("1", "只能修改自己上传的视频");
        return w;
    }

    /** WdfSecListVo list of a class's videos (the child's class for a parent; all the user's classes when none is asked), newest first. */
    static Object wonderList(Map<String, String> p) {
        List<String> cls = askedClasses(user(p.get("userId")), p);
        List<Object> r = new ArrayList<>();
        for (Object o : list("wonders")) {
            JSONObject w = (JSONObject) o;
            if (java.util.Collections.disjoint(ids(w, "classIds"), cls)) continue;
            r.add(0, new JSONObject(true).fluentPut("id", w.get("id")).fluentPut("title", w.get("title")).fluentPut("faceUrl", w.get("faceUrl"))
                    .fluentPut("pubName", name(w.getString("userId"))).fluentPut("pubTime", w.get("pubTime")).fluentPut("second", w.get("second")));
        }
        return page(r, p);
    }

    static JSONObject wonderCommentVo(JSONObject c) {
        String to = c.getString("replyTo");
        return new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("nickName", name(c.getString("userId"))).fluentPut("openId", c.get("userId"))
                .fluentPut("comNickName", to == null || to.isEmpty() ? "" : name(to)).fluentPut("comOpenId", to == null ? "" : to).fluentPut("content", c.get("content"));
    }

    /** WonderfulDetailVo as seen by the user (may delete and edit own videos). */
    static Object wonderDetail(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), w = wonder(p);
        boolean mine = u.getString("userId").equals(w.getString("userId"));
        JSONArray praisers = new JSONArray(), comments = new JSONArray();
        for (Object id : ids(w, "praises")) { JSONObject x = find("users", "userId", (String) id); praisers.add(new JSONObject().fluentPut("headPic", x == null ? "" : x.get("picAddr"))); }
        for (Object c : ids(w, "comments")) comments.add(wonderCommentVo((JSONObject) c));
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"title", "desc", "second", "videoUrl", "faceUrl", "pubTime"}) v.put(k, w.get(k));
        return v.fluentPut("pubName", name(w.getString("userId"))).fluentPut("rewardList", new JSONArray()).fluentPut("pairseList", praisers)
                .fluentPut("commentList", comments).fluentPut("commentNum", String.valueOf(comments.size())).fluentPut("pairseNum", String.valueOf(praisers.size()))
                .fluentPut("isPairse", ids(w, "praises").contains(u.getString("userId")) ? "1" : "0").fluentPut("isDown", 0)
                .fluentPut("deleteFlag", mine ? "1" : "0").fluentPut("editFlag", mine ? "1" : "0");
    }

    /** Uploads (w == null) or edits a teacher's video for classId ("11" or "11,12"). */
    static Object saveWonder(Map<String, String> p, JSONObject w) {
        JSONObject u = user(p.get("userId"));
        if (!teacher(u)) throw new BackendServer.Fail("1", "只有老师可以上传精彩瞬间");
        if (w == null) {
            w = new JSONObject(true).fluentPut("id", nextId("wonders", "id")).fluentPut("userId", u.getString("userId")).fluentPut("pubTime", now())
                    .fluentPut("videoUrl", need(p, "videoUrl", "请选择视频")).fluentPut("praises", new JSONArray()).fluentPut("comments", new JSONArray());
            list("wonders").add(w);
        }
        JSONArray cls = new JSONArray();
        for (String c : p.getOrDefault("classId", "").split(",")) if (!c.trim().isEmpty()) cls.add(c.trim());
        if (cls.isEmpty()) throw new BackendServer.Fail("1", "请选择班级");
        w.put("classIds", cls);
        w.put("title", plain(need(p, "title", "请输入标题")));
        w.put("desc", plain(p.getOrDefault("desc", "")));
        w.put("second", p.getOrDefault("second", "0"));
        if (p.get("faceUrl") != null) w.put("faceUrl", plain(p.get("faceUrl")));
        if (p.get("videoUrl") != null && !p.get("videoUrl").isEmpty()) w.put("videoUrl", plain(p.get("videoUrl")));
        return ok("上传成功", w.getString("id"));
    }

    /** A comment by openId on a video, or a reply to comOpenId; answers the WonderfulCommentVo. */
    static Object wonderComment(Map<String, String> p) {
        JSONObject u = user(p.get("openId")), w = wonder(p);
        int id = 0;
        for (Object o : list("wonders")) for (Object c : ids((JSONObject) o, "comments")) id = Math.max(id, num(((JSONObject) c).getString("id"), 0));
        JSONObject c = new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId"))
                .fluentPut("replyTo", p.getOrDefault("comOpenId", "")).fluentPut("content", plain(need(p, "content", "请输入评论内容")));
        ids(w, "comments").add(c);
        return ok("", wonderCommentVo(c));
    }

    static Object wonderDeleteComment(Map<String, String> p) {
        String u = user(p.get("userId")).getString("userId"), id = need(p, "commentId", "参数错误");
        for (Object o : list("wonders")) if (ids((JSONObject) o, "comments").removeIf(c -> id.equals(((JSONObject) c).getString("id")) && u.equals(((JSONObject) c).getString("userId")))) return ok("删除成功", "");
        throw new BackendServer.Fail("1", "只能删除自己的评论");
    }
}
