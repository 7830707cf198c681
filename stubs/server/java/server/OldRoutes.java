// Stand-in for the school's backend, which can't be had: the older screens' API
// (com.renlario.im.app.api: BusinessApi, NewBusinessApi, UserApi, SundryApi, Pull*), which posts
// every request to one address a module with an "action" parameter; answered from the store of
// BackendServer ("oldNotices"), keeping what the app sends.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.ok;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class OldRoutes {
    private OldRoutes() { }

    private static final Map<String, BackendServer.Handler> ACTIONS = new HashMap<>();

    static void register() {
        for (String path : new String[] {"/chat/index.php/business/Index/action", "/chatting/index.php/business/Index/action",
                "/chatting/index.php/newbusiness/Index/action", "/xinochatting/index.php/newbusiness/Index/action",
                "/xinochatting/index.php/sundry/Index/action", "/xinochatting/index.php/user/Index/action",
                "/chat/index.php/user/Index/action"}) {
            route(path, OldRoutes::action);
        }
        ACTIONS.put("getNoticeHis", OldRoutes::noticeHis);
        ACTIONS.put("addGovernmentNotice", OldRoutes::addNotice);
    }

    static Object action(Map<String, String> p) throws Exception {
        BackendServer.Handler h = ACTIONS.get(need(p, "action", "缺少action"));
        if (h == null) throw new BackendServer.Fail("404", "接口不存在");
        StartRoutes.user(need(p, "uid", "请先登录"));
        return h.handle(p);
    }

    /** Notices of the kind asked for (ctype), newest first. */
    static Object noticeHis(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : list("oldNotices")) {
            JSONObject n = (JSONObject) o;
            if (p.get("ctype") == null || p.get("ctype").equals(n.getString("ctype"))) r.add(0, n);
        }
        return r;
    }

    /** A headmaster's notice, kept in "oldNotices" under the kind 1. */
    static Object addNotice(Map<String, String> p) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        if (!"3".equals(u.getString("type"))) throw new BackendServer.Fail("1", "没有发布权限");
        JSONObject n = new JSONObject(true);
        n.put("infoId", String.valueOf(6000 + list("oldNotices").size()));
        n.put("topic", need(p, "infoTopic", "请输入标题"));
        n.put("coverurl", p.getOrDefault("coverurl", ""));
        n.put("contents", p.getOrDefault("contents", ""));
        n.put("tips", p.getOrDefault("tips", ""));
        n.put("isNeedReback", BackendServer.num(p.get("isNeedReback"), 0));
        n.put("loginName", u.getString("loginname"));
        n.put("infoType", BackendServer.num(p.get("infoType"), 1));
        n.put("ctype", "1");
        n.put("creTime", new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis())));
        n.put("recipient", p.get("recipient"));
        list("oldNotices").add(n);
        return ok("发布成功", n.getString("infoId"));
    }
}
