// Stand-in for the school's backend, which can't be had: the older screens' photo-frame templates,
// answered from the store of BackendServer ("oldModels"), keeping what the app sends ("oldPicModels").
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OldPhotoFrameRoutes {
    private OldPhotoFrameRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("modelList", OldPhotoFrameRoutes::modelList);
        OldRoutes.ACTIONS.put("picModelSet", OldPhotoFrameRoutes::picModelSet);
    }

    /** Templates of the kind asked for (modelType), paged. */
    static Object modelList(Map<String, String> p) {
        List<Object> r = new ArrayList<>();
        for (Object o : list("oldModels")) if (p.get("modelType") == null || p.get("modelType").equals(((JSONObject) o).getString("modelType"))) r.add(o);
        return page(r, p);
    }

    /** A student's chosen template: kept, one a student; answers "1". */
    static Object picModelSet(Map<String, String> p) {
        String sid = need(p, "sid", "请选择孩子"), modelId = need(p, "modelId", "请选择模板");
        if (find("oldModels", "modelId", modelId) == null) throw new BackendServer.Fail("1", "模板不存在");
        JSONArray kept = list("oldPicModels");
        kept.removeIf(o -> sid.equals(((JSONObject) o).getString("sid")));
        JSONObject m = new JSONObject(true);
        m.put("uid", p.get("uid"));
        m.put("sid", sid);
        m.put("modelId", modelId);
        kept.add(m);
        return "1";
    }
}
