// Stand-in for the school's backend, which can't be had: the comments of the older growth-record
// screens (a class's or a child's record, a friend-circle post), kept in the store of BackendServer
// ("oldTests7Comments") with what the app sends, and a parent's children.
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
        OldRoutes.ACTIONS.put("newCommentList", p -> OldCommentsAppliesRoutes.comments("5", need(p, "resId", "缺少动态")));
        OldRoutes.ACTIONS.put("childrenList", p -> StartRoutes.students(StartRoutes.user(p.get("uid")))); // StudentVo: a parent's children
    }

    static Object addComment(Map<String, String> p, String type) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        list("oldTests7Comments").add(new JSONObject(true).fluentPut("type", type).fluentPut("resId", need(p, "resId", "缺少记录"))
                .fluentPut("id", "c" + System.nanoTime()).fluentPut("uid", p.get("uid")).fluentPut("nickName", u.getString("nickName"))
                .fluentPut("loginName", u.getString("loginname")).fluentPut("comContents", need(p, "comContent", "评论内容不能为空"))
                .fluentPut("opuid", p.get("opuid")).fluentPut("opnickname", p.get("opnickname"))
                .fluentPut("creTime", new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis()))));
        return "1";
    }
}
