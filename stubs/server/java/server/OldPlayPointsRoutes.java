// Stand-in for the school's backend, which can't be had: the older screens' activities to play
// (PlayActivityOrStrategy's tabs, PlayDetailActivity), answered from the store of BackendServer
// ("oldActivities"), keeping what the app sends (follows in an activity's "concerned", sign-ups
// withdrawn from "oldApplies"/"oldTests7Applies").
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class OldPlayPointsRoutes {
    private OldPlayPointsRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("getActivityHisNew", OldPlayPointsRoutes::activitiesNew);
        OldRoutes.ACTIONS.put("activityAttention", OldPlayPointsRoutes::attention);
        OldRoutes.ACTIONS.put("exitActivity", OldPlayPointsRoutes::exit);
    }

    /** The newer list of activities, as getActivityHis (the tabs of "my activities" send no type: activities), utype 4 those the
     *  user follows; each also under the names of ActivitiesVo/TogetherPlayVo (activityName, createDate, endDate, partakeNum,
     *  status, pics, concernFlag). */
    static Object activitiesNew(Map<String, String> p) {
        Map<String, String> q = new HashMap<>(p);
        q.putIfAbsent("type", "0");
        if ("4".equals(p.get("utype"))) q.remove("utype");
        JSONArray r = new JSONArray();
        for (Object o : (JSONArray) OldSchoolListsRoutes.activityHis(q)) {
            JSONObject a = (JSONObject) ((JSONObject) o).clone();
            boolean follows = a.getJSONArray("concerned") != null && a.getJSONArray("concerned").contains(p.get("uid"));
            if ("4".equals(p.get("utype")) && !follows) continue;
            a.putIfAbsent("activityName", a.get("name"));
            a.putIfAbsent("createDate", date(a.getJSONObject("createTime")));
            a.putIfAbsent("endDate", date(a.getJSONObject("endtime")));
            a.putIfAbsent("partakeNum", a.get("counts"));
            if ("1".equals(a.getString("state"))) a.fluentPut("status", "1").fluentPut("statusName", "报名中");
            a.putIfAbsent("pics", new JSONArray());
            a.put("concernFlag", String.valueOf(follows));
            r.add(a);
        }
        return r;
    }

    private static String date(JSONObject t) { // a time in ms as "2024-09-02 09:00:00"
        try { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(t.getString("time")))); }
        catch (RuntimeException e) { return null; }
    }

    /** Follows (utype 1) or stops following (2) an activity: kept in its "concerned"; "1" done. */
    static Object attention(Map<String, String> p) {
        JSONObject a = find("oldActivities", "activityId", need(p, "activityId", "缺少活动"));
        if (a == null) return "0";
        if (a.getJSONArray("concerned") == null) a.put("concerned", new JSONArray());
        a.getJSONArray("concerned").remove(p.get("uid"));
        if ("1".equals(p.get("utype"))) a.getJSONArray("concerned").add(p.get("uid"));
        return "1";
    }

    /** A sign-up (apply_id) withdrawn by the user who made it: "1", else "0". */
    static Object exit(Map<String, String> p) {
        String id = need(p, "apply_id", "缺少报名");
        for (String name : new String[] {"oldApplies", "oldTests7Applies"}) {
            JSONObject s = find(name, "applyId", id);
            if (s != null && p.get("uid").equals(s.getString("uid"))) return list(name).remove(s) ? "1" : "0";
        }
        return "0";
    }
}
