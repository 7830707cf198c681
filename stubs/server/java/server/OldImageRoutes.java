// Stand-in for the school's backend, which can't be had: the older friend screens' actions (users
// found by name, people near the user's school), answered from the store's "users" as CustomerVo.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldImageRoutes {
    private OldImageRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("userList", OldImageRoutes::userList);
        OldRoutes.ACTIONS.put("location", OldImageRoutes::location);
    }

    /** Users whose login, nick or true name holds username, a page of them. */
    static Object userList(Map<String, String> p) {
        String name = need(p, "username", "缺少用户名");
        JSONArray r = new JSONArray();
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if ((u.getString("loginname") + u.getString("nickName") + u.getString("trueName")).contains(name)) r.add(customer(u));
        }
        return page(r, p);
    }

    /** The other users of the school sid. */
    static Object location(Map<String, String> p) {
        String school = need(p, "sid", "缺少学校");
        JSONArray r = new JSONArray();
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (school.equals(u.getString("schoolId")) && !u.getString("uid").equals(p.get("uid"))) r.add(customer(u));
        }
        return r;
    }

    static JSONObject customer(JSONObject u) {
        return new JSONObject(true).fluentPut("uid", u.getString("uid")).fluentPut("name", u.getString("nickName"))
                .fluentPut("head", u.getString("picAddr")).fluentPut("phone", u.getString("phone")).fluentPut("sex", u.getString("sex"));
    }
}
