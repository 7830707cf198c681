// Stand-in for the school's backend, which can't be had: the older screens' addresses and invoices,
// orders, points, activity sign-up and push switches, answered from the store of BackendServer
// ("oldUseAddrs", "oldOrders", "oldPoints"), keeping what the app sends ("oldApplies" with the
// activity's "joined" and an unpaid order for a paid one, "oldPrivacy").
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldAddrOrdersPointsRoutes {
    private OldAddrOrdersPointsRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("getUseAddr", OldAddrOrdersPointsRoutes::useAddr);
        OldRoutes.ACTIONS.put("getOrderList", OldAddrOrdersPointsRoutes::orderList);
        OldRoutes.ACTIONS.put("getOrderDetails", p -> order(p, need(p, "orderCode", "缺少订单号")));
        OldRoutes.ACTIONS.put("pointInfo", OldAddrOrdersPointsRoutes::pointInfo);
        OldRoutes.ACTIONS.put("userLevel", p -> level(BackendServer.num(p.get("points"), 0)));
        OldRoutes.ACTIONS.put("addActivityApply", OldAddrOrdersPointsRoutes::apply);
        OldRoutes.ACTIONS.put("privacySet", OldAddrOrdersPointsRoutes::privacySet);
    }

    private static JSONArray mine(String name, Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : list(name)) if (p.get("uid").equals(((JSONObject) o).getString("uid"))) r.add(o);
        return r;
    }

    /** The user's addresses (stype 1) or invoice titles (stype 2), a page of them. */
    static Object useAddr(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : mine("oldUseAddrs", p)) if (need(p, "stype", "缺少类别").equals(((JSONObject) o).getString("stype"))) r.add(o);
        return page(r, p);
    }

    /** The user's orders of a type (1 to pay, 2 done; 0 or none: all), newest first, a page of them. */
    static Object orderList(Map<String, String> p) {
        JSONArray r = new JSONArray();
        String type = p.get("type");
        for (Object o : mine("oldOrders", p)) if (type == null || type.isEmpty() || "0".equals(type) || type.equals(((JSONObject) o).getString("orderType"))) r.add(0, o);
        return page(r, p);
    }

    static Object order(Map<String, String> p, String code) {
        JSONObject o = find("oldOrders", "orderCode", code);
        if (o == null || !p.get("uid").equals(o.getString("uid"))) throw new BackendServer.Fail("1", "订单不存在");
        return o;
    }

    /** Points: the total (no type), today's (type 1) or this month's (type 2). */
    static Object pointInfo(Map<String, String> p) {
        JSONObject pts = find("oldPoints", "uid", p.get("uid"));
        if (pts == null) return "0";
        String t = p.get("type");
        return pts.getString(t == null || t.isEmpty() ? "total" : "1".equals(t) ? "day" : "month");
    }

    /** The level a number of points reaches. */
    static Object level(int points) {
        return points >= 1000 ? "金牌家长" : points >= 100 ? "银牌家长" : "铜牌家长";
    }

    /** A sign-up to an activity: kept, its user among the activity's "joined" (its people count once audited); a paid one gets an order to pay (cost times people), kept unpaid. */
    static Object apply(Map<String, String> p) {
        String activityId = need(p, "activityId", "缺少活动");
        need(p, "username", "请填写姓名");
        JSONObject a = new JSONObject(true);
        int id = 8000 + list("oldApplies").size();
        while (find("oldApplies", "applyId", String.valueOf(id)) != null) id++; // one withdrawn leaves the list shorter
        a.put("applyId", String.valueOf(id));
        for (String k : new String[] {"uid", "activityId", "username", "vcount", "phone", "remark", "costs"}) a.put(k, p.get(k));
        list("oldApplies").add(a);
        JSONObject act = find("oldActivities", "activityId", activityId), r = new JSONObject(true);
        if (act != null && act.getJSONArray("joined") == null) act.put("joined", new JSONArray());
        if (act != null && !act.getJSONArray("joined").contains(p.get("uid"))) act.getJSONArray("joined").add(p.get("uid"));
        r.put("result", "1");
        int cost = BackendServer.num(p.get("costs"), 0), amount = cost * Math.max(1, BackendServer.num(p.get("vcount"), 1));
        r.put("orderId", cost > 0 ? "PA" + activityId + a.getString("applyId") : "");
        a.put("orderId", r.get("orderId")); // the sign-up screen hands it back as the sign-up to withdraw
        if (cost > 0) {
            String name = act == null ? "活动报名" : act.getString("name");
            list("oldOrders").add(new JSONObject(true).fluentPut("uid", p.get("uid")).fluentPut("orderCode", r.get("orderId")).fluentPut("name", name)
                    .fluentPut("stuName", p.get("username")).fluentPut("amount", String.valueOf(amount))
                    .fluentPut("createTime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())).fluentPut("orderType", "1").fluentPut("payType", "1")
                    .fluentPut("remark", p.getOrDefault("remark", "")).fluentPut("alipayrenmsgurl", "https://www.school-portal.example/siservices/aliPay/notify")
                    .fluentPut("infoList", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("name", name).fluentPut("totals", amount).fluentPut("wtid", "A" + activityId).fluentPut("wtidName", name))));
        }
        return BackendServer.ok("", r); // no word of its own: the screen says 报名成功,等待审核!
    }

    /** A push switch (typeid) turned on ("2") or off ("1"): kept per user; answers "1". */
    static Object privacySet(Map<String, String> p) {
        String typeid = need(p, "typeid", "缺少类别");
        JSONObject s = null;
        for (Object o : mine("oldPrivacy", p)) if (typeid.equals(((JSONObject) o).getString("typeid"))) s = (JSONObject) o;
        if (s == null) list("oldPrivacy").add(s = new JSONObject(true).fluentPut("uid", p.get("uid")).fluentPut("typeid", typeid));
        s.put("switch", p.get("switch"));
        return "1";
    }
}
