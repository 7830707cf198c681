// Stand-in for the school's backend, which can't be had: the endpoints of the "me" part (profile,
// password and phone, addresses, children, family, points, orders, charges, posts, settings),
// answered from the store of BackendServer. Payments answer unpaid.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.num;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.route;
import static server.StartRoutes.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import java.util.Map;

final class MeRoutes {
    private MeRoutes() { }

    static void register() {
        route("/user/editPwd", MeRoutes::editPwd);
        route("/common/checkSmsCode", p -> { smsCode(need(p, "phone", "请输入手机号!"), p.get("code")); return ok("验证成功", ""); });
        route("/user/editPhone", MeRoutes::editPhone);
        route("/userAddress/addressList", p -> page(addresses(user(p.get("userId"))), p));
        route("/userAddress/addressDetail", p -> address(p));
        route("/userAddress/addressAdd", p -> saveAddress(p, null));
        route("/userAddress/addressEdit", p -> saveAddress(p, address(p)));
        route("/userAddress/addressDelete", p -> { list("addresses").remove(address(p)); return ok("删除成功", ""); });
        route("/userAddress/addressDefualt", p -> { defaultAddress(address(p)); return ok("设置成功", ""); });
        route("/addChilds/getAreaList", p -> new JSONObject().fluentPut("areaList", regions(p.getOrDefault("areaId", "0"))));
        route("/invite/parentsList", p -> family(user(p.get("userId"))));
        route("/invite/invite", MeRoutes::invite);
        route("/invite/unbinding", MeRoutes::unbind);
        route("/point/init", p -> pointInit(user(p.get("userId"))));
        route("/transferLog/transferList", p -> page(mine("transfers", p), p));
        route("/transferLog/transferDetail", p -> own("transfers", p));
        route("/user/editPicAddr", p -> { user(p.get("userId")).put("picAddr", p.get("picAddr")); return ok("修改成功", ""); });
    }

    // ---- profile ----

    static Object editPwd(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!u.getString("password").equals(need(p, "oldPwd", "请输入旧密码"))) throw new BackendServer.Fail("1", "旧密码不正确");
        u.put("password", need(p, "newPwd", "新密码不能为空"));
        return ok("修改成功", "");
    }

    /** Checks a code sent by /common/sendSmsCode (kept in "smsCodes" by phone). */
    static void smsCode(String phone, String code) {
        JSONObject codes = BackendServer.db().getJSONObject("smsCodes");
        if (codes == null || code == null || !code.equals(codes.getString(phone))) throw new BackendServer.Fail("1", "验证码错误");
    }

    /** preCode: the code sent to the old phone; code: the one sent to the new phone. */
    static Object editPhone(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String phone = need(p, "phone", "请输入手机号");
        smsCode(u.getString("phone"), p.get("preCode"));
        smsCode(phone, p.get("code"));
        JSONObject other = find("users", "phone", phone);
        if (other != null && other != u) throw new BackendServer.Fail("1", "该手机号已注册");
        u.put("phone", phone);
        u.put("loginname", phone);
        return ok("修改成功", "");
    }

    // ---- addresses ----

    /** AddrListVo list of the user, the default (type 1) first. */
    static List<JSONObject> addresses(JSONObject u) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("addresses")) {
            JSONObject a = (JSONObject) o;
            if (!u.getString("userId").equals(a.getString("userId"))) continue;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"id", "trueName", "phone", "type"}) v.put(k, a.get(k));
            v.put("address", a.getString("proName") + a.getString("cityName") + a.getString("areaName") + a.getString("adressDetail"));
            r.add(v);
        }
        r.sort((x, y) -> y.getIntValue("type") - x.getIntValue("type"));
        return r;
    }

    /** AddrDetailVo: the user's own address "id". */
    static JSONObject address(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), a = find("addresses", "id", need(p, "id", "请选择地址"));
        if (a == null || !u.getString("userId").equals(a.getString("userId"))) throw new BackendServer.Fail("1", "地址不存在");
        return a;
    }

    static Object saveAddress(Map<String, String> p, JSONObject a) {
        JSONObject u = user(p.get("userId"));
        need(p, "trueName", "请输入收货人姓名");
        need(p, "area", "请选择地区");
        if (a == null) {
            int id = 0;
            for (Object o : list("addresses")) id = Math.max(id, num(((JSONObject) o).getString("id"), 0));
            a = new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId"));
            a.put("type", addresses(u).isEmpty() ? 1 : 0);
            list("addresses").add(a);
        }
        for (String k : new String[] {"trueName", "phone", "proName", "cityName", "areaName", "adressDetail", "zipCode"}) a.put(k, p.get(k));
        for (String k : new String[] {"pro", "city", "area"}) a.put(k, num(p.get(k), 0));
        return ok("保存成功", "");
    }

    static void defaultAddress(JSONObject a) {
        for (Object o : list("addresses")) {
            JSONObject x = (JSONObject) o;
            if (x.getString("userId").equals(a.getString("userId"))) x.put("type", x == a ? 1 : 0);
        }
    }

    /** RegionVo list under a region (0: the provinces). */
    static JSONArray regions(String parentId) {
        JSONArray r = new JSONArray();
        for (Object o : list("regions")) {
            JSONObject x = (JSONObject) o;
            if (parentId.equals(x.getString("parentId"))) r.add(new JSONObject(true).fluentPut("areaId", x.get("areaId")).fluentPut("areaName", x.get("areaName")));
        }
        return r;
    }

    // ---- family ----

    static boolean sharesChild(JSONObject a, JSONObject b) {
        JSONArray x = a.getJSONArray("studentIds"), y = b.getJSONArray("studentIds");
        if (x == null || y == null) return false;
        for (Object id : x) if (y.contains(id)) return true;
        return false;
    }

    static String shareUrl(JSONObject u) {
        return "https://www.school-portal.example/SchoolPage/module/invite.html#/?userId=" + u.getString("userId");
    }

    /** FamilyListVo list: the user and the users sharing a child with the user. */
    static JSONArray family(JSONObject me) {
        JSONArray r = new JSONArray();
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (u != me && !sharesChild(u, me)) continue;
            JSONObject v = new JSONObject(true);
            v.put("userId", u.getString("userId"));
            v.put("userPic", u.getString("picAddr"));
            v.put("speakName", u.getString("relation"));
            v.put("phone", u.getString("phone"));
            v.put("isMyself", u == me ? "1" : "0");
            v.put("shareUrl", shareUrl(u));
            v.put("inviteStatus", u.getString("inviteStatus") == null ? "1" : u.getString("inviteStatus"));
            r.add(v);
        }
        return r;
    }

    /** Opens an account (initial password 888888) for a family member, sharing the user's children. */
    static Object invite(Map<String, String> p) {
        JSONObject me = user(p.get("userId"));
        String phone = need(p, "loginName", "请输入手机号"), speak = p.getOrDefault("speakName", "亲属");
        if (find("users", "phone", phone) != null) throw new BackendServer.Fail("1", "该手机号已注册");
        String id = String.valueOf(9000 + list("users").size());
        JSONObject u = new JSONObject(true).fluentPut("userId", id).fluentPut("uid", id).fluentPut("loginname", phone)
                .fluentPut("phone", phone).fluentPut("password", "888888").fluentPut("nickName", speak).fluentPut("type", "2")
                .fluentPut("schoolId", me.getString("schoolId")).fluentPut("relation", speak).fluentPut("inviteStatus", "0")
                .fluentPut("studentIds", new JSONArray(new ArrayList<>(me.getJSONArray("studentIds"))));
        list("users").add(u);
        JSONObject r = new JSONObject(true).fluentPut("userId", id).fluentPut("shareUrl", shareUrl(u))
                .fluentPut("loginName", phone).fluentPut("loginPassword", "888888");
        return ok("邀请成功", r);
    }

    /** Unbinds a family member from the user's children. */
    static Object unbind(Map<String, String> p) {
        JSONObject me = user(p.get("userId")), other = user(p.get("userId2"));
        if (other == me || !sharesChild(me, other)) throw new BackendServer.Fail("1", "该用户不是您的家人");
        other.getJSONArray("studentIds").removeAll(me.getJSONArray("studentIds"));
        return ok("解绑成功", "");
    }

    // ---- points ----

    /** The user's points record (all zero for a user without one). */
    static JSONObject points(JSONObject u) {
        JSONObject r = find("points", "userId", u.getString("userId"));
        if (r == null) list("points").add(r = new JSONObject(true).fluentPut("userId", u.getString("userId")));
        return r;
    }

    /** InitPointVo: total is the usable points of both kinds. */
    static Object pointInit(JSONObject u) {
        JSONObject pt = points(u), v = new JSONObject(true);
        for (String k : new String[] {"totalCredits", "useableCredits", "freezeCredits", "totalMoneyCredits", "useableMoneyCredits", "freezeMoneyCredits"}) v.put(k, pt.getIntValue(k));
        v.put("total", pt.getIntValue("useableCredits") + pt.getIntValue("useableMoneyCredits"));
        String base = "https://www.school-portal.example/SchoolPage/module/credits.html#/";
        v.put("creditsUrl", base + "?userId=" + u.getString("userId"));
        v.put("luckDrawUrl", base + "luckDraw?userId=" + u.getString("userId"));
        v.put("creditsStrategyUrl", base + "strategy");
        v.put("rewardAnalysisUrl", base + "rewardAnalysis?userId=" + u.getString("userId"));
        return v;
    }

    /** The items of a collection that belong to the user, newest (highest id) first. */
    static List<JSONObject> mine(String name, Map<String, String> p) {
        String userId = user(p.get("userId")).getString("userId");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list(name)) if (userId.equals(((JSONObject) o).getString("userId"))) r.add((JSONObject) o);
        r.sort((x, y) -> num(y.getString("id"), 0) - num(x.getString("id"), 0));
        return r;
    }

    /** The user's own item "id" of a collection. */
    static JSONObject own(String name, Map<String, String> p) {
        for (JSONObject o : mine(name, p)) if (o.getString("id").equals(p.get("id"))) return o;
        throw new BackendServer.Fail("1", "记录不存在");
    }
}
