// Stand-in for the school's backend, which can't be had: the older screens' school lists (a teacher's
// classes for MyHisClassListActivity, a school's attendance counts, activities and competitions, fees
// to pay, a user's profile), answered from the store of BackendServer
// ("users", "classes", "students", "attendance", "teacherAtt", "oldActivities", "oldPayCosts").
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldSchoolListsRoutes {
    private OldSchoolListsRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("classList", OldSchoolListsRoutes::classList);
        OldRoutes.ACTIONS.put("getAttStatistics", OldSchoolListsRoutes::attStatistics);
        OldRoutes.ACTIONS.put("getActivityHis", OldSchoolListsRoutes::activityHis);
        OldRoutes.ACTIONS.put("getPayCostList", p -> page(mine("oldPayCosts", p), p));
        OldRoutes.ACTIONS.put("userInfo", p -> StartRoutes.userInfo(StartRoutes.user(p.get("userid"))));
    }

    private static JSONArray mine(String name, Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : list(name)) if (p.get("uid").equals(((JSONObject) o).getString("uid"))) r.add(o);
        return r;
    }

    /** Today's attendance of the user's school: teachers and children expected and present. */
    static Object attStatistics(Map<String, String> p) {
        String school = StartRoutes.user(p.get("uid")).getString("schoolId");
        java.util.Set<String> teachers = new java.util.HashSet<>(), children = new java.util.HashSet<>(), tIn = new java.util.HashSet<>(), cIn = new java.util.HashSet<>();
        for (Object o : list("users")) if ("1".equals(((JSONObject) o).getString("type")) && school.equals(((JSONObject) o).getString("schoolId"))) teachers.add(((JSONObject) o).getString("uid"));
        for (Object o : list("students")) if (school.equals(((JSONObject) o).getString("schoolId"))) children.add(((JSONObject) o).getString("sid"));
        for (Object o : list("teacherAtt")) if (((JSONObject) o).getIntValue("daysAgo") == 0 && !((JSONObject) o).getString("attTime").isEmpty()) tIn.add(((JSONObject) o).getString("userId"));
        for (Object o : list("attendance")) if (((JSONObject) o).getIntValue("daysAgo") == 0) cIn.add(((JSONObject) o).getString("sid"));
        tIn.retainAll(teachers);
        cIn.retainAll(children);
        JSONObject a = new JSONObject();
        a.put("teacherCount", String.valueOf(teachers.size()));
        a.put("teacount", String.valueOf(tIn.size()));
        a.put("studentCount", String.valueOf(children.size()));
        a.put("stucount", String.valueOf(cIn.size()));
        return new JSONArray().fluentAdd(a);
    }

    /** Activities of a kind (type 0 activities, 1 competitions), newest first: all, the user's own (utype 2) or those joined (utype 3); those whose name or description holds selectField;
     *  each with those signed up ("joined") as activityApply, their uids joined by ',' (the moments list marks 我参加的 and lets them upload by it). */
    static Object activityHis(Map<String, String> p) {
        JSONArray r = new JSONArray();
        String f = p.get("selectField");
        for (Object o : list("oldActivities")) {
            JSONObject a = (JSONObject) o;
            if (f != null && !f.isEmpty() && !(a.getString("name") + a.getString("description")).contains(f)) continue;
            boolean own = p.get("uid").equals(a.getString("uid")), joined = a.getJSONArray("joined") != null && a.getJSONArray("joined").contains(p.get("uid"));
            if (a.getString("type").equals(p.get("type")) && ("2".equals(p.get("utype")) ? own : !"3".equals(p.get("utype")) || joined))
                r.add(0, a.clone().fluentPut("activityApply", a.getJSONArray("joined") == null ? "" : String.join(",", a.getJSONArray("joined").toJavaList(String.class))));
        }
        return page(r, p);
    }

    /** The classes of the user (its classIds). */
    static Object classList(Map<String, String> p) {
        JSONArray r = new JSONArray(), ids = StartRoutes.user(p.get("uid")).getJSONArray("classIds");
        if (ids != null) for (Object id : ids) r.add(find("classes", "clsId", (String) id));
        return r;
    }
}
