// Stand-in for the school's backend, which can't be had: what the older media screens call that the
// others don't answer (a competition entry and a competition's entries, a paint work's comments and share link, a combined payment order),
// keeping what the app sends in the store of BackendServer.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class OldMediaRoutes {
    private OldMediaRoutes() { }

    static void register() {
        // a recorded take entered in a competition (singId), after its upload: the data service's packet, kept in "oldMediaEntries"
        route("/togetherCompetition/", p -> {
            JSONObject q = JSON.parseObject(KaraokeRoutes.decode(p.get("_body"))), e = new JSONObject(true);
            for (String k : new String[] {"uid", "singId", "wkUrl", "wkName", "wkContent"}) e.put(k, q.get(k));
            list("oldMediaEntries").add(e);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("state", "1");
            return new BackendServer.Raw(KaraokeRoutes.encode(JSON.toJSONString(answer)));
        });
        route("/getCompetitionList/", p -> { // a competition's (resid) entries, newest first, each with its singer's name: the data service's packet
            JSONObject q = JSON.parseObject(KaraokeRoutes.decode(p.get("_body")));
            JSONArray r = new JSONArray();
            for (Object o : list("oldMediaEntries")) {
                JSONObject e = (JSONObject) o, u = BackendServer.find("users", "loginname", e.getString("uid"));
                if (q.getString("resid").equals(e.getString("singId"))) r.add(0, new JSONObject(true).fluentPut("resid", e.get("singId")).fluentPut("singId", e.get("singId"))
                        .fluentPut("wkUrl", e.get("wkUrl")).fluentPut("wkName", e.get("wkName")).fluentPut("wkContent", e.get("wkContent")).fluentPut("username", u == null ? e.get("uid") : u.get("nickName")));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("state", "1");
            answer.put("data", r);
            return new BackendServer.Raw(KaraokeRoutes.encode(JSON.toJSONString(answer)));
        });
        route("/paint/comentList", p -> { // WorkComListVo of a work (paintId): its comments from startRecord, and whether the user applauded
            String id = need(p, "paintId", "缺少作品");
            JSONArray all = new JSONArray();
            int applause = 0;
            String flag = "0";
            for (Object o : list("oldMediaComments")) {
                JSONObject c = (JSONObject) o;
                if (!id.equals(c.getString("paintId"))) continue;
                if ("1".equals(c.getString("isApplause"))) {
                    applause++;
                    if (c.getString("userId").equals(p.get("userId"))) flag = "1";
                } else all.add(c);
            }
            int from = BackendServer.num(p.get("startRecord"), 0), size = Math.max(1, BackendServer.num(p.get("pageCount"), 10));
            return new JSONObject(true).fluentPut("commentNum", String.valueOf(all.size())).fluentPut("applauseNum", String.valueOf(applause)).fluentPut("applauseFlag", flag)
                    .fluentPut("commentList", new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        });
        route("/paint/commentProduct", p -> { // a work's applause (isApplause 1: given, or taken back if given) or a comment (answering answerUserId), kept in "oldMediaComments"
            String id = need(p, "paintId", "缺少作品"), user = need(p, "userId", "请先登录");
            if ("1".equals(p.get("isApplause"))) {
                boolean taken = list("oldMediaComments").removeIf(o -> id.equals(((JSONObject) o).getString("paintId")) && user.equals(((JSONObject) o).getString("userId")) && "1".equals(((JSONObject) o).getString("isApplause")));
                if (!taken) list("oldMediaComments").add(new JSONObject(true).fluentPut("paintId", id).fluentPut("userId", user).fluentPut("isApplause", "1"));
                return BackendServer.ok(taken ? "已取消鼓掌" : "鼓掌成功", "1");
            }
            JSONObject c = new JSONObject(true).fluentPut("paintId", id).fluentPut("userId", user).fluentPut("nickName", name(user))
                    .fluentPut("content", need(p, "content", "评论内容不能为空")).fluentPut("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            if (p.get("answerUserId") != null && !p.get("answerUserId").isEmpty()) c.put("answerNickName", name(p.get("answerUserId")));
            list("oldMediaComments").add(0, c);
            return "1";
        });
        route("/common/getShareUrl", p -> new JSONObject().fluentPut("url", "https://www.school-portal.example/SchoolPage/module/work.html#/?id=" + need(p, "id", "缺少作品"))); // a work's (type 0) page, shared from PlayMediaActivity
        OldRoutes.ACTIONS.put("getPayOrderCon", p -> { // one payment order for the orders of infoIdSum: kept unpaid in "oldPayOrderCons"
            JSONObject o = new JSONObject(true).fluentPut("orderConId", "C" + (9000 + list("oldPayOrderCons").size())).fluentPut("uid", p.get("uid"))
                    .fluentPut("type", p.get("type")).fluentPut("infoIdSum", need(p, "infoIdSum", "缺少订单")).fluentPut("paid", "0");
            list("oldPayOrderCons").add(o);
            return new JSONObject(true).fluentPut("orderConId", o.get("orderConId")).fluentPut("alipayrenmsgurl", "https://www.school-portal.example/siservices/aliPay/notify");
        });
    }

    /** The name a user (by ecode, the id the paint screens send) shows under. */
    private static String name(String ecode) {
        JSONObject u = BackendServer.find("users", "ecode", ecode);
        return u == null ? "" : u.getString("nickName");
    }
}
