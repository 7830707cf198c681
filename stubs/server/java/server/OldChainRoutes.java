// Stand-in for the school's backend, which can't be had: the small tasks of the older screens
// (app.ui TeachingTaskActivity, HomeWorkActivity) and the news channels (AddChannelActivity),
// answered from the store of BackendServer ("oldTasks" of a class, "oldHomeWorks" handed in for a
// task, "oldChannels"), keeping the subscriptions sent ("oldSubscribes").
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.page;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OldChainRoutes {
    private OldChainRoutes() { }

    static void register() {
        route("/paint/taskList", p -> page(of("oldTasks", "classId", need(p, "classId", "请选择班级"), p.get("searchVal"), "taskName"), p));
        route("/paint/homeWorkList", p -> page(of("oldHomeWorks", "taskId", need(p, "taskId", "参数错误"), p.get("searchVal"), "stuName"), p));
        OldRoutes.ACTIONS.put("infomationTypeList", p -> page(list("oldChannels"), p));
        OldRoutes.ACTIONS.put("subscribeInfomation", OldChainRoutes::subscribe);
    }

    /** A user's subscription to a channel: kept once; answers "1", or "0" when subscribed already. */
    static Object subscribe(Map<String, String> p) {
        String uid = need(p, "uid", "参数错误"), typeId = need(p, "infoTypeId", "请选择频道");
        for (Object o : list("oldSubscribes")) if (uid.equals(((JSONObject) o).getString("uid")) && typeId.equals(((JSONObject) o).getString("typeId"))) return "0";
        list("oldSubscribes").add(new JSONObject(true).fluentPut("uid", uid).fluentPut("typeId", typeId));
        return "1";
    }

    /** The items of a list whose key is value and whose named field holds the search word, if any. */
    static List<Object> of(String name, String key, String value, String word, String field) {
        List<Object> r = new ArrayList<>();
        for (Object o : list(name)) {
            JSONObject j = (JSONObject) o;
            if (value.equals(j.getString(key)) && (word == null || word.isEmpty() || String.valueOf(j.get(field)).contains(word))) r.add(o);
        }
        return r;
    }
}
