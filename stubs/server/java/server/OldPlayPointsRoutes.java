// Stand-in for the school's backend, which can't be had: the older screens' activities to play
// (PlayActivityOrStrategy's tabs, PlayDetailActivity, PlayApplyDetailActivity), a parent's fees
// (PayDetailActivity) and orders (MyOrderDetailsActivity), answered from the store of BackendServer
// ("oldActivities", "oldPayCosts", "oldOrders"), keeping what the app sends (follows in an activity's
// "concerned", sign-ups withdrawn from or audited in "oldApplies"/"oldApplyVos", activities
// cancelled, receipts of fees, orders cancelled, an activity's comments in "oldActivityComments"). Payments stay unpaid.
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
        OldRoutes.ACTIONS.put("auditActivityApply", OldPlayPointsRoutes::audit);
        OldRoutes.ACTIONS.put("cancleActivity", p -> { // the creator's activity (activity_id) cancelled: over (state 4, PlayListActivity's 活动结束), status 5 已取消 (the newer lists'); "1" done, else "0"
            JSONObject a = find("oldActivities", "activityId", need(p, "activity_id", "缺少活动"));
            if (a == null || !p.get("uid").equals(a.getString("uid"))) return "0";
            a.fluentPut("state", "4").fluentPut("status", "5").fluentPut("statusName", "已取消");
            return "1";
        });
        OldRoutes.ACTIONS.put("getActivityComments", p -> { // ActivityCommentsVo: an activity's comments ("oldActivityComments"), newest first, a page from startRecord
            JSONArray r = new JSONArray();
            String id = need(p, "activityId", "缺少活动");
            for (Object o : list("oldActivityComments")) if (id.equals(((JSONObject) o).getString("activityId"))) r.add(0, o);
            return BackendServer.page(r, p);
        });
        OldRoutes.ACTIONS.put("activityAddComments", p -> { // the user's comment on an activity, kept with the user's name and head; "1" done, else "0"
            JSONObject u = StartRoutes.user(p.get("uid"));
            String text = need(p, "contents", "评论内容不能为空");
            if (find("oldActivities", "activityId", need(p, "activityId", "缺少活动")) == null) return "0";
            list("oldActivityComments").add(new JSONObject(true).fluentPut("activityId", p.get("activityId")).fluentPut("uid", p.get("uid")).fluentPut("trueName", u.getString("trueName"))
                    .fluentPut("head", u.getString("picAddr")).fluentPut("contents", text).fluentPut("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
            return "1";
        });
        OldRoutes.ACTIONS.put("getPayCostDetails", p -> fee(p).getJSONArray("items")); // OrderDetailVo: the items of one of the user's fees
        OldRoutes.ACTIONS.put("PayCostList", p -> { // the receipt of the user's fees (orderId, several joined by '#'): kept as orderType 2, which it answers
            for (String id : need(p, "orderId", "缺少缴费单").split("#")) fee(p, id).put("orderType", 2);
            return "2";
        });
        OldRoutes.ACTIONS.put("cancleOrder", p -> { // an unpaid order of the user dropped: "1", else "0"
            JSONObject o = (JSONObject) OldAddrOrdersPointsRoutes.order(p, need(p, "orderCode", "缺少订单号"));
            return "1".equals(o.getString("orderType")) && list("oldOrders").remove(o) ? "1" : "0";
        });
    }

    private static JSONObject fee(Map<String, String> p) { return fee(p, need(p, "orderId", "缺少缴费单")); }

    /** One of the user's fees ("oldPayCosts"). */
    private static JSONObject fee(Map<String, String> p, String id) {
        JSONObject f = find("oldPayCosts", "orderId", id);
        if (f == null || !p.get("uid").equals(f.getString("uid"))) throw new BackendServer.Fail("1", "缴费单不存在");
        return f;
    }

    /** The creator of an activity checks a sign-up (applyId): it turns checked (ischk 1) and its people (vcount) join the activity's counts; "1" done, else "0". */
    static Object audit(Map<String, String> p) {
        String id = need(p, "applyId", "缺少报名");
        for (String name : new String[] {"oldApplies", "oldApplyVos"}) {
            JSONObject s = find(name, "applyId", id);
            if (s == null) continue;
            JSONObject a = find("oldActivities", "activityId", s.getString("activityId"));
            if (a == null || !p.get("uid").equals(a.getString("uid")) || "1".equals(s.getString("ischk"))) return "0";
            s.put("ischk", "1");
            a.put("counts", String.valueOf(BackendServer.num(a.getString("counts"), 0) + BackendServer.num(s.getString("vcount"), 0)));
            return "1";
        }
        return "0";
    }

    /** The newer list of activities, as getActivityHis (the tabs of "my activities" send no type: activities), utype 4 those the
     *  user follows; each also under the names of ActivitiesVo/TogetherPlayVo (activityName, createDate, endDate, partakeNum,
     *  status, pics, concernFlag, type: the kind's name, activityDate as createDate). */
    static Object activitiesNew(Map<String, String> p) {
        Map<String, String> q = new HashMap<>(p);
        q.putIfAbsent("type", "0");
        if ("4".equals(p.get("utype"))) q.remove("utype");
        JSONArray r = new JSONArray();
        for (Object o : (JSONArray) OldSchoolListsRoutes.activityHis(q)) {
            JSONObject a = ((JSONObject) o).clone();
            boolean follows = a.getJSONArray("concerned") != null && a.getJSONArray("concerned").contains(p.get("uid"));
            if ("4".equals(p.get("utype")) && !follows) continue;
            a.putIfAbsent("activityName", a.get("name"));
            a.putIfAbsent("createDate", date(a.getJSONObject("createTime")));
            a.putIfAbsent("endDate", date(a.getJSONObject("endtime")));
            a.putIfAbsent("partakeNum", a.get("counts"));
            a.put("type", a.get("typeName")); // the newer VOs' type is the kind's name (活动类型), their activityDate a time as createDate's
            if (a.getString("activityDate") != null) a.put("activityDate", date(OldPlanRoutes.time(a.getString("activityDate"))));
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

    /** A sign-up (apply_id, or its order's id, which the sign-up screen hands back) withdrawn by the user who made it: its user leaves the
     *  activity's "joined", and its people its counts if audited; its unpaid order goes; "1", else "0". */
    static Object exit(Map<String, String> p) {
        String id = need(p, "apply_id", "缺少报名");
        for (String name : new String[] {"oldApplies", "oldApplyVos"}) {
            JSONObject s = find(name, "applyId", id);
            if (s == null) s = find(name, "orderId", id);
            if (s == null || !p.get("uid").equals(s.getString("uid")) || !list(name).remove(s)) continue;
            JSONObject a = find("oldActivities", "activityId", s.getString("activityId")), o = find("oldOrders", "orderCode", s.getString("orderId"));
            if (o != null && "1".equals(o.getString("orderType"))) list("oldOrders").remove(o); // its order, unpaid, is not to be paid
            if (a != null && a.getJSONArray("joined") != null) a.getJSONArray("joined").remove(s.getString("uid"));
            if (a != null && "1".equals(s.getString("ischk"))) a.put("counts", String.valueOf(BackendServer.num(a.getString("counts"), 0) - BackendServer.num(s.getString("vcount"), 0)));
            return "1";
        }
        return "0";
    }
}
