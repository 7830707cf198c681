// Stand-in for the school's backend, which can't be had: the older API's actions of the roll call
// book, the safe-school and teacher sign-in lists, the staff contacts and the account activation,
// answered from the store of BackendServer ("students", "users", "attendance", "teacherAtt",
// "oldInactiveAccounts", "schools") and keeping what the app sends (a contact's phone edited).
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class OldContactsSafetyRoutes {
    private OldContactsSafetyRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("getMuster", p -> { // {data: [{sid, sname, type: a status a weekday}]} of a class, on the roll call store
            Map<String, String> q = new HashMap<>();
            q.put("userId", p.get("uid"));
            q.put("classId", need(p, "clsId", "请选择班级"));
            q.put("startDate", date(need(p, "startDate", "参数错误")));
            q.put("endDate", date(need(p, "endDate", "参数错误")));
            return new JSONObject(true).fluentPut("data", HomeRoutes.muster(q));
        });
        OldRoutes.ACTIONS.put("getAttHis", p -> { // a parent's children's card swipes since begtime
            JSONArray mine = StartRoutes.user(p.get("uid")).getJSONArray("studentIds"), r = new JSONArray();
            for (Object o : list("attendance")) {
                JSONObject e = (JSONObject) o;
                if (mine == null || !mine.contains(e.getString("sid")) || !("1".equals(e.getString("status")) || "2".equals(e.getString("status")))) continue;
                r.add(att(e, BackendServer.find("students", "sid", e.getString("sid")).getString("stuName"), e.getString("attPic")));
            }
            return since(r, p);
        });
        OldRoutes.ACTIONS.put("selectSignInByTeacher", p -> { // the sign-ins of the teachers of the asking headmaster's school
            JSONObject u = StartRoutes.user(p.get("uid"));
            JSONArray r = new JSONArray();
            for (Object o : list("teacherAtt")) {
                JSONObject e = (JSONObject) o, t = StartRoutes.user(e.getString("userId"));
                if (!e.getString("attTime").isEmpty() && u.getString("schoolId").equals(t.getString("schoolId"))) r.add(att(e, t.getString("trueName"), t.getString("picAddr")));
            }
            return since(r, p);
        });
        OldRoutes.ACTIONS.put("getUserByCSId", p -> { // ContactVo of a school's staff; with type "2" its parents, one a child (of the class clsId, if asked): stu_name, user_id
            String school = need(p, "schoolId", "参数错误"), cls = p.get("clsId");
            JSONArray r = new JSONArray();
            for (Object o : list("users")) {
                JSONObject u = (JSONObject) o;
                if (!school.equals(u.getString("schoolId")) || "2".equals(p.get("type")) != "2".equals(u.getString("type"))) continue;
                if (!"2".equals(p.get("type"))) r.add(new JSONObject(true).fluentPut("uid", u.get("uid")).fluentPut("userId", u.get("userId")).fluentPut("loginName", u.get("loginname"))
                        .fluentPut("trueName", u.get("trueName")).fluentPut("sex", u.get("sex")).fluentPut("phone", u.get("phone")).fluentPut("picUrl", u.get("picAddr")));
                else for (Object sid : u.getJSONArray("studentIds") == null ? new JSONArray() : u.getJSONArray("studentIds")) {
                    JSONObject s = BackendServer.find("students", "sid", (String) sid);
                    if (s != null && (cls == null || cls.isEmpty() || cls.equals(s.getString("clsId")))) r.add(new JSONObject(true).fluentPut("stu_name", s.get("stuName")).fluentPut("user_id", u.get("userId")));
                }
            }
            return r;
        });
        OldRoutes.ACTIONS.put("getSchoolInfo", p -> { // CompVo: the asking user's school, its pictures none
            JSONObject s = BackendServer.find("schools", "schoolId", StartRoutes.user(p.get("uid")).getString("schoolId"));
            return s == null ? "[]" : new JSONArray().fluentAdd(new JSONObject(true).fluentPut("compInfoId", s.get("schoolId")).fluentPut("compName", s.get("schoolName"))
                    .fluentPut("pic", "").fluentPut("compLogo", ""));
        });
        OldRoutes.ACTIONS.put("editAddressBook", p -> { // a class contact's (userId) phone edited by a teacher: kept on the user; "1" is done
            JSONObject u = BackendServer.find("users", "userId", need(p, "userId", "缺少联系人"));
            if (u == null) return "联系人不存在";
            u.put("phone", need(p, "phone", "请输入正确的手机号码！"));
            return "1";
        });
        OldRoutes.OPEN.add("activateAccount");
        OldRoutes.ACTIONS.put("activateAccount", p -> { // "1" activated already, "2" unknown, else the account's children (SmsActivityStudentVo)
            String name = need(p, "username", "请输入待激活账号");
            if (BackendServer.find("users", "loginname", name) != null) return "1";
            JSONObject a = BackendServer.find("oldInactiveAccounts", "username", name);
            if (a == null) return "2";
            if ("1".equals(a.getString("activated"))) return "3";
            JSONArray r = new JSONArray();
            for (Object o : a.getJSONArray("students")) r.add(new JSONObject(true).fluentPutAll((JSONObject) o).fluentPut("uid", a.get("uid")).fluentPut("phone", a.get("phone")));
            return r;
        });
        OldRoutes.OPEN.add("get_code");
        OldRoutes.ACTIONS.put("get_code", p -> { // no SMS service: the code is kept in "smsCodes" by phone, as StartRoutes does
            need(p, "phone", "手机号码不能为空");
            StartRoutes.sendSmsCode(p);
            return "1";
        });
        OldRoutes.OPEN.add("checkActivate");
        OldRoutes.ACTIONS.put("checkActivate", p -> { // the code sent to the account's phone: the account is activated with the password given
            JSONObject a = BackendServer.find("oldInactiveAccounts", "uid", need(p, "uid", "请先查询账号"));
            JSONObject codes = BackendServer.db().getJSONObject("smsCodes");
            if (a == null || codes == null || !need(p, "code", "验证号不能为空").equals(codes.getString(a.getString("phone")))) throw new BackendServer.Fail("1", "验证码错误");
            codes.remove(a.getString("phone"));
            a.put("password", need(p, "password", "密码不能为空"));
            a.put("activated", "1");
            return "1";
        });
    }

    /** yyyy-MM-dd of a yyyyMMdd[HHmmss] date. */
    static String date(String d) { return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8); }

    /** An attendance event as the safe-school list and its detail read it: its status worded as the registrations word it (a child's 入园 or 离园, a teacher's 签到 or 签退). */
    static JSONObject att(JSONObject e, String name, String pic) {
        String d = HomeRoutes.eventDay(e);
        String status = e.containsKey("sid") ? HomeRoutes.STUDENT_EVENTS[BackendServer.num(e.getString("status"), 0)] : "0".equals(e.getString("dataType")) || "2".equals(e.getString("dataType")) ? "签到" : "签退";
        return new JSONObject(true).fluentPut("id", e.getString(e.containsKey("sid") ? "sid" : "userId") + d + e.getString("attTime")).fluentPut("studentName", name)
                .fluentPut("startdate", date(d) + " " + e.getString("attTime")).fluentPut("pics", pic == null || pic.isEmpty() ? new JSONArray() : new JSONArray().fluentAdd(pic)).fluentPut("status", status);
    }

    /** The events from begtime (yyyyMMdd...) on, a page of size from current (1 the first). */
    static JSONArray since(JSONArray all, Map<String, String> p) {
        String from = p.getOrDefault("begtime", "").length() >= 8 ? date(p.get("begtime")) : "";
        JSONArray r = new JSONArray();
        for (Object o : all) if (((JSONObject) o).getString("startdate").compareTo(from) >= 0) r.add(o);
        int first = Math.max(0, BackendServer.num(p.get("current"), 1) - 1), size = BackendServer.num(p.get("size"), 20);
        return new JSONArray(r.subList(Math.min(first, r.size()), Math.min(first + size, r.size())));
    }
}
