// Stand-in for the school's backend, which can't be had: actions of the older screens app.ui A
// to P that their tests open (a teacher's classes for MyHisClassListActivity), answered from the
// store of BackendServer ("users", "classes").
package server;

import static server.BackendServer.find;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldTests1Routes {
    private OldTests1Routes() { }

    static void register() {
        OldRoutes.ACTIONS.put("classList", OldTests1Routes::classList);
    }

    /** The classes of the user (its classIds). */
    static Object classList(Map<String, String> p) {
        JSONArray r = new JSONArray(), ids = StartRoutes.user(p.get("uid")).getJSONArray("classIds");
        if (ids != null) for (Object id : ids) r.add(find("classes", "clsId", (String) id));
        return r;
    }
}
