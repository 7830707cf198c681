// Stand-in for the school's backend, which can't be had: the older screens' experts of child care /
// management and the questions asked to them, a class's parents, a child's family, the registration
// code bound and friend requests, answered from the store of BackendServer ("oldExperts", "users",
// "students"), keeping what the app sends ("oldExpertAsks", "oldFriendApplies", the bound registration
// code).
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldExpertsFamilyRoutes {
    private OldExpertsFamilyRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("expertList", OldExpertsFamilyRoutes::expertList);
        OldRoutes.ACTIONS.put("askexpert", OldExpertsFamilyRoutes::askExpert);
        OldRoutes.ACTIONS.put("parentList", OldExpertsFamilyRoutes::parentList);
        OldRoutes.ACTIONS.put("familyList", OldExpertsFamilyRoutes::familyList);
        OldRoutes.ACTIONS.put("bindEcode", OldExpertsFamilyRoutes::bindEcode);
        BackendServer.route("/xinochatting/index.php/friend/Index/action", OldRoutes::action);
        OldRoutes.ACTIONS.put("to_friend", OldExpertsFamilyRoutes::toFriend);
    }

    /** Experts of the field asked for (restypeid 1 child care, 2 management). */
    static Object expertList(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : list("oldExperts")) if (need(p, "restypeid", "缺少类别").equals(((JSONObject) o).getString("restypeid"))) r.add(o);
        return r;
    }

    /** A question to an expert: kept; answers its id. */
    static Object askExpert(Map<String, String> p) {
        String expertId = need(p, "expertid", "请选择专家");
        if (find("oldExperts", "userId", expertId) == null) throw new BackendServer.Fail("1", "专家不存在");
        JSONObject q = new JSONObject(true);
        q.put("conId", String.valueOf(7000 + list("oldExpertAsks").size()));
        q.put("uid", p.get("uid"));
        q.put("expertId", expertId);
        q.put("restypeid", p.get("restypeid"));
        q.put("contents", need(p, "contents", "内容不能为空"));
        list("oldExpertAsks").add(q);
        return BackendServer.ok("提问成功", q.getString("conId"));
    }

    /** A member of a child's family: the parent user, as the contact lists read it. */
    private static JSONObject member(JSONObject u, JSONObject st) {
        JSONObject m = new JSONObject(true);
        m.put("userId", u.getString("userId"));
        m.put("uid", u.getString("userId"));
        m.put("loginName", u.getString("loginname"));
        m.put("trueName", u.getString("trueName"));
        m.put("speakName", u.getString("relation"));
        m.put("speakname", u.getString("relation"));
        m.put("sex", u.getString("sex"));
        m.put("phone", u.getString("phone"));
        m.put("fcall", u.getString("phone"));
        m.put("picUrl", u.getString("picAddr"));
        m.put("stuName", st.getString("stuName"));
        return m;
    }

    /** The parents of the children of a class (the class contacts). */
    static Object parentList(Map<String, String> p) {
        String clsId = need(p, "clsId", "缺少班级");
        JSONArray r = new JSONArray();
        for (Object s : list("students")) {
            JSONObject st = (JSONObject) s;
            if (!clsId.equals(st.getString("clsId"))) continue;
            for (Object o : list("users")) {
                JSONArray ids = ((JSONObject) o).getJSONArray("studentIds");
                if (ids != null && ids.contains(st.getString("sid"))) r.add(member((JSONObject) o, st));
            }
        }
        return r;
    }

    /** The family of a child: the parents whose children include it. */
    static Object familyList(Map<String, String> p) {
        JSONObject st = find("students", "sid", need(p, "sid", "缺少学生"));
        JSONArray r = new JSONArray();
        if (st == null) return r;
        for (Object o : list("users")) {
            JSONArray ids = ((JSONObject) o).getJSONArray("studentIds");
            if (ids != null && ids.contains(st.getString("sid"))) r.add(member((JSONObject) o, st));
        }
        return r;
    }

    /** Binding a registration code: "1" when it is the user's own code (then kept as bound), else "0". */
    static Object bindEcode(Map<String, String> p) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        if (!need(p, "ecode", "请输入注册码").equals(u.getString("ecode"))) return "0";
        u.put("ecodeBound", "1");
        return "1";
    }

    /** A friend request: kept with its apply text. */
    static Object toFriend(Map<String, String> p) {
        JSONObject f = find("users", "userId", need(p, "fuid", "缺少好友"));
        if (f == null) throw new BackendServer.Fail("1", "用户不存在");
        JSONObject a = new JSONObject(true);
        a.put("uid", p.get("uid"));
        a.put("fuid", f.getString("userId"));
        a.put("content", p.get("content"));
        list("oldFriendApplies").add(a);
        return BackendServer.ok("已发送好友请求", "1");
    }
}
