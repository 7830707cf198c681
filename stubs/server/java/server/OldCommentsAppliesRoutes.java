// Stand-in for the school's backend, which can't be had: the older screens' comments (of a resource,
// of a friend-circle post), an activity's sign-ups, a competition's rules, a parent's child edited and
// a class picture taken into a growth record, keeping what the app sends in the store of BackendServer.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class OldCommentsAppliesRoutes {
    private OldCommentsAppliesRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("editStudent", p -> { // a parent's own child: the fields sent are kept under the StudentVo names; "1" is done
            JSONArray mine = StartRoutes.user(p.get("uid")).getJSONArray("studentIds");
            JSONObject s = BackendServer.find("students", "sid", need(p, "sid", "请选择孩子"));
            if (s == null || mine == null || !mine.contains(p.get("sid"))) throw new BackendServer.Fail("1", "没有权限修改该孩子的信息");
            String[][] keys = {{"sbirth", "birth"}, {"sheight", "height"}, {"sweight", "weight"}, {"interests", "interests"}, {"sqq", "qq"}, {"sphone", "phone"}, {"saddr", "addr"}};
            for (String[] k : keys) if (p.containsKey(k[0])) s.put(k[1], p.get(k[0]));
            return "1";
        });
        OldRoutes.ACTIONS.put("getCompetitionInfo", p -> { // a competition (resid): [{activityInfo: description and rules}]
            JSONObject c = BackendServer.find("oldCompetitions", "resid", need(p, "resid", "缺少赛事"));
            return c == null ? "0" : new JSONArray().fluentAdd(c);
        });
        OldRoutes.ACTIONS.put("commentList", p -> comments(p.get("type"), p.getOrDefault("resId", ""))); // CommentVo of a resource of a kind (type 7: an expert's answer)
        route("/dynamic/commentList", p -> comments(null, need(p, "showid", "缺少动态"))); // the comments of a friend-circle post
        OldRoutes.ACTIONS.put("getActivityApplyList", p -> { // ApplyVo: the sign-ups of an activity, seeded ("oldApplyVos") and kept ("oldApplies")
            JSONArray r = new JSONArray();
            String id = need(p, "activity_id", "缺少活动");
            for (Object o : list("oldApplyVos")) if (id.equals(((JSONObject) o).getString("activityId"))) r.add(o);
            for (Object o : list("oldApplies")) {
                JSONObject a = (JSONObject) o;
                if (id.equals(a.getString("activityId"))) r.add(new JSONObject(true).fluentPut("applyId", a.get("applyId")).fluentPut("uid", a.get("uid"))
                        .fluentPut("name", a.get("username")).fluentPut("vcount", a.get("vcount")).fluentPut("phone", a.get("phone")).fluentPut("ischk", a.getOrDefault("ischk", "0")));
            }
            return r;
        });
        OldRoutes.ACTIONS.put("addClassGrow", p -> { // a class's picture taken into a child's growth record: kept as addGrow, with where it came from
            Object r = OldAddrVoteGrowthRoutes.addGrow(p);
            JSONArray g = list("oldGrowths");
            g.getJSONObject(g.size() - 1).fluentPut("tuid", p.get("tuid")).fluentPut("resid", p.get("resid"));
            return r;
        });
    }

    static JSONArray comments(String type, String resId) {
        JSONArray r = new JSONArray();
        for (Object o : list("oldComments")) {
            JSONObject c = (JSONObject) o;
            if (resId.equals(c.getString("resId")) && (type == null || type.equals(c.getString("type")))) r.add(c);
        }
        return r;
    }
}
