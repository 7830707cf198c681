// Stand-in for the school's backend, which can't be had: the questions asked to the experts of a
// field with their answers (ExpertAskListVo), from the seeded answered ones ("oldExpertQuestions")
// and those the app kept by askexpert ("oldExpertAsks", not yet answered).
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.num;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldExpertAskRoutes {
    private OldExpertAskRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("askList", OldExpertAskRoutes::askList);
    }

    /** A page (startRecord, pageCount) of the questions of a field (typeid), the answered first. */
    static Object askList(Map<String, String> p) {
        String field = need(p, "typeid", "缺少类别");
        JSONArray all = new JSONArray();
        for (Object o : list("oldExpertQuestions")) if (field.equals(((JSONObject) o).getString("restypeid"))) all.add(o);
        for (Object o : list("oldExpertAsks")) {
            JSONObject q = (JSONObject) o;
            if (!field.equals(q.getString("restypeid"))) continue;
            JSONObject asker = find("users", "userId", q.getString("uid"));
            all.add(new JSONObject(true).fluentPut("conId", q.get("conId")).fluentPut("expertId", q.get("expertId"))
                    .fluentPut("name", asker == null ? "" : asker.getString("trueName")).fluentPut("description", q.get("contents")).fluentPut("respContent", "null"));
        }
        int from = Math.min(num(p.get("startRecord"), 0), all.size());
        return new JSONArray(all.subList(from, Math.min(from + num(p.get("pageCount"), 4), all.size())));
    }
}
