// Stand-in for the school's backend, which can't be had: the group server's page that makes a group
// (app.ui.group.group_add), kept in the store's chatGroups with its maker as owner (role 1), so that
// getmygrouplist.php (CircleRoutes) lists it.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class OldChatRoutes {
    static void register() {
        // plain "1" when made, "0" when the name is taken or missing
        route("/chatting/group/addgroup.php", p -> {
            String name = p.get("groupname");
            if (name == null || name.isEmpty() || find("chatGroups", "groupname", name) != null) return new BackendServer.Raw("0");
            JSONObject owner = new JSONObject(true).fluentPut("uid", p.get("username")).fluentPut("name", "").fluentPut("face", "").fluentPut("role", "1");
            list("chatGroups").add(new JSONObject(true).fluentPut("groupid", String.valueOf(800 + list("chatGroups").size() + 1))
                    .fluentPut("groupname", name).fluentPut("groupdes", p.get("groupdes")).fluentPut("members", new JSONArray().fluentAdd(owner)));
            return new BackendServer.Raw("1");
        });
    }
}
