// Stand-in for the school's backend, which can't be had: the actions of the older shared screens
// (a child's growth works with their views, people of the same class or school, friends), answered from
// the store of BackendServer ("oldWorks", "oldBrowses", "users", "students", "oldFriends").
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldMiscRoutes {
    private OldMiscRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("growList", OldMiscRoutes::growList);
        OldRoutes.ACTIONS.put("getPersonList", OldMiscRoutes::personList);
        OldRoutes.ACTIONS.put("addBrowseClassShow", p -> { // a view of a class record (classShowId, by userId) kept in "oldBrowses"; "1" done
            list("oldBrowses").add(new JSONObject(true).fluentPut("classShowId", need(p, "classShowId", "缺少记录")).fluentPut("userId", p.get("userId")).fluentPut("uid", p.get("uid"))
                    .fluentPut("time", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())));
            return "1";
        });
        OldRoutes.ACTIONS.put("selectBrowseClassShow", p -> { // BrowseVo: who viewed a class record, each once at the latest view, newest first
            JSONArray r = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            String id = need(p, "classShowId", "缺少记录");
            for (int i = list("oldBrowses").size() - 1; i >= 0; i--) {
                JSONObject b = list("oldBrowses").getJSONObject(i), u = BackendServer.find("users", "uid", b.getString("uid"));
                if (id.equals(b.getString("classShowId")) && u != null && seen.add(u.getString("uid")))
                    r.add(new JSONObject(true).fluentPut("username", u.getString("nickName")).fluentPut("headPortraitUrl", u.getString("picAddr")).fluentPut("logStatedate", b.getString("time")));
            }
            return r;
        });
        OldRoutes.ACTIONS.put("friend_list", OldMiscRoutes::friendList);
    }

    /** A child's growth works (sid) of a type, seeded or added, else an activity's (activityId) or a class's (clsId, of a creater if sent) records; those holding selectField,
     *  updated from startDate to endDate (yyyyMMddHHmmss) if sent; a page of them, newest first, each with its views counted (selectCount). */
    static Object growList(Map<String, String> p) {
        JSONArray r = new JSONArray(), all = new JSONArray(), grown = list("oldGrowths");
        all.addAll(list("oldWorks"));
        for (int i = 0; i < grown.size(); i++) { // the entries the app added (addGrow), as GrowthFileVo; their photos (wkUrl, joined by "#") as pics
            JSONObject g = grown.getJSONObject(i);
            JSONArray pics = new JSONArray();
            if (g.getString("wkUrl") != null) for (String url : g.getString("wkUrl").split("#")) if (!url.isEmpty()) pics.add(new JSONObject().fluentPut("atachUrl", url));
            all.add(new JSONObject(true).fluentPut("blId", g.get("blId")).fluentPut("sid", g.get("sid")).fluentPut("clsId", g.get("clsId")).fluentPut("activityId", g.get("activityId")).fluentPut("type", g.get("type"))
                    .fluentPut("name", g.get("wkName")).fluentPut("val", g.get("wkContent")).fluentPut("pics", pics).fluentPut("creater", g.get("uid")).fluentPut("updateTime", g.get("updateTime")));
        }
        java.util.Collections.reverse(all); // of those kept in the same second, the last kept first
        all.sort(java.util.Comparator.comparing((Object o) -> String.valueOf(((JSONObject) o).get("updateTime"))).reversed());
        String key = p.get("sid") != null ? "sid" : p.get("activityId") != null ? "activityId" : "clsId", f = p.get("selectField"), from = p.get("startDate"), to = p.get("endDate");
        for (Object o : all) {
            JSONObject w = (JSONObject) o;
            if (need(p, key, "缺少学生或班级").equals(w.getString(key)) && (p.get("type") == null || p.get("type").equals(w.getString("type")))
                    && (p.get("creater") == null || p.get("creater").equals(w.getString("creater"))) && (f == null || (w.getString("name") + w.getString("val")).contains(f))
                    && (from == null || from.isEmpty() || String.valueOf(w.get("updateTime")).compareTo(from) >= 0) && (to == null || to.isEmpty() || String.valueOf(w.get("updateTime")).compareTo(to) <= 0)) r.add(w.clone().fluentPut("selectCount", views(w.getString("blId"))));
        }
        return page(r, p);
    }

    /** How often a class record (blId) was viewed: its views kept in "oldBrowses". */
    private static String views(String blId) {
        int n = 0;
        for (Object b : list("oldBrowses")) if (((JSONObject) b).getString("classShowId").equals(blId)) n++;
        return String.valueOf(n);
    }

    /** The user's friends (the pairs of "oldFriends"), as CustomerVo. */
    static Object friendList(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : list("oldFriends")) {
            JSONObject f = (JSONObject) o;
            String other = p.get("uid").equals(f.getString("uid")) ? f.getString("fuid") : p.get("uid").equals(f.getString("fuid")) ? f.getString("uid") : null;
            JSONObject u = other == null ? null : BackendServer.find("users", "uid", other);
            if (u == null) continue;
            JSONObject c = new JSONObject();
            c.put("uid", other);
            c.put("name", u.getString("nickName"));
            c.put("head", u.getString("picAddr"));
            c.put("phone", u.getString("phone"));
            c.put("sex", u.getString("sex"));
            c.put("friend", "1");
            r.add(c);
        }
        return r;
    }

    /** The other people of a class (type 1, clsId: its teachers and its children's parents) or a school (schoolId). */
    static Object personList(Map<String, String> p) {
        boolean byClass = "1".equals(p.get("type"));
        String cls = byClass ? need(p, "clsId", "缺少班级") : null, school = byClass ? null : need(p, "schoolId", "缺少学校");
        JSONArray r = new JSONArray();
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("uid").equals(p.get("uid"))) continue;
            boolean in = school != null ? school.equals(u.getString("schoolId")) : u.getJSONArray("classIds") != null && u.getJSONArray("classIds").contains(cls);
            if (!in && cls != null && u.getJSONArray("studentIds") != null) {
                for (Object sid : u.getJSONArray("studentIds")) in |= cls.equals(BackendServer.find("students", "sid", (String) sid).getString("clsId"));
            }
            if (!in) continue;
            JSONObject s = new JSONObject();
            s.put("uid", u.getString("uid"));
            s.put("true_name", u.getString("trueName"));
            s.put("login_name", u.getString("loginname"));
            s.put("phone", u.getString("phone"));
            s.put("pic_addr", u.getString("picAddr"));
            s.put("user_sex", u.getString("sex"));
            r.add(s);
        }
        return page(r, p);
    }
}
