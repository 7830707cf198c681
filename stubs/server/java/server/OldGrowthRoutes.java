// Stand-in for the school's backend, which can't be had: the comments of the older growth-record
// screens (a class's or a child's record, a friend-circle post), kept in the store of BackendServer
// ("oldComments") with what the app sends and taken out when their writer deletes them, a parent's
// children, and a user's interaction statistics counted from the records ("oldWorks", "oldGrowths")
// and comments kept.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldGrowthRoutes {
    private OldGrowthRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("addComment", p -> addComment(p, p.get("type"))); // type 6: a growth record's comment; "1" is done
        OldRoutes.ACTIONS.put("newAddComment", p -> addComment(p, "5")); // a friend-circle post's comment
        OldRoutes.ACTIONS.put("deleteComment", p -> deleteComment(need(p, "commId", "缺少评论"), p.get("uid"))); // a growth record's comment (DeleteData types 2 and 3)
        OldRoutes.ACTIONS.put("newCommentList", p -> OldCommentsAppliesRoutes.comments("5", need(p, "resId", "缺少动态")));
        OldRoutes.ACTIONS.put("childrenList", p -> StartRoutes.students(StartRoutes.user(p.get("uid")))); // StudentVo: a parent's children
        OldRoutes.ACTIONS.put("getStatistics", OldGrowthRoutes::statistics);
    }

    /** InteractiveVo: the growth records the user wrote (发布日志) and the comments the user made (家园互动) from startDate to endDate (yyyyMMddHHmmss). */
    static Object statistics(Map<String, String> p) {
        String uid = p.get("uid"), from = p.getOrDefault("startDate", ""), to = p.get("endDate") == null || p.get("endDate").isEmpty() ? "99999999999999" : p.get("endDate");
        int logs = 0, comments = 0;
        for (Object o : list("oldWorks")) if (uid.equals(((JSONObject) o).getString("creater")) && in(((JSONObject) o).getString("updateTime"), from, to)) logs++;
        for (Object o : list("oldGrowths")) if (uid.equals(((JSONObject) o).getString("uid")) && in(((JSONObject) o).getString("updateTime"), from, to)) logs++;
        for (Object o : list("oldComments")) {
            JSONObject c = (JSONObject) o, t = c.getJSONObject("creTime");
            if (uid.equals(c.getString("uid")) && t != null && in(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(t.getLongValue("time"))), from, to)) comments++;
        }
        return new com.alibaba.fastjson.JSONArray().fluentAdd(new JSONObject(true).fluentPut("descript", "发布日志").fluentPut("count", String.valueOf(logs)))
                .fluentAdd(new JSONObject(true).fluentPut("descript", "家园互动").fluentPut("count", String.valueOf(comments)));
    }

    private static boolean in(String time, String from, String to) { return time != null && time.compareTo(from) >= 0 && time.compareTo(to) <= 0; }

    /** The user's (uid) own comment (id) taken out; "1" is done, "0" if none. */
    static Object deleteComment(String id, String uid) {
        JSONObject c = BackendServer.find("oldComments", "id", id);
        return c != null && c.getString("uid").equals(uid) && list("oldComments").remove(c) ? "1" : "0";
    }

    static Object addComment(Map<String, String> p, String type) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        list("oldComments").add(new JSONObject(true).fluentPut("type", type).fluentPut("resId", need(p, "resId", "缺少记录"))
                .fluentPut("id", "c" + System.nanoTime()).fluentPut("uid", p.get("uid")).fluentPut("nickName", u.getString("nickName"))
                .fluentPut("loginName", u.getString("loginname")).fluentPut("comContents", need(p, "comContent", "评论内容不能为空"))
                .fluentPut("opuid", p.get("opuid")).fluentPut("opnickname", p.get("opnickname"))
                .fluentPut("creTime", new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis()))));
        return "1";
    }
}
