// Stand-in for the school's backend, which can't be had: the older teach screens' works set as tasks
// to classes, kept in the store of BackendServer ("oldTasks").
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONObject;

final class OldTaskRoutes {
    private OldTaskRoutes() { }

    static void register() {
        route("/paint/assignTask", p -> { // a work set as a task to each class of classId ("12,15"); shows in their task lists
            String name = need(p, "taskName", "标题不能为空");
            for (String cls : need(p, "classId", "请选择任务班级").split(",")) {
                String id = "t" + (list("oldTasks").size() + 1);
                list("oldTasks").add(new JSONObject(true).fluentPut("id", id).fluentPut("taskId", id).fluentPut("classId", cls).fluentPut("taskName", name)
                        .fluentPut("taskType", p.get("taskType")).fluentPut("paintId", p.get("paintId")).fluentPut("memo", p.get("memo")));
            }
            return "";
        });
    }
}
